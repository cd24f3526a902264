package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * This is the converter from json string to a list of NotificationSetting objects.  This
 * is the implementation of Fuel's ResponseDeserializable interface.
 *
 * @property type ParameterizedType of <List<NotificationSetting>>
 */
class NotificationSettingDeserializer : ResponseDeserializable<List<NotificationSetting>> {
    /**
     * The element type is named explicitly because List's type argument is erased at runtime, and
     * Moshi needs it to pick the element adapter.
     */
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, NotificationSetting::class.java)
    /**
     * Deserializes the string content into a list of NotificationSetting using Moshi
     *
     */
    override fun deserialize(content: String): List<NotificationSetting>? {
        // A new Moshi is built on every call. The Kotlin adapter factory lets it follow Kotlin
        // constructor defaults and nullability.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return moshi.adapter<List<NotificationSetting>>(type).fromJson(content)
    }
}
