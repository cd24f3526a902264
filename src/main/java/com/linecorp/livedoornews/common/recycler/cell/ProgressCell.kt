/*
 * Builds a full-width row 56dp tall holding a 32dp progress spinner.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * The loading footer of the lists: a spinner centred in a row.
 */
class ProgressCell : AnkoComponent<Context> {
    override fun createView(ui: AnkoContext<Context>): View = FrameLayout(ui.ctx).apply {
        layoutParams = ViewGroup.LayoutParams(matchParent, ui.dip(56))
        // Gravity.CENTER in the FrameLayout params centres the spinner both ways, leaving (56 −
        // 32) / 2 = 12dp above and below it.
        addView(ProgressBar(ui.ctx), FrameLayout.LayoutParams(ui.dip(32), ui.dip(32), Gravity.CENTER))
    }
}
