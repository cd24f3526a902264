// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: the ConstraintLayout
// builder, _ConstraintLayout with its lparams, matchConstraint and the factory object.
@file:Suppress("ClassName", "ObjectPropertyName", "unused")

package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

val matchConstraint: Int = ConstraintSet.MATCH_CONSTRAINT

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: ConstraintLayout.LayoutParams.() -> Unit = {}
    ): T {
        val layoutParams = ConstraintLayout.LayoutParams(width, height)
        layoutParams.init()
        layoutParams.validate()
        this@lparams.layoutParams = layoutParams
        return this
    }
}

object `$$Anko$Factories$ConstraintLayoutViewGroup` {
    val CONSTRAINT_LAYOUT = { ctx: Context -> _ConstraintLayout(ctx) }
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView(`$$Anko$Factories$ConstraintLayoutViewGroup`.CONSTRAINT_LAYOUT, theme = 0, init = init)
