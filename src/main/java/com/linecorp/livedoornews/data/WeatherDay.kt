package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 *
 * Data class representing weatherDay for 1 day.
 *
 */
data class WeatherDay(
    @Json(name = "weather_name")
    val name: String?,
    @Json(name = "date")
    val datetime: String?,
    @Json(name = "high_temp")
    val highTemp: Int,
    @Json(name = "low_temp")
    val lowTemp: Int,
    @Json(name = "chance_of_rain")
    val chanceOfRain: Int,
    @Json(name = "icon_image")
    val iconImage: String
) : Serializable
