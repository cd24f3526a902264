/*
 * Turns a Fuel response body holding a JSON array into a list of SocialRanking objects with Moshi
 * and its reflection-based Kotlin adapter.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class SocialRankingDeserializer : ResponseDeserializable<List<SocialRanking>> {
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, SocialRanking::class.java)
    override fun deserialize(content: String): List<SocialRanking>? {
        // Each call builds a new Moshi instance, and fromJson returns null when the body is a JSON
        // null.
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<SocialRanking>>(type)
            .fromJson(content)
    }
}
