/*
 * Serializable keyword record; keyword falls back to an empty string and isFollow to false.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Keyword (
  @Json(name = "keyword_id") val keywordId: Int?,
  @Json(name = "keyword") val keyword: String = "",
  var isFollow: Boolean = false
): Serializable
