/*
 * Converts a JSON response body into a Stories object for Fuel requests.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class StoriesDeserializer : ResponseDeserializable<Stories> {
    override fun deserialize(content: String): Stories? {
        // A new Moshi instance with Kotlin reflection support is built on every call, and the
        // result is null when the body is the JSON literal null.
        return Moshi
            .Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(Stories::class.java)
            .fromJson(content)
    }
}
