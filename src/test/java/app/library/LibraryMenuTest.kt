/*
 * Opens the account tab of the main screen and taps each library menu row in turn, checking that
 * each tap starts the activity mapped to that row's text.
 */
package app.library

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryBookmarkActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryFavoritedActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryHistoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account tab's library menu, as the user opens it from the main screen. */
@RunWith(RobolectricTestRunner::class)
class LibraryMenuTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    @Test
    fun menuRowsOpenHistoryFavouritesBookmarksAndSettings() {
        val main = Screens.main()
        Screens.bottomTab(main, R.id.bottom_menu_account)
        val rows = mapOf(R.string.library_history to LibraryHistoryActivity::class.java,
                R.string.library_favorite to LibraryFavoritedActivity::class.java,
                R.string.library_bookmark to LibraryBookmarkActivity::class.java,
                R.string.library_setting to ConfigActivity::class.java)

        // mapOf keeps insertion order, so history is tapped first and settings last; the main
        // screen stays in place between taps, as started activities are only recorded.
        for ((row, screen) in rows) {
            Screens.shownText(main.window.decorView, Screens.app.getString(row))!!.performClick()
            // Started intents are popped until one names the expected class; any other intent is
            // dropped, and the wait ends in null if none comes.
            val next = Screens.waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == screen.name } }
            assertEquals(screen.name, next?.component?.className)
        }
    }
}
