/*
 * Fuel deserializer for a response body that is a bare JSON array, turning it into a List of
 * Notification through Moshi.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class NotificationContentDeserializer : ResponseDeserializable<List<Notification>> {
    /**
     * The element type must be spelled out because List::class.java alone loses Notification to
     * erasure. It is built once per deserializer instance.
     */
    private val type: ParameterizedType =
        Types.newParameterizedType(List::class.java, Notification::class.java)

    override fun deserialize(content: String): List<Notification>? =
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<Notification>>(type)
            .fromJson(content)
}
