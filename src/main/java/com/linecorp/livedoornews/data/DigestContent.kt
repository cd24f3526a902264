/*
 * Wraps a page of notifications, empty by default, with a nullable numeric offset.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class DigestContent(
    @Json(name = "notifications") var notifications: List<Digest> = listOf(),
    @Json(name = "offset") var offset_number: Int?
)
