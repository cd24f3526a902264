/*
 * Exercises CommonWebViewActivity on a blog post reached by a deep link. openPost goes from the
 * link through MainActivity and the blog's list to the post, and stores the server user's id in
 * user for the history check. Robolectric's WebView records loads without rendering, so follow()
 * calls loadUrl and then the client's page callbacks by hand, in the order a real load reports
 * them. menu() opens the share button's popup and clicks the item with the given id. The tests
 * then check back and forward, the menu actions, the recorded history and the links the client
 * intercepts.
 */
package com.linecorp.livedoornews.common.view.webview

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.widget.ListView
import android.webkit.WebView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.Screens.views
import com.linecorp.livedoornews.Screens.waitFor
import com.linecorp.livedoornews.app.article.Reading
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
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

/** The in-app web view, opened on a blog's post from the blog's list (a deep link opens it), against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CommonWebViewTest {
    /**
     * The first post's URL, which openPost waits for and which back must return to.
     */
    private val post = "http://localhost:18080/content/blog/5011.html"
    /**
     * Empty until openPost stores the id of the user that Reading created for the test.
     */
    private var user = ""

    @Before
    fun setUp() = Screens.start()

    @After
    fun tearDown() = Screens.stop()

    /** The blog 501 opened by its deep link, and its first post tapped: the web view on that post. */
    private fun openPost(): CommonWebViewActivity {
        val (main, id) = Reading.mainOfServerUser(Uri.parse("livedoornews://blog_id?501"))
        user = id
        val blogIntent = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(BlogArticlesActivity::class.java.name, blogIntent?.component?.className)
        val blog = Robolectric.buildActivity(BlogArticlesActivity::class.java, blogIntent).setup().get()
        Screens.tap(blog.window.decorView, "Five-minute miso soup")
        val next = waitFor { shadowOf(blog).nextStartedActivity }
        assertEquals(CommonWebViewActivity::class.java.name, next?.component?.className)
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, next).setup().get()
        // Polls until the web view has loaded the post URL before simulating that load's
        // callbacks.
        assertEquals(post, waitFor { shadowOf(web.ui.webView).lastLoadedUrl })
        follow(web.ui.webView, post)
        return web
    }

    /** The web view going to [url], as it does on a tapped link that its client lets through. */
    private fun follow(page: WebView, url: String) {
        // The order matters: started, then finished, then progress 100, as a real load reports
        // them to the clients.
        page.loadUrl(url)
        shadowOf(page).webViewClient.onPageStarted(page, url, null)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        shadowOf(page).webChromeClient.onProgressChanged(page, 100)
    }

    /** Taps the share button and, in the menu it opens, the item [id]. */
    private fun menu(web: CommonWebViewActivity, id: Int) {
        web.ui.shareButton.performClick()
        // The popup is found through the application's shadow and taken only once it is showing.
        val menu = waitFor { shadowOf(Screens.app as Application).latestPopupWindow?.takeIf { it.isShowing } }!!
        val list = views(menu.contentView).first { it is ListView } as ListView
        // Finds the adapter position whose MenuItem has the id; first throws if the menu lacks it.
        val item = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
        // getChildAt counts visible children, which match adapter positions only while the list
        // isn't scrolled.
        list.performItemClick(list.getChildAt(item), item, list.adapter.getItemId(item))
    }

    @Test
    fun pageGoesBackAndForwardAndLeavesTheAppByItsMenu() {
        val web = openPost()
        val page = web.ui.webView
        val next = "http://localhost:18080/content/blog/5012.html"
        follow(page, next)

        web.ui.backButton.performClick()
        // Back is checked through the last URL loaded, polled until it equals the earlier page.
        assertEquals(post, waitFor { shadowOf(page).lastLoadedUrl.takeIf { it == post } })
        web.ui.forwardButton.performClick()
        assertEquals(next, waitFor { shadowOf(page).lastLoadedUrl.takeIf { it == next } })

        menu(web, R.id.share)
        // The share goes through a chooser, so the send intent is the one wrapped under
        // EXTRA_INTENT.
        val send = shadowOf(web).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" #ldnews\n$next"))
        menu(web, R.id.open_browser)
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(next, browser.dataString)
        menu(web, R.id.copy_url)
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(next, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun blogPostIsRegisteredAndItsHeaderOpensTheBlog() {
        val web = openPost()
        assertNotNull(waitFor { Reading.serverHistory(user).takeIf { it.contains("\"type\":\"blog\"") && it.contains("\"article_id\":5011") } })

        val page = web.ui.webView
        // true means the client took the link itself, opening the blog screen instead of loading
        // it in the page.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, Reading.link("livedoornews://blog_id?501")))
        val blog = shadowOf(web).nextStartedActivity
        assertEquals(BlogArticlesActivity::class.java.name, blog?.component?.className)
        // The default 0 makes a missing blog_id extra fail the check.
        assertEquals(501, blog!!.getIntExtra("blog_id", 0))
    }

    @Test
    fun filteredLinksLeaveTheAppOrStayOutOfTheHistory() {
        val web = openPost()
        val page = web.ui.webView
        val client = shadowOf(page).webViewClient

        // Another scheme goes to the app that handles it.
        assertTrue(client.shouldOverrideUrlLoading(page, Reading.link("tel:0312345678")))
        // The tel link was handed on as an ACTION_VIEW intent that carries the same URI as its
        // data.
        val call = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call?.action)
        assertEquals("tel:0312345678", call!!.dataString)
        // A shortened link is not loaded.
        assertTrue(client.shouldOverrideUrlLoading(page, Reading.link("https://t.co/abc")))

        // A tracking redirect is left out of the history: back skips it.
        follow(page, "https://app.adjust.com/jsr?url=http%3A%2F%2Flocalhost%3A18080%2Fcontent%2Fblog%2F5012.html")
        // The redirect is followed and then its target, so the history would hold both if the
        // redirect were kept.
        follow(page, "http://localhost:18080/content/blog/5012.html")
        web.ui.backButton.performClick()
        assertEquals(post, waitFor { shadowOf(page).lastLoadedUrl.takeIf { it == post } })
    }
}
