package app.home

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.platform.app.InstrumentationRegistry
import app.home.common.HomeAdapter
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView

/**
 * What the user does to the home tab's list itself: pulling it down to reload. The list's
 * spinner moves on as the screen is drawn, so the window is drawn frame by frame (real draw
 * traversals and view animations), as a device does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeListActionsTest {
    @Before
    fun setUp() {
        Screens.start()
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
    }

    @After
    fun tearDown() {
        ShadowView.setUseRealDrawTraversals(false)
        ShadowView.setUseRealViewAnimations(false)
        Screens.stop()
    }

    /** The last-update time that the home pager reads to offer a reload (0 when none is stored). */
    private fun lastUpdate(): Long = Screens.app.getSharedPreferences(Screens.app.getString(R.string.home_pref_time), Context.MODE_PRIVATE)
            .getLong(Screens.app.getString(R.string.home_last_update), 0)

    /** A finger pulls the list down from near its top, through the device's input. */
    private fun pullDown(home: HomeFragment) {
        val where = IntArray(2).also { home.ui.getRecycler().getLocationOnScreen(it) }
        val x = where[0] + home.ui.getRecycler().width / 2f
        val top = where[1] + 20f
        val automation = InstrumentationRegistry.getInstrumentation().uiAutomation
        val down = SystemClock.uptimeMillis()
        automation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, top, 0), true)
        for (step in 1..30) {
            automation.injectInputEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, top + step * 15, 0), true)
        }
        automation.injectInputEvent(MotionEvent.obtain(down, down + 320, MotionEvent.ACTION_UP, x, top + 450, 0), true)
    }

    @Test
    fun pullingTheTodayTabReloadsItAndItsLastUpdateTime() {
        val main = Screens.main()
        val home = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }!!
        val shown = Screens.waitFor { home.items.firstOrNull { it is HomeAdapter.HeadlineItem } }!!
        val updated = lastUpdate()

        pullDown(home)
        assertTrue("spinner shown", home.ui.getRefresher().isRefreshing)
        val reloaded = Screens.waitFor {
            home.items.firstOrNull { it is HomeAdapter.HeadlineItem && it !== shown }
        }
        assertNotNull("today tab reloaded from the server", reloaded)
        assertFalse("spinner stopped", home.ui.getRefresher().isRefreshing)
        assertTrue("last update $updated moved on: ${lastUpdate()}", lastUpdate() > updated)
    }
}
