/*
 * Checks the article pager screen against the stub server: each test registers a server user, asks
 * the server for article 1019 or feature 2001 with httpGetArticle, and builds the pager from the
 * intent the main screen's createArticleIntent or createFeatureIntent gives. One test sets the
 * pager's current item and expects the newly shown article's read in the server history; the
 * others recreate the pager and expect the same article title or the same feature page again.
 */
package com.linecorp.livedoornews.app.article_pager

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.shownText
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.article.Reading
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.httpGetArticle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Swiping between articles in the article pager, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticlePagerTest {
    /**
     * Stub server up and the device online before each test.
     */
    @Before
    fun setUp() = Screens.start()

    /**
     * Leaves every open screen and stops the server after each test.
     */
    @After
    fun tearDown() = Screens.stop()

    @Test
    fun swipeShowsTheNextArticleAndRegistersItsRead() {
        val (main, user) = Reading.mainOfServerUser()
        // The articles read with one of the server's articles, as pages.
        var pages: List<ArticlesNew>? = null
        // The callback keeps the answer's readMore articles; waitFor then idles the main looper
        // until they arrive. The test needs at least two of them.
        main.httpGetArticle(1019, user) { _, _, result -> pages = result.component1()?.readMore?.articles }
        val list = waitFor { pages }!!
        val first = list[0].article!!
        val second = list[1].article!!

        // Index 0 and the whole list make a pager intent starting at the first page; the other
        // arguments are passed as they stand.
        val intent = main.createArticleIntent(first, 0, list[0].vender, null, 0, list)
        assertEquals(ArticlePagerActivity::class.java.name, intent.component?.className)
        val pager = Robolectric.buildActivity(ArticlePagerActivity::class.java, intent).setup().get()
        assertNotNull(shownText(pager.window.decorView, first.title!!))
        // Only the shown page's read must reach the server: the first is polled into the history
        // while the second must still be absent.
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":${first.id}") } })
        assertFalse(Reading.serverHistory(user).contains("\"article_id\":${second.id}"))

        (views(pager.window.decorView).first { it is ViewPager } as ViewPager).currentItem = 1
        // Setting currentItem to 1 stands for the swipe; the second article's read must then
        // appear in the history.
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":${second.id}") } })
    }

    @Test
    fun rotatedPagerShowsTheSameArticleAgain() {
        val (main, user) = Reading.mainOfServerUser()
        var pages: List<ArticlesNew>? = null
        main.httpGetArticle(1019, user) { _, _, result -> pages = result.component1()?.readMore?.articles }
        val list = waitFor { pages }!!
        val second = list[1].article!!

        // Starts on index 1, not 0, so that a restored position can be told apart from a fresh
        // start at the first page.
        val intent = main.createArticleIntent(second, 1, list[1].vender, null, 0, list)
        val controller = Robolectric.buildActivity(ArticlePagerActivity::class.java, intent).setup()
        assertNotNull(shownText(controller.get().window.decorView, second.title!!))
        // A rotation: the fragment manager recreates the pages from saved state.
        controller.recreate()
        // After recreate the same title must show again, so the position survived the rebuild from
        // saved state.
        assertNotNull(shownText(controller.get().window.decorView, second.title!!))
    }

    @Test
    fun rotatedPagerShowsTheSameFeatureAgain() {
        val (main, user) = Reading.mainOfServerUser()
        var feature: Feature? = null
        main.httpGetArticle(2001, user) { _, _, result -> feature = result.component1()?.articleUnder?.feature }
        // A single page that holds only the fetched feature, every other field null.
        val page = ArticlesNew(article = null, feature = waitFor { feature }!!, vender = null, statusFlg = true, shortTitle = null,
                rewriteTitleLong = null, topicTime = null, summaries = null, storyImages = null, beginning = null)

        val intent = main.createFeatureIntent(page.feature!!, 0, null, 0, null, listOf(page))
        val controller = Robolectric.buildActivity(ArticlePagerActivity::class.java, intent).setup()
        // Recreated straight after setup, before anything else is checked.
        controller.recreate()
        val web = views(controller.get().window.decorView).first { it is WebView } as WebView
        // Polled until the rebuilt page's web view has loaded the feature's content page on the
        // stub server.
        assertEquals("http://localhost:18080/content/article/2001.html", waitFor { shadowOf(web).lastLoadedUrl })
    }
}
