/*
 * Runs the library's bookmark, history and favourite screens end to end under Robolectric, against
 * the Screens harness and the server reached through ApiConfig. Each test first seeds data, either
 * locally through ArticleStore or on the server through api. open then walks from the main
 * screen's account tab, through the LibraryMenuFragment button, to the list activity, which it
 * builds from the intent the menu started. Rows are found by their shown text with row and rowOf,
 * and row actions go through sheetAction. Results are checked in the adapter, in a freshly built
 * activity that rereads storage, or on the server.
 */
package com.linecorp.livedoornews.app.library.stocks

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.actiondialog.ArticleActionSheet
import app.library.LibraryMenuFragment
import com.github.kittinunf.fuel.httpGet
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Status
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.ArticleStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The library's bookmark, history and favourite lists, each opened from the account tab's menu. */
@RunWith(RobolectricTestRunner::class)
class LibraryListsTest {
    /**
     * A getter, not a stored value, so each access reads Screens.app as it is at that moment,
     * after start has run.
     */
    private val app get() = Screens.app

    @Before
    fun setUp() {
        Screens.start()
        // A new process reads the stored lists afresh.
        ArticleStore.loadBookmarks(app)
    }

    @After
    fun tearDown() = Screens.stop()

    /** Opens the list of the library menu's [row] from the main screen's account tab, as the user [userId]. */
    private fun <T : Activity> open(row: Int, screen: Class<T>, userId: String = "1"): T {
        // The main screen starts as userId, so history tests that pass readOnServer's id see that
        // user's server entries; the bookmark and favourite tests keep the default "1".
        val main = Screens.main(user = userId)
        val label = app.getString(row)
        Screens.bottomTab(main, R.id.bottom_menu_account)
        // Only a visible LibraryMenuFragment that has a view counts, so the wait ends once the
        // account tab has switched; the !! fails the test if it never does.
        val menu = Screens.waitFor(40) { Screens.fragments(main).firstOrNull { it is LibraryMenuFragment && it.isVisible }?.view }!!
        // The menu button is matched by the label read from the same string resource the caller
        // passes.
        Screens.views(menu).first { it is Button && it.text.toString() == label }.performClick()
        // Each poll pops the next started intent, so intents for other classes are consumed and
        // dropped until one for screen arrives.
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == screen.name } }!!
        // The list activity is built from the menu's own intent, so it receives whatever extras
        // the menu put on it.
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    /**
     * Takes the first RecyclerView in the window's view tree as the list.
     */
    private fun list(activity: Activity) = Screens.views(activity.window.decorView).first { it is RecyclerView } as RecyclerView

    /** The row that shows [title], once the list has it. */
    private fun row(activity: Activity, title: String): View? {
        val list = list(activity)
        // Each poll lays the list out again before searching, because rows exist only after a
        // layout pass has bound the adapter's data.
        return Screens.waitFor { Screens.layOut(list); Screens.shownText(list, title, 0) }?.let { rowOf(it, list) }
    }

    /**
     * Climbs parents from the text view until it reaches a direct child of list, which is the row;
     * if view were not inside list, the cast would fail at the root.
     */
    private fun rowOf(view: View, list: RecyclerView): View = if (view.parent === list) view else rowOf(view.parent as View, list)

    /** Taps the row's menu and answers the action sheet's button [which] of those it shows. */
    private fun sheetAction(activity: FragmentActivity, row: View, which: (List<Button>) -> Button) {
        // The row's first ImageButton is taken as its menu button.
        Screens.views(row).first { it is ImageButton }.performClick()
        // The sheet fragment is added after the click, so this waits until it exists and has a
        // view.
        val sheet = Screens.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<ArticleActionSheet>().firstOrNull()?.view }!!
        // Only visible buttons are passed to which, so choosing by position, as the history test
        // does, ignores hidden actions.
        which(Screens.views(sheet).filterIsInstance<Button>().filter { it.visibility == View.VISIBLE }).performClick()
        // Waits until no ArticleActionSheet remains, so the caller's checks run after the sheet
        // has been dismissed.
        Screens.waitFor { activity.supportFragmentManager.fragments.none { it is ArticleActionSheet }.takeIf { it } }
    }

    /**
     * A blocking GET to the server with the app's token headers returns the body; get() throws if
     * the request failed, which fails the test.
     */
    private fun api(path: String, vararg params: Pair<String, Any?>): String =
            "${ApiConfig.apiBaseUrl}$path".httpGet(params.toList()).header(ApiConfig.appTokens).responseString().third.get()

    /** A user registered on the server who has read the articles [ids], newest last: the user's id. */
    private fun readOnServer(ids: IntRange): String {
        // The first run of digits in the /users/init reply is taken as the new user's id.
        val user = Regex("\\d+").find(api("/users/init"))!!.value
        // Registers one history entry per id in range order, so the last id is the newest.
        ids.forEach { api("/user/action/history/register", "user_id" to user, "article_id" to it) }
        return user
    }

    private fun bookmark(id: Int, title: String) =
            ArticleStore.addBookmark(Article(id = id, title = title, status = Status(true, false)), null, app)

    @Test
    fun bookmarksAreListedAndOpeningOneMarksItRead() {
        // Two bookmarks are stored; finding the second one's row shows the list holds more than
        // one entry before the first is tapped.
        bookmark(1001, "Bookmarked first")
        bookmark(1002, "Bookmarked second")
        val screen = open(R.string.library_bookmark, LibraryBookmarkActivity::class.java)
        assertNotNull(row(screen, "Bookmarked second"))

        Screens.tap(list(screen), "Bookmarked first")

        // Tapping a bookmark must start ArticleActivity before its read state is checked.
        assertEquals(ArticleActivity::class.java.name, Screens.waitFor { shadowOf(screen).nextStartedActivity }?.component?.className)
        var read: Boolean? = null
        // read stays null if the callback has not run when loadBookmarks returns, so the assertion
        // below also fails in that case.
        ArticleStore.loadBookmarks(app) { items -> read = items.first { it.article?.id == 1001 }.article?.alreadyRead }
        assertEquals(true, read)
    }

    @Test
    fun bookmarkRemovedByTheRowActionStaysRemoved() {
        bookmark(1001, "Bookmarked first")
        val screen = open(R.string.library_bookmark, LibraryBookmarkActivity::class.java)

        // The unbookmark action is chosen by its active-bookmark label, not by its position in the
        // sheet.
        sheetAction(screen, row(screen, "Bookmarked first")!!) { buttons -> buttons.first { it.text == app.getString(R.string.article_bookmarked_active) } }

        assertEquals(0, list(screen).adapter!!.itemCount)
        // A new activity rereads storage, so an empty view and zero items there show the removal
        // was saved, not only dropped from the adapter.
        val again = Robolectric.buildActivity(LibraryBookmarkActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, again.ui.emptyView.visibility)
        assertEquals(0, list(again).adapter!!.itemCount)
    }

    @Test
    fun historyListsEveryPageOfWhatTheUserRead() {
        val user = readOnServer(1001..1021) // 21 entries: two pages of the server's 20

        val screen = open(R.string.library_history, LibraryHistoryActivity::class.java, user)

        // takeIf returns null until the count is exactly 21, so the wait keeps polling while the
        // second page loads.
        assertEquals(21, Screens.waitFor { list(screen).adapter!!.itemCount.takeIf { it == 21 } })
    }

    @Test
    fun historyEntryDeletedFromItsRowGoesFromTheListAndTheServer() {
        val user = readOnServer(1001..1002)
        val screen = open(R.string.library_history, LibraryHistoryActivity::class.java, user)
        // Waiting for both entries and then laying out makes sure child 0 exists when sheetAction
        // uses it; the checks below expect that row to be 1002, the entry registered last.
        Screens.waitFor { list(screen).adapter!!.itemCount.takeIf { it == 2 } }
        Screens.layOut(list(screen))

        // In history mode the sheet's first action deletes the entry from the history.
        sheetAction(screen, list(screen).getChildAt(0)) { buttons -> buttons.first() }

        assertEquals(1, Screens.waitFor { list(screen).adapter!!.itemCount.takeIf { it == 1 } })
        // The server's history is checked by substring on the JSON article_id field: 1001 must
        // remain and 1002 must be gone.
        assertTrue(api("/user/action/history/list", "user_id" to user).contains("\"article_id\":1001"))
        assertTrue(!api("/user/action/history/list", "user_id" to user).contains("\"article_id\":1002"))
    }

    @Test
    fun favouriteArticlesAndFeaturesAreListedAndOneIsRemoved() {
        // An Article and a Feature are both stored as favourites, so the list must show both kinds
        // together.
        ArticleStore.addFavorite(Article(id = 1003, title = "Favourite article", status = Status(false, true)), null, app)
        ArticleStore.addFavorite(Feature(2004, null, "Favourite feature", null, thumbURL = null, topicTime = null,
                status = Status(false, true)), null, app)
        val screen = open(R.string.library_favorite, LibraryFavoritedActivity::class.java)
        assertNotNull(row(screen, "Favourite feature"))

        // The article's favourite is removed through the button with the active-favourite label.
        sheetAction(screen, row(screen, "Favourite article")!!) { buttons -> buttons.first { it.text == app.getString(R.string.article_favorite_active) } }

        // A rebuilt screen rereads storage: the feature must still be listed and the article's
        // title must be absent.
        val again = Robolectric.buildActivity(LibraryFavoritedActivity::class.java).setup().get()
        assertNotNull(row(again, "Favourite feature"))
        assertNull(Screens.shownText(list(again), "Favourite article", 1))
    }
}
