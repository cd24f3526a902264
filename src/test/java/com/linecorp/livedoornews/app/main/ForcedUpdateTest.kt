package com.linecorp.livedoornews.app.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.linecorp.livedoornews.AppStart
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Job 4: a remote-config version newer than the app's shows the update dialog on the main screen. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppStart.installProviders(app)
    }

    @After
    fun tearDown() = server.NewsServer.stop()

    @Test
    fun newerRemoteVersionShowsTheUpdateDialog() {
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
        // onCreate loads the XML defaults; the newer version is set after it, before the version check runs.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).create()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(app.getString(R.string.force_update_version_key) to "99.0.0"))
        val main = controller.start().postCreate(null).resume().visible().get()

        val end = System.currentTimeMillis() + 30_000
        var dialog: Any? = null
        while (dialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            dialog = main.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == "force_update" }
        }
        assertNotNull("force update dialog shown", dialog)
    }
}
