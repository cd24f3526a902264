// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: AndroidX AppCompat
// builders (toolbar, searchView), _Toolbar with its lparams, and their factory object.
@file:Suppress("ClassName", "ObjectPropertyName", "unused")

package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _Toolbar(ctx: Context) : Toolbar(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: Toolbar.LayoutParams.() -> Unit = {}
    ): T {
        val layoutParams = Toolbar.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }
}

object `$$Anko$Factories$AppcompatV7View` {
    val SEARCH_VIEW = { ctx: Context -> SearchView(ctx) }
}

object `$$Anko$Factories$AppcompatV7ViewGroup` {
    val TOOLBAR = { ctx: Context -> _Toolbar(ctx) }
}

inline fun ViewManager.toolbar(init: _Toolbar.() -> Unit = {}): Toolbar =
    ankoView(`$$Anko$Factories$AppcompatV7ViewGroup`.TOOLBAR, theme = 0, init = init)

/**
 * This stub lets searchView take a theme, unlike Anko, where searchView always uses theme 0 and a
 * themed one comes from themedSearchView.
 */
inline fun ViewManager.searchView(theme: Int = 0, init: SearchView.() -> Unit = {}): SearchView =
    ankoView(`$$Anko$Factories$AppcompatV7View`.SEARCH_VIEW, theme, init)
