/*
 * Holds one read-more block parsed from JSON through Moshi's field names: an optional thumbnail,
 * keyword and theme, plus the articles listed under them.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * The articles list defaults to empty when the object is built without that argument.
 */
data class ArticleReadMore(
    @Json(name = "thumbnail_url")
    var thumbnailUrl: String?,
    @Json(name = "keyword_id")
    var keywordId: Int?,
    @Json(name = "keyword")
    var keyword: String?,
    @Json(name = "theme_id")
    var themeId: Int?,
    @Json(name = "theme")
    var theme: String?,

    @Json(name = "articles")
    val articles: List<ArticlesNew> = emptyList()
)
