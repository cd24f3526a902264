/*
 * Serializable article record within a recommended blog, with ids, titles, image and content URLs
 * mapped from snake_case JSON keys.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class RecommendBlogArticles(
    @Json(name = "blog_id")
    val blogId: Int? = 0,
    @Json(name = "blog_title")
    var blogTitle: String? = "",
    @Json(name = "article_id")
    val articleId: Int? = 0,
    @Json(name = "article_title")
    var articleTitle: String? = "",
    @Json(name = "thumbnail_url")
    val thumbnailUrl: String? = "",
    @Json(name = "article_cover_image_url")
    val articleCoverImageUrl: String? = "",
    @Json(name = "content_url")
    val contentUrl: String? = "",
    @Json(name = "update_datetime")
    var updateDatetime: String? = "",
    var noticeType: String? = "",
    var noticeId: String? = "",

    ): Serializable
