/*
 * Fuel deserializer that turns a response body into a WeatherArticle. It builds a fresh Moshi
 * instance with Kotlin support on every call and returns whatever the adapter parses from the
 * body.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class WeatherArticleDeserializer : ResponseDeserializable<WeatherArticle> {
    override fun deserialize(content: String): WeatherArticle? {

        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<WeatherArticle> = moshi.adapter<WeatherArticle>(WeatherArticle::class.java)
        return adapter.fromJson(content)
    }
}
