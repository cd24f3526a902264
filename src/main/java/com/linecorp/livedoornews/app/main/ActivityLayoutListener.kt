/*
 * Waits for the first global layout of the activity's root layout, unregisters itself so it fires
 * once, then marks the tabs ready.
 */
package com.linecorp.livedoornews.app.main

import android.view.ViewTreeObserver

class ActivityLayoutListener(private val activity: MainActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        activity.ui.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.setTabReady(true)
    }
}
