/*
 * Drives the follow tab of the main screen, and the activities reached from it, through
 * Robolectric against a server answering under the API paths used here. Every test starts with the
 * same state. The user id is read from "/users/init", the followed keywords are emptied, and
 * follows are set up through FollowUtils or direct API calls before the screen is built. The
 * followTab helper gives each test a MainActivity already switched to the follow tab and the
 * visible SearchFragment. Screens.stop runs after every test.
 */
package com.linecorp.livedoornews.app.search

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.shown
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity
import com.linecorp.livedoornews.app.keyword.KeywordArticlesActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.recommendblog.RecommendBlogActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.utils.FollowUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The follow tab and the screens it opens, as the user reaches them, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class FollowTabTest {
    private lateinit var user: String

    @Before
    fun setUp() {
        Screens.start()
        // Clears any keywords left by an earlier test, so a test sees only the keywords it sets.
        // The chip test depends on this: after unfollowing, it expects the stored list to be
        // empty.
        FollowUtils.updateFollowingKeywords(emptyList())
        // Parses the init response by hand: it takes the text between the first ':' and the next
        // '}', then strips spaces and quotes. For example, {"id": "u7"} yields u7. A body with
        // more than one field would yield the wrong text.
        user = Screens.api("/users/init").substringAfter(':').substringBefore('}').trim().trim('"')
        Screens.registeredUser(user)
    }

    @After
    fun tearDown() = Screens.stop()

    /**
     * Returns the raw body of the followed blog titles for this user, so tests check membership
     * with contains on the string.
     */
    private fun followedBlogs() = Screens.api("/user/follow/blog/title?user_id=$user")

    /** The main screen (its home loaded, as before any tap), on the follow tab. */
    private fun followTab(): Pair<MainActivity, SearchFragment> {
        val main = Screens.main(user = user)
        // Waits, with a limit of 30, for a HomeFragment that holds items, so the home load has
        // finished before the tab changes. The null from firstOrNull keeps waitFor going until
        // then.
        Screens.waitFor(30) { Screens.fragments(main).filterIsInstance<HomeFragment>().firstOrNull { it.items.isNotEmpty() } }
        Screens.bottomTab(main, R.id.bottom_menu_follow)
        // Several fragments may be attached, so only the visible SearchFragment counts. The !!
        // fails the test if none appears in time.
        return main to Screens.waitFor { Screens.fragments(main).firstOrNull { it is SearchFragment && it.isVisible } as SearchFragment? }!!
    }

    @Test
    fun feedListsTheFollowedKeywordsAndBlogsArticles() {
        // Keyword 305 and blog 504 are the fixtures whose articles and title the assertions below
        // look for.
        FollowUtils.updateFollowingKeywords(listOf(Keyword(305, "Heavy Snow", true)))
        Screens.api("/user/blog/follow/register?user_id=$user&blog_id=504")
        val (_, follow) = followTab()

        assertNotNull("followed blog's icon", shown(follow.ui.recycler, "Cat Diary"))
        val article = shown(follow.ui.recycler, "Heavy snow expected along the Sea of Japan coast")
        // The failure message includes the recycler's texts and the stored keywords, to show what
        // the feed held instead.
        assertNotNull("followed keyword's article in ${Screens.texts(follow.ui.recycler)} ${FollowUtils.getFollowing().keywords}", article)
        assertTrue(follow.ui.followLayout.isShown)
    }

    @Test
    fun viewAllFollowedBlogsOpensTheFollowedItems() {
        Screens.api("/user/blog/follow/register?user_id=$user&blog_id=504")
        val (main, follow) = followTab()

        // The "view all" row is found by its string resource, not by position. tapRow returns the
        // intent the tap started, or null.
        val opened = Screens.tapRow(shown(follow.ui.recycler, main.getString(R.string.view_all_followed_blogs_button))!!, main)

        assertEquals(FollowedItemsDisplayActivity::class.java.name, opened?.component?.className)
    }

    @Test
    fun followedKeywordsArticleOpensTheArticleScreen() {
        FollowUtils.updateFollowingKeywords(listOf(Keyword(305, "Heavy Snow", true)))
        val (main, follow) = followTab()

        val opened = Screens.tapRow(shown(follow.ui.recycler, "Heavy snow expected along the Sea of Japan coast")!!, main)

        assertEquals(ArticleActivity::class.java.name, opened?.component?.className)
        assertEquals("Heavy snow expected along the Sea of Japan coast", (opened!!.getSerializableExtra(main.getString(R.string.key_article)) as Article).title)
    }

    @Test
    fun feedLoadsTheNextPageAtItsEnd() {
        // Three keywords are followed so the feed can fill more than one page.
        FollowUtils.updateFollowingKeywords(listOf(Keyword(301, "Election", true), Keyword(305, "Heavy Snow", true), Keyword(302, "Smartphones", true)))
        val (_, follow) = followTab()
        // first is the item count once the feed holds at least two items. Scrolling to first - 1
        // reaches its last item.
        val first = Screens.waitFor { follow.ui.recycler.adapter?.itemCount?.takeIf { it > 1 } }!!

        follow.ui.recycler.scrollToPosition(first - 1)

        // Each poll lays the list out again so the scroll binds the end rows. It then waits for
        // the count to grow past first + 1; with first = 10, it needs 12 or more.
        assertNotNull(Screens.waitFor { Screens.layOut(follow.ui.recycler); follow.ui.recycler.adapter?.itemCount?.takeIf { it > first + 1 } })
    }

    @Test
    fun followingAndUnfollowingAKeywordChipStoresItAndShowsItsState() {
        val (_, follow) = followTab()
        val chip = shown(follow.ui.keywordBox, "Heavy Snow")!!
        // The follow icon is the first ImageView in the row that holds the chip's text, not the
        // chip itself.
        val icon = (chip.parent as View).let { row -> Screens.views(row).first { it is ImageView } as ImageView }

        icon.performClick()

        // The follow is checked in stored state (keyword 305 marked followed), and then in the
        // drawable the icon was last set from.
        assertNotNull(Screens.waitFor { FollowUtils.getFollowing().keywords.firstOrNull { it.keywordId == 305 && it.isFollow } })
        assertEquals(R.drawable.blue_check, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        // Unfollowing removes the keyword rather than flagging it, so the list must be empty. This
        // holds only because setUp cleared it.
        assertNotNull(Screens.waitFor { FollowUtils.getFollowing().keywords.takeIf { it.isEmpty() } })
        assertEquals(R.drawable.white_plus, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun followingARankedBlogRegistersItSubscribesAndUnfollowingDeletesIt() {
        val (main, follow) = followTab()
        val chip = shown(follow.ui.rankingBlogBox, "Cat Diary")!!
        (chip.parent as View).let { row -> Screens.views(row).first { it is ImageView } }.performClick()

        assertNotNull(Screens.waitFor { followedBlogs().takeIf { it.contains("Cat Diary") } })
        // The first-follow dialog is found by its "type" argument among the attached fragments.
        assertNotNull("first follow dialog", Screens.waitFor { main.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == "first_follow_dialog" } })
        // Following blog 504 must also write its push topic (the blog topic key plus the id) into
        // the notification settings file.
        assertTrue(File(main.filesDir, "notificationSetting.json").readText().contains(main.getString(R.string.key_push_topic_blog) + "504"))

        // Lays the ranking box out again, so the row is looked up afresh after the follow redrew
        // it, before the same icon is clicked to unfollow.
        Screens.layOut(follow.ui.rankingBlogBox)
        (shown(follow.ui.rankingBlogBox, "Cat Diary")!!.parent as View).let { row -> Screens.views(row).first { it is ImageView } }.performClick()
        assertNotNull(Screens.waitFor { followedBlogs().takeIf { !it.contains("Cat Diary") } })
    }

    @Test
    fun followedItemsListsKeywordsAndBlogsAndOpensABlog() {
        FollowUtils.updateFollowingKeywords(listOf(Keyword(305, "Heavy Snow", true)))
        Screens.api("/user/blog/follow/register?user_id=$user&blog_id=504")
        // This screen is built on its own, without the main screen, so the user id is set on
        // MainActivity directly.
        MainActivity.userId = user
        val list = Robolectric.buildActivity(FollowedItemsDisplayActivity::class.java).setup().get()
        val root = list.window.decorView

        assertNotNull(shown(root, "Heavy Snow"))
        val opened = Screens.tapRow(shown(root, "Cat Diary")!!, list)

        assertEquals(BlogArticlesActivity::class.java.name, opened?.component?.className)
        // 0 is only the default for a missing extra, so it can never match 504.
        assertEquals(504, opened?.getIntExtra("blog_id", 0))
    }

    @Test
    fun blogArticlesListsTheBlogsPostsAndOpensOneInTheWebView() {
        // followTab runs first and its result is dropped. The blog screen is then built on its own
        // for blog 504.
        followTab()
        val blog = Robolectric.buildActivity(BlogArticlesActivity::class.java, Intent(Screens.app, BlogArticlesActivity::class.java).putExtra("blog_id", 504)).setup().get()
        val root = blog.window.decorView
        val post = shown(root, "The cat found the heater")!!

        // The "cannot view" message must not be shown once the posts have loaded.
        assertNull(Screens.views(root).firstOrNull { it is TextView && it.isShown && it.text == blog.getString(R.string.blog_cannot_view) })
        val opened = Screens.tapRow(post, blog)
        assertEquals(CommonWebViewActivity::class.java.name, opened?.component?.className)
    }

    @Test
    fun keywordArticlesListsTheKeywordsArticles() {
        followTab()
        val intent = Intent(Screens.app, KeywordArticlesActivity::class.java).putExtra("keyword", Keyword(305, "Heavy Snow"))
        val screen = Robolectric.buildActivity(KeywordArticlesActivity::class.java, intent).setup().get()

        assertNotNull(shown(screen.window.decorView, "Heavy snow expected along the Sea of Japan coast"))
    }

    @Test
    fun recommendedBlogsPushOpensTheRecommendedPosts() {
        // Starts main as a push of type "recommendBlogMorning" would, with no user id passed.
        val main = Screens.main(Intent(Screens.app, MainActivity::class.java).putExtra("type", "recommendBlogMorning"))
        // Each poll takes the next started intent. Intents for other activities are thrown away
        // until RecommendBlogActivity's appears.
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == RecommendBlogActivity::class.java.name } }!!
        val screen = Robolectric.buildActivity(RecommendBlogActivity::class.java, next).setup().get()

        assertNotNull(shown(screen.window.decorView, "Morning picks"))
    }
}
