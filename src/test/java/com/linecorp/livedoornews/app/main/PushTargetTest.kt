package com.linecorp.livedoornews.app.main

import android.content.Intent
import android.os.Bundle
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.digest.DigestActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A tapped push: the main screen opened with the extras the messaging service put on its intent. */
@RunWith(RobolectricTestRunner::class)
class PushTargetTest {
    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** Opens the main screen as the notification's tap does; the first started activity of [type]. */
    private fun tapPush(type: String, url: String, data: Map<String, String> = emptyMap()): Intent? {
        val extras = Bundle().apply { (data + ("type" to type) + ("url" to url)).forEach { (k, v) -> putString(k, v) } }
        val intent = Intent(Screens.app, MainActivity::class.java).setAction(Intent.ACTION_VIEW)
                .putExtra("type", type).putExtra("url", url).putExtra("extras", extras)
        val main = Screens.main(intent)
        return Screens.waitFor { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull() }
    }

    @Test
    fun reportPushOpensItsArticle() {
        val next = tapPush("report", "/detail/1001")

        assertEquals(ArticleActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun keywordPushOpensTheKeywordDigest() {
        val next = tapPush("keyword", "/keyword/305", mapOf("keyword" to "Heavy Snow", "keyword_id" to "305"))

        assertEquals(DigestActivity::class.java.name, next?.component?.className)
        assertEquals("Heavy Snow", next?.getStringExtra("keyword"))
        assertEquals(305, next?.getIntExtra("keyword_id", 0))
    }

    @Test
    fun pushOfAPageOpensThatPageOfTheSiteInTheWebView() {
        val next = tapPush("web", "/content/notice/810.html")

        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        assertEquals("http://localhost:18080/content/notice/810.html", next?.getStringExtra("url"))
    }
}
