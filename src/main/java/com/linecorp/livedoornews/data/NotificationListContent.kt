/*
 * Describes one notification list entry and holds its articles as a nested NotificationArticles
 * list.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Java serialization of an instance also needs every NotificationArticles element to be
 * Serializable.
 */
data class NotificationListContent(
    @Json(name = "id") val id: Int? = 0,
    @Json(name = "type") val type: String? = "",
    @Json(name = "detail_type") val detailType: String? = "",
    @Json(name = "title") val title: String? = "",
    @Json(name = "public_datetime") val publicDatetime: String? = "",
    @Json(name = "articles") val articles: List<NotificationArticles>? = ArrayList()
) : Serializable
