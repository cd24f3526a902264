/*
 * Drives the home pager inside the main activity against the server, one behaviour per test: the
 * today tab's row kinds, moving to a category tab, each kind of tab's list, separate progress
 * places for two soccer tabs, pull-to-refresh after a list's end, a row menu's action sheet,
 * reused rows opening their own article, and the offline notice. homePager sets main and pager,
 * and the helpers tabTitles, page, tapTab and shown all read them, so it must run first in each
 * test. Tests that call savedTabs do so before homePager, so the labels are saved before the main
 * screen opens.
 */
package app.home

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actiondialog.ArticleActionSheet
import app.home.common.HomeAdapter
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.TabUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The home pager's tabs of every kind, opened from the main screen against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomePagerTabsTest {
    /**
     * Set by homePager; being lateinit, they throw if a helper runs before it.
     */
    private lateinit var main: MainActivity
    private lateinit var pager: HomePagerFragment

    @Before
    fun setUp() = Screens.start()

    /** Also ends the main screens opened (Screens.main), so that their pagers stop listening before the next test. */
    @After
    fun tearDown() = Screens.stop()

    /**
     * Waits for a pager fragment whose view exists, since a fragment can be attached before its
     * view is made; the !! fails the test if the wait ends with nothing.
     */
    private fun homePager() {
        main = Screens.main()
        pager = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomePagerFragment>().firstOrNull { it.view != null } }!!
    }

    /**
     * The titles in tab-strip order; the tests use an index in this list both as a tab position
     * and as a pager item position.
     */
    private fun tabTitles() = (0 until pager.ui.tabLayout.tabCount).map { pager.ui.tabLayout.getTabAt(it)!!.text.toString() }

    /** The page the pager shows at [position], once built. */
    private fun page(position: Int): View = Screens.waitFor {
        // A page is found by the arg_position argument its fragment carries, not by its place in
        // the fragment list, and only once its view exists.
        Screens.fragments(main).filterIsInstance<BaseHomeTabFragment>()
                .firstOrNull { it.arguments?.getInt("arg_position") == position && it.view != null }?.view
    }!!

    /** Taps the tab that reads [title] in the tab strip: the page shown under it. */
    private fun tapTab(title: String): View {
        // For a title not in the strip, indexOf gives -1, getTabAt returns null and the !! fails
        // the test here.
        val tab = pager.ui.tabLayout.getTabAt(tabTitles().indexOf(title))!!
        tab.view.performClick()
        return page(tab.position)
    }

    /** The shown text view of [page] that reads [text], waiting for the server's answer. */
    private fun shown(page: View, text: String, seconds: Long = 15): View? = Screens.waitFor(seconds) {
        // Screens.layOut is called on each try before searching, so rows that arrive with the
        // answer are looked for after layout; the match is exact and counts only shown text views.
        Screens.layOut(page)
        Screens.views(page).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
    }

    /** The tabs a user added before (the edit screen's saved order): the defaults and [added], shown. */
    private fun savedTabs(vararg added: SortLabel) {
        // runBlocking holds the test thread until the suspend load is done.
        runBlocking { TabUtils.load() }
        // The load writes the labels it read in the background: that write lands first, so it can't overwrite those saved here.
        Screens.waitFor(5) { runBlocking { DownloadCache.getEntry(AppResources.getString(R.string.tab_sort_data)) } }
        // The defaults are followed by [added] in the order given; onEach marks the passed labels
        // themselves active and hands the same array on.
        TabUtils.saveLabels(TabUtils.defaultLabels + added.onEach { it.isActive = true })
        // The wait ends once the stored entry holds the last added title, which shows this save
        // has been written; savedTabs needs at least one label, as added.last() throws on none.
        Screens.waitFor { runBlocking { DownloadCache.getEntry(AppResources.getString(R.string.tab_sort_data)) }?.takeIf { it.contains(added.last().title) } }
    }

    @Test
    fun todayTabShowsItsCarouselsCampaignsWeatherAndPromptNews() {
        homePager()
        val home = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }!!
        // The five row kinds that the today tab must hold at the same time.
        val kinds = listOf(HomeAdapter.PromptInfoItem::class, HomeAdapter.WeatherItem::class, HomeAdapter.CampaignItem::class,
                HomeAdapter.StoriesItem::class, HomeAdapter.RankingCarouselItem::class)
        // takeIf turns a non-empty list of missing kinds into null, so the wait goes on; only an
        // empty list ends it.
        val missing = Screens.waitFor { kinds.filter { kind -> home.items.none { kind.isInstance(it) } }.takeIf { it.isEmpty() } }
        // The message works out the missing kinds again after the wait, so a failure names those
        // still absent.
        assertNotNull("rows of each kind; missing: " + kinds.filter { kind -> home.items.none { kind.isInstance(it) } }, missing)
        // The prompt news and a campaign as the user sees them.
        assertNotNull(shown(page(0), "Breaking: Diet opens session on budget"))
        assertNotNull(shown(page(0), "Year-end news quiz"))
    }

    @Test
    fun swipingToACategoryTabSelectsItAndShowsItsTopics() {
        homePager()
        // The Sports tab's index; setting the pager to it in code, as a finished swipe does, must
        // also select that tab in the strip.
        val sports = tabTitles().indexOf(AppResources.getString(R.string.tab_name_sports))
        pager.ui.viewPager.currentItem = sports
        assertEquals(sports, pager.ui.tabLayout.selectedTabPosition)
        assertNotNull(shown(page(sports), "Striker transfers to European giant"))
    }

    @Test
    fun eachKindOfTabShowsItsListFromTheServer() {
        // Adds a summary tab and the Politics sub-category tab to the saved order; the other tabs
        // listed below are expected to be there without being added.
        savedTabs(TabUtils.createSummaryLabel(0), TabUtils.getSimpleNewTabLabels().first { it.title == "Politics" })
        homePager()
        // linkedMapOf keeps insertion order, so the tabs are tapped in this order and a failure
        // names the first tab missing its text.
        val expected = linkedMapOf(
                "Politics" to "New agency to oversee digital services",            // sub-category: /articles
                "Summary" to "Summary by the editors",                             // /summary
                "Blogs" to "Kitchen Notes",                                        // /blog/matomeportal/summary
                "Features" to "Behind the Scenes: the newsroom at night",          // /old/specials
                "Election" to "Prime minister outlines election timetable",        // keyword tab: /keyword/special
                "Keywords" to "Heavy snow expected along the Sea of Japan coast")  // /topicskeyword
        expected.forEach { (tab, text) -> assertNotNull("$tab tab shows \"$text\"", shown(tapTab(tab), text)) }
    }

    /** The Soccer and World soccer tabs, both added, each get a place of their own for progress and fetches. */
    @Test
    fun soccerAndWorldSoccerTabsEachHaveTheirOwnPlace() {
        // Both labels are picked from getAllNewTabLabels by title, and the spread passes them to
        // savedTabs's vararg.
        savedTabs(*TabUtils.getAllNewTabLabels().filter { it.title == "Soccer" || it.title == "World soccer" }.toTypedArray())
        homePager()
        // For each title, taps its tab and then reads screen from the fragment whose arg_position
        // equals that tab's index.
        val places = listOf("Soccer", "World soccer").map { title ->
            tapTab(title)
            Screens.fragments(main).filterIsInstance<BaseHomeFragment>().first { it.arguments?.getInt("arg_position") == tabTitles().indexOf(title) }.screen
        }
        assertTrue("two places: $places", places[0] != places[1])
    }

    /** On the Features tab scrolled to its end, pulling the list down reloads it and the spinner stops. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the spinner moves on, and calls for the reload, as the screen is drawn
    fun pullingTheFeaturesTabAfterItsEndReloadsItAndStopsTheSpinner() {
        // Real animations and draw traversals are switched on for this test alone and back off in
        // finally, as the class's other tests do not set them.
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
        try {
            homePager()
            val page = tapTab("Features")
            assertNotNull(shown(page, "Behind the Scenes: the newsroom at night"))
            val list = Screens.views(page).first { it is RecyclerView } as RecyclerView
            // A block that always returns null makes the wait run the main looper for the full 3
            // s.
            Screens.waitFor(3) { null } // the tab asks for a next page at most every 2 s
            list.scrollToPosition(list.adapter!!.itemCount - 1) // to the end: the next page, empty and the last, is loaded
            Screens.waitFor(3) { null }
            // Back to the top, so the drag below starts with the list at its first row.
            list.scrollToPosition(0)
            Screens.waitFor(1) { null }

            val refresher = Screens.views(page).first { it is SuppressDualSwipeRefresh } as SuppressDualSwipeRefresh
            // x is the refresher's horizontal middle; t is the down time that every event of the
            // gesture shares, with event times 10 ms apart.
            val (x, t) = refresher.width / 2f to SystemClock.uptimeMillis()
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100f, 0))
            // Thirty moves of 20 px take the finger from 100 to 700, where ACTION_UP lands; the
            // events go straight to the refresher instead of through device input.
            for (step in 1..30) refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, 100f + step * 20, 0))
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, x, 700f, 0))
            // The spinner must be on right after ACTION_UP, before any reload answer arrives.
            assertTrue("spinner shown", refresher.isRefreshing)

            // takeIf yields the refresher only once it has stopped refreshing, so the wait ends
            // then, or gives null after 15 s.
            assertNotNull("spinner stopped", Screens.waitFor(15) { refresher.takeIf { !it.isRefreshing } })
            // After the reload, the first feature must still be on screen.
            assertNotNull(shown(page, "Behind the Scenes: the newsroom at night"))
        } finally {
            ShadowView.setUseRealDrawTraversals(false)
            ShadowView.setUseRealViewAnimations(false)
        }
    }

    @Test
    fun menuButtonOfAFeatureOnTheKeywordsTabShowsTheActionSheet() {
        homePager()
        // Waits for the feature's title on the Keywords tab; the !! fails the test if it never
        // shows.
        val title = shown(tapTab("Keywords"), "Behind the Scenes: making a weather map")!!
        // Climbs the parents from the title to the view whose parent is the RecyclerView, which is
        // the whole row.
        val row = generateSequence(title) { it.parent as? View }.first { it.parent is RecyclerView }
        // Clicks the first ImageButton inside that row.
        Screens.views(row).first { it is ImageButton }.performClick()
        // A sheet counts only once its dialog is showing.
        val sheet = Screens.waitFor { Screens.fragments(main).filterIsInstance<ArticleActionSheet>().firstOrNull { it.dialog?.isShowing == true } }
        assertNotNull("action sheet", sheet)
        // The entry is tapped by its text inside the dialog's own window, which is apart from the
        // activity's.
        Screens.tap(sheet!!.dialog!!.window!!.decorView, main.getString(R.string.article_favorite_full))
        // getFavorites hands its list to a callback; the block copies out the feature titles and
        // returns them only when non-empty, so the wait repeats until the favorite is stored.
        val favorites = Screens.waitFor(5) { var titles = listOf<String?>(); ArticleStore.getFavorites(main) { list -> titles = list.map { it.feature?.title } }; titles.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Behind the Scenes: making a weather map"), favorites)
    }

    @Test
    fun aKeywordsRowReusedByScrollingOpensOnlyItsOwnArticle() {
        homePager()
        val page = tapTab("Keywords")
        val title = "Cold wave brings first frost to Tokyo"
        // Waits for the title to show before scrolling.
        shown(page, title)
        val list = Screens.views(page).first { it is RecyclerView } as RecyclerView
        // Scrolling to the end and back makes the list reuse row views, so the row tapped at the
        // top may earlier have been bound to another article.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Screens.layOut(page)
        list.scrollToPosition(0)
        Screens.tap(page, title)
        // generateSequence pops every started activity until the first null, so the assertion sees
        // all of them and fails on an extra start or on a different article.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertEquals(listOf(title), started.map { (it.getSerializableExtra(main.getString(R.string.key_article)) as? Article)?.title })
    }

    @Test
    fun offlineShowsTheNoticeAndOnlineReloadsTheTodayTab() {
        homePager()
        val home = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.view != null } }!!
        val headline = Screens.waitFor { home.items.firstOrNull { it is HomeAdapter.HeadlineItem } }
        val cm = Screens.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The !! requires an active network when the test starts.
        val network = cm.activeNetwork!!

        // Empty capabilities leave the network without internet, and each registered callback is
        // told it was lost, as on a disconnect.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        // The wait needs a non-null result, so the visibility check becomes true or null.
        assertNotNull("offline notice", Screens.waitFor { if (pager.ui.network.visibility == View.VISIBLE) true else null })

        // Online capabilities go back on the same network, and the callbacks are then told it is
        // available.
        val online = Screens.onlineCapabilities()
        shadowOf(cm).setNetworkCapabilities(network, online)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        assertNotNull("notice hidden", Screens.waitFor { if (pager.ui.network.visibility == View.GONE) true else null })
        // A headline row that is a different object from the earlier one shows the list was
        // rebuilt after going online.
        assertNotNull("today tab reloaded", Screens.waitFor { home.items.firstOrNull { it is HomeAdapter.HeadlineItem && it !== headline } })
    }
}
