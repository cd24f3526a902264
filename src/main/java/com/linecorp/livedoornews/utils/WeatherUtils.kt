/*
 * Holds the chosen weather location and area index in memory. init restores the saved location
 * JSON from DownloadCache without posting an event. Setting location afterwards saves it as JSON
 * and posts a CHANGE_LOCATION event. The JvmName functions give Java callers fixed names that do
 * not clash with the property accessors.
 */
package com.linecorp.livedoornews.utils

import app.event.EventBus
import app.event.LocationEvent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.AreaIndex
import com.linecorp.livedoornews.data.LocationData
import com.linecorp.livedoornews.data.WeatherLocationDeserializer
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

object WeatherUtils {

    private fun toLocationJson(): String {
        // A new Moshi instance is built on every save.
        return Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter<LocationData>(LocationData::class.java)
                .toJson(location)
    }

    private var locationField: LocationData? = null

    var location: LocationData?
        get() = locationField
        set(value) {
            // The field is set before serializing because toLocationJson reads it back through
            // location.
            this.locationField = value

            DownloadCache.putString(
                    AppResources.getString(R.string.weather_config_location),
                    this.toLocationJson()
            )

            EventBus.post(
                    LocationEvent(
                            LocationEvent.Kind.CHANGE_LOCATION,
                            value
                    )
            )
        }

    var areaIndex: AreaIndex? = null

    suspend fun init(): Unit {
        val locationText = DownloadCache.getEntry(AppResources.getString(R.string.weather_config_location))

        // A missing or empty entry leaves the location null.
        locationField = if (!locationText.isNullOrEmpty()
        ) WeatherLocationDeserializer().deserialize(locationText) else null
    }

    /** The getter and setter names that screens call. */
    @JvmName("locationValue")
    fun getLocation(): LocationData? = location

    @JvmName("changeLocation")
    fun setLocation(value: LocationData?) {
        location = value
    }

    @JvmName("areaIndexValue")
    fun getAreaIndex(): AreaIndex? = areaIndex

    @JvmName("changeAreaIndex")
    fun setAreaIndex(value: AreaIndex?) {
        areaIndex = value
    }
}
