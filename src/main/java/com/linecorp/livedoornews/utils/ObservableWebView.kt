/*
 * A WebView that reports each scroll change to one optional listener as a delta, not as absolute
 * positions.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class  ObservableWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    )

    private var scrollCallback: OnScrollChangedListener? = null

    fun getOnScrollChangedCallback(): OnScrollChangedListener? {
        return scrollCallback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The listener receives deltas: a scroll from top 100 to 160 passes t as 60, so its l and
        // t are not positions.
        scrollCallback?.onScrollChanged(this, l - oldl, t - oldt)
    }

    /**
     * Replaces any earlier listener; because the parameter type is non-null, this setter cannot
     * clear it.
     */
    fun setOnScrollChangedCallback(onScrollChangedCallback: OnScrollChangedListener) {
        scrollCallback = onScrollChangedCallback
    }

    interface OnScrollChangedListener {
        fun onScrollChanged(
                view: WebView,
                l: Int,
                t: Int
        )
    }
}
