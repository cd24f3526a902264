/*
 * Builds a padded cell with one centered line of text, which can hold plain text or link spans and
 * can start a keyword search when tapped. The search keyword is kept apart from the shown text:
 * setText stores it, while setLabelText or setLinkText set what is displayed. A tap searches only
 * when both the keyword and linkListener are non-null. setHighlighted switches the frame between
 * the padded cell look that createView starts with and a flat white one without padding. Every
 * setter needs createView to have run first.
 */
package com.linecorp.livedoornews.app.search

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.DisplayHelper
import app.list.listener.BlogsListener
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SearchMoreLabelCellUI(context: Context, val linkListener: BlogsListener?) : AnkoComponent<Context> {

    private lateinit var frame: FrameLayout
    private lateinit var moreLabel: TextView

    /**
     * Width for the label's layout; null falls back to matchParent.
     */
    private var width: Int? = null
    private var text: String? = null

    override fun createView(ui: AnkoContext<Context>): FrameLayout = with(ui) {
        frameLayout {
            frame = this
            backgroundResource = R.drawable.bg_cell
            lparams(width = matchParent, height = wrapContent)
            val spacing = DisplayHelper.dpToPx(16)
            setPadding(spacing, spacing, spacing, spacing)
            moreLabel = textView {
                gravity = Gravity.CENTER
                textColorResource = R.color.ldnDeepDarkGray
                textSize = DisplayHelper.fontSize(16F)
                onClick {
                    linkListener?.let { listener ->
                        this@SearchMoreLabelCellUI.text?.let { word -> listener.onKeywordSearched(word) }
                    }
                }
            }.lparams(width = this@SearchMoreLabelCellUI.width ?: matchParent, height = wrapContent)
        }
    }

    fun setLinkText(spannableString: SpannableString) {
        // Makes the label visible again in case setLabelText had hidden it.
        moreLabel.visibility = View.VISIBLE
        moreLabel.text = spannableString
        // Without a LinkMovementMethod, clickable spans in the text would not react to taps.
        moreLabel.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun setLabelText(text: String?) {
        // Null, empty and whitespace-only text hide the label with GONE, so it takes up no space.
        when (text.isNullOrBlank()) {
            true -> moreLabel.visibility = View.GONE
            else -> {
                moreLabel.visibility = View.VISIBLE
                moreLabel.text = text
            }
        }
    }

    fun setHighlighted(isHighlight: Boolean) {
        if (isHighlight) {
            // Same background and 16 dp padding that createView applies, so highlighting restores
            // the initial look.
            frame.backgroundResource = R.drawable.bg_cell
            val spacing = DisplayHelper.dpToPx(16)
            frame.setPadding(spacing, spacing, spacing, spacing)
        } else {
            frame.backgroundColorResource = R.color.ldnWhite
            frame.padding = 0
        }
    }
}
