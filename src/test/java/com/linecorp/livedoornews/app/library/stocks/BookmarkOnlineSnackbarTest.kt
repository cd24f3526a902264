/*
 * Checks that the bookmark list screen reports coming back online. After the Screens harness
 * starts with a registered user, the test posts an offline and then an online FlagEvent on the
 * EventBus. It then drains the main looper and collects every snackbar text under the window.
 */
package com.linecorp.livedoornews.app.library.stocks

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.event.EventBus
import app.event.FlagEvent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Coming back online on the bookmark list tells the user through the feedback helper's snackbar. */
@RunWith(RobolectricTestRunner::class)
class BookmarkOnlineSnackbarTest {
    @Before
    fun setUp() {
        Screens.start()
        Screens.registeredUser()
    }

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun offlineThenOnlineShowsTheConnectedSnackbar() {
        val screen = Robolectric.buildActivity(LibraryBookmarkActivity::class.java).setup().get()
        EventBus.post(FlagEvent(false))
        EventBus.post(FlagEvent(true))
        // Work that the events queued on the main looper has not run until it is idled, so without
        // this the snackbar lookup would find nothing.
        shadowOf(Looper.getMainLooper()).idle()

        val shown = Screens.views(screen.window.decorView).filter { it.id == com.google.android.material.R.id.snackbar_text }
        // Comparing whole lists checks the text and also that exactly one snackbar is shown, so a
        // second snackbar from either event fails the test.
        assertEquals(listOf(app.getString(R.string.information_connect_internet)), shown.map { (it as TextView).text.toString() })
        // The screen's own network view must be hidden once the user is back online.
        assertEquals(View.GONE, screen.ui.network.visibility)
    }
}
