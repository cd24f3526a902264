/*
 * Opens the main screen, waits for the home pager and the today tab, then checks that the server's
 * headline is drawn as text in the tab's list and that the list holds more than three rows.
 */
package app.home

import android.widget.TextView
import app.home.common.HomeAdapter
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab of the main screen, started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun todayTabListsTheServersArticles() {
        val main = Screens.main()

        val pager = waitFor { Screens.fragments(main).filterIsInstance<HomePagerFragment>().firstOrNull() }
        assertNotNull("home pager shown", pager)
        val home = Screens.homeTab(main)
        assertNotNull("today tab built", home)
        // The headline the server sent is drawn as the list's headline row.
        val headline = waitFor { home!!.items.filterIsInstance<HomeAdapter.HeadlineItem>().firstOrNull() }
        assertNotNull("headline row", headline)
        // The title to look for is the headline's short title when non-empty, else the article's
        // title, else the feature's; orEmpty turns none into an empty string.
        val title = (headline!!.content.shortTitle?.takeIf { it.isNotEmpty() }
                ?: headline.content.article?.title ?: headline.content.feature?.title).orEmpty()
        val recycler = home!!.ui.getRecycler()
        val shown = waitFor {
            Screens.layOut(recycler)
            // An empty title would match every text view, so it is excluded; contains allows other
            // text around the title.
            views(recycler).firstOrNull { it is TextView && title.isNotEmpty() && it.text.toString().contains(title) }
        }
        assertNotNull("headline \"$title\" on screen; shown: " +
                views(recycler).filterIsInstance<TextView>().map { it.text }, shown)
        assertTrue("rows on the today tab", recycler.adapter!!.itemCount > 3)
    }
}
