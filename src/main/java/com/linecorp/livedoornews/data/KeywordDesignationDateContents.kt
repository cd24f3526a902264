/*
 * One date's group of articles; both fields are required when Moshi parses the body.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordDesignationDateContents(
    @Json(name = "date") var date: String,
    @Json(name = "articles") var articles: List<ArticlesNew>
)
