/*
 * A pager that ignores touches, as NonSwipeableViewPager does.
 */
package com.linecorp.livedoornews.utils

import android.content.Context

class CustomViewPager(c: Context) : NonSwipeableViewPager(c) {
}
