/*
 * Prepares a LollipopFixedWebView for article content. It sets the web client from WebViewUtils
 * and a default WebChromeClient, enables JavaScript and DOM storage, and lets media play without a
 * user gesture.
 */
package com.linecorp.livedoornews.app.article

import android.webkit.WebChromeClient
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.utils.WebViewUtils

object WebViewConfigurer: (LollipopFixedWebView) -> Unit {
    private fun configure(webView: LollipopFixedWebView){
        webView.apply {
            webViewClient = WebViewUtils.getWebClient()
            webChromeClient = WebChromeClient()
            with(this.settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                mediaPlaybackRequiresUserGesture = false
                // This runs after the three flags above are set, so WebViewUtils.configureSettings
                // can still override them.
                WebViewUtils.configureSettings(this, context.applicationContext)
            }
        }
    }

    override fun invoke(p1: LollipopFixedWebView) {
        return configure(p1)
    }
}
