package com.linecorp.livedoornews.common.view.webview

import android.content.Context
import android.content.res.Configuration

import com.linecorp.livedoornews.utils.ObservableWebView

/**
 * Web view built on a configuration context created from a fresh [Configuration].
 */
class LollipopFixedWebView(context: Context) : ObservableWebView(context.createConfigurationContext(Configuration()))
