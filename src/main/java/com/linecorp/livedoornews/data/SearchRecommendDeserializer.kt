/*
 * Turns a Fuel response body into a SearchRecommend, building a fresh Moshi instance with the
 * Kotlin reflection adapter on each call and reading the whole string as one object.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

class SearchRecommendDeserializer : ResponseDeserializable<SearchRecommend> {
    override fun deserialize(content: String) =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(SearchRecommend::class.java)
            .fromJson(content)
}
