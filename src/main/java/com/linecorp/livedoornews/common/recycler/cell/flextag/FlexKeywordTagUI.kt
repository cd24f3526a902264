/*
 * Builds a rounded tag chip for a Keyword: a padded frame holding a state icon and a bold label.
 * createView must run before bind because the views are lateinit. bind stores the keyword and
 * paints its follow state. An icon tap reports that state to keywordListener and repaints, and a
 * label tap passes the keyword to the listener.
 */
package com.linecorp.livedoornews.common.recycler.cell.flextag

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.utils.DisplayHelper

import app.list.listener.KeywordListener

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class FlexKeywordTagUI : AnkoComponent<Context> {
    /**
     * Item from the last bind; when it is null, both click handlers do nothing.
     */
    var keyword: Keyword? = null
        private set
    var keywordListener: KeywordListener? = null

    /**
     * True gives a bordered frame, blue text and a check icon; false gives the filled blue frame,
     * white text and plus icon that createView starts with.
     */
    private fun applyFollowState(isFollow: Boolean) {
        val frameBg = if (isFollow) R.drawable.bg_side_rounded_border else R.drawable.bg_side_rounded_blue
        val textColor = if (isFollow) R.color.ldnBlue else R.color.ldnWhite
        val iconRes = if (isFollow) R.drawable.blue_check else R.drawable.white_plus

        contentFrame.backgroundResource = frameBg
        keywordText.textColorResource = textColor
        stateIcon.imageResource = iconRes
    }

    lateinit var rootLayout: LinearLayout
    private lateinit var contentFrame: LinearLayout
    private lateinit var stateIcon: ImageView
    private lateinit var keywordText: TextView

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        linearLayout {
            rootLayout = this

            contentFrame = linearLayout {
                backgroundResource = R.drawable.bg_side_rounded_blue
                // Sets 8dp on all sides before the next two lines raise left and right to 12dp, so
                // this order matters.
                padding = DisplayHelper.dpToPx(8)
                leftPadding = DisplayHelper.dpToPx(12)
                rightPadding = DisplayHelper.dpToPx(12)

                // Follow Icon Button
                stateIcon = imageView {
                    onClick {
                        keyword?.let {
                            // The listener gets the current isFollow, then isFollow is read again
                            // for the repaint, so the chip shows whatever value the keyword holds
                            // after the listener returns.
                            keywordListener?.onKeywordNotifyChanged(it, it.isFollow)
                            applyFollowState(it.isFollow)
                        }
                    }
                    imageResource = R.drawable.white_plus
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }.lparams(width = DisplayHelper.dpToPx(16), height = matchParent)

                // Keyword Text
                keywordText = textView {
                    typeface = Typeface.DEFAULT_BOLD
                    textColorResource = R.color.ldnWhite
                    textSize = DisplayHelper.scaledTextSize(12f)
                    // The keyword is always sent with the fixed arguments 0 and "noFollow",
                    // whatever its follow state.
                    onClick { keyword?.let { keywordListener?.onClickMoveKeyword(it, 0, "noFollow") } }
                }.lparams {
                    leftMargin = DisplayHelper.dpToPx(4)
                }

            }.lparams {
                margin = DisplayHelper.dpToPx(4)
            }
        }
    }

    /**
     * A null keyword is stored but leaves the label and colors from the previous bind unchanged.
     */
    fun bind(keyword: Keyword?) {
        this.keyword = keyword
        keyword?.let {
            keywordText.text = it.keyword
            applyFollowState(it.isFollow)
        }
    }

    fun onPositionChanged(position: Int) {
    }
}
