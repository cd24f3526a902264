/*
 * Checks where a tapped push notification leads, and which push topics the first launch stores,
 * under Robolectric with the Screens harness. tapPush puts type and url both on the intent and
 * inside an extras bundle with any other data, then starts the main screen with it. It returns the
 * first activity the main screen starts. Each routing test checks the class that was started and
 * the extras passed on; one also builds the resulting information page to check its dialog.
 */
package com.linecorp.livedoornews.app.main

import android.content.Intent
import android.os.Bundle
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.digest.DigestActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.notify.NotifyInformationActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.ArticleStore
import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes: a tapped push opens the main screen with the extras the messaging service put on its intent; the topics at launch. */
@RunWith(RobolectricTestRunner::class)
class PushTargetTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** Opens the main screen as the notification's tap does; the first started activity of [type]. */
    private fun tapPush(type: String, url: String, data: Map<String, String> = emptyMap()): Intent? {
        // data comes first in the sum, so if data holds keys named type or url, the explicit
        // parameters replace them.
        val extras = Bundle().apply { (data + ("type" to type) + ("url" to url)).forEach { (k, v) -> putString(k, v) } }
        val intent = Intent(Screens.app, MainActivity::class.java).setAction(Intent.ACTION_VIEW)
                .putExtra("type", type).putExtra("url", url).putExtra("extras", extras)
        val main = Screens.main(intent)
        // The sequence is lazy and firstOrNull takes only its first element, so each poll pops at
        // most one started intent.
        return Screens.waitFor { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull() }
    }

    @Test
    fun reportPushOpensItsArticle() {
        // A report whose url is /detail/ followed by a number opens the article screen.
        val next = tapPush("report", "/detail/1001")

        assertEquals(ArticleActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun keywordPushOpensTheKeywordDigest() {
        // The bundle carries keyword_id as the string "305"; the digest screen must receive it as
        // the Int extra 305.
        val next = tapPush("keyword", "/keyword/305", mapOf("keyword" to "Heavy Snow", "keyword_id" to "305"))

        assertEquals(DigestActivity::class.java.name, next?.component?.className)
        assertEquals("Heavy Snow", next?.getStringExtra("keyword"))
        assertEquals(305, next?.getIntExtra("keyword_id", 0))
    }

    @Test
    fun campaignPushOfAFeatureOpensTheFeature() {
        // For a campaign, display_type "feature" together with article_id 2004 selects the feature
        // screen.
        val next = tapPush("campaign", "/content/campaign/702.html",
                mapOf("campaign_id" to "702", "display_type" to "feature", "article_id" to "2004"))

        assertEquals(FeatureActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun blogPushOpensThePostInTheWebView() {
        // The absolute blog url must reach the web view unchanged, and blog_id "503" must arrive
        // as the Int extra webViewBlogId.
        val next = tapPush("blog", "http://localhost:18080/content/blog/5031.html", mapOf("blog_id" to "503",
                "blog_title" to "Retro Gamer", "blog_article_id" to "5031", "blog_article_title" to "Restoring an old console"))

        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/blog/5031.html", next?.getStringExtra("url"))
        assertEquals(503, next?.getIntExtra("webViewBlogId", 0))
    }

    @Test
    fun pushOfAPageOpensThatPageOfTheSiteInTheWebView() {
        val next = tapPush("web", "/content/notice/810.html")

        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/notice/810.html", next?.getStringExtra("url"))
    }

    @Test
    fun reportPushWithoutAnArticleOpensTheInformationPageThatSaysItIsGone() {
        // A report whose url is a notice page instead of /detail/<number> opens the information
        // screen.
        val next = tapPush("report", "/content/notice/801.html")
        assertEquals(NotifyInformationActivity::class.java.name, next?.component?.className)

        // The information page is built from the routed intent; it shows the deleted-article
        // alert, and its OK button must finish the page with RESULT_OK.
        val page = Robolectric.buildActivity(NotifyInformationActivity::class.java, next).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(Screens.app.getString(R.string.error_delete_article), dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(true, Screens.waitFor { page.isFinishing.takeIf { it } })
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun firstLaunchTurnsOnAndSavesEveryPushTopic() {
        Screens.main()
        // assertEquals compares order as well, so the stored settings must come back in exactly
        // this order.
        val topics = listOf("morning", "noon", "night", "hot_topic", "flash", "disaster", "information", "keyword", "recommended",
                "recommend_blog_morning", "recommend_blog_noon", "recommend_blog_night")

        // Settings are saved after launch, so this polls until as many topics are on as expected;
        // on is a new list on each poll and stays empty if the callback has not run.
        val saved = Screens.waitFor {
            var on = listOf<String>()
            ArticleStore.loadNotificationSettings(Screens.app) { list -> on = list.filter { it.value }.map { it.topic } }
            on.takeIf { it.size == topics.size }
        }
        assertEquals(topics, saved)
    }
}
