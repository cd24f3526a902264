/*
 * A suspend callback on a scope and view that ignores both arguments. It starts a stored animation
 * on an image view, then asks the page layout to open its current item for the fragment.
 */
package com.linecorp.livedoornews.app.story.digest

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.AnkoContext

/**
 * Starts the animation on the view, then notifies the page layout
 */
class StartAnimationSuspendLambda(
    private val view: ImageView,
    private val animation: Animation,
    private val layout: DigestPageLayout,
    private val component: AnkoContext<StoryPageFragment>
) : suspend (CoroutineScope, View?) -> Unit {

    override suspend fun invoke(p1: CoroutineScope, p2: View?) {
        // The animation only starts here, so the item opens while it is still playing.
        view.startAnimation(animation)
        layout.openCurrentItem(component)
    }
}
