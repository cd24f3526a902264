/*
 * Builds the "more" row of the tab list: one bold, right-aligned line of small pale text with a 2
 * dp divider underneath. A tap sends the label field to the listener's onTitleChange. The shown
 * text and label are separate, since setText changes only the text view. setText needs createView
 * to have run first, because that is where textView is assigned.
 */
package com.linecorp.livedoornews.app.config.edittab.rows

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.edittab.AddTabAdapter
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class MoreRowUI : AnkoComponent<Context> {

    private lateinit var textView: TextView
    var listener: AddTabAdapter.RowListener? = null
    /**
     * Starts empty, so a tap before it is assigned sends an empty string.
     */
    var label: String = ""

    override fun createView(ui: AnkoContext<Context>): RelativeLayout = with(ui) {
        relativeLayout {

            setBackgroundResource(R.drawable.ripple_bg)

            onClick {
                listener?.onTitleChange(label)
            }

            verticalLayout {

                textView = textView {
                    textSize = DisplayHelper.textSize(12f)
                    textColorResource = R.color.colorMorePaleText
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 1
                    // The text fills the row width, so this gravity puts it at the right end,
                    // centred vertically.
                    gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                }.lparams(wrapContent, wrapContent) {
                    width = matchParent
                    height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_height))
                    // Adds 8 dp above and below the fixed-height text line, which sets the row's
                    // total height.
                    verticalMargin = DisplayHelper.dpToPx(8)

                }

            }.also {
                it.lparams(matchParent, wrapContent) {
                    rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))
                    leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))
                }
            }

            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams(wrapContent, wrapContent) {
                width = matchParent
                // This divider is 2 dp thick, twice the one in AddRowUI.
                height = DisplayHelper.dpToPx(2)
                alignParentBottom()
            }

        }
    }

    /**
     * Only updates the display and leaves label unchanged.
     */
    fun setText(value: String) {
        textView.text = value
    }

}
