package com.linecorp.livedoornews.utils

import android.Manifest
import android.app.Application
import com.google.android.gms.measurement.AppMeasurement
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/** What the user does on the main screen reaches Firebase Analytics as the logger's events. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsLoggerTest {
    @Before
    fun setUp() {
        // The normal permissions of the manifest, as a device grants them at install.
        shadowOf(Screens.app as Application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Screens.start()
    }

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun libraryTabTapIsLoggedToFirebase() {
        val events = Collections.synchronizedList(mutableListOf<Pair<String, String?>>())
        AppMeasurement.getInstance(Screens.app).registerOnMeasurementEventListener { _, name, params, _ ->
            events.add(name to (params.getString("tap_target") ?: params.getString("screen")))
        }
        val main = Screens.main()
        val bar = Screens.waitFor { Screens.views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }!!
        Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } }
        Screens.waitFor(3) { null } // the user looks at the home tab a moment, as Firebase sets itself up

        bar.selectedItemId = R.id.bottom_menu_account

        assertNotNull("tap logged: $events", Screens.waitFor { events.firstOrNull { it == "tap_menu" to "library_tab" } })
        assertNotNull("screen logged: $events", Screens.waitFor { events.firstOrNull { it == "view_library" to "library" } })
    }
}
