/*
 * Parses the detail response body into WeatherDetail, including the nested location, today, hourly
 * and weekly entries, for httpGetWeatherDetail via Fuel.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 *
 * Deserializer json responses into [WeatherDetail].
 *
 */
internal class WeatherDetailDeserializer : ResponseDeserializable<WeatherDetail> {
    override fun deserialize(content: String): WeatherDetail? {
        // KotlinJsonAdapterFactory applies the @Json names and fails when a non-null field such as
        // weather_today is missing.
        return Moshi.Builder().add(KotlinJsonAdapterFactory())
            .build()
            .adapter(WeatherDetail::class.java)
            .fromJson(content)
    }
}
