package com.linecorp.livedoornews.app.notify

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.main.MainActivity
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

    /** Opens the main screen and taps the notice tab: its list once the server's notifications are in it. */
    private fun noticeList(): RecyclerView {
        main = Screens.main()
        val bar = Screens.waitFor { Screens.views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }!!
        Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } }
        bar.selectedItemId = R.id.bottom_menu_notice
        val tab = Screens.waitFor { Screens.fragments(main).firstOrNull { it is NotifyFragment && it.isVisible } }!!
        return Screens.waitFor {
            (Screens.views(tab.requireView()).firstOrNull { it is RecyclerView } as RecyclerView?)?.takeIf { it.adapter!!.itemCount > 10 }
        }!!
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
    fun noticeTabListsEachKindOfNotification() {
        val list = noticeList()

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

    @Test
    fun disasterRowOpensTheNotificationDetail() {
        val next = tap(noticeList(), "Heavy snow expected along the Sea of Japan coast")
        assertEquals(NotifyDetailActivity::class.java.name, next?.component?.className)

        val detail = Robolectric.buildActivity(NotifyDetailActivity::class.java, next).setup().get()
        val web = Screens.views(detail.window.decorView).first { it is WebView } as WebView
        assertEquals("http://localhost:18080/content/article/1002.html", shadowOf(web).lastLoadedUrl)
        assertNotNull(Screens.shownText(detail.window.decorView, Screens.app.getString(R.string.notify_filter_disaster)))
    }
}
