package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

import java.io.Serializable

/**
 *
 * Class data representing weatherDetail of a location.
 *
 */

data class WeatherDetail(
    @Json(name = "location")
    val location: LocationData,
    @Json(name = "weather_today")
    val weatherToday: WeatherDay,
    @Json(name = "weather_daily")
    val weathersDaily: List<WeatherHour>,
    @Json(name = "weather_weekly")
    val weatherWeekly: List<WeatherDay>
) : Serializable
