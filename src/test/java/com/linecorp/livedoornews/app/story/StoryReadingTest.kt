package com.linecorp.livedoornews.app.story

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.story.digest.BaseStoryFragment
import com.linecorp.livedoornews.app.story.digest.StoryAdFragment
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reading a story opened from the home tab's story carousel, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StoryReadingTest {
    @Before
    fun setUp() {
        Screens.start()
        // The user has seen the story tutorial (StoryActivityTest covers the first time).
        PreferenceUtils.put(Screens.app, R.string.story_is_first, false)
        ArticleStore.loadBookmarks(Screens.app) // a new process reads the stored bookmarks afresh
    }

    @After
    fun tearDown() = Screens.stop()

    /** Taps the home tab's "Morning Briefing" story (articles 1001, 1002, 1005, 1009) and opens what it starts. */
    private fun storyFromHome(): StoryActivity {
        val main = Screens.main()
        // Scrolls the home tab down to the story carousel.
        val list = Screens.waitFor(30) { Screens.views(main.window.decorView).firstOrNull { it is RecyclerView && it.getGlobalVisibleRect(Rect()) && it.adapter!!.itemCount > 3 } } as RecyclerView
        var found: View? = null
        var i = 0
        while (found == null && i < list.adapter!!.itemCount) {
            list.scrollToPosition(i++)
            found = Screens.shownText(list, "Morning Briefing", 0)
        }
        Screens.tap(list, "Morning Briefing")
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == StoryActivity::class.java.name } }!!
        return Robolectric.buildActivity(StoryActivity::class.java, next).setup().get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the pager's page change run out as frames are drawn (its scroll moves on while drawing). */
    private fun settle(story: StoryActivity) {
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        repeat(40) { idle(20); story.window.decorView.draw(canvas) }
    }

    private fun page(story: StoryActivity): BaseStoryFragment =
            story.supportFragmentManager.fragments.filterIsInstance<BaseStoryFragment>().first { it.pageId == story.ui.viewPager.currentItem }

    /** A finger put down on the current page at its right two thirds and lifted [rise] pixels higher. */
    private fun touch(story: StoryActivity, rise: Float = 0f) {
        val view = page(story).requireView()
        val x = view.width * 5f / 6
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - rise, 0))
        settle(story)
    }

    @Test
    fun storyMovesOnByProgressAndTapsThroughItsAdPageAndOpensAnArticleBySwipe() {
        val story = storyFromHome()
        val pager = story.ui.viewPager
        assertEquals(0, pager.currentItem)

        idle(2500) // the title page's progress runs out
        settle(story)
        assertEquals(1, pager.currentItem)
        repeat(5) { if (pager.currentItem == 1) touch(story) } // through the article's summaries
        assertEquals(2, pager.currentItem)
        assertTrue(page(story) is StoryAdFragment) // the ad stand-in answers no ad
        touch(story)
        assertEquals(3, pager.currentItem)

        touch(story, rise = 300f)
        assertEquals(ArticleActivity::class.java.name, shadowOf(story).nextStartedActivity?.component?.className)
    }

    @Test
    fun bookmarkOnAStoryPageStoresTheArticle() {
        val story = storyFromHome()
        idle(2500)
        val button = Screens.views(page(story).requireView())
                .first { it is ImageView && it.drawable != null && shadowOf(it.drawable).createdFromResId == R.drawable.bookmark_white }

        button.performClick()
        idle(200)

        var ids = listOf<Int?>()
        ArticleStore.loadBookmarks(Screens.app) { list -> ids = list.map { it.article?.id } }
        assertEquals(listOf(1001), ids)
    }
}
