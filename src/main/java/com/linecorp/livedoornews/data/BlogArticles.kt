package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * BlogAricle内のデータ
 */
data class BlogArticles(
        @Json(name = "id") val id: Int?,
        @Json(name = "title") var title: String?,
        @Json(name = "public_datetime") val publicDatetime: String = "",
        @Json(name = "thumbnail_url") val thumbnailUrl: String? = "",
        @Json(name = "content_url") val contentUrl: String = "",
        @Json(name = "update_datetime") var updateDatetime: String = "",
        var alreadyRead: Boolean = false
): Serializable
