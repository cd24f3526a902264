/*
 * Holds one feature-series article decoded from JSON and is Serializable so it can travel through
 * Java serialization.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Missing keys take the defaults; title and outline_thumbnail_url have none, so they become null.
 * The public_datetime key fills distributed_at.
 */
data class FeatureSeriesItem(
    @Json(name = "article_id") val id: Int = 0,
    @Json(name = "title") val title: String?,
    @Json(name = "public_datetime") val distributed_at: String = "",
    @Json(name = "outline_thumbnail_url") val outline_thumbnail_url: String?,
    @Json(name = "content_url") val content_url: String = "",
    @Json(name = "share_url") val share_url: String = "",
    @Json(name = "status_flg") val status_flg: Boolean = false
) : Serializable
