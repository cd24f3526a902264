package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * An empty row that only keeps the lists' spacing between blocks.
 */
class SpaceCell(private val heightDp: Int = 8) : AnkoComponent<Context> {
    override fun createView(ui: AnkoContext<Context>): View = View(ui.ctx).apply {
        layoutParams = ViewGroup.LayoutParams(matchParent, ui.dip(heightDp))
    }
}
