/*
 * Parses the /channels response, a JSON array of ChannelDetail objects, into a list for Fuel's
 * responseObject.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * チャンネルの一覧をオブジェクトに変換
 */
class ChannelDetailDeserializer : ResponseDeserializable<List<ChannelDetail>> {
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, ChannelDetail::class.java)
    /**
     * Moshi throws if the body is a JSON object rather than an array, since the adapter expects
     * List<ChannelDetail>.
     */
    override fun deserialize(content: String): List<ChannelDetail>? {
        val moshi= Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter=moshi.adapter<List<ChannelDetail>>(type)
        return adapter.fromJson(content)
    }
}
