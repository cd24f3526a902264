package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NotificationDeserializer : ResponseDeserializable<List<Notification>> {
    /**
     * Builds the generic List<Notification> type at runtime, because List::class alone carries no
     * element type for Moshi.
     */
    private val type = Types.newParameterizedType(List::class.java, Notification::class.java)
    /**
     * Builds a new Moshi instance on each call; the result is null when the JSON is literally
     * null.
     */
    override fun deserialize(content: String): List<Notification>? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<Notification>?>(type).fromJson(content)
}
