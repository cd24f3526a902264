/*
 * Forwards a tap on the main content to onAmpTap on the owning ArticleActivity.
 */
package com.linecorp.livedoornews.app.article

import org.jetbrains.anko.AnkoContext

class MainContentClickAction(private val component: AnkoContext<ArticleActivity>){
    operator fun invoke() {
        component.owner.onAmpTap()
    }
}
