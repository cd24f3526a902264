/*
 * A TabLayout that, while scrollable is set, gives its first child end padding of endMargin on
 * every scroll change, which leaves extra space after the last tab.
 */
package com.linecorp.livedoornews.common.view.tab

import android.content.Context
import androidx.core.view.ViewCompat
import com.google.android.material.tabs.TabLayout
import timber.log.Timber

class CustomTabLayout
    : TabLayout {
    var endMargin: Int = 0
    var scrollable: Boolean = false

    constructor(context: Context?) : super(context)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        Timber.d(
            "CustomTabLayout onScrollChanged l: %s t: %s oldl: %s oldt: %s"
            , l, t, oldl, oldt)
        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollable) {
            // Relative padding places the margin on the left in right-to-left layouts.
            ViewCompat.setPaddingRelative(getChildAt(0), 0, 0, endMargin, 0)
        }
    }
}
