package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.data.LocationData

/**
 * The user's weather location, kept by WeatherUtils in DownloadCache.
 */
object UserSettingStore {

    /** Null until load has read a saved location, or when none was saved. */
    val settings: LocationData?
        get() = WeatherUtils.location

    suspend fun load() = WeatherUtils.init()
}
