/*
 * Fuel deserializer for KeywordItems: it builds a Moshi instance per call and returns null for a
 * JSON null body.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class KeywordItemsDeserializer : ResponseDeserializable<KeywordItems> {
    override fun deserialize(content: String): KeywordItems? {
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(KeywordItems::class.java).fromJson(content)
    }
}
