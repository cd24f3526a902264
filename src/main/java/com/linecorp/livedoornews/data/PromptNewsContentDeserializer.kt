package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * This is the converter from json string to PromptNewsContent object.  This
 * is the implementation of Fuel's ResponseDeserializable interface.
 *
 * @property type ParameterizedType of <PromptNewsContent>
 */
class PromptNewsContentDeserializer : ResponseDeserializable<PromptNewsContent> {
    private val type: ParameterizedType = Types.newParameterizedType(PromptNewsContent::class.java)
    /**
     * Deserializes the string content into a PromptNewsContent using Moshi
     *
     */
    override fun deserialize(content: String): PromptNewsContent? {
        // A new Moshi is built per call. The Kotlin adapter factory accepts absent or null
        // notification and articles, since both are nullable.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // Malformed json throws instead of returning an object.
        return moshi.adapter<PromptNewsContent>(type).fromJson(content)
    }
}
