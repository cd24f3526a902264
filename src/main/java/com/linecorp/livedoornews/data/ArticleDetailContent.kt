package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Java serialization also needs every field type to be Serializable; missing headlines or topics
 * become empty lists, not null.
 */
data class ArticleDetailContent(
    @Json(name = "article") val articleUnder: ArticlesUnder,
    @Json(name = "headlines") val headlines: List<ArticlesUnder> = emptyList(),
    @Json(name = "topics") val topics: List<ArticlesUnder> = emptyList(),
    @Json(name = "read_more") val readMore: ArticleReadMore?,
    @Json(name = "further_info") val furtherInfo: List<ArticlesUnder>?,
    @Json(name = "external_sites") val externalSites: List<ExternalSite>?,
    @Json(name = "keywords") var keywords: List<Keyword>?,
) : Serializable
