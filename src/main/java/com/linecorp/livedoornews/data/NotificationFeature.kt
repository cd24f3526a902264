/*
 * Maps one notification feature record to snake_case JSON keys through Moshi @Json annotations,
 * and nests a NotificationSeries.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * All properties are nullable; theme and series have no defaults, so Kotlin callers must pass
 * them, while the others default to 0, empty text or false.
 */
data class NotificationFeature(
    @Json(name = "article_id") val articleId: Int? = 0,
    @Json(name = "theme") val theme: String?,
    @Json(name = "series") val series: NotificationSeries?,
    @Json(name = "interviewer") val interviewer: String? = "",
    @Json(name = "title") val title: String? = "",
    @Json(name = "public_datetime") val publicDatetime: String? = "",
    @Json(name = "thumbnail_url") val thumbnailUrl: String? = "",
    @Json(name = "thumbnail_square_url") val thumbnailSquareUrl: String? = "",
    @Json(name = "content_url") val contentUrl: String? = "",
    @Json(name = "category_id") val categoryId: Int? = 0,
    @Json(name = "topics_category_id") val topicsCategoryId: Int? = 0,
    @Json(name = "feature_flg") val featureFlg: Boolean? = false
) : Serializable
