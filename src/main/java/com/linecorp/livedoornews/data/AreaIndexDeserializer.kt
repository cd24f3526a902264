/*
 * Turns a Fuel response body into an AreaIndex using Moshi with Kotlin reflection adapters.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class AreaIndexDeserializer : ResponseDeserializable<AreaIndex> {
    /**
     * Builds a new Moshi on each call; fromJson returns null for a JSON null body and throws on
     * malformed JSON.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun deserialize(content: String): AreaIndex? = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(AreaIndex::class.java)
        .fromJson(content)
}
