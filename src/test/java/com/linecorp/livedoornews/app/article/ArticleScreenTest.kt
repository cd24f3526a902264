/*
 * Drives the article screen under Robolectric against the stub server, as a user reaching it from
 * the home tab would. Each test opens the main screen, taps an article cell and builds the article
 * screen from the intent that tap started, since Robolectric records started intents but launches
 * nothing itself. Assertions then read the shown views, the intents recorded on the shadow
 * activity, the device store and the server's reading history. Screens.start must run before any
 * screen is built, and Screens.stop leaves every opened screen so none acts into the next test.
 */
package com.linecorp.livedoornews.app.article

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.actiondialog.ArticleActionSheet
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import com.linecorp.livedoornews.Screens.shownText
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.ArticleStore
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
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Reading an article from the home tab, as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {
    /** An article of the stub server's data that the home tab lists under the headlines. */
    private val title = "Chinese automakers push electric car exports"

    /**
     * Runs before each test, so that the stub server answers and the network reads as Wi-Fi before
     * any screen asks for data.
     */
    @Before
    fun setUp() = Screens.start()

    /**
     * Leaves every screen still open and stops the server, so that nothing from this test stays
     * registered into the next one.
     */
    @After
    fun tearDown() = Screens.stop()

    /** Taps the article's cell on the home tab, as the user would: the intent it starts. */
    private fun tapArticleOnHomeTab(main: MainActivity = Screens.main()): Intent? {
        // homeCell scrolls the home list until the title shows, then climbs to the nearest
        // clickable view; .second is that row, so the click lands where a user's tap would.
        Reading.homeCell(main, listOf(title)).second.performClick()
        // The click only records the started intent on the shadow; waitFor idles the main looper
        // until it appears, or gives null after 45 seconds.
        return waitFor { shadowOf(main).nextStartedActivity }
    }

    /** The article screen that the tap on the home tab opens, with its title shown. */
    private fun articleScreen(): ActivityController<ArticleActivity> {
        // setup() takes the screen through create, start and resume with the intent the home tab
        // produced.
        val screen = Robolectric.buildActivity(ArticleActivity::class.java, tapArticleOnHomeTab()).setup()
        // The title comes from the server, so shownText waits for a shown text view reading it
        // before the test goes on.
        assertNotNull("article title shown", shownText(screen.get().window.decorView, title))
        return screen
    }

    /**
     * Takes the first Toolbar in the window and its clickable image views in depth-first tree
     * order; the tests rely on that order, index 0 being the favourite and 1 the share button.
     */
    private fun toolbarButtons(article: ArticleActivity) =
            views(views(article.window.decorView).first { it is Toolbar }).filter { it is ImageView && it.isClickable }

    @Test
    fun articleOnTheHomeTabOpensItsArticleScreen() {
        // The user is registered at /users/init so that the server keeps this id's reads; user is
        // the id parsed from that answer.
        val (main, user) = Reading.mainOfServerUser()
        val next = tapArticleOnHomeTab(main)
        // A null intent gives a null class name here, so a missing tap fails the assertion instead
        // of throwing.
        assertEquals(ArticleActivity::class.java.name, next?.component?.className)

        val article = Robolectric.buildActivity(ArticleActivity::class.java, next).setup().get()
        assertNotNull("article title shown", shownText(article.window.decorView, title))
        // Its detail from the server: the related articles of its keyword.
        assertNotNull("related section shown", shownText(article.window.decorView, app.getString(R.string.more_detail, "Electric Cars")))
        // The read, in the history on the device and on the server.
        assertTrue(ArticleStore.getHistory().any { it.article?.id == 1019 })
        // The history is a plain substring match on the JSON answer; takeIf turns a miss into null
        // so waitFor keeps polling.
        assertTrue(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"article_id\":1019") } } != null)
    }

    @Test
    fun favouriteFromTheArticleToolbarIsStoredAndShownWhenTheArticleOpensAgain() {
        // The intent is kept to build the same article screen a second time below.
        val opened = tapArticleOnHomeTab()
        val article = Robolectric.buildActivity(ArticleActivity::class.java, opened).setup().get()
        assertNotNull(shownText(article.window.decorView, title))
        // The toolbar's first button: the favourite.
        toolbarButtons(article)[0].performClick()

        // waitSeeing checks for the snackbar text on every looper pass while polling the store,
        // since the snackbar can be gone before the store answers; it returns the last ids and
        // whether the text ever showed.
        val (stored, snackbar) = Screens.waitSeeing(article.window.decorView, app.getString(R.string.information_add_favorite)) {
            var ids = listOf<Int?>()
            // The store hands its list to a callback; while ids stays empty, takeIf gives null and
            // the poll goes on.
            ArticleStore.getFavorites(app) { list -> ids = list.map { it.article?.id } }
            ids.takeIf { it.isNotEmpty() }
        }
        // Exactly one favourite is expected: article 1019 of the stub data.
        assertEquals("the article's id in the stored favourites", listOf(1019), stored)
        assertTrue("snackbar", snackbar)

        // A second screen built from the same intent stands for opening the article again.
        val again = Robolectric.buildActivity(ArticleActivity::class.java, opened).setup().get()
        // Icons are compared by constant state, as each getDrawable call makes a new Drawable
        // while drawables from one resource share their constant state.
        val on = app.getDrawable(R.drawable.ic_action_favorite_on)!!.constantState
        // Polled until the first toolbar button carries the favourite-on icon.
        assertNotNull("the favourite button on", waitFor { (toolbarButtons(again)[0] as ImageView).drawable.constantState.takeIf { it == on } })
    }

    @Test
    fun shareFromTheToolbarSendsTheArticleLink() {
        val article = articleScreen().get()
        // Index 1 in toolbar order is the share button.
        toolbarButtons(article)[1].performClick()

        // The share goes out as a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent checked
        // below.
        val chooser = waitFor { shadowOf(article).nextStartedActivity }!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text is the title, a hashtag and the article's link on the stub server, split by a
        // newline.
        assertEquals("$title #ldnews\nhttp://localhost:18080/feature/1019/", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun vendorOfTheArticleOpensItsPage() {
        val article = articleScreen().get()
        // Under the title: the date, then the vendor's banner and name.
        val titleView = shownText(article.window.decorView, title)!!
        // Follows a fixed layout path from the title: its sibling at index 1, then that view's
        // child 1; a change to the layout shifts these indices.
        val vendor = ((titleView.parent as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1) as ViewGroup

        // The vendor's page is known once /vender answers.
        val next = waitFor { vendor.getChildAt(1).performClick(); shadowOf(article).nextStartedActivity }
        // The vendor page opens in the common web view, with the URL and a screen_type of
        // "provide" as extras.
        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/vendor/4.html", next!!.getStringExtra("url"))
        assertEquals("provide", next.getStringExtra("screen_type"))
    }

    @Test
    fun linksInTheArticleOpenArticlesInTheAppAndOtherSitesInTheWebView() {
        // The controller is kept so the screen can be paused and resumed between links.
        val screen = articleScreen()
        val article = screen.get()
        val page = views(article.window.decorView).first { it is WebView } as WebView
        // The client the screen set on its web view, read from the shadow so links can be handed
        // to it directly.
        val client = shadowOf(page).webViewClient

        // True means the app takes the link instead of the page loading it; a detail link to 1005
        // is expected to open another article screen.
        assertTrue(client.shouldOverrideUrlLoading(page, Reading.link("http://localhost:18080/detail/1005/")))
        val linked = waitFor { shadowOf(article).nextStartedActivity }
        assertEquals(ArticleActivity::class.java.name, linked?.component?.className)
        // The article travels as a serializable extra under the key_article string, and its id
        // must match the link's number.
        assertEquals(1005, (linked!!.getSerializableExtra(app.getString(R.string.key_article)) as Article).id)

        // Back on the article, a link to a social site.
        screen.pause().resume()
        // A link to another site is taken over too, and opened in the common web view with the URL
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page, Reading.link("https://twitter.com/news/status/1")))
        // Read without waitFor, so this start must already be recorded when
        // shouldOverrideUrlLoading returns.
        val other = shadowOf(article).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, other?.component?.className)
        assertEquals("https://twitter.com/news/status/1", other!!.getStringExtra("url"))

        // Back again, a link to a feature.
        screen.pause().resume()
        // The same detail link form with id 2001 leads to the feature screen instead of an article
        // screen.
        assertTrue(client.shouldOverrideUrlLoading(page, Reading.link("http://localhost:18080/detail/2001/")))
        val feature = waitFor { shadowOf(article).nextStartedActivity }
        assertEquals(FeatureActivity::class.java.name, feature?.component?.className)
        // The feature travels as a serializable extra under the key_feature string.
        assertEquals(2001, (feature!!.getSerializableExtra(app.getString(R.string.key_feature)) as Feature).id)
    }

    @Test
    fun linkInTheArticleToAFeatureOfVendorCodeFeatureOpensTheFeature() {
        val article = articleScreen().get()
        val page = views(article.window.decorView).first { it is WebView } as WebView
        // Feature 2003 is of Sports Hub, whose features the server gives the vender code "feature".
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, Reading.link("http://localhost:18080/detail/2003/")))
        // The feature screen is expected even for a feature whose vender code is "feature".
        val feature = waitFor { shadowOf(article).nextStartedActivity }
        assertEquals(FeatureActivity::class.java.name, feature?.component?.className)
        assertEquals(2003, (feature!!.getSerializableExtra(app.getString(R.string.key_feature)) as Feature).id)
    }

    @Test
    fun channelPickedOnTheArticleScreenOpensItsDetail() {
        val article = articleScreen().get()
        val channel = Channel(1, "Morning Show", null, null)
        // Calls the screen's channel callback directly, as a picker would, with the two numbers as
        // they stand.
        article.onChannelSelected(channel, 0, 6)
        // The started intent must carry the picked channel under "channel".
        assertEquals(channel, shadowOf(article).nextStartedActivity.getSerializableExtra("channel"))
    }

    @Test
    fun readLaterFromTheActionSheetIsStoredAndShownWhenTheSheetOpensAgain() {
        // A plain registered user suffices here, as this test reads no server history.
        val main = Screens.main()
        // An article of the home tab whose cell has the "…" menu.
        val menu = Reading.homeMenuButton(main, "Role-playing sequel sells a million copies")
        menu.performClick()
        // All fragments, child managers included, are searched, and only a sheet whose dialog is
        // showing counts.
        val sheet = waitFor { Screens.fragments(main).filterIsInstance<ArticleActionSheet>().firstOrNull { it.dialog?.isShowing == true } }!!
        // The button is looked up by its label in the sheet's dialog window, which is a separate
        // view tree from the main window.
        val readLater = app.getString(R.string.article_bookmarked_full)
        (views(sheet.dialog!!.window!!.decorView).first { it is Button && it.text.toString() == readLater }).performClick()

        // The snackbar shows on the main screen, so its decor view is watched while the bookmarks
        // are polled.
        val (stored, snackbar) = Screens.waitSeeing(main.window.decorView, app.getString(R.string.information_add_bookmark)) {
            var ids = listOf<Int?>()
            ArticleStore.getBookmarks(app) { list -> ids = list.map { it.article?.id } }
            ids.takeIf { it.isNotEmpty() }
        }
        // Exactly one bookmark is expected: article 1017, the article shown in that cell.
        assertEquals("the article's id in the stored bookmarks", listOf(1017), stored)
        assertTrue("snackbar", snackbar)

        // The menu again, once its tap guard has passed: the sheet says the article is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The menu is tapped again only after two seconds of looper time have passed.
        menu.performClick()
        // The sheet must be a new instance, so the first sheet, if still showing, cannot satisfy
        // the wait.
        val again = waitFor { Screens.fragments(main).filterIsInstance<ArticleActionSheet>().firstOrNull { it !== sheet && it.dialog?.isShowing == true } }!!
        // The new sheet's button must read the bookmarked-active label.
        assertNotNull(shownText(again.dialog!!.window!!.decorView, app.getString(R.string.article_bookmarked_active)))
    }
}
