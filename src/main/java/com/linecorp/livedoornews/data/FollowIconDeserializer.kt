/*
 * Decodes a response body that is a JSON array into a list of KeywordsAndBlogsContent, with
 * Moshi's Kotlin adapter applying each element's defaults.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FollowIconDeserializer : ResponseDeserializable<List<KeywordsAndBlogsContent>> {
  /**
   * Built once per instance, because a generic List cannot be expressed as a plain class.
   */
  private val type = Types.newParameterizedType(
      List::class.java,
      KeywordsAndBlogsContent::class.java
  )

  override fun deserialize(content: String): List<KeywordsAndBlogsContent>? {
    // A fresh Moshi is built on each call, and malformed input makes fromJson throw.
    return Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter<List<KeywordsAndBlogsContent>>(type)
        .fromJson(content)
  }
}
