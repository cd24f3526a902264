/*
 * Decodes a response body into a FeatureDetail for Fuel, using Moshi with Kotlin reflection so
 * constructor defaults and nullability are honoured.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class FeatureSeriesDeserializer : ResponseDeserializable<FeatureDetail> {

    override fun deserialize(content: String): FeatureDetail? {
        // A new Moshi and adapter are built on each call; a JSON null yields null.
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(FeatureDetail::class.java)
            .fromJson(content)
    }
}
