/*
 * Sets up and drives the app's WebViews. configureSettings applies script, storage, mixed-content
 * and zoom options. getWebClient lazily builds one client, kept in object state and shared by
 * every caller, that blocks navigation to any URL containing a string resource marker. loadUrl
 * posts the actual load to the main thread.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.linecorp.livedoornews.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import org.jetbrains.anko.webView

object WebViewUtils {
    private lateinit var webClient: WebViewClient

    fun getWebClient(): WebViewClient {
        if (::webClient.isInitialized.not()) {
            webClient = UrlFilterClient()
        }
        return webClient
    }

    /**
     * A null webView does nothing. The load is launched on the main dispatcher, so it may run
     * after this call returns.
     */
    fun loadUrl(webView: WebView?, loadUrl: String) {
        try {
            webView?.let { myWebView ->
                GlobalScope.launch(Dispatchers.Main) {
                    loadCachedUrl(myWebView, loadUrl)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun configureSettings(settings: WebSettings, context: Context) {
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setLoadsImagesAutomatically(true)
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.domStorageEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        //Allow pinch to zoom but hide the onscreen zoom controls
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // Scales whatever textZoom is already set, e.g. the default 100 becomes 92. A second call
        // would compound it to 84.
        if (DisplayHelper.isTablet) {
            //Slightly smaller text on tablets
            settings.textZoom = (settings.textZoom * 0.92).toInt()
            Timber.d(
                "Webview text rate: %s(x %s)",
                settings.textZoom,
                0.92
            )
        }
    }

    fun isTwShortenedUrl(url: String): Boolean {
        // Case-sensitive substring match anywhere in the URL.
        return (url.indexOf(AppResources.getString(R.string.common_webview_tw_shortened_url), ignoreCase = false) >= 0)
    }

    private class UrlFilterClient : WebViewClient() {
        /**
         * Returning true cancels the load in the WebView, so matching links never open; all other
         * URLs load normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return isTwShortenedUrl(request.url.toString())
        }

        /**
         * Older string-based overload, kept to the same rule.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
            return isTwShortenedUrl(request)
        }
    }

    fun clearWebViewCache(ctx: Context) {
        // Builds a throwaway WebView only to call clearCache(true), which also deletes disk files;
        // the cache is per-application, so every WebView loses it.
        ctx.webView().clearCache(true)
    }

    private fun loadCachedUrl(webView: WebView, url: String) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.loadUrl(url)
        Timber.d("cache load new : %s", url)
    }
}
