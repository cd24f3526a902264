/*
 * Moshi-mapped image record with optional url and caption; width and height fall back to 0 when
 * absent.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Image (
        @Json(name = "url") val url: String?,
        @Json(name = "caption") val caption: String?,
        @Json(name = "width") val width: Int = 0,
        @Json(name = "height") val height: Int = 0
) : Serializable
