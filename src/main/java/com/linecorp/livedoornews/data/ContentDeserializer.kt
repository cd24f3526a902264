/*
 * Parses a JSON array response body into a List<Articles> for Fuel's typed responses.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * Moshiからのデータをオブジェクトに変換
 */
class ContentDeserializer : ResponseDeserializable<List<Articles>> {
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, Articles::class.java)
    /**
     * Builds a new Moshi and adapter on each call. Malformed JSON makes fromJson throw, while a
     * bare JSON null returns null.
     */
    override fun deserialize(content: String): List<Articles>? {
        val moshi= Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter=moshi.adapter<List<Articles>>(type)
        return adapter.fromJson(content)
    }
}
