/*
 * Deserializes a JSON array body into List<Blogs> for Fuel requests, using Moshi with Kotlin
 * reflection support.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RankingBlogDeserializer : ResponseDeserializable<List<Blogs>> {

    /**
     * The parameterized type keeps the Blogs element type, which List::class alone would lose to
     * erasure.
     */
    private val type = Types.newParameterizedType(List::class.java, Blogs::class.java)
    override fun deserialize(content: String): List<Blogs>? {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return moshi.adapter<List<Blogs>>(type).fromJson(content)
    }

}
