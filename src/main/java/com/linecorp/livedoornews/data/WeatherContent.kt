package com.linecorp.livedoornews.data

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * data structure for location & weather
 */
data class WeatherContent(
        @Json(name = "location") val location: LocationData?,
        @Json(name = "weather") val weather: WeatherData?
) : Serializable
