package app.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.home.common.HomeAdapter
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.AppStart
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The home tab of the main screen, started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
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

    private fun <T> waitFor(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun allFragments(fragments: List<Fragment>): List<Fragment> =
            fragments + fragments.flatMap { if (it.isAdded) allFragments(it.childFragmentManager.fragments) else emptyList() }

    private fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    @Test
    fun todayTabListsTheServersArticles() {
        PreferenceUtils.put(app, R.string.pIsFirstTime, false)
        PreferenceUtils.put(app, R.string.pref_agree, true)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

        val pager = waitFor { allFragments(main.supportFragmentManager.fragments).filterIsInstance<HomePagerFragment>().firstOrNull() }
        assertNotNull("home pager shown", pager)
        val home = waitFor { allFragments(main.supportFragmentManager.fragments).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }
        assertNotNull("today tab built", home)
        // The headline the server sent is drawn as the list's headline row.
        val headline = waitFor { home!!.items.filterIsInstance<HomeAdapter.HeadlineItem>().firstOrNull() }
        assertNotNull("headline row", headline)
        val title = (headline!!.content.shortTitle?.takeIf { it.isNotEmpty() }
                ?: headline.content.article?.title ?: headline.content.feature?.title).orEmpty()
        val recycler = home!!.ui.getRecycler()
        val shown = waitFor {
            recycler.measure(1080, 1920)
            recycler.layout(0, 0, 1080, 1920)
            views(recycler).firstOrNull { it is TextView && title.isNotEmpty() && it.text.toString().contains(title) }
        }
        assertNotNull("headline \"$title\" on screen; shown: " +
                views(recycler).filterIsInstance<TextView>().map { it.text }, shown)
        assertTrue("rows on the today tab", recycler.adapter!!.itemCount > 3)
    }
}
