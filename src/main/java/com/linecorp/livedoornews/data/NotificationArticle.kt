/*
 * Holds one article from a notification, read from JSON by Moshi, with a nested NotificationImage.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only thumbnailUrl and contentUrl have defaults, so callers must pass all other arguments.
 */
data class NotificationArticle (
    @Json(name = "id")
    val id: Int?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "public_datetime")
    val publicDatetime: String?,
    @Json(name = "thumbnail_url")
    val thumbnailUrl: String? = "",
    @Json(name = "image")
    val image: NotificationImage?,
    @Json(name = "content_url")
    val contentUrl: String? = "",
    @Json(name = "category_id")
    val categoryId: Int?,
    @Json(name = "topics_category_id")
    val topicsCategoryId: Int?
) : Serializable
