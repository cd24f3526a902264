/*
 * Converts a JSON body into LocationData with Moshi's Kotlin adapter, building a fresh Moshi
 * instance each time deserialize runs.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 *
 * Deserializer json responses into [LocationData].
 *
 */
internal class WeatherLocationDeserializer : ResponseDeserializable<LocationData> {
    override fun deserialize(content: String): LocationData? {
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(LocationData::class.java)
            .fromJson(content)
    }
}
