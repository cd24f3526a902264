package com.linecorp.livedoornews.utils

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A connectivity change, as Android reports it to the network callback that the app registers
 * on each resume, tells the home tab: offline shows the banner, back online shows the snackbar.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkChecker2Test {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun lossAndReturnOfTheNetworkTellTheHomeTab() {
        val cm = Screens.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val connected = Screens.onlineCapabilities()
        shadowOf(cm).setNetworkCapabilities(network, connected)
        val main = Screens.main()
        val root = main.window.decorView
        Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } }
        val offline = Screens.app.getString(R.string.information_disconnect_internet)
        val callbacks = shadowOf(cm).networkCallbacks
        // The snackbar queue is the library's, one a process: a snackbar an earlier test left
        // shown may still hold it (it is held weakly there); let it go, as a new process would.
        System.gc()

        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        callbacks.forEach { it.onLost(network) }
        assertNotNull("offline banner", Screens.shownText(root, offline))

        shadowOf(cm).setNetworkCapabilities(network, connected)
        callbacks.forEach { it.onAvailable(network) }
        val snackbar = Screens.waitFor { Screens.views(root).firstOrNull { it.id == com.google.android.material.R.id.snackbar_text } as TextView? }
        assertEquals(Screens.app.getString(R.string.information_connect_internet), snackbar?.text?.toString())
        assertEquals(emptyList<View>(), Screens.views(root).filter { it is TextView && it.isShown && it.text.toString() == offline })
    }
}
