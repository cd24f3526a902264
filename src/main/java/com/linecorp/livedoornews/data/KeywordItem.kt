/*
 * Keyword entry: a missing keyword or icon parses to "", and a missing id to null.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordItem(
    @Json(name = "keyword_id") val keywordId: Int?,
    @Json(name = "keyword") val keyword: String? = "",
    @Json(name = "keyword_icon") val keywordIcon: String? = ""
)
