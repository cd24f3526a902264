package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.data.LocationData

/**
 * The weather location the user chose, as WeatherUtils holds it.
 */
object LocationStore {

    fun currentLocation(): LocationData? = WeatherUtils.location
}
