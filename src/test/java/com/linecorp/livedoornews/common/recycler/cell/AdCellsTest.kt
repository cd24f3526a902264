/*
 * Opens each list screen that holds ad cells and checks that every ad cell is built and bound but
 * shows nothing. page() polls MainActivity's fragments until the wanted one has a view and its
 * list has loaded. adViews() scrolls through every row so each is bound, collecting the
 * NativeAdView and BaseAdView instances. assertNoAdShown() then requires native views to be hidden
 * and banners to have no children. Other tests build single cells into a window, remove them and
 * use a WeakReference with repeated GC to show nothing keeps them. The rest check that a rebound
 * digest cell drops the old ad's texts and that the ad SDK's HttpClient stops at a redirect loop.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.category.CategoryFragment
import app.digest.ui.DigestFragment
import app.event.ProgressEvent
import app.home.HomePagerFragment
import app.home.common.HomeAdapter
import app.home.feed.HomeSummaryFragment
import app.news.ui.screen.home.top.HomeFragment
import com.elvovia.ad.FiveAd
import com.elvovia.ad.internal.http.HttpClient
import com.elvovia.ad.internal.http.connection.HttpConnector
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.httpGet
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.notify.NotifyFragment
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.story.StoryActivity
import com.linecorp.livedoornews.app.story.digest.StoryAdFragment
import com.linecorp.livedoornews.data.StoriesDeserializer
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.PreferenceUtils
import com.linecorp.livedoornews.utils.TabUtils
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.net.InetSocketAddress

/**
 * The list screens that hold ad cells, against the stub server and the ad SDKs' stand-ins, which answer every
 * request with "no ad": each list loads, its ad cells are built and bound, and they stay hidden or empty.
 */
@RunWith(RobolectricTestRunner::class)
class AdCellsTest {
    /**
     * A getter, so it resolves Screens.app after Screens.start() has run in setUp.
     */
    private val app get() = Screens.app

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /**
     * Runs the tasks queued on the main looper, such as work posted while a row was bound.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Binds each row of [list] in turn, as scrolling does, and gives the ad views of the rows with their state. */
    private fun adViews(list: RecyclerView): Map<View, String> {
        // Keyed by view, so a recycled view seen at several positions appears once, holding the
        // state from its last binding; the map keeps the order views were first found.
        val found = LinkedHashMap<View, String>()
        for (i in 0 until list.adapter!!.itemCount) {
            // Scrolling only requests a layout; layOut then runs it, so row i is bound before the
            // view tree is searched.
            list.scrollToPosition(i)
            Screens.layOut(list)
            Screens.views(list).filter { it is NativeAdView || it is BaseAdView }
                    .forEach { found[it] = "${it.javaClass.simpleName}(shown=${it.isShown}, children=${(it as ViewGroup).childCount})" }
            idle()
        }
        // On failure the message dumps the adapter's view types, the list's size, attachment state
        // and view classes, showing why no ad row was bound.
        assertTrue("no ad cell bound; ${list.adapter!!.javaClass.simpleName} view types: ${(0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }}" +
                " children ${list.childCount} size ${list.width}x${list.height} attached ${list.isAttachedToWindow} views ${Screens.views(list).map { it.javaClass.simpleName }.distinct()}",
                found.isNotEmpty())
        return found
    }

    /** No ad is shown: native ad views stay hidden and banners stay empty. */
    private fun assertNoAdShown(ads: Map<View, String>) {
        assertTrue("ad cells bound", ads.isNotEmpty())
        // NativeAdView passes when it isn't shown, and BaseAdView passes when it has no children.
        // Any other view passes, since only these two kinds are collected.
        assertTrue("ad views: ${ads.values}", ads.keys.all { !(it is NativeAdView && it.isShown) && !(it is BaseAdView && it.childCount > 0) })
    }

    /**
     * Picks the RecyclerView with the most items as the screen's main list; the !! throws if the
     * fragment has none.
     */
    private fun list(fragment: Fragment): RecyclerView =
            Screens.views(fragment.requireView()).filterIsInstance<RecyclerView>().maxByOrNull { it.adapter?.itemCount ?: 0 }!!

    /** Builds [cell]'s row into a window and takes it out again, as a list drops a row: then nothing may keep the cell. */
    private fun releasedWhenRemoved(cell: () -> AnkoComponent<Context>): Boolean {
        // The cell is created in a separate function, so the only strong reference, that
        // function's local, ends with its frame and can't keep the cell reachable here.
        val removed = addedAndRemoved(cell)
        // Runs GC on each poll until the weak reference clears. A timeout gives null, and == true
        // turns that into false.
        return Screens.waitFor(5) { System.gc(); if (removed.get() == null) true else null } == true
    }

    private fun addedAndRemoved(cell: () -> AnkoComponent<Context>): WeakReference<AnkoComponent<Context>> {
        // A bare Activity's content view serves as the window the row is attached to.
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)
        val made = cell()
        window.addView(made.createView(AnkoContext.create(window.context)))
        idle()
        // Removing every view detaches the cell's view, as a list does when it drops a row.
        window.removeAllViews()
        return WeakReference(made)
    }

    /**
     * A NativeAd with fixed texts, no media content and a no-op destroy. Advertiser and body are
     * nullable so a test can model an ad that lacks them.
     */
    private fun ad(headline: String, advertiser: String?, body: String?) = object : NativeAd() {
        override fun getHeadline() = headline
        override fun getAdvertiser() = advertiser
        override fun getBody() = body
        override fun getMediaContent(): MediaContent? = null
        override fun destroy() {}
    }

    /**
     * reified lets filterIsInstance<T> pick the fragment by type. The wait gives up after its
     * limit of 30, and the error then lists the fragments that were built.
     */
    private inline fun <reified T : Fragment> page(main: MainActivity, crossinline ready: (T) -> Boolean = { true }): T =
            Screens.waitFor(30) { Screens.fragments(main).filterIsInstance<T>().firstOrNull { it.view != null && ready(it) } }
                    ?: throw AssertionError("${T::class.java.simpleName} not built; fragments: ${Screens.fragments(main).map { it.javaClass.simpleName }}")

    @Test
    fun homeListSetsUpFiveAdAndKeepsItsArticlesWithTheAdCellsHidden() {
        val main = Screens.main()
        // Waiting for a HeadlineItem makes sure the home feed has loaded before its rows are
        // walked.
        val home = page<HomeFragment>(main) { it.items.any { item -> item is HomeAdapter.HeadlineItem } }

        assertTrue("FiveAd set up at launch", FiveAd.isInitialized())
        assertNoAdShown(adViews(home.ui.getRecycler()))
        assertTrue(home.items.any { it is HomeAdapter.HeadlineItem })
    }

    @Test
    fun categoryTabKeepsItsListWithTheAdCellsHidden() {
        val main = Screens.main()
        // More than 3 items is taken as the sign that the category list has loaded past its first
        // rows.
        val category = page<CategoryFragment>(main) { (list(it).adapter?.itemCount ?: 0) > 3 }
        assertNoAdShown(adViews(list(category)))
    }

    @Test
    fun summaryTabKeepsItsListWithTheAdCellsHidden() {
        // The tabs a user added before: the defaults and the summary tab, as the edit-tabs screen saves them.
        val title = app.getString(R.string.tab_name_summary)
        // Loads the saved tabs first, so the later save builds on a completed load.
        runBlocking { TabUtils.load() }
        // The load writes the labels it read in the background: that write lands first, so it can't overwrite those saved here.
        Screens.waitFor(5) { runBlocking { DownloadCache.getEntry(app.getString(R.string.tab_sort_data)) } }
        // Saves the default labels plus an active summary label, the form the edit-tabs screen
        // uses.
        TabUtils.saveLabels(TabUtils.defaultLabels + TabUtils.createSummaryLabel(0).apply { isActive = true })
        // Polls the cache until the saved tab order contains the summary title, so MainActivity is
        // built only after the tab exists.
        Screens.waitFor { runBlocking { DownloadCache.getEntry(app.getString(R.string.tab_sort_data)) }?.takeIf { it.contains(title) } }
        val main = Screens.main()
        val tabs = page<HomePagerFragment>(main).ui.tabLayout
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.view.performClick()
        val summary = page<HomeSummaryFragment>(main) { (list(it).adapter?.itemCount ?: 0) > 3 }

        val ads = adViews(list(summary))
        assertNoAdShown(ads)
        // INVISIBLE, unlike GONE, keeps each ad cell's space in the layout.
        assertTrue("ad cells keep their place: ${ads.values}", ads.keys.all { it.visibility == View.INVISIBLE })
        val adapter = list(summary).adapter!!
        val rows = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        // Non-ad rows must outnumber twice the ad rows; with 10 rows and 3 ad rows, 7 > 6 passes,
        // while 4 ad rows would fail with 6 > 8.
        assertTrue("articles between the ad cells: $rows", rows.count { it != HomeAdapter.ViewType.SUMMARY_AD.code } > 2 * rows.count { it == HomeAdapter.ViewType.SUMMARY_AD.code })
    }

    @Test
    fun followTabKeepsTheFollowedArticlesWithTheAdCellsHidden() {
        // Fuel's triple holds the result third; get() throws if the request failed.
        val user = Fuel.get(ApiConfig.apiBaseUrl + "/users/init").header(ApiConfig.appTokens).responseString().third.get()
        // Takes the text between the first ':' and the first '}', so a body like {"user_id":42}
        // gives "42".
        val id = user.substring(user.indexOf(':') + 1, user.indexOf('}'))
        Fuel.get(ApiConfig.apiBaseUrl + "/user/blog/follow/register", listOf("user_id" to id, "blog_id" to 504))
                .header(ApiConfig.appTokens).responseString()
        Screens.registeredUser(id)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        page<HomeFragment>(main)
        // Selecting the bottom item switches to the follow tab, whose list is hosted by a
        // SearchFragment.
        Screens.views(main.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.bottom_menu_follow
        val follow = Screens.waitFor { Screens.fragments(main).filterIsInstance<SearchFragment>().firstOrNull { it.view != null && (list(it).adapter?.itemCount ?: 0) > 3 } }
        assertNotNull("follow list; shown: " + Screens.fragments(main).filterIsInstance<SearchFragment>().map { Screens.texts(it.requireView()) + list(it).adapter?.itemCount }, follow)

        assertNoAdShown(adViews(list(follow!!)))
    }

    @Test
    fun noticeTabKeepsItsBannerEmpty() {
        val main = Screens.main()
        page<HomeFragment>(main)
        Screens.views(main.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.bottom_menu_notice
        val notice = page<NotifyFragment>(main) { it.isVisible }
        // The block always returns null, so this just waits out the full period, letting the
        // banner's load settle before it is inspected.
        Screens.waitFor(2) { null }

        val banners = Screens.views(notice.requireView()).filterIsInstance<BaseAdView>()
        assertNoAdShown(banners.associateWith { "banner(children=${(it as ViewGroup).childCount}, padding=${it.paddingLeft})" })
        // Besides being empty, each banner must have no left padding.
        assertTrue(banners.all { it.paddingLeft == 0 })
    }

    @Test
    fun articleScreenKeepsTheArticleWithItsAdCellsHidden() {
        val main = Screens.main()
        val home = page<HomeFragment>(main) { it.items.any { item -> item is HomeAdapter.HeadlineItem } }
        val headline = home.items.filterIsInstance<HomeAdapter.HeadlineItem>().first().content
        // Uses the short title when present and non-empty, otherwise the article's title,
        // otherwise "".
        val title = (headline.shortTitle?.takeIf { it.isNotEmpty() } ?: headline.article?.title).orEmpty()
        val list = home.ui.getRecycler()
        var cell: View? = Screens.waitFor { Screens.layOut(list); Screens.views(list).firstOrNull { it is TextView && it.text.toString().contains(title) } }
        // Climbs from the matched TextView to the first clickable ancestor, the view that takes
        // the row's tap.
        while (cell != null && !cell.isClickable) cell = cell.parent as? View
        cell!!.performClick()
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(ArticleActivity::class.java.name, next?.component?.className)

        val article = Robolectric.buildActivity(ArticleActivity::class.java, next).setup().get()
        val articleList = Screens.waitFor { Screens.views(article.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter?.itemCount ?: 0) > 3 } }!!
        assertNoAdShown(adViews(articleList))
    }

    @Test
    fun storyAdPageStaysEmpty() {
        // Fetches stories for user_id 1; only the third part of Fuel's triple, the result, is
        // kept.
        val (_, _, stories) = "${ApiConfig.apiBaseUrl}/stories".httpGet(listOf("user_id" to "1"))
                .header(ApiConfig.appTokens).responseObject(StoriesDeserializer())
        PreferenceUtils.put(app, R.string.story_is_first, false)
        val intent = Intent(app, StoryActivity::class.java).putExtra(app.getString(R.string.key_story), stories.get().stories.first())
        val story = Robolectric.buildActivity(StoryActivity::class.java, intent).setup().get()
        idle()

        // Moving the pager to index 2 is what the wait below relies on to bring a StoryAdFragment
        // with a view into the activity.
        Screens.views(story.window.decorView).filterIsInstance<ViewPager>().first().currentItem = 2
        val ad = Screens.waitFor { Screens.fragments(story).filterIsInstance<StoryAdFragment>().firstOrNull { it.view != null } }!!
        // Always null, so this waits out the full period before the ad views are read.
        Screens.waitFor(2) { null }
        val adViews = Screens.views(ad.requireView()).filterIsInstance<NativeAdView>()
        assertNoAdShown(adViews.associateWith { "native(shown=${it.isShown}, visibility=${it.visibility})" })
    }

    /**
     * Each of these tests builds one kind of ad cell, removes it and requires it to be collected.
     */
    @Test
    fun removedDigestAdCellIsReleased() = assertTrue(releasedWhenRemoved { AdGoogleCellHomeDigestUi() })

    @Test
    fun removedSummaryAdCellIsReleased() = assertTrue(releasedWhenRemoved { AdGoogleCellHomeSummaryUI() })

    @Test
    fun removedFollowAdCellIsReleased() = assertTrue(releasedWhenRemoved { AdGoogleCellHomeFollowUI() })

    @Test
    fun removedAdgAdCellIsReleased() = assertTrue(releasedWhenRemoved { AdvertisementCellUI() })

    @Test
    fun removedGoogleListAdCellIsReleased() = assertTrue(releasedWhenRemoved { AdvertisementForGoogleCellUI() })

    @Test
    fun removedTopicAdCellIsReleased() = assertTrue(releasedWhenRemoved { GoogleAdCell() })

    @Test
    fun removedNativeAdCellIsReleased() = assertTrue(releasedWhenRemoved { GoogleNativeAdCell(GoogleNativeAdCell.AdLoaderHelper.AdType.MIDDLE, "", "") })

    @Test
    fun digestAdCellShowsNoTextOfTheAdBefore() {
        val cell = AdGoogleCellHomeDigestUi()
        val view = cell.createView(AnkoContext.create(Robolectric.buildActivity(Activity::class.java).setup().get()))
        // The static nativeAd is reset in finally, so a failing bind can't leave an ad for later
        // tests.
        try {
            DigestFragment.nativeAd = ad("First headline", "First advertiser", "First body")
            cell.bind(ProgressEvent.Place.HOME_DIGEST, 0)
            DigestFragment.nativeAd = ad("Second headline", null, null)
            // The second ad has no advertiser or body, so any of the first ad's texts that remain
            // after this bind were not cleared.
            cell.bind(ProgressEvent.Place.HOME_DIGEST, 0)
        } finally {
            DigestFragment.nativeAd = null
        }
        val texts = Screens.views(view).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue("texts: $texts", "Second headline" in texts && "First advertiser" !in texts && "First body" !in texts)
    }

    @Test
    fun fiveAdHttpClientStopsAtARedirectLoop() {
        // Port 0 lets the system choose a free port, which is read back from loop.address.
        val loop = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Every path answers 302 with a Location of "/", and -1 means no body, so following
        // redirects would never end.
        loop.createContext("/") { it.responseHeaders.add("Location", "/"); it.sendResponseHeaders(302, -1); it.close() }
        loop.start()
        try {
            // The client must return the 302 response itself instead of following the loop.
            assertEquals(302, HttpClient(HttpConnector()).get("http://localhost:${loop.address.port}/").value?.statusCode)
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            loop.stop(0)
        }
    }
}
