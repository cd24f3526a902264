/*
 * Lets Fuel turn a response body string into a Contents object by parsing it with Moshi.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class ContentsDeserializer : ResponseDeserializable<Contents> {
    override fun deserialize(content: String): Contents? {
        // A new Moshi with the Kotlin reflection adapter is built on every call, so constructor
        // defaults, such as an empty article list, fill in fields missing from the JSON.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        // Moshi's fromJson returns null for a JSON null body and throws on malformed JSON.
        val contents = moshi.adapter(Contents::class.java).fromJson(content)
        return contents
    }
}
