package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A missing "notifications" key gives an empty list; an explicit null fails parsing.
 */
data class NotificationContent(@Json(name = "notifications") var notifications: List<Notification> = emptyList(), @Json(name = "offset") val offset: String?) : Serializable
