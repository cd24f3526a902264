/*
 * Starts the given animation on a toolbar image view, then asks the owning ArticleActivity to
 * favorite the article and vender that the ArticleUI currently holds.
 */
package com.linecorp.livedoornews.app.article

import android.view.animation.Animation
import android.widget.ImageView
import org.jetbrains.anko.AnkoContext

class ToolbarAnimationAction(private val view: ImageView,
                             private val animation: Animation,
                             private val component: AnkoContext<ArticleActivity>,
                      private val ui: ArticleUI
) {
  operator fun invoke() {
    view.startAnimation(animation)
    component.owner.favoriteArticle(ui.newArticle, ui.vender, -1, 0)
  }
}
