package com.linecorp.livedoornews.app.notify

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.utils.DownloadCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's notice tab and the screens its rows open, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NoticeTabTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    private lateinit var main: MainActivity

    private fun bottomBar(): BottomNavigationView {
        val bar = Screens.waitFor { Screens.views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }!!
        Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } }
        return bar
    }

    /** Opens the main screen (unless open) and taps the notice tab: its list once notifications are in it. */
    private fun noticeList(): RecyclerView {
        if (!::main.isInitialized) main = Screens.main()
        Screens.bottomTab(main, R.id.bottom_menu_notice)
        val tab = Screens.waitFor { Screens.fragments(main).firstOrNull { it is NotifyFragment && it.isVisible } }!!
        return Screens.waitFor {
            (Screens.views(tab.requireView()).firstOrNull { it is RecyclerView } as RecyclerView?)?.takeIf { it.adapter!!.itemCount > 10 }
        } ?: throw AssertionError("no notice list; the tab shows " + Screens.texts(tab.requireView()))
    }

    /** Scrolls the list down until a row shows [text]. */
    private fun scrollTo(list: RecyclerView, text: String): View? {
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            Screens.shownText(list, text, 0)?.let { return it }
        }
        return null
    }

    /** Taps the row that shows [text]: the activity it starts. */
    private fun tap(list: RecyclerView, text: String) = run {
        var cell = scrollTo(list, text)
        assertNotNull("row $text", cell)
        while (cell != null && !cell.isClickable) cell = cell.parent as? View
        cell!!.performClick()
        Screens.waitFor { shadowOf(main).nextStartedActivity }
    }

    @Test
    fun noticeTabListsEachKindOfNotificationAndClearsTheBadge() {
        main = Screens.main()
        val noticeItem = (bottomBar().getChildAt(0) as ViewGroup).getChildAt(3) as ViewGroup
        // The badge: the plain view the main screen adds onto the notice tab's item.
        val badge = Screens.waitFor { Screens.views(noticeItem).last().takeIf { it.javaClass == View::class.java && it.isShown } }
        assertNotNull("badge on the notice tab", badge)
        val list = noticeList()
        assertFalse("badge shown after opening the tab", badge!!.isShown)

        for (text in listOf("Breaking: Diet opens session on budget", "Diet opens extraordinary session on budget", // a report
                "Heavy snow warning", "Take the year-end news quiz", // a disaster, a campaign
                "Morning news", "Blogs for your morning", "About the app update")) // a digest, recommended blogs, a notice
            assertNotNull("row $text", scrollTo(list, text))
    }

    @Test
    fun reportRowOpensItsArticle() {
        val next = tap(noticeList(), "Diet opens extraordinary session on budget")

        assertEquals(ArticleActivity::class.java.name, next?.component?.className)
    }

    /** The notice "About the app update" (no article) opens its information page; back on the tab, the next row still opens. */
    @Test
    fun appUpdateNoticeOpensItsInformationAndLaterTapsStillOpen() {
        Screens.registeredUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        val list = noticeList()
        assertNotNull(scrollTo(list, "About the app update"))
        // The notice's row, under its title header: the one that reads the same and takes taps.
        val row = Screens.waitFor {
            list.scrollBy(0, 100)
            Screens.views(list).filter { it is TextView && it.isShown && it.text.toString() == "About the app update" }
                    .firstNotNullOfOrNull { generateSequence(it) { v -> v.parent as? View }.takeWhile { v -> v !== list }.firstOrNull { v -> v.isClickable } }
        }!!
        row.performClick()
        assertEquals(NotifyInformationActivity::class.java.name, Screens.waitFor { shadowOf(main).nextStartedActivity }?.component?.className)
        controller.pause().resume() // the information page covers the tab, then the user comes back

        assertEquals(ArticleActivity::class.java.name, tap(list, "Diet opens extraordinary session on budget")?.component?.className)
    }

    @Test
    fun disasterRowOpensTheNotificationDetail() {
        val next = tap(noticeList(), "Heavy snow expected along the Sea of Japan coast")
        assertEquals(NotifyDetailActivity::class.java.name, next?.component?.className)

        val detail = Robolectric.buildActivity(NotifyDetailActivity::class.java, next).setup().get()
        val web = Screens.views(detail.window.decorView).first { it is WebView } as WebView
        assertEquals("http://localhost:18080/content/article/1002.html", shadowOf(web).lastLoadedUrl)
        assertNotNull(Screens.shownText(detail.window.decorView, Screens.app.getString(R.string.notify_filter_disaster)))
    }

    @Test
    fun featureRowOpensTheFeature() {
        val next = tap(noticeList(), "Winter Travel: hot springs of the north")

        assertEquals(FeatureActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun recommendedBlogPostOpensInTheWebView() {
        val next = tap(noticeList(), "Restoring an old console")

        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/blog/5031.html", next?.getStringExtra("url"))
    }

    @Test
    fun offlineTheTabShowsTheListSavedAtLaunch() {
        // The app skips a save of the list that comes less than 2 s after the last one, as an earlier test's in this process may.
        Thread.sleep(2100)
        main = Screens.main()
        assertNotNull("list saved at launch", Screens.waitFor { runBlocking { DownloadCache.getEntry("notification_list") } })
        val cm = Screens.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())

        assertNotNull(scrollTo(noticeList(), "Breaking: Diet opens session on budget"))
    }

    /** The notice tab of a user who registered and followed [blogs] on the server, as the blog screen does. */
    private fun noticeListOfAUserWhoFollows(vararg blogs: Int): RecyclerView {
        val id = Regex("\\d+").find(Screens.api("/users/init"))!!.value
        for (blog in blogs) Screens.api("/user/blog/follow/register?user_id=$id&blog_id=$blog")
        Screens.registeredUser(id)
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(Screens.app, MainActivity::class.java)).setup().get()
        return noticeList()
    }

    @Test
    fun followedBlogPostOpensInTheWebView() {
        val next = tap(noticeListOfAUserWhoFollows(501), "Knife care for beginners")

        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/blog/5014.html", next?.getStringExtra("url"))
        assertEquals(501, next?.getIntExtra("webViewBlogId", 0))
    }

    /** The user pulls the list up past its end, a long pull then a short one, and lets go. */
    private fun pullPastTheEnd(list: RecyclerView) {
        val t = SystemClock.uptimeMillis()
        for ((dt, action, y) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 600f), Triple(100L, MotionEvent.ACTION_MOVE, 300f),
                Triple(200L, MotionEvent.ACTION_MOVE, 20f), Triple(1200L, MotionEvent.ACTION_MOVE, 15f), Triple(2200L, MotionEvent.ACTION_UP, 15f)))
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 100f, y, 0))
    }

    @Test
    fun pullingPastTheEndLoadsTheNextPage() {
        // Three blogs, so that both the news and the followed blogs' posts run to a second page.
        val list = noticeListOfAUserWhoFollows(501, 502, 503)
        // The oldest notification's article is on the second page; looking for it scrolls to the list's end.
        assertNull(scrollTo(list, "Role-playing sequel sells a million copies"))

        pullPastTheEnd(list)
        assertNotNull(Screens.waitFor { scrollTo(list, "Role-playing sequel sells a million copies") })
    }
}
