/*
 * Decodes the actual Fuel response body into KeywordContents with Moshi. This is the live
 * counterpart of the mock deserializer.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class KeywordContentsItemsDeserializer : ResponseDeserializable<KeywordContents> {
    override fun deserialize(content: String): KeywordContents? {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // Yields null only for a JSON null body, and throws on malformed JSON or on missing
        // required fields.
        return moshi.adapter(KeywordContents::class.java).fromJson(content)
    }

}
