/*
 * When the main content loads, calls onAmpTap on the owning ArticleActivity.
 */
package com.linecorp.livedoornews.app.article

import org.jetbrains.anko.AnkoContext

class MainContentLoadAction(private val component: AnkoContext<ArticleActivity>) {
    operator fun invoke() {
        component.owner.onAmpTap()
    }
}
