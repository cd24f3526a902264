/*
 * Moshi model of a blog inside a notification; title defaults to an empty string when its key is
 * absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class NotificationBlog(@Json(name = "id") val id: Int?, @Json(name = "title") val title: String? = "") : Serializable
