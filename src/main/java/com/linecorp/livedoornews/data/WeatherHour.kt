package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 *
 * Data class representing weatherHour for 1 hour.
 *
 */
data class WeatherHour(
    @Json(name = "date")
    val datetime: String,
    @Json(name = "temp")
    val temp: Int,
    @Json(name = "icon_image")
    val iconImage: String
) : Serializable
