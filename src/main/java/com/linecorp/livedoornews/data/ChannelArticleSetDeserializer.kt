/*
 * Parses a JSON array response body into a List<ChannelArticleSet> for Fuel's typed responses.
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
class ChannelArticleSetDeserializer : ResponseDeserializable<List<ChannelArticleSet>> {
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, ChannelArticleSet::class.java)
    /**
     * Each element needs a "channel" object, because that field is non-null and has no default. If
     * one is missing, Moshi throws instead of returning a list.
     */
    override fun deserialize(content: String): List<ChannelArticleSet>? {
        val moshi= Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter=moshi.adapter<List<ChannelArticleSet>>(type)
        return adapter.fromJson(content)
    }
}
