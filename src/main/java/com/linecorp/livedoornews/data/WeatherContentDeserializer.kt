/*
 * Turns a weather response body into WeatherContent using Moshi with Kotlin reflection adapters,
 * for the responseObject calls in httpGetWeather and httpGetPinpointCode.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 *
 * Deserializer json responses into [WeatherContent].
 *
 */
internal class WeatherContentDeserializer : ResponseDeserializable<WeatherContent> {
    override fun deserialize(content: String): WeatherContent? {
        // A new Moshi instance and adapter are built on every call, and a JSON null body yields
        // null.
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(WeatherContent::class.java)
            .fromJson(content)
    }
}
