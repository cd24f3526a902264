/*
 * Turns a Fuel response body into an ArticlesUnder object by reading the JSON text with a Moshi
 * adapter.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 * ArticlesUnder Response Custom Deserializer
 */
class ArticlesUnderDeserializer : ResponseDeserializable<ArticlesUnder> {
    override fun deserialize(content: String): ArticlesUnder? {
            // Moshi is rebuilt on every call, and the Kotlin factory lets it fill constructor
            // parameters.
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val adapter: JsonAdapter<ArticlesUnder> = moshi.adapter(ArticlesUnder::class.java)
            // Yields null when the body is JSON null; malformed JSON throws instead.
            return adapter.fromJson(content)
    }
}
