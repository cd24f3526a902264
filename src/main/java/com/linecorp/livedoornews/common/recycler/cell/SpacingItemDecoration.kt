/*
 * Adds even spacing around the items of a RecyclerView that uses a LinearLayoutManager; any other
 * layout manager makes the cast in getItemOffsets throw.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val horizontalSpacing: Int,
                            private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val orientation = layoutManager.orientation
        val pos = parent.getChildAdapterPosition(view)
        val childCount = layoutManager.itemCount
        val lastPos = childCount - 1
        // Along the scroll axis each item gets spacing only on its leading side, and the last item
        // also gets it on its trailing side, so no gap is doubled. With verticalSpacing 8 in a
        // vertical list, the first item has 8 above, each gap between items is 8, and the last
        // item has 8 below. Both cross-axis sides get their spacing on every item.
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (pos == lastPos) {
                outRect.bottom = verticalSpacing
            }
            outRect.top = verticalSpacing
            outRect.right = horizontalSpacing
            outRect.left = horizontalSpacing
        } else {
            if (pos == lastPos) {
                outRect.right = horizontalSpacing
            }
            outRect.top = verticalSpacing
            outRect.left = horizontalSpacing
            outRect.bottom = verticalSpacing
        }
    }

}
