/*
 * Drives the settings, notification, about, document, support-mail and transfer screens in
 * Robolectric, starting from a screen that a tap in the library menu opens. A screen is never
 * built from its class alone: a tap or handleItemAction makes the current activity start an
 * intent, and fromLibrary or next reads that intent from the activity's shadow and builds it, so
 * every tap must come before the build that follows it. Notification state passes through
 * ArticleStore and its stored settings: setUp loads them, tests save or toggle them, and
 * assertions reload them. MainActivity.userId is shared state: setUp sets it and the first test
 * replaces it with an id the server made.
 */
package com.linecorp.livedoornews.app.config

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.github.kittinunf.fuel.Fuel
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.shown
import com.linecorp.livedoornews.Screens.tap
import com.linecorp.livedoornews.app.config.document.ConfigDocumentActivity
import com.linecorp.livedoornews.app.config.transfer.ConfigTransferActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.main.SubActivity
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.utils.ApiConfig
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
import org.robolectric.shadows.ShadowToast

/** The settings screens, opened from the library menu as the user does, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ConfigScreensTest {
    /**
     * A getter, so each read follows the application Screens holds for the current test rather
     * than one captured at construction.
     */
    private val app get() = Screens.app
    /**
     * The push topic of blog 504 is the topic key string with the id appended, so it matches the
     * blog followed in the first test.
     */
    private val blogTopic get() = app.getString(R.string.key_push_topic_blog) + 504

    @Before
    fun setUp() {
        // Comes first because every later step uses Screens.app and the stub server.
        Screens.start()
        Screens.registeredUser()
        // The copy test expects this id on the clipboard.
        MainActivity.userId = "1"
        // Loads the stored notification settings into ArticleStore before any screen reads them.
        ArticleStore.loadNotificationSettings(app)
    }

    @After
    fun tearDown() = Screens.stop()

    /** The screen that a tap on [row] of the library menu opens. */
    private fun fromLibrary(row: Int): ConfigActivity {
        // The library page is a SubActivity chosen by the arg_page extra.
        val library = Robolectric.buildActivity(SubActivity::class.java,
                Intent(app, SubActivity::class.java).putExtra("arg_page", "library")).setup().get()
        tap(library.window.decorView, app.getString(row))
        // Builds whatever the library started; unlike next, the started class is not checked
        // first.
        return Robolectric.buildActivity(ConfigActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // A null intent or another screen fails here as a class-name mismatch, before anything is
        // built.
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The check mark of the switch row titled [title]. */
    private fun check(root: View, title: String) = ((shown(root, title)!!.parent as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)

    @Test
    fun settingsRowsAndTheNotifySwitchesWithTheFollowedBlogsNames() {
        // Fuel's responseString gives a request, response and result triple; get on the result
        // throws if the call failed.
        val user = Fuel.get(ApiConfig.apiBaseUrl + "/users/init").header(ApiConfig.appTokens).responseString().third.get()
        // Takes the text between the first colon and the first closing brace, so a body such as
        // {"user_id":42} gives "42".
        MainActivity.userId = user.substring(user.indexOf(':') + 1, user.indexOf('}'))
        // Follows blog 504 as that user, so the notification screen lists it.
        Fuel.get(ApiConfig.apiBaseUrl + "/user/blog/follow/register", listOf("user_id" to MainActivity.userId, "blog_id" to 504))
                .header(ApiConfig.appTokens).responseString()
        // Stores the blog's switch as on, under the title the screen must show.
        ArticleStore.saveNotificationSettings(app, listOf(NotificationSetting(blogTopic, true, "Cat Diary")))
        val settings = fromLibrary(R.string.library_setting)
        val root = settings.window.decorView
        for (row in listOf(R.string.config_tab_sort, R.string.config_notification_title, R.string.config_weather_location)) {
            // The row title is the failure message, so a missing row is named.
            assertNotNull(app.getString(row), shown(root, app.getString(row)))
        }

        tap(root, app.getString(R.string.config_notification_title))
        // The notification screen is another ConfigActivity, started by the settings one.
        val notify = next(settings, ConfigActivity::class.java).window.decorView

        assertNotNull(shown(notify, app.getString(R.string.config_notify_type_morning)))
        assertNotNull("followed blog's switch; shown: ${Screens.texts(notify)}", shown(notify, "Cat Diary"))
        // The check mark is visible because the switch was saved as on.
        assertEquals(View.VISIBLE, check(notify, "Cat Diary").visibility)
    }

    @Test
    fun aSwitchTurnedOffIsStoredAndShowsSoOnReopening() {
        val morning = app.getString(R.string.config_notify_type_morning)
        val settings = fromLibrary(R.string.library_setting)
        tap(settings.window.decorView, app.getString(R.string.config_notification_title))
        (check(next(settings, ConfigActivity::class.java).window.decorView, morning).parent as View).performClick()
        // Used as a pause: the block never yields a value, so the switch's write can finish.
        Screens.waitFor(1) { null }

        // Reloads from storage, so the assertion sees what was saved and not only the list in
        // memory.
        ArticleStore.loadNotificationSettings(app)
        // first throws if no setting has the morning topic.
        assertEquals(false, ArticleStore.getNotificationSettings().first { it.topic == app.getString(R.string.key_push_topic_morning) }.value)
        // A new tap on the same settings screen starts a fresh notification screen, which must
        // read the stored value.
        tap(settings.window.decorView, app.getString(R.string.config_notification_title))
        assertEquals(View.INVISIBLE, check(next(settings, ConfigActivity::class.java).window.decorView, morning).visibility)
    }

    @Test
    fun copyingTheIdsPutsThemOnTheClipboard() {
        val settings = fromLibrary(R.string.library_setting)
        // Calls the action directly, with no tap on a row.
        settings.handleItemAction(ConfigAction.COPY_USER_ID)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the id set in setUp.
        assertEquals("1", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.config_copy), ShadowToast.getTextOfLatestToast())
        settings.handleItemAction(ConfigAction.COPY_FB_INSTANCE_ID)
        // Only the toast is checked for this copy; the clipboard is not.
        assertEquals(app.getString(R.string.config_copy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resettingTheAdIdOpensTheForgetDevicePage() {
        val settings = fromLibrary(R.string.library_setting)
        settings.handleItemAction(ConfigAction.CLEAR_AD_ID)

        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The device id at the end varies, so only the prefix with the production token is
        // compared.
        assertTrue(intent.dataString, intent.dataString!!.startsWith(
                "http://app.adjust.com/forget_device?app_token=" + app.getString(R.string.adjust_token_production) + "&adid="))
    }

    @Test
    fun eachDocumentOpensInTheWebView() {
        val about = fromLibrary(R.string.library_about_app)
        // Row title to the address its page must load; some come from resources, the rest are
        // fixed.
        val documents = mapOf(
                R.string.config_app_web_site to app.getString(R.string.library_app_web_site_url),
                R.string.config_management_company to app.getString(R.string.library_management_company_url),
                R.string.config_livedoor_top to app.getString(R.string.library_livedoor_top_url),
                R.string.config_livedoor_help to app.getString(R.string.library_livedoor_help_url),
                R.string.config_terms_text to "https://www.portal.example/rules/",
                R.string.config_privacy_policy to "https://www.portal.example/privacy/",
                R.string.config_content_ad_policy to "https://news.portal.example/pc-contents-policy",
                R.string.config_oss_license to "file:///android_asset/notice.txt")
        for ((row, url) in documents) {
            // Every row is tapped on the same about screen, and next takes the intent that tap
            // started.
            tap(about.window.decorView, app.getString(row))
            // The first web view in the document screen's tree.
            val page = Screens.views(next(about, ConfigDocumentActivity::class.java).window.decorView).filterIsInstance<WebView>().first()
            assertEquals(url, shadowOf(page).lastLoadedUrl)
        }
        // The bundled licence file must exist and carry OkHttp's notice.
        assertTrue(app.assets.open("notice.txt").reader().readText().contains("OkHttp"))
    }

    @Test
    fun supportMailWritesToTheSupportAddress() {
        val about = fromLibrary(R.string.library_about_app)
        tap(about.window.decorView, app.getString(R.string.config_support_mail))

        val intent = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto", intent.data!!.scheme)
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals(app.getString(R.string.config_support_mail_address), intent.data!!.schemeSpecificPart)
    }

    @Test
    fun transferScreenExplainsAndLinks() {
        val settings = fromLibrary(R.string.library_setting)
        settings.handleItemAction(ConfigAction.OPEN_TRANSFER)
        // The transfer screen is checked by class before it is built.
        val root = next(settings, ConfigTransferActivity::class.java).window.decorView
        assertNotNull(shown(root, app.getString(R.string.config_transfer_caption)))

        tap(root, app.getString(R.string.config_transfer_button))
        // The connected text is read from the same screen, so the button changes this screen and
        // starts no other.
        assertNotNull(shown(root, app.getString(R.string.config_transfer_connected)))
    }
}
