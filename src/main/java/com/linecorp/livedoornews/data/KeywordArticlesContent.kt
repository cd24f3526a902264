/*
 * Articles for one keyword, grouped into date-designated content blocks, with a nullable offset.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordArticlesContent (
  @Json(name = "keyword") var keyword: Keyword,
  @Json(name = "contents")var contents: List<KeywordDesignationDateContents>,
  @Json(name = "offset")val offset: Int?
)
