/*
 * Exercises the search tab of the main screen and the screens it starts, through Robolectric
 * against a server reached over the API. Each test gets a fresh user id from "/users/init" in
 * setUp. It then reaches the tab through searchTab, or reaches a keyword's result screen through
 * results, which submits the query and builds the activity from the intent main started.
 * followButton finds the follow control inside a blog's row. Follow state is checked both against
 * the API and against the notification settings file.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.shown
import app.article.outline.ArticleOutlineAdapter
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.search.blogs.SearchBlogListActivity
import com.linecorp.livedoornews.app.search.categories.SearchCategoriesActivity
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** The search tab and the result screens it opens, as the user reaches them, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest {
    private lateinit var user: String

    @Before
    fun setUp() {
        Screens.start()
        // Same hand parse as in the follow tab test: the text between the first ':' and the next
        // '}', with spaces and quotes stripped.
        user = Screens.api("/users/init").substringAfter(':').substringBefore('}').trim().trim('"')
        Screens.registeredUser(user)
    }

    @After
    fun tearDown() = Screens.stop()

    /** The main screen on the search tab. */
    private fun searchTab(): Pair<MainActivity, SearchFragment2> {
        val main = Screens.main(user = user)
        Screens.bottomTab(main, R.id.bottom_menu_search)
        // Only the visible SearchFragment2 counts. The !! fails the test if it never shows.
        return main to Screens.waitFor { Screens.fragments(main).firstOrNull { it is SearchFragment2 && it.isVisible } as SearchFragment2? }!!
    }

    /** The follow button ("Follow") on the row of the blog titled [title]. */
    private fun followButton(screen: android.app.Activity, title: String): TextView {
        // The button is matched by the text of search_button_unfollow. The follow tests below
        // expect that text to change to search_button_follow after a follow.
        val label = screen.getString(R.string.search_button_unfollow)
        // Walks up from the title's view, through each parent, to the nearest ancestor that
        // contains a TextView with that label, which is taken as the blog's row.
        val row = generateSequence(shown(screen.window.decorView, title) as View) { it.parent as View }
                .first { r -> Screens.views(r).any { it is TextView && it.text == label } }
        return Screens.views(row).first { it is TextView && it.text == label } as TextView
    }

    /** The results screen of a search for [word] submitted on the search tab. */
    private fun results(word: String): SearchKeywordsActivity {
        val (main, search) = searchTab()
        // Passing true submits the query, so main starts the results screen instead of only
        // updating suggestions.
        search.ui.search.setQuery(word, true)
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity }!!
        // The started intent must carry the typed word as its "keyword" extra.
        assertEquals(word, next.getStringExtra("keyword"))
        return Robolectric.buildActivity(SearchKeywordsActivity::class.java, next).setup().get()
    }

    @Test
    fun searchHomeShowsTrendsAndCategories() {
        val (_, search) = searchTab()

        assertNotNull(shown(search.ui.recycler, search.getString(R.string.search_label_trend)))
        assertNotNull(shown(search.ui.recycler, "Heavy Snow"))
        // Categories sit at the end of the list, so it is scrolled to the last item before looking
        // for "Love".
        search.ui.recycler.scrollToPosition(search.ui.recycler.adapter!!.itemCount - 1)
        assertNotNull(shown(search.ui.recycler, "Love"))
    }

    @Test
    fun searchHomeShowsTheCachedTrendsOffline() {
        // A first, online visit loads the trends, so there is something to show when offline.
        assertNotNull(shown(searchTab().second.ui.recycler, "Heavy Snow"))
        val cm = Screens.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Empty network capabilities make the active network look offline to the screen built
        // next.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())

        val (_, search) = searchTab()

        assertNotNull(shown(search.ui.recycler, "Heavy Snow"))
        // Offline, the cached trends still show, together with the network notice.
        assertEquals(View.VISIBLE, search.ui.network.visibility)
    }

    @Test
    fun typingShowsSuggestionsAndClearingHidesThem() {
        val (_, search) = searchTab()
        // Passing false only types the text, so suggestions appear and nothing is submitted.
        search.ui.search.setQuery("snow", false)

        assertNotNull(shown(search.ui.suggestRecyclerView, "Heavy Snow"))
        search.ui.search.setQuery("", false)
        // An empty query hides the suggestion list entirely (GONE, not INVISIBLE).
        assertEquals(View.GONE, search.ui.suggestRecyclerView.visibility)
    }

    @Test
    fun searchingAKeywordShowsNewsBlogsAndRelatedKeywords() {
        val screen = results("Snow")
        val root = screen.window.decorView

        assertNotNull(shown(root, "Trail Runner"))
        // News results are checked in the screen's items rather than on screen, since they may be
        // laid out below the blog and keyword rows.
        assertTrue(screen.items.any { it is ArticleOutlineAdapter.ArticleItem })
        assertNotNull(shown(root, "Heavy Snow"))
    }

    @Test
    fun scrollingTheResultsToTheirEndLoadsTheNextPage() {
        // A one-letter query matches enough to have a second page.
        val screen = results("e")
        val first = Screens.waitFor { screen.items.count { it is ArticleOutlineAdapter.ArticleItem }.takeIf { it > 0 } }!!

        screen.ui.recycler.smoothScrollToPosition(screen.adapter.itemCount - 1)

        // Each poll lays the list out so the smooth scroll moves forward. It waits for more
        // article items than the first page had.
        assertNotNull(Screens.waitFor { Screens.layOut(screen.ui.recycler); screen.items.count { it is ArticleOutlineAdapter.ArticleItem }.takeIf { it > first } })
    }

    @Test
    fun searchingAWordWithNoResultsSaysSo() {
        // A query chosen to match nothing, so the "nothing found" message shows.
        val screen = results("zzzqqq")

        assertNotNull(shown(screen.window.decorView, screen.getString(R.string.error_nothing_search)))
    }

    @Test
    fun blogSearchListFollowsABlog() {
        val screen = results("e")
        // The "more" label under the blog results opens the full blog list.
        val more = shown(screen.window.decorView, screen.getString(R.string.search_more_label))!!
        val next = Screens.tapRow(more, screen)!!
        assertEquals(SearchBlogListActivity::class.java.name, next.component?.className)
        val list = Robolectric.buildActivity(SearchBlogListActivity::class.java, next).setup().get()
        val button = followButton(list, "Trail Runner")

        button.performClick()

        assertNotNull(Screens.waitFor { Screens.api("/user/follow/blog/title?user_id=$user").takeIf { it.contains("Trail Runner") } })
        // The button's text is read again after each layout until it shows search_button_follow,
        // the text a followed blog shows.
        assertNotNull(Screens.waitFor { Screens.layOut(list.window.decorView); button.text.toString().takeIf { it == list.getString(R.string.search_button_follow) } })
    }

    @Test
    fun followingABlogOfTheResultsSubscribesItsTopicAndUnfollowingDropsIt() {
        val screen = results("Snow")
        val button = followButton(screen, "Trail Runner")
        val settings = File(screen.filesDir, "notificationSetting.json")
        // Blog 502's topic is the blog topic key plus its id.
        val topic = screen.getString(R.string.key_push_topic_blog) + "502"

        button.performClick()
        assertNotNull(Screens.waitFor { Screens.api("/user/follow/blog/title?user_id=$user").takeIf { it.contains("Trail Runner") } })
        // The settings file may not exist until the first follow writes it, so its existence is
        // part of the condition.
        assertNotNull(Screens.waitFor { settings.takeIf { it.exists() && it.readText().contains(topic) } })
        assertNotNull(Screens.waitFor { Screens.layOut(screen.window.decorView); button.text.toString().takeIf { it == screen.getString(R.string.search_button_follow) } })

        button.performClick()
        assertNotNull(Screens.waitFor { Screens.api("/user/follow/blog/title?user_id=$user").takeIf { !it.contains("Trail Runner") } })
        // Unfollowing must drop the topic from the same file.
        assertNotNull(Screens.waitFor { settings.readText().takeIf { !it.contains(topic) } })
    }

    /** Following blog 502 from the results subscribes blog_502 even when blog_1502's topic is already stored. */
    @Test
    fun followingABlogSubscribesItsTopicNextToABlogWhoseIdEndsTheSame() {
        val settings = File(Screens.app.filesDir, "notificationSetting.json")
        // Pre-stores a topic for another blog whose id also ends in 502.
        settings.writeText("""[{"topic":"blog_1502","value":true,"name":"Other Runner"}]""")
        val screen = results("Snow")
        // The quotes make the check match only a whole JSON string equal to the topic, not text
        // that merely contains it.
        val topic = "\"" + screen.getString(R.string.key_push_topic_blog) + "502\""

        followButton(screen, "Trail Runner").performClick()

        assertNotNull(Screens.waitFor { Screens.api("/user/follow/blog/title?user_id=$user").takeIf { it.contains("Trail Runner") } })
        val saved = Screens.waitFor { settings.readText().takeIf { it.contains(topic) } }
        assertNotNull("saved: " + settings.readText(), saved)
        // The pre-stored entry must survive the new subscription.
        assertTrue(settings.readText().contains("\"blog_1502\""))
    }

    @Test
    fun categoryOpensItsArticles() {
        val (main, search) = searchTab()
        // Position 11 brings the "IT" category row into view before it is looked up.
        search.ui.recycler.scrollToPosition(11)
        val next = Screens.tapRow(shown(search.ui.recycler, "IT")!!, main)!!
        assertEquals(SearchCategoriesActivity::class.java.name, next.component?.className)

        val screen = Robolectric.buildActivity(SearchCategoriesActivity::class.java, next).setup().get()
        // The categories screen's list is taken as its first RecyclerView. The test only waits for
        // it to hold any item.
        val list = Screens.views(screen.window.decorView).filterIsInstance<RecyclerView>().first()
        assertNotNull(Screens.waitFor { list.adapter?.itemCount?.takeIf { it > 0 } })
    }
}
