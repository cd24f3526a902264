/*
 * Fuel deserializer that parses a response body holding a JSON array into a list of ArticlesNew
 * via Moshi.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NewContentDeserializer : ResponseDeserializable<List<ArticlesNew>> {
    /**
     * Parameterized List<ArticlesNew> type, because erased generics would otherwise hide the
     * element type from Moshi.
     */
    private val type = Types.newParameterizedType(List::class.java, ArticlesNew::class.java)

    override fun deserialize(content: String): List<ArticlesNew>? {
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<ArticlesNew>>(type)
            .fromJson(content)
    }
}
