package com.linecorp.livedoornews.app.library.stocks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.event.EventBus
import app.event.FlagEvent
import com.linecorp.livedoornews.AppStart
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Coming back online on the bookmark list tells the user through the feedback helper's snackbar. */
@RunWith(RobolectricTestRunner::class)
class BookmarkOnlineSnackbarTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.NewsServer.start()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppStart.installProviders(app)
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
    }

    @After
    fun tearDown() = server.NewsServer.stop()

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    @Test
    fun offlineThenOnlineShowsTheConnectedSnackbar() {
        val screen = Robolectric.buildActivity(LibraryBookmarkActivity::class.java).setup().get()
        EventBus.post(FlagEvent(false))
        EventBus.post(FlagEvent(true))
        shadowOf(Looper.getMainLooper()).idle()

        val shown = views(screen.window.decorView).filter { it.id == com.google.android.material.R.id.snackbar_text }
        assertEquals(listOf(app.getString(R.string.information_connect_internet)), shown.map { (it as TextView).text.toString() })
        assertEquals(View.GONE, screen.ui.network.visibility)
    }
}
