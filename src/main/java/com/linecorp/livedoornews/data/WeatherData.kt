package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 *
 * Model for weather content content used in weather.
 *
 */
data class WeatherData(
    @Json(name = "high_temp")
    val highTemp: Int,
    @Json(name = "low_temp")
    val lowTemp: Int,
    @Json(name = "icon_image")
    val iconImage: String
) : Serializable
