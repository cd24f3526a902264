/*
 * Parses a JSON array response body into a List<Category> for Fuel's typed responses.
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
class CategoriesDeserializer : ResponseDeserializable<List<Category>> {
    private val type: ParameterizedType = Types.newParameterizedType(List::class.java, Category::class.java)
    /**
     * Builds a fresh Moshi on each call. The Kotlin factory lets missing keys fall back to
     * constructor defaults, and a JSON null body yields null.
     */
    override fun deserialize(content: String): List<Category>? {
        val moshi= Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter=moshi.adapter<List<Category>>(type)
        return adapter.fromJson(content)
    }
}
