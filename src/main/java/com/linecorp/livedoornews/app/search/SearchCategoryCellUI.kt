/*
 * Builds the search screen's category row with Anko: a full-width ripple button whose height
 * follows the tool bar height resource, holding one label, with a 1dp border at its bottom. The
 * adapter sets text, position and the label after the view exists, and a tap on the frame reports
 * the label's current text, text and position to the listener, so the values from the latest bind
 * are the ones reported.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 *  検索画面のカテゴリセルクラス
 */
class SearchCategoryCellUI : AnkoComponent<Context>{

    /**
     * Assigned only inside createView, so calling setLabelText before createView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var label: TextView
    var text = ""
    var position: Int = 0
    var listener: SearchItemListener? = null

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // Values are read at tap time rather than captured when the view is built, so a
            // recycled cell reports its current data; with no listener the tap does nothing.
            onClick {
                listener?.onCategoryTapped(label.text.toString(), text, position)
            }
            relativeLayout {
                // ボタン
                linearLayout {
                    // 背景は波紋つかうように
                    backgroundResource = R.drawable.ripple_bg
                    padding = DisplayHelper.dpToPx(16)
                    label = textView {
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = DisplayHelper.fontSize(16f)
                        textColorResource = R.color.ldnTextDark
                    }.lparams(wrapContent, wrapContent) {
                        // Weight 1 gives the label the row's spare width, and matchParent height
                        // lets CENTER_VERTICAL center the text within the bar-height row.
                        weight = 1f
                        height = matchParent
                    }
                }.lparams(matchParent, DisplayHelper.dpToPx(AppResources.getInteger(R.integer.tool_bar_height))) {
                }

                // 境界線
                view { backgroundResource = R.color.ldnBorderGray }.lparams(width = matchParent, height = DisplayHelper.dpToPx(1)) {
                    // Aligned to the bottom of the relative layout, the line overlays the lower
                    // edge of the button row.
                    alignParentBottom()
                }

            }
        }
    }

    fun setLabelText(label: String?) {
        this.label.text = label
    }
}
