/*
 * Hosts a WebView screen that opens the URL passed in the launching intent and keeps its own
 * back/forward history list rather than using the WebView's, and that list drives the toolbar back
 * and forward buttons. onPageStarted appends fresh navigations and trims forward entries. goBack,
 * goForward and reloadPage set navType so that their own page start is skipped. onPageFinished
 * updates currentUrl and restores the scroll offset saved for that URL. shouldOverrideUrlLoading
 * sends app-scheme links to the age-gated loader, leaves http(s) links to WebViewUtils and hands
 * other schemes to external apps. On each resume the network banner is refreshed, the screen is
 * logged and, when blog ids were supplied, the article is stored as read history.
 */
package com.linecorp.livedoornews.common.view.webview

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat

import app.list.listener.BlogItemListener

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetHistoryRegister
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.SslErrorDialog
import com.linecorp.livedoornews.utils.WebViewUtils

import java.text.Normalizer

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.setContentView

import app.ui.feedback.SnackbarUtil

/**
 * 共通WebViewActivity.
 */
class CommonWebViewActivity : LDNSubActivity(), BlogItemListener {

    lateinit var ui: CommonWebViewUI
    lateinit var url: String
    /**
     * Fixed toolbar title from the intent; when empty, onProgressChanged shows the page's own
     * title instead.
     */
    var type: String = ""
        private set
    var screenType: String? = null
        private set
    private var campaignId: String? = null

    private var isCampaign: Boolean = false

    var blogId: Int? = null
        private set
    private var blogArticleId: Int? = null
    var blogArticleTitle: String? = null
        private set
    var blogArticleImageUrl: String? = null
        private set
    var blogTitle: String? = null
        private set

    /**
     * Position in history of the page being shown; back is possible when it is above 0, and
     * forward is possible when it is below history.size - 1.
     */
    private var historyIndex = 0

    /**
     * Set true by the first onPageFinished and never reset, so onPageStarted saves the outgoing
     * page's scroll offset on any later navigation.
     */
    private var pageFinished = false
    private var navType = 0 // 0=loadUrl, 1-3=goBack/forward/reload

    /**
     * Offsets captured in onPause and reapplied in onResume.
     */
    private var scrollX: Int = 0
    private var scrollY: Int = 0

    /**
     * URLs of fresh navigations in visit order, maintained by onPageStarted and read by goBack,
     * goForward and the button state in onProgressChanged.
     */
    private val history: MutableList<String> = mutableListOf()

    var currentUrl: String = ""

    /**
     * Vertical scroll offset per URL, written when leaving or pausing a page and read in
     * onPageFinished; entries whose URL drops out of history are discarded.
     */
    private val scrollPositions: MutableMap<String, Int> = mutableMapOf()

    private var isImageUrl = false

    override fun onDestroy() {
        super.onDestroy()
        // Clears the UI's ageListener reference to this activity, which was set in onCreate.
        listener = null
        ui.ageListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so blogId and blogArticleId are 0 rather than
        // null when absent, which is why later checks also test for 0.
        intent.extras?.run {
            url = getString("url", "")
            type = getString("type", "")
            screenType = getString("screen_type")
            campaignId = getString("campaign_id")
            blogId = getInt("webViewBlogId")
            blogArticleId = getInt("webViewBlogArticleId")
            blogArticleTitle = getString("webViewBlogArticleTitle")
            blogArticleImageUrl = getString("webViewBlogArticleImageUrl")
            getBoolean("webViewBlogActivityFlg")
            blogTitle = getString("webViewBlogTitle")
        }

        // A campaign id hides the share button and switches the options menu to the campaign menu.
        isCampaign = (campaignId != null)
        currentUrl = url

        ui = CommonWebViewUI()
        ui.let { container ->
            container.ageListener = this
            container.setContentView(this)
            container.shareHidden = isCampaign
            container.loadUrl(url)
            container.setNotifyTitle(type)
            container.webView.webViewClient = object : WebViewClient() {
                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    // ページのviewportを端末幅・ズーム可能に上書きする
                    WebViewUtils.loadUrl(container.webView, "javascript:(function() { var meta = document.getElementsByName('viewport')[0]; meta.content = 'width=device-width, user-scalable=1';})()")
                }
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    view?.let {
                        currentUrl = it.url ?: ""
                        // Restores the offset saved for this URL, or the top (0) for a page with
                        // no saved entry.
                        container.webView.scrollTo(0, scrollPositions[currentUrl] ?: 0)
                        pageFinished = true
                    }
                }
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    // navType 0 means a fresh navigation such as a link or loadUrl. goBack,
                    // goForward and reloadPage set 1 to 3 so that their own page start is not
                    // recorded as new history.
                    if (navType == 0) {
                        view?.url?.let {
                            if (!it.contains("https://app.adjust.com/jsr?")) {
                                // When the user went back and then followed a new link, forward
                                // entries are cut. Example: size 5 and historyIndex 2 give
                                // removeStart 2 and removeCount 3, so indices 3 and 4 are cleared
                                // and the new URL becomes index 3.
                                if (historyIndex != history.size - 1 && history.size > 0) {
                                    val removeStart = history.size - 1 - historyIndex
                                    val removeCount = history.size - removeStart
                                    history.subList(removeCount, history.size).clear()
                                    scrollPositions.keys.retainAll(history.toSet())
                                }
                                history.add(view?.url ?: "")
                                historyIndex = history.size - 1
                                if (pageFinished) {
                                    // currentUrl still holds the previous finished page here, so
                                    // this stores the offset of the page being left.
                                    scrollPositions[currentUrl] = container.webView.scrollY
                                }
                            }
                        }

                        // If any two neighbouring entries are equal, the newest entry is dropped
                        // and the index moves back one. For example, [a, b, b] at index 2 becomes
                        // [a, b] at index 1.
                        if (history.zipWithNext().any { it.first == it.second }) {
                            history.removeAt(history.size - 1)
                            historyIndex -= 1
                        }
                    }
                    // Reset on every start, so only the first page start after goBack, goForward
                    // or reloadPage is skipped.
                    navType = 0
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The handler goes to SslErrorDialog and super is not called, so
                    // WebViewClient's default cancel is not applied here.
                    val dialog = SslErrorDialog()
                    dialog.createDialog(handler, this@CommonWebViewActivity)
                    if (!this@CommonWebViewActivity.isFinishing) {
                        dialog.show()
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Decoded only for the checks below; the http(s) branch passes the raw
                    // undecoded URL to WebViewUtils.
                    val requestUrl = Uri.decode(request?.url.toString())
                    isImageUrl = requestUrl.contains("png")
                    when {
                        requestUrl.contains("livedoornews://") -> {
                            // App-scheme links are loaded through the age-gated path, with the
                            // current page passed along, and the WebView itself does not load
                            // them.
                            container.loadAgeGatedUrl(requestUrl, currentUrl)
                        }
                        requestUrl.startsWith("http://") || requestUrl.startsWith("https://") -> {
                            // Returning false lets the WebView load the link itself; returning
                            // true stops it.
                            return WebViewUtils.isTwShortenedUrl(request?.url.toString())
                        }
                        else -> {
                            try {
                                // Any other scheme, such as mailto or an app deep link, goes to an
                                // external app, and the link is silently ignored when no app can
                                // handle it.
                                Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse(requestUrl)
                                }.run {
                                    startActivity(this)
                                }
                            } catch (e: ActivityNotFoundException) {
                                // for nothing to do
                            }
                        }
                    }
                    return true
                }

                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // The pre-Lollipop overload applies only the shortened-URL check, to every
                    // scheme.
                    return WebViewUtils.isTwShortenedUrl(url)
                }
            }

            container.webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    view?.let {
                        // Progress events arrive repeatedly while loading, so the title keeps
                        // tracking the page title until the load ends.
                        if (type.isEmpty()) {
                            container.setNotifyTitle(view.title ?: "")
                        }
                        // Either button becoming usable makes both buttons visible; nothing here
                        // hides them again, so they stay shown with an inactive icon.
                        if (history.isNotEmpty() && historyIndex > 0) {
                            container.backButton.imageResource = R.drawable.ic_action_back_button_activity
                            container.backButton.visibility = View.VISIBLE
                            container.forwardButton.visibility = View.VISIBLE
                        } else {
                            container.backButton.imageResource = R.drawable.ic_action_back_button_noactivity
                        }
                        if (historyIndex < history.size - 1 && history.size > 0) {
                            container.forwardButton.imageResource = R.drawable.ic_action_forward_button_activity
                            container.forwardButton.visibility = View.VISIBLE
                            container.backButton.visibility = View.VISIBLE
                        } else {
                            container.forwardButton.imageResource = R.drawable.ic_action_forward_button_noactivity
                        }
                    }
                }
            }
            setSupportActionBar(container.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // 0 is the getInt default for a missing extra, so only a real blog id is logged.
        if (blogId != null && blogId != 0) {
            AnalyticsLogger.ScreenEvents.trackBlog(blogId, blogTitle, blogArticleTitle, url)
        }
    }

    private fun openInBrowser() {
        Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)).run {
            startActivity(this)
        }
    }

    private fun shareArticle() {

        // シェア起動時の画面遷移抑止
        skipExitAnimation = true

        ShareCompat.IntentBuilder.from(this)
                .setText(Normalizer.normalize(ui.titleView.text.toString(), Normalizer.Form.NFC) + " #ldnews\n" + currentUrl)
                .setType("text/plain")
                .startChooser()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only campaign pages use the campaign menu; other pages fall back to the base activity's
        // menu.
        if (isCampaign) {
            menuInflater.inflate(R.menu.campaignwebview, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (isCampaign) {
            menu?.findItem(R.id.report_article_issue)?.run {
                // The report item is shown only when no screen type was passed.
                isVisible = screenType.isNullOrEmpty()
            }
            return true
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.copy_url -> {
                copyUrlToClipboard()
                true
            }
            R.id.open_browser -> {
                openInBrowser()
                true
            }
            R.id.share -> {
                shareArticle()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.networkChecker.setListener(null)
        scrollX = ui.webView.scrollX
        scrollY = ui.webView.scrollY
        // Also stores the offset under the current URL so that returning to this page through
        // history restores it.
        scrollPositions[currentUrl] = scrollY
    }

    override fun onResume() {
        super.onResume()
        ui.webView.scrollTo(scrollX, scrollY)
        // Registered on each resume and cleared in onPause.
        LivedoorNews.networkChecker.setListener(this)
        // The banner is hidden only when the app-wide flag says online and the connectivity check
        // also succeeds; otherwise it is shown.
        ui.networkView.visibility = when {
            LivedoorNews.isOnline() -> if (NetworkUtil.isNetworkAvailable(applicationContext)) View.GONE else View.VISIBLE
            else -> View.VISIBLE
        }
        AnalyticsLogger.ScreenEvents.trackWebBrowser(url, campaignId)
        // Runs on every resume, so each return to this screen sends the register request again
        // when ids are present.
        registerHistory(blogId, blogArticleId)
    }

    /**
     * Called through the network listener registered in onResume.
     */
    override fun onConnected() {
        ui.networkView.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(this, ui.bottomNavigationLayout, getString(R.string.information_connect_internet))
    }

    override fun onDisconnected() {
        ui.networkView.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    override fun onItemRemoved(blogId: Int) {
        val intent = Intent(applicationContext, BlogArticlesActivity::class.java)
        intent.putExtra("blog_id", blogId)
        startActivity(intent)
    }

    fun goBack() {
        // At the first entry, only the tap is logged and no navigation happens here.
        if (historyIndex > 0) {
            ui.loadUrl(history[historyIndex - 1])
            historyIndex--
            navType = 1 // goBack
            // loadUrl is asynchronous, so currentUrl still names the page being left when its
            // offset is saved.
            scrollPositions[currentUrl] = ui.webView.scrollY
            AnalyticsLogger.EventTracker.tapBlogGoBack(history[historyIndex], screenType)
        } else {
            AnalyticsLogger.EventTracker.tapBlogOrWebBack(blogId, blogTitle, url, blogArticleTitle, screenType)
        }
    }

    fun goForward() {
        // Unlike goBack, this saves no scroll offset for the page being left.
        if (history.size != 0 && historyIndex < history.size - 1) {
            ui.loadUrl(history[historyIndex + 1])
            historyIndex++
            navType = 2 // goForward
            AnalyticsLogger.EventTracker.tapBlogGoForward(history[historyIndex], screenType)
        }
    }

    fun reloadPage() {
        with(ui.webView) {
            // true also deletes disk-cached files, so the reload fetches from the network.
            clearCache(true)
            navType = 3 // reload
            reload()
            // Falls back to currentUrl when history is empty, for example before any page start
            // has been recorded.
            AnalyticsLogger.EventTracker.tapBlogReload(history.getOrElse(historyIndex) { currentUrl }, screenType)
        }
    }

    fun showPopupMenu() {
        AnalyticsLogger.EventTracker.shareBlogOrWeb(blogId, blogTitle, this.url, blogArticleTitle, screenType)

        // Anchored to the share button and reusing the campaign menu, so non-campaign pages reach
        // the same actions through this popup.
        val popupMenu = PopupMenu(this, ui.shareButton)
        popupMenu.menuInflater.inflate(R.menu.campaignwebview, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            handleMenuItem(menuItem)
        }
        popupMenu.menu.findItem(R.id.report_article_issue).isVisible = screenType.isNullOrEmpty()
        popupMenu.show()
    }

    private fun handleMenuItem(item: MenuItem): Boolean = when (item.itemId) {
        R.id.open_browser -> {
            openInBrowser()
            true
        }
        R.id.copy_url -> {
            copyUrlToClipboard()
            true
        }
        R.id.share -> {
            shareArticle()
            true
        }
        R.id.report_article_issue -> {
            // Opens the report form, whose address comes from a string resource, in an external
            // browser.
            Intent(Intent.ACTION_VIEW, Uri.parse(AppResources.getString(R.string.option_menu_report_article_url))).run {
                startActivity(this)
            }
            true
        }
        else -> false
    }

    private fun copyUrlToClipboard() {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("url", currentUrl))
    }

    override fun onBlogItemMoved(blogItem: BlogItemData, position: Int, checked: Boolean) {
        // Forwards explicitly to the BlogItemListener default implementation.
        super<BlogItemListener>.onBlogItemMoved(blogItem, position, checked)
    }

    private fun registerHistory(blogId: Int?, blogArticleId: Int?) {
        // Both ids must be present and non-zero; 0 is the getInt default for a missing extra.
        if (blogArticleId == null || blogId == null || blogArticleId == 0 || blogId == 0) return

        httpGetHistoryRegister(MainActivity.userId, null, blogId, blogArticleId) { _, _, result ->
            result.success {
                // On success the article and vendor are built from the intent extras and saved to
                // local history; a failure only prints its stack trace.
                val article = Article(blogId ?: 0, blogArticleTitle, "", blogArticleImageUrl, null, url)
                val vender = Vender(blogId, blogArticleTitle, null, null)

                ArticleStore.addHistory(article, vender, this, null)
            }
            result.failure { it.printStackTrace() }
        }
    }
}
