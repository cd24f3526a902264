/*
 * Drives the channel screens in Robolectric: the manage list and its toggles, the library's
 * channel row, the subscribed feed, a channel's detail screen, and read-later from an article's
 * menu. Screens are built from their class or from the intent the previous one started; a started
 * intent is read only after the main looper is idled, so the click's queued work has run.
 * Subscriptions are checked in channel.json in the app's files directory, and bookmarks through
 * ArticleStore, both polled because they are written in the background.
 */
package com.linecorp.livedoornews.app.library.channel

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ToggleButton
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.actiondialog.ArticleActionSheet
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import com.linecorp.livedoornews.Screens.texts
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelManageActivity
import com.linecorp.livedoornews.app.main.SubActivity
import com.linecorp.livedoornews.utils.ArticleStore
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The channel screens, each started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChannelScreensTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun manageListsChannelsAndToggleSubscribes() {
        // The manage screen is built with no intent.
        val activity = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The first toggle shows only once the channel list has loaded.
        val toggle = waitFor { views(root).firstOrNull { it is ToggleButton } }!!

        toggle.performClick()
        // Polls until the subscription file has been written.
        waitFor { File(activity.filesDir, "channel.json").takeIf { it.exists() } }

        // The file must record the channel as subscribed.
        assertTrue(File(activity.filesDir, "channel.json").readText().contains("\"subscribed\":true"))
    }

    @Test
    fun libraryChannelsRowOpensRecommendedChannels() {
        // The library page of SubActivity, chosen by the arg_page extra.
        val library = Robolectric.buildActivity(SubActivity::class.java,
                Intent(app, SubActivity::class.java).putExtra("arg_page", "library")).setup().get()
        // Waits for the channels button by its label and clicks it; the double bang fails the test
        // if it never shows.
        waitFor { views(library.window.decorView).firstOrNull { it is Button && it.text == app.getString(R.string.library_channel) } }!!.performClick()
        // Runs the work the click queued, so the started screen can be read next.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(library).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, started.component?.className)

        val root = Robolectric.buildActivity(ChannelActivity::class.java, started).setup().get().window.decorView
        // Waits for the recommended list to load its toggles.
        waitFor { views(root).firstOrNull { it is ToggleButton } }

        assertTrue(texts(root).contains(app.getString(R.string.channel_recommended)))
        assertTrue(views(root).any { it is ToggleButton })
    }

    @Test
    fun subscribedFeedListsTheChannelsArticles() {
        // Nothing in the app starts this feed yet: it is opened as its intent names it.
        val intent = Intent(app, ChannelActivity::class.java).putExtra("subscribed", false)
        val root = Robolectric.buildActivity(ChannelActivity::class.java, intent).setup().get().window.decorView
        val list = views(root).filterIsInstance<RecyclerView>().first()
        // Polls until the feed has rows.
        waitFor { list.adapter?.itemCount?.takeIf { it > 0 } }

        assertTrue(list.adapter!!.itemCount > 0)
        // Lays the list out so its rows are bound and their texts can be read.
        Screens.layOut(list)
        // At least one row shows text.
        assertTrue(texts(list).any { it.isNotBlank() })
    }

    @Test
    fun detailOfATappedChannelListsItsArticlesAndSubscribes() {
        val manage = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        (waitFor { views(manage.window.decorView).firstOrNull { it is ToggleButton } }!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(manage).nextStartedActivity
        // Checks the started class before building it.
        assertEquals(ChannelDetailActivity::class.java.name, started.component?.className)

        val detail = Robolectric.buildActivity(ChannelDetailActivity::class.java, started).setup().get()
        val list = views(detail.window.decorView).filterIsInstance<RecyclerView>().first()
        waitFor { list.adapter?.itemCount?.takeIf { it > 0 } }
        assertTrue(list.adapter!!.itemCount > 0)
        // Lays out the whole screen, so the list gets its size.
        Screens.layOut(detail.window.decorView)
        // A width above zero shows the list was laid out.
        assertTrue(list.width > 0)

        // The detail screen's own toggle subscribes to the channel.
        views(detail.window.decorView).filterIsInstance<ToggleButton>().first().performClick()
        waitFor { File(detail.filesDir, "channel.json").takeIf { it.exists() } }
        // The subscription is written to the same file as from the manage screen.
        assertTrue(File(detail.filesDir, "channel.json").readText().contains("\"subscribed\":true"))
    }

    @Test
    fun readLaterFromTheMenuOfAChannelsArticleIsStored() {
        val manage = Robolectric.buildActivity(ChannelManageActivity::class.java).setup().get()
        (waitFor { views(manage.window.decorView).firstOrNull { it is ToggleButton } }!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The same path as the detail test, up to the detail screen.
        val detail = Robolectric.buildActivity(ChannelDetailActivity::class.java, shadowOf(manage).nextStartedActivity).setup().get()
        // The title of one of the channel's articles.
        val title = Screens.shown(detail.window.decorView, "Diet opens extraordinary session on budget")!!
        // Climbs from the title to the list's direct child, the row, then clicks the first image
        // button in it; first throws if no ancestor sits in a RecyclerView.
        views(generateSequence<View>(title) { it.parent as? View }.first { it.parent is RecyclerView }).first { it is ImageButton }.performClick()
        // Waits for the action sheet whose dialog is showing.
        val sheet = waitFor { Screens.fragments(detail).filterIsInstance<ArticleActionSheet>().firstOrNull { it.dialog?.isShowing == true } }!!
        // The sheet's options live in the dialog's own window, so the tap searches that window.
        Screens.tap(sheet.dialog!!.window!!.decorView, app.getString(R.string.article_bookmarked_full))
        // Polls for up to 5 until the stored bookmarks hold a title.
        val stored = waitFor(5) { var titles = listOf<String?>(); ArticleStore.getBookmarks(app) { list -> titles = list.map { it.article?.title } }; titles.takeIf { it.isNotEmpty() } }
        // Exactly that one article is stored.
        assertEquals(listOf("Diet opens extraordinary session on budget"), stored)
    }
}
