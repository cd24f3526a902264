package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * This is the notification vender data model
 */
data class NotificationVender(
    @Json(name = "id") val id: Int?,
    @Json(name = "name") val name: String? = "",
    @Json(name = "image") val image: String?,
    @Json(name = "code") val code: String? = ""
) : Serializable
