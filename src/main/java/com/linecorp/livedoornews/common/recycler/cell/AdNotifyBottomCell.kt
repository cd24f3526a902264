package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

/**
 * Blank row closing the notice list once no page is left, as tall as the banner over the bottom
 * of the screen, so the last row can scroll clear of it.
 */
class AdNotifyBottomCell : AnkoComponent<Context> {
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, dip(52))
        }
    }
}
