/*
 * Turns a JSON array response into a List of Story for Fuel, using Moshi with Kotlin reflection
 * support.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class StoryListDeserializer : ResponseDeserializable<List<Story>> {
    /**
     * Generic type erasure means List::class alone cannot carry the Story element type, so the
     * parameterized type is built once per instance and reused.
     */
    private val type: ParameterizedType

    init {
        type = Types.newParameterizedType(List::class.java, Story::class.java)
    }

    override fun deserialize(content: String): List<Story>? {
        // Moshi is rebuilt on each call, and a JSON null body yields null.
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<Story>>(type)
            .fromJson(content)
    }
}
