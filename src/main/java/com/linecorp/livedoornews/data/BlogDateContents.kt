package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * BlogContent内のデータ
 */
data class BlogDateContents(
    @Json(name = "date") var date: String,
    @Json(name = "articles") var articles: List<BlogArticles>
)
