/*
 * Turns raw touches on a story page into commands on the owning fragment. A press pauses
 * auto-scroll and stores its position in fields, and the matching release reads those fields. A
 * downward move past the threshold goes back. An upward move past the threshold, or any shorter
 * move, calls the swipe-up action.
 */
package com.linecorp.livedoornews.app.story.digest

import android.view.MotionEvent
import android.view.View
import org.jetbrains.anko.AnkoContext
import kotlin.math.abs

/**
 * Listener for handle touch event on page
 */
class SwipeTouchListener(
    private val component: AnkoContext<StoryPageFragment>
) : View.OnTouchListener {

    /**
     * Compared with a strict greater-than, so a vertical move of exactly 100 is treated as a tap.
     */
    private val swipeThreshold =  100

    private var touchDownX = 0f
    private var touchDownY = 0f

    private var touchUpX = 0f
    private var touchUpY = 0f

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.x
                    touchDownY = event.y
                    component.owner.pauseAutoScroll()
                }
                MotionEvent.ACTION_UP -> {
                    touchUpX = event.x
                    touchUpY = event.y
                    // Positive when the finger moved up: down at y=400 and up at y=600 gives -200,
                    // which goes back.
                    val deltaY = touchDownY - touchUpY
                    // Swipe event
                    if (abs(deltaY) > swipeThreshold) {
                        if (deltaY < 0) {
                            // Swipe down
                            component.owner.goBack()
                            return true
                        }
                        if (deltaY > 0) {
                            // Swipe up
                            component.owner.onSwipeUp()
                            return true
                        }
                    } else {
                        // Click event
                        component.owner.onSwipeUp()
                        return true
                    }
                }
            }
        }
        // Presses, moves, cancels and null events end here, so they are not consumed.
        return false
    }
}
