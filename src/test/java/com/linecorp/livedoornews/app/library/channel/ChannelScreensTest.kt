package com.linecorp.livedoornews.app.library.channel

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.linecorp.livedoornews.app.library.channel.manage.ChannelManageActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** The channel screens, each started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChannelScreensTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() = server.NewsServer.stop()

    /** Runs the main looper until [done] holds (server answers arrive on it). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun manageListsChannelsAndToggleSubscribes() {
        val activity = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitFor { views(root).any { it is ToggleButton } }
        val toggle = views(root).filterIsInstance<ToggleButton>().first()

        toggle.performClick()
        waitFor { File(activity.filesDir, "channel.json").exists() }

        assertTrue(File(activity.filesDir, "channel.json").readText().contains("\"subscribed\":true"))
    }
}
