/*
 * Moshi model of the read_later and favorite flags, also Java-serializable.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

data class Status(
    @Json(name = "read_later") var isBookmarked: Boolean,
    @Json(name = "favorite") var isFavourited: Boolean

): Serializable
