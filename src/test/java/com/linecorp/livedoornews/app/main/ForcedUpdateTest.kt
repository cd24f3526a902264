package com.linecorp.livedoornews.app.main

import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 4: a remote-config version newer than the app's shows the update dialog on the main screen. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun newerRemoteVersionShowsTheUpdateDialog() {
        Screens.registeredUser()
        // onCreate loads the XML defaults; the newer version is set after it, before the version check runs.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).create()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(app.getString(R.string.force_update_version_key) to "99.0.0"))
        val main = controller.start().postCreate(null).resume().visible().get()

        val dialog = Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == "force_update" } }
        assertNotNull("force update dialog shown", dialog)
    }
}
