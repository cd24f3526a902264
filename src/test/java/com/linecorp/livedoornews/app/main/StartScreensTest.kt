/*
 * Exercises the app's entry points under Robolectric with the Screens harness: the splash's
 * registration, the tutorial's last page, the terms dialog, the bottom tabs, deep links and the
 * sub screen, including the sub screen after it is destroyed. Tests start activities themselves or
 * through Screens.main. They then poll with waitFor for the intent, fragment, dialog or stored
 * preference they expect, because the screens finish their work asynchronously. withText finds
 * shown text views by string resource, so taps follow what the user sees.
 */
package com.linecorp.livedoornews.app.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.event.ArticlePositionEvent
import app.event.EventBus
import app.library.LibraryMenuFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.app
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.notify.NotifyFragment
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.tutorial.TutorialActivity
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start and the main screen, each started as the user would, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /**
     * Only shown views match, so a text that exists on a page not on screen is not tapped.
     */
    private fun withText(root: View, id: Int) =
            views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == app.getString(id) }

    @Test
    fun launchRegistersTheUserAndOpensTheTutorial() {
        // Launched from a clean state, the splash must register a user and then start the
        // tutorial.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivity }

        assertEquals(TutorialActivity::class.java.name, next?.component?.className)
        val id = app.getSharedPreferences("userId", Context.MODE_PRIVATE).getString("USER_ID", "")!!
        // The stored USER_ID must be all digits; the fallback default has none, so it fails the
        // check.
        assertTrue("stored user id: $id", id.matches(Regex("\\d+")))
    }

    @Test
    fun tutorialLastPageOpensMainAndClearsTheFirstRunFlag() {
        // Granted beforehand, so the tutorial runs as if the user had already allowed
        // notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val root = tutorial.window.decorView
        // Each of five rounds taps the receive button if it is shown and then waits for the end
        // button; when receive is absent the ?. skips the tap.
        repeat(5) { withText(root, R.string.tutorial_receive)?.performClick(); waitFor { withText(root, R.string.tutorial_end) } }
        withText(root, R.string.tutorial_end)!!.performClick()

        assertEquals(MainActivity::class.java.name, waitFor { shadowOf(tutorial).nextStartedActivity }?.component?.className)
        // Read with a default of true, the first-run flag must now be stored as false.
        assertFalse(PreferenceUtils.get(app, R.string.pIsFirstTime, true))
    }

    @Test
    fun agreeingToTheTermsStoresIt() {
        // A registered user who has not agreed to the terms yet.
        Screens.registeredUser()
        // Storing pref_agree as false after registeredUser leaves a user who must still agree; the
        // dialog is then found by its type argument.
        PreferenceUtils.put(app, R.string.pref_agree, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = waitFor { main.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == "agree_dialog" } }
        withText(dialog!!.requireView(), R.string.agree_btn_ok)!!.performClick()

        // takeIf turns false into null, so waitFor keeps polling until the stored flag becomes
        // true.
        assertTrue(waitFor { PreferenceUtils.get(app, R.string.pref_agree, false).takeIf { it } } == true)
    }

    @Test
    fun leavingTheMainScreenBeforeItsSetupClosesIt() {
        // There is no assertion: the test passes if creating and destroying the main screen before
        // its setup throws nothing.
        Screens.registeredUser()
        // Left at once: the keyword answer, after which the setup starts, has not reached the main thread yet.
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
    }

    @Test
    fun bottomTabsSwitchTheShownFragment() {
        val main = Screens.main()
        val bar = waitFor { views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }!!
        waitFor { main.supportFragmentManager.fragments.firstOrNull { it.isVisible } } // the home tab, once the splash is gone
        val tabs = mapOf(R.id.bottom_menu_follow to SearchFragment::class.java, R.id.bottom_menu_notice to NotifyFragment::class.java,
                R.id.bottom_menu_account to LibraryMenuFragment::class.java)
        // Tabs are selected through the bar itself; the map keeps insertion order, so follow,
        // notice and account are visited in turn, each waiting for its fragment type to become
        // visible.
        for ((item, type) in tabs) {
            bar.selectedItemId = item
            assertTrue("tab ${type.simpleName} shown",
                    waitFor { main.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) && it.isVisible } } != null)
        }
    }

    @Test
    fun deepLinkScreenQueryResolvesToMainThroughTheManifestAndOpensTheMatchingScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("livedoornews://screen?search")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving through the package manager reads the manifest, so the test fails if
        // MainActivity stops declaring this scheme as a browsable view target.
        val target = app.packageManager.resolveActivity(link, 0)?.activityInfo?.name

        assertEquals(MainActivity::class.java.name, target)
        val main = Screens.main(link.setClassName(app, target!!))
        // The screen's query "search" must arrive at SubActivity as arg_page; intents for other
        // classes are popped and dropped while waiting.
        val next = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == SubActivity::class.java.name } }

        assertEquals("search", next?.getStringExtra("arg_page"))
    }

    @Test
    fun articleLinkWithoutANumberShowsTheArticleError() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:18080/detail/abc/")).setClass(app, MainActivity::class.java)
        Screens.main(link)
        // A /detail/ path without a number must show the deleted-article message; only the latest
        // dialog that is still showing counts.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

        assertNotNull("article error shown", dialog)
        assertEquals(app.getString(R.string.error_delete_article), dialog!!.findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test
    fun subActivityHostsTheLibraryPage() {
        // SubActivity chooses its page from arg_page, and "library" must host a visible
        // LibraryMenuFragment.
        val intent = Intent(app, SubActivity::class.java).putExtra("arg_page", "library")
        val sub = Robolectric.buildActivity(SubActivity::class.java, intent).setup().get()

        assertTrue(waitFor { sub.supportFragmentManager.fragments.firstOrNull { it is LibraryMenuFragment && it.isVisible } } != null)
    }

    @Test
    fun aClosedSubScreenNoLongerFollowsArticleEvents() {
        val intent = Intent(app, SubActivity::class.java).putExtra("arg_page", "library")
        // The sub screen goes through pause, stop and destroy before the event is posted.
        val sub = Robolectric.buildActivity(SubActivity::class.java, intent).setup().pause().stop().destroy().get()
        EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.ARTICLE))
        // A one-step wait whose lambda never yields a value gives queued work a short chance to
        // run.
        waitFor(1) { null }

        // isFinishing staying false is the evidence that the destroyed screen did not act on the
        // event.
        assertFalse(sub.isFinishing)
    }
}
