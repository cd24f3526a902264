/*
 * Drives the weather location screen in Robolectric: choosing a point from the region list,
 * keeping state across recreation, using the current position, and a denied permission. Every
 * outcome is read from the default shared preferences under the weather location key, which the
 * screen writes in the background, so tests poll saved until it is non-null. The position test
 * swaps in ShadowFusedLocationProviderClient, which answers location requests with the GPS fix the
 * test puts into the shadowed LocationManager, so the permission grant and the simulated fix must
 * come before the tap.
 */
package com.linecorp.livedoornews.app.config.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import androidx.preference.PreferenceManager
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.homeList
import com.linecorp.livedoornews.Screens.shown
import com.linecorp.livedoornews.Screens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * The weather location setting, opened from the home tab's weather cell, against the stub server. Needs
 * play-services-basement 18.0.0 and play-services-tasks 18.0.1 in the pom: play-services-location 20.0.0 calls into them.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherLocationSettingTest {
    private val app get() = Screens.app
    private val savedKey get() = app.getString(R.string.weather_config_location)
    /**
     * Read fresh on each access; null until the screen has stored a location.
     */
    private val saved get() = PreferenceManager.getDefaultSharedPreferences(app).getString(savedKey, null)

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun choosingAPointFromTheAreaListSavesItAndTheHomeCellFollows() {
        // Only a main screen opened through Screens is used, so that teardown can end it.
        val main = Screens.main()
        val list = homeList(main)
        // The home weather cell reads the not-set text until a location is saved.
        tap(list, app.getString(R.string.weather_not_set_area))
        val next = shadowOf(main).nextStartedActivity
        // A null intent fails here too, through the safe calls.
        assertEquals(WeatherConfigActivity::class.java.name, next?.component?.className)
        val config = Robolectric.buildActivity(WeatherConfigActivity::class.java, next).setup().get()
        val root = config.window.decorView

        tap(root, "Kinki")
        // Osaka appears at two successive levels of the list, so it is tapped twice.
        tap(root, "Osaka")
        tap(root, "Osaka")
        // Polls until the preference holds a value.
        Screens.waitFor { saved }

        // The message prints what was stored if the expected value is missing.
        assertTrue("saved: $saved", saved!!.contains("271000"))
        // The cell in the home list still open now shows the point, with no reload of the main
        // screen.
        assertNotNull("home cell shows the point", shown(list, "Osaka"))
    }

    @Test
    fun theSettingOutlivesARotation() {
        // Registers a user before the screen starts.
        Screens.registeredUser()
        // recreate runs the activity through a configuration change such as a rotation.
        val root = Robolectric.buildActivity(WeatherConfigActivity::class.java).setup().recreate().get().window.decorView

        // The current-location row is still there after recreation.
        assertNotNull(shown(root, app.getString(R.string.config_weather_current_location)))
    }

    @Test
    fun theAreaListOutlivesARotation() {
        val main = Screens.main()
        tap(homeList(main), app.getString(R.string.weather_not_set_area))
        val config = Robolectric.buildActivity(WeatherConfigActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        tap(config.get().window.decorView, "Kinki")

        // After recreation the list still shows the region chosen before it.
        assertNotNull(shown(config.recreate().get().window.decorView, "Kinki"))
    }

    @Test
    @Config(shadows = [ShadowFusedLocationProviderClient::class])
    fun currentPositionGivesTheNearestPoint() {
        // Granted up front, so tapping the row raises no permission request.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix the shadow hands on as GPS's last known location.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.01; longitude = 135.76 })
        Screens.registeredUser()
        val config = Robolectric.buildActivity(WeatherConfigActivity::class.java).setup().get()

        tap(config.window.decorView, app.getString(R.string.config_weather_current_location))
        Screens.waitFor { saved }

        // orEmpty turns a null into a failed assertion with its message, not a null-pointer crash.
        assertTrue("saved: $saved", saved.orEmpty().contains("261000"))
    }

    @Test
    fun currentPositionWithThePermissionDeniedSaysSo() {
        Screens.registeredUser()
        val config = Robolectric.buildActivity(WeatherConfigActivity::class.java).setup().get()

        tap(config.window.decorView, app.getString(R.string.config_weather_current_location))
        // The tap without a grant asks for the permission; the request is read back from the
        // shadow.
        val request = shadowOf(config).lastRequestedPermission
        config.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // A pause so the denial is handled and the toast appears before it is read.
        Screens.waitFor(1) { null }

        assertEquals(app.getString(R.string.error_gps_permission), ShadowToast.getTextOfLatestToast())
    }
}

/**
 * Play services' fused location provider as it works on a device that has Play services (Robolectric has none):
 * it hands the position that the device's location manager has from GPS.
 */
@Implements(FusedLocationProviderClient::class)
class ShadowFusedLocationProviderClient {
    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        // Asks the application's location service for the GPS fix the test simulated.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // Posted to the caller's looper, so the result arrives later, on that thread; with no fix,
        // listOfNotNull gives an empty list.
        Handler(looper).post { callback.onLocationResult(LocationResult.create(listOfNotNull(location))) }
        // Returns an already-completed task, so the request succeeds at once.
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult(null)
}
