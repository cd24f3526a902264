/*
 * Fuel response deserializer that parses a JSON array body into a list of
 * KeywordAndBlogArticleContent pages, building a fresh Moshi with Kotlin reflection adapters on
 * each call.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class KeywordAndBlogArticlesDeserlizer : ResponseDeserializable<List<KeywordAndBlogArticleContent>> {
  /**
   * Parameterized list type, needed because erasure otherwise hides the element class from Moshi.
   */
  private val type = Types.newParameterizedType(List::class.java, KeywordAndBlogArticleContent::class.java)

  override fun deserialize(content: String): List<KeywordAndBlogArticleContent>? {
      return Moshi.Builder()
              .add(KotlinJsonAdapterFactory())
              .build()
              .adapter<List<KeywordAndBlogArticleContent>>(type)
              .fromJson(content)
  }

}
