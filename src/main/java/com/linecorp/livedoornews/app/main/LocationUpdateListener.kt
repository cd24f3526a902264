/*
 * Takes one location fix for the activity and writes it into the caller's shared latitude and
 * longitude refs. It stores the fix in the "Location" preferences only when no coordinates were
 * stored before, then stops updates and writes the first-time flag as false. The Ref holders let
 * the code that registered this listener read the coordinates after the callback. Status and
 * provider callbacks are ignored.
 */
package com.linecorp.livedoornews.app.main

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.PreferenceUtils
import kotlin.jvm.internal.Ref

class LocationUpdateListener(
    private val latitude: Ref.DoubleRef,
    private val longitude: Ref.DoubleRef,
    private val activity: MainActivity,
    private val locationManager: LocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // The refs are updated on every fix, even when the stored preference values are kept.
        latitude.element = location.latitude
        longitude.element = location.longitude
        val sharedPreferences = activity.getSharedPreferences("Location", Context.MODE_PRIVATE)
        val storedLatitude = sharedPreferences.getString("latitude", "")
        val storedLongitude = sharedPreferences.getString("longitude", "")
        // 以前保存した位置情報がになければ保存
        if (storedLatitude.isNullOrBlank() || storedLongitude.isNullOrBlank()) {
            val editor = sharedPreferences.edit()
            editor.putString("latitude", latitude.element.toString())
            editor.putString("longitude", longitude.element.toString())
            editor.apply()
        }
        // Unregisters after the first fix, so later movement updates neither the refs nor the
        // preferences.
        locationManager.removeUpdates(this)
        // pIsFirstTime is written false only after a fix has arrived and updates have been
        // removed.
        PreferenceUtils.putPreference(activity, R.string.pIsFirstTime, false)
    }

    override fun onStatusChanged(p0: String?, p1: Int, p2: Bundle?) {
        // Do nothing
    }

    override fun onProviderEnabled(p0: String) {
        // Do nothing
    }

    override fun onProviderDisabled(p0: String) {
        // Do nothing
    }
}
