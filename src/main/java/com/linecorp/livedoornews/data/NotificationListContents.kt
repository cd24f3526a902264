/*
 * Wraps notification list entries together with the separate news and blog offsets read from JSON.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class NotificationListContents(
    @Json(name = "contents") val contents: MutableList<NotificationListContent>? = ArrayList(),
    @Json(name = "news_offset") val newsOffset: Int?,
    @Json(name = "blog_offset") val blogOffset: Int?
) : Serializable
