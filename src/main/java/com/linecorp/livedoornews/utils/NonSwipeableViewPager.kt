/*
 * A ViewPager that refuses all touches, so its pages change only through code, never by swiping.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class NonSwipeableViewPager(context: Context) : ViewPager(context) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
