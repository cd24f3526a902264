/*
 * Builds one tappable row of the tab-editing list with Anko: a title above a subtitle on the left,
 * a check icon frame on the right, and a thin divider along the bottom. createView must run before
 * bindItem, because bindItem writes into the text views that createView assigns. A tap on the row
 * sends the bound SortLabel to the listener. The check image and its frame are public properties,
 * while the texts are set only through bindItem.
 */
package com.linecorp.livedoornews.app.config.edittab.rows

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.edittab.AddTabAdapter
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.*
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

class AddRowUI : AnkoComponent<Context> {

    /**
     * When null, a tap on the row does nothing and itemData is not read.
     */
    var listener: AddTabAdapter.RowListener? = null

    /**
     * Assigned only in bindItem, so a tap with a listener set but before any bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemData: SortLabel
        private set

    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView

    lateinit var check: ImageView
    lateinit var checkFrame : FrameLayout

    override fun createView(ui: AnkoContext<Context>): RelativeLayout = with(ui) {

        relativeLayout {

            setBackgroundResource(R.drawable.ripple_bg)

            // The handler sits on the outer layout, so a tap anywhere on the row, including over
            // the check icon, reaches it.
            onClick {
                listener?.onLabelClick(itemData)
            }

            constraintLayout {

                // Built before the text views so its generated id exists when they constrain their
                // right edges to it.
                checkFrame = frameLayout {
                    // ConstraintLayout links views by id, so each constrained child gets a fresh
                    // generated id.
                    id = View.generateViewId()
                    check = imageView {
                        imageResource = R.drawable.ic_checked
                    }.lparams(wrapContent, wrapContent) {
                        width = wrapContent
                        // The icon height comes from an integer resource read as dp and converted
                        // to pixels, while its width follows the drawable.
                        height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_icon_size))
                        gravity = Gravity.CENTER
                    }
                }.lparams(wrapContent, matchParent) {
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    rightToRight = PARENT_ID
                }

                titleView = textView {
                    id = View.generateViewId()
                    textSize = DisplayHelper.textSize(16f)
                    textColorResource = R.color.colorLightBlack
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(wrapContent, wrapContent) {
                    width = wrapContent
                    height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_height))
                    // A bias of 0 keeps the title at the left edge, and constrainedWidth makes it
                    // shrink to the space left of checkFrame, so a long title ends in an ellipsis
                    // instead of running under the icon.
                    horizontalBias = 0f
                    constrainedWidth = true
                    topToTop = PARENT_ID
                    leftToLeft = PARENT_ID
                    rightToLeft = checkFrame.id
                    topMargin = DisplayHelper.dpToPx(8)
                }

                subTitleView = textView {
                    id = View.generateViewId()
                    textSize = DisplayHelper.textSize(12f)
                    textColorResource = R.color.colorMorePaleText
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                }.lparams(wrapContent, wrapContent) {
                    width = wrapContent
                    height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_sub_title_height))
                    horizontalBias = 0f
                    constrainedWidth = true
                    bottomToBottom = PARENT_ID
                    leftToLeft = PARENT_ID
                    // Chained below the title and pinned to the parent bottom, with its own fixed
                    // height from resources, so two ellipsized lines fit under the title.
                    topToBottom = titleView.id
                    rightToLeft = checkFrame.id
                }

            }.also {
                // The params are applied after the block, so they are the outer RelativeLayout's
                // params and give equal left and right margins.
                it.lparams(matchParent, wrapContent) {
                    rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))
                    leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))
                }
            }

            // A 1 dp line drawn last and aligned to the parent bottom, so it sits over the lower
            // edge of the row.
            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams(wrapContent, wrapContent) {
                width = matchParent
                height = DisplayHelper.dpToPx(1)
                alignParentBottom()
            }

        }

    }

    // Stores the item and shows its title and subtitle in the row.
    fun bindItem(value: SortLabel) {
        itemData = value
        titleView.text = itemData.title
        subTitleView.text = itemData.subTitle
    }

}
