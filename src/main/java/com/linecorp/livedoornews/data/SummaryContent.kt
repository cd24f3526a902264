/*
 * Pairs a required blog with a required article for each summary entry.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SummaryContent(
        @Json(name = "blog") var blog: SummaryBlog,
        @Json(name = "article") var article: SummaryArticle
)
