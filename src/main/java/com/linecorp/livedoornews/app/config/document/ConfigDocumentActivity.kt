/*
 * Shows one document page in a WebView, chosen by the "screen" intent extra, with a popup menu to
 * share, copy or open the loaded page's address. onCreate maps the screen key to a title and URL
 * pair and builds the UI through setupToolbar, which assigns ui. It then installs a WebViewClient
 * that records each finished page's URL into currentUrl, which the menu actions read. onResume
 * registers the activity with the network checker, whose onOnline and onOffline callbacks toggle
 * the offline indicator.
 */
package com.linecorp.livedoornews.app.config.document

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.SslErrorDialog
import com.linecorp.livedoornews.utils.WebViewUtils

import app.ui.feedback.SnackbarUtil

import java.text.Normalizer

import org.jetbrains.anko.setContentView

class ConfigDocumentActivity :
    LDNSubActivity() {
    /**
     * Assigned only inside setupToolbar; every other member reads it after that.
     */
    lateinit var ui: ConfigDocumentUI

    /**
     * The raw "screen" extra, passed to the UI so it can decide whether to show the share button.
     */
    private var screenType = ""
    /**
     * URL of the last page that finished loading. It stays empty until the first onPageFinished,
     * and share, copy and open all use it.
     */
    private var currentUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras == null) {
            return
        }

        intent.extras?.let {
            screenType = it.getString("screen", "")
        }

        val screen = intent.extras!!.getString("screen", "")
        var data: Pair<String, String>? = null

        // Each pair is (toolbar title, URL). Only "oss" sets a title, and it loads the bundled
        // notice.txt asset; the other keys pass an empty title.
        when (screen) {
            "company" -> data = Pair("", AppResources.getString(R.string.library_management_company_url))
            "privacy" -> data = Pair("", "https://www.portal.example/privacy/")
            "oss" -> data = Pair(AppResources.getString(R.string.config_oss_license), "file:///android_asset/notice.txt")
            "top" -> data = Pair("", AppResources.getString(R.string.library_livedoor_top_url))
            "help" -> data = Pair("", AppResources.getString(R.string.library_livedoor_help_url))
            "vender_list" -> data = Pair("", AppResources.getString(R.string.library_article_provide_list_url))
            "app_web_site" -> data = Pair("", AppResources.getString(R.string.library_app_web_site_url))
            "usage" -> data = Pair("", "https://www.portal.example/rules/")
            "content_ad" -> data = Pair("", "https://news.portal.example/pc-contents-policy")
        }

        // A missing or unknown screen key leaves data null, so onCreate throws here.
        data ?: throw NoWhenBranchMatchedException("unknown screen type")

        // This creates ui, so it must run before the webViewClient assignment below, which reads
        // ui.webview.
        setupToolbar(data.first, data.second)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        ui.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view == null || url == null) return
                // Because this updates after in-page navigation, the menu actions work on the page
                // the user is viewing, not the first URL loaded.
                currentUrl = url
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The SSL decision is handed to SslErrorDialog together with the handler; this
                // method neither proceeds nor cancels it.
                val dialog = SslErrorDialog()
                dialog.createDialog(handler, this@ConfigDocumentActivity)
                dialog.show()
            }

            // Returning true stops the WebView from loading URLs that
            // WebViewUtils.isTwShortenedUrl accepts; all other URLs load in place.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                    WebViewUtils.isTwShortenedUrl(request?.url.toString())

            // Same rule for the String overload, which older Android versions call.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean =
                    WebViewUtils.isTwShortenedUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        // The indicator is hidden only when both the app-wide online flag and
        // ApiConfig.isNetworkAvailable report a connection.
        ui.network.visibility = if (LivedoorNews.isOnline()) {
            if (ApiConfig.isNetworkAvailable(applicationContext)) View.GONE
            else View.VISIBLE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Called by networkChecker once setListener in onResume has registered this activity.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(
                this, ui.coordinatorLayout,
                AppResources.getString(R.string.information_connect_internet))
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    private fun setupToolbar(title: String, url: String) {
        // apply sets the content view before setTitle and loadUrl run. setSupportActionBar comes
        // afterwards because it needs ui.toolbar.
        ui = ConfigDocumentUI().apply {
            setContentView(this@ConfigDocumentActivity)
            setTitle(title)
            showShareButtonFor(screenType)
            loadUrl(url)
        }
        setSupportActionBar(ui.toolbar)
    }

    private fun shareArticle() {
        skipExitAnimation = true
        ShareCompat.IntentBuilder.from(this).apply {
            // The title is normalized to NFC and followed by " #ldnews", with currentUrl on a
            // second line. For example, the title "Help" gives "Help #ldnews" and then the URL.
            setText("${Normalizer.normalize(ui.titleView.text.toString(), Normalizer.Form.NFC)} #ldnews\n$currentUrl")
            setType("text/plain")
        }.startChooser()
    }

    fun showOptionMenu() {
        PopupMenu(this@ConfigDocumentActivity, ui.shareButton).run {
            menuInflater.inflate(R.menu.campaignwebview, menu)
            setOnMenuItemClickListener(::onMenuItemSelected)

            // The menu resource is shared, so the report item is hidden for these document pages.
            menu.findItem(R.id.report_article_issue).isVisible = false
            show()
        }
    }

    /**
     * Handled ids return true so the popup treats the click as consumed; any other id returns
     * false.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.share -> {
                    shareArticle()
                    true
                }
                R.id.copy_url -> {
                    copyToClipboard(currentUrl)
                    true
                }
                R.id.open_browser -> {
                    openInBrowser(currentUrl)
                    true
                }
                R.id.report_article_issue -> {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppResources.getString(R.string.option_menu_report_article_url))))
                    true
                }
                else -> false
            }

    private fun copyToClipboard(url: String) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("url", url))
    }

    private fun openInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
