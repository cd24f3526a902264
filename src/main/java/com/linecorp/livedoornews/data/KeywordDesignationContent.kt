/*
 * Keyword articles response: the keyword, its articles grouped by date, and a nullable offset
 * string.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordDesignationContent(
    @Json(name = "keyword") var keyword: KeywordDesignation,
    @Json(name = "contents") var contents: List<KeywordDesignationDateContents>,
    @Json(name = "offset") var offset: String?
)
