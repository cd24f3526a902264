package com.linecorp.livedoornews.app.article_pager

import androidx.viewpager.widget.ViewPager
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.shownText
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.article.Reading
import com.linecorp.livedoornews.data.ArticlesNew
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

/** Swiping between articles in the article pager, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticlePagerTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun swipeShowsTheNextArticleAndRegistersItsRead() {
        val (main, user) = Reading.mainOfServerUser()
        // The articles read with one of the server's articles, as pages.
        var pages: List<ArticlesNew>? = null
        main.httpGetArticle(1019, user) { _, _, result -> pages = result.component1()?.readMore?.articles }
        val list = waitFor { pages }!!
        val first = list[0].article!!
        val second = list[1].article!!

        val intent = main.createArticleIntent(first, 0, list[0].vender, null, 0, list)
        assertEquals(ArticlePagerActivity::class.java.name, intent.component?.className)
        val pager = Robolectric.buildActivity(ArticlePagerActivity::class.java, intent).setup().get()
        assertNotNull(shownText(pager.window.decorView, first.title!!))
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":${first.id}") } })
        assertFalse(Reading.serverHistory(user).contains("\"article_id\":${second.id}"))

        (views(pager.window.decorView).first { it is ViewPager } as ViewPager).currentItem = 1
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":${second.id}") } })
    }
}
