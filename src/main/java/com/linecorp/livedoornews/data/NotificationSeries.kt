/*
 * Holds a series id, name and image, all mutable and nullable with no defaults.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class NotificationSeries(
    @Json(name = "id") var id: Int?,
    @Json(name = "name") var name: String?,
    @Json(name = "image") var image: String?
) : Serializable
