/*
 * Holds a nullable trend title and thumbnail URL and is Java-Serializable, so instances can be
 * written out.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Trend(
        @Json(name = "title") val title: String?,
        @Json(name = "thumbnail_url") val thumbUrl: String?
) : Serializable
