/*
 * Models one keyword designation with a required numeric id and optional title, display time and
 * description.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordDesignation(
        @Json(name = "id")
        var id: Int,
        @Json(name = "title")
        var title: String?,
        @Json(name = "display_time")
        var display_time: String?,
        @Json(name = "description")
        var description: String?,
)
