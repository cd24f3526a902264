/*
 * Holds one article's id, title, image URL and content URL from snake_case JSON keys; every field
 * may be null.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class SummaryArticle(
        @Json(name = "article_id") var id: Int?,
        @Json(name = "article_title") var title: String?,
        @Json(name = "image_url") var imageUrl: String?,
        @Json(name = "content_url") var contentUrl: String?
)
