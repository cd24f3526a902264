/*
 * An ObservableWebView subclass that has only the Context constructor.
 */
package com.linecorp.livedoornews.utils

import android.content.Context

class ScrollWebView : ObservableWebView {
    constructor(c: Context) : super(c)
}
