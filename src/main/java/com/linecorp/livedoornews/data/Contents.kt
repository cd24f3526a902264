/*
 * Holds one page of articles read from JSON, with the article count and a paging offset kept as
 * text, and is Serializable so it can go through Java serialization.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class Contents(
    @Json(name = "articles_count") val articlesCount: Int? = 0,
    @Json(name = "articles") val articlesUnder: List<ArticlesUnder> = listOf(),
    @Json(name = "offset") val offset: String?
) : Serializable
