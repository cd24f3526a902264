/*
 * Moshi-mapped area: its name from JSON key "area", plus its prefectures.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

data class Area(
    @Json(name = "area") val name: String,
    @Json(name = "prefectures") val prefectures: List<Prefecture>
) : Serializable
