package com.linecorp.livedoornews.app.story.digest

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

/**
 * Listener to handle when animation end on hide animation
 */
class HideLayoutAnimatorListener(
    private val layout: LinearLayout
) : AnimatorListenerAdapter() {

    /**
     * The layout is removed from layout passes only after the hide animation finishes.
     */
    override fun onAnimationEnd(animation: Animator) {
        layout.visibility = View.GONE
    }
}
