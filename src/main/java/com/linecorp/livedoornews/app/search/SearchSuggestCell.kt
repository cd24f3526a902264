/*
 * Builds a single-line search suggestion row with a bottom divider and forwards taps on it to a
 * SearchItemListener. createView must run before bindSuggestions, which fills the lateinit label
 * and stores the item that the tap handler reads.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Suggestions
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
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SearchSuggestCell: AnkoComponent<Context> {
    private lateinit var label: TextView

    var listener: SearchItemListener? = null
    /**
     * Only bindSuggestions changes this, which keeps the stored item and the shown keyword in
     * step.
     */
    var suggestions: Suggestions? = null
        private set
    var position: Int = 0

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // The whole frame is the tap target. While no suggestion is bound, the handler returns
            // early and the listener is not called.
            onClick { listener?.onSuggestionTapped(suggestions ?: return@onClick, position, true) }
            relativeLayout {
                linearLayout {
                    backgroundResource = R.drawable.ripple_bg
                    padding = DisplayHelper.intDpToPx(16)

                    label = textView {
                        textSize = DisplayHelper.dpToSp(16f)
                        textColorResource = R.color.ldnTextDark
                        gravity = Gravity.CENTER_VERTICAL
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 1
                    }.lparams(width = wrapContent, height = matchParent) {
                        // Weight 1 gives the label the row's remaining width, so a long keyword
                        // ends in an ellipsis on a single line.
                        weight = 1f
                    }
                }.lparams(width = matchParent, height = DisplayHelper.intDpToPx(AppResources.getInteger(R.integer.search_cell_height)))
                view {
                    setBackgroundResource(R.color.ldnBorderGray)
                }.lparams(width = wrapContent, height = wrapContent) {
                    alignParentBottom()
                    width = matchParent
                    height = DisplayHelper.intDpToPx(1)
                }
            }
        }
    }

    /**
     * A null argument clears the label and the stored item, after which taps are ignored.
     */
    fun bindSuggestions(suggestions: Suggestions?) {
        label.text = suggestions?.keyword
        this.suggestions = suggestions
    }
}
