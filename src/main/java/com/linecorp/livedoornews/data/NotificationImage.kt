/*
 * Pairs an image url with its caption, both mapped through Moshi @Json.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class NotificationImage(
    @Json(name = "url") val url: String? = "",
    @Json(name = "caption") val caption: String? = ""
) : Serializable
