package com.linecorp.livedoornews.common.view.impression

import android.Manifest
import android.app.Application
import android.content.Intent
import app.news.ui.screen.home.top.HomeFragment
import com.google.android.gms.measurement.AppMeasurement
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

/** Rows of the home tab that stay on screen are logged to Firebase Analytics as impressions when the app closes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp") // a screen tall enough to show the home tab's article rows
class ImpressionTrackerTest {
    @Before
    fun setUp() {
        // The normal permissions of the manifest, as a device grants them at install.
        shadowOf(Screens.app as Application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Screens.start()
    }

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun shownHomeRowsAreLoggedWhenTheAppCloses() {
        val impressions = Collections.synchronizedList(mutableListOf<String?>())
        AppMeasurement.getInstance(Screens.app).registerOnMeasurementEventListener { _, name, params, _ ->
            if (name == "imp") impressions.add(params.getString("screen"))
        }
        Screens.registeredUser()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Screens.app, MainActivity::class.java)).setup()
        assertNotNull(Screens.waitFor { Screens.fragments(main.get()).filterIsInstance<HomeFragment>().firstOrNull { it.items.size > 3 } })
        Screens.waitFor(3) { null } // rows count after a second on screen

        main.pause().stop().destroy()

        assertNotNull("impressions: $impressions", Screens.waitFor { impressions.firstOrNull { it == "main" } })
    }
}
