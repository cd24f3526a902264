package com.linecorp.livedoornews.app.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.AppTestSupport.PKG
import com.linecorp.livedoornews.app.main.AppTestSupport.app
import com.linecorp.livedoornews.app.main.AppTestSupport.build
import com.linecorp.livedoornews.app.main.AppTestSupport.nextStarted
import com.linecorp.livedoornews.app.main.AppTestSupport.pref
import com.linecorp.livedoornews.app.main.AppTestSupport.setPref
import com.linecorp.livedoornews.app.main.AppTestSupport.viewWithText
import com.linecorp.livedoornews.app.main.AppTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The jobs of the start and the main screen, each run from its start against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {

    @Before
    fun setUp() = AppTestSupport.setUp()

    @After
    fun tearDown() = AppTestSupport.tearDown()

    private fun dialogOfType(activity: FragmentActivity, type: String): Fragment? =
        activity.supportFragmentManager.fragments.firstOrNull {
            it.javaClass.name == "app.actiondialog.CustomDialog" && it.arguments?.getString("type") == type
        }

    /** A user who saw the tutorial: the main screen starts without the tutorial. */
    private fun mainScreen(agreed: Boolean, intent: Intent? = null): FragmentActivity {
        setPref(R.string.pIsFirstTime, false)
        setPref(R.string.pref_agree, agreed)
        return build("$PKG.main.MainActivity", intent).setup().get() as FragmentActivity
    }

    @Test
    fun launchRegistersTheUserAndOpensTheTutorial() {
        val splash = build("$PKG.main.SplashActivity").setup().get()
        val next = nextStarted(splash)

        assertTrue("stored user id: " + AppTestSupport.storedUserId(), AppTestSupport.storedUserId()!!.matches(Regex("\\d+")))
        assertEquals("$PKG.tutorial.TutorialActivity", next?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tutorialLastPageOpensTheMainScreenAndClearsTheFirstRunFlag() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val tutorial = build("$PKG.tutorial.TutorialActivity").setup().get()
        val root = tutorial.window.decorView
        // Next on each page, until the button reads "Get started" on the last one.
        for (page in 0 until 4) {
            if (viewWithText(root, app.getString(R.string.tutorial_end)) != null) break
            viewWithText(root, app.getString(R.string.tutorial_receive))!!.performClick()
            waitFor(seconds = 1) { null }
        }
        viewWithText(root, app.getString(R.string.tutorial_end))!!.performClick()
        val next = nextStarted(tutorial)

        assertEquals("$PKG.main.MainActivity", next?.component?.className)
        assertFalse(pref(R.string.pIsFirstTime, true))
        assertTrue(tutorial.isFinishing)
    }

    @Test
    fun agreementAgreeStoresItAndDeclineCloses() {
        val main = mainScreen(agreed = false)
        val dialog = waitFor { dialogOfType(main, "agree_dialog") }
        assertNotNull("agreement dialog shown", dialog)
        viewWithText(dialog!!.view, app.getString(R.string.agree_btn_ok))!!.performClick()
        assertNotNull(waitFor { if (pref(R.string.pref_agree, false)) true else null })

        setPref(R.string.pref_agree, false)
        val other = mainScreen(agreed = false)
        val second = waitFor { dialogOfType(other, "agree_dialog") }
        viewWithText(second!!.view, app.getString(R.string.agree_btn_no))!!.performClick()
        assertNotNull("declined: the screen closes", waitFor { if (other.isFinishing) true else null })
        assertFalse(pref(R.string.pref_agree, false))
    }

    @Test
    fun aNewerRequiredVersionShowsTheUpdateDialog() {
        setPref(R.string.pIsFirstTime, false)
        setPref(R.string.pref_agree, true)
        val controller = build("$PKG.main.MainActivity").create()
        // After onCreate has set the defaults from res/xml: the remote config asks for a newer version.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(app.getString(R.string.force_update_version_key) to "99.0.0"))
        val main = controller.start().resume().visible().get() as FragmentActivity

        assertNotNull("update dialog shown", waitFor { dialogOfType(main, "force_update") })
    }

    @Test
    fun bottomTabsSwitchTheShownFragment() {
        val main = mainScreen(agreed = true)
        val bar = waitFor { AppTestSupport.views(main.window.decorView).firstOrNull { it is BottomNavigationView } as BottomNavigationView? }
        assertNotNull("bottom bar", bar)
        assertEquals(5, bar!!.menu.size())
        val expected = linkedMapOf(
            R.id.bottom_menu_follow to "$PKG.search.SearchFragment",
            R.id.bottom_menu_notice to "$PKG.notify.NotifyFragment",
            R.id.bottom_menu_account to "app.library.LibraryMenuFragment",
            R.id.bottom_menu_home to "app.home.HomePagerFragment"
        )
        for ((item, type) in expected) {
            bar.selectedItemId = item
            val shown = waitFor {
                main.supportFragmentManager.fragments.firstOrNull { it.isAdded && !it.isHidden && it.javaClass.name == type }
            }
            assertNotNull("tab $type shown", shown)
        }
    }

    @Test
    fun deepLinkScreenQueryOpensTheMatchingScreen() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("news://screen?search"))
        val main = mainScreen(agreed = true, intent = intent)
        val next = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == "$PKG.main.SubActivity" } }

        assertEquals("search", next?.getStringExtra("arg_page"))
    }

    @Test
    fun subActivityHostsTheLibraryPage() {
        val intent = Intent(app, AppTestSupport.activityClass("$PKG.main.SubActivity")).putExtras(Bundle().apply { putString("arg_page", "library") })
        val sub = build("$PKG.main.SubActivity", intent).setup().get() as FragmentActivity

        assertNotNull(waitFor { sub.supportFragmentManager.fragments.firstOrNull { it.javaClass.name == "app.library.LibraryMenuFragment" } })
    }
}
