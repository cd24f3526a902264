/*
 * Fuel response deserializer that parses a JSON array body into a list of ArticlesNew, building a
 * fresh Moshi with Kotlin reflection adapters on every call.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class Item2itemDeserializer : ResponseDeserializable<List<ArticlesNew>> {
    /**
     * Built as a parameterized type so Moshi sees the list's element class despite erasure.
     */
    private val type = Types.newParameterizedType(List::class.java, ArticlesNew::class.java)

    override fun deserialize(content: String): List<ArticlesNew>? {
        return Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter<List<ArticlesNew>>(type)
                .fromJson(content)
    }
}
