/*
 * Builds a full-size row holding a horizontally scrolling, snapping list of channels next to a
 * fixed chevron button that opens channel management. The adapter field must be assigned before
 * createView runs, because both the list and the button's click read it. createView stores the
 * built RecyclerView in recycler so the owner can reach it later.
 */
package com.linecorp.livedoornews.app.library.channel.channellistcell

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChannelListCellUI : AnkoComponent<Context> {

    lateinit var recycler: RecyclerView
    lateinit var adapter: ChannelListAdapter
    override fun createView(ui: AnkoContext<Context>): LinearLayout {
        return with(ui) {
            verticalLayout {
                relativeLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    backgroundResource = R.drawable.bg_cell
                    recycler = recyclerView {
                        bottomPadding = DisplayHelper.dpToPx(10)
                        val llm = LinearLayoutManager(ui.ctx, LinearLayout.HORIZONTAL, false)
                        // LinearSnapHelper settles a fling or drag so that one item comes to rest
                        // aligned, instead of the list stopping between items.
                        val linearSnapHelper = LinearSnapHelper()
                        linearSnapHelper.attachToRecyclerView(this)
                        // isInEditMode is true in the layout preview, where no adapter is
                        // assigned, so the lateinit field is not read there.
                        if (!isInEditMode) {
                            // The qualified receiver is needed because inside this block a bare
                            // adapter would resolve to the RecyclerView's own adapter property.
                            setAdapter(this@ChannelListCellUI.adapter)
                        }
                        layoutManager = llm
                    }.lparams {
                        alignParentLeft()
                        centerVertically()
                        // This rule names the button's id, which is only assigned further down;
                        // RelativeLayout resolves such rules when it measures, so the forward
                        // reference still works.
                        leftOf(R.id.open_channel_manage_button)
                        // With wrapContent the list takes only as much width as its items need,
                        // and the leftOf rule keeps it from running under the 64dp button.
                        width = wrapContent
                        height = matchParent
                    }
                    imageButton {
                        id = R.id.open_channel_manage_button
                        backgroundColor = Color.TRANSPARENT
                        if (!isInEditMode) {
                            // Here adapter resolves to the component's field, since ImageButton
                            // has no property of that name.
                            this.onClick { adapter.openManage() }
                        }
                        setImageResource(R.drawable.ic_action_chevron_right)
                    }.lparams {
                        alignParentRight()
                        width = DisplayHelper.dpToPx(64)
                        height = DisplayHelper.dpToPx(72)
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }
        }
    }

}
