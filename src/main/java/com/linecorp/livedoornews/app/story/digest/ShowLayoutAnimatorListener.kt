/*
 * When the attached animation ends, makes both the given layout and the page layout's progress
 * base visible. Nothing is changed when the animation starts.
 */
package com.linecorp.livedoornews.app.story.digest

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

/**
 * Listener to handle when animation end on show animation
 */
class ShowLayoutAnimatorListener(
    private val layout: LinearLayout,
    private val pageLayout: DigestPageLayout
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        layout.visibility = View.VISIBLE
        pageLayout.progressBase.visibility = View.VISIBLE
    }
}
