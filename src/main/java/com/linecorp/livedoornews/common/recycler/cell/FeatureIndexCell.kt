/*
 * Builds one entry of a feature's series index: a numbered box and a title in a padded vertical
 * layout, with a 1 dip gray line along the bottom. createView must run before item is assigned,
 * since the item setter fills and dims views that createView creates. Callers also set feature,
 * listener and position, which the tap handler reads at tap time.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.view.Gravity
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.FeatureSeriesItem
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText

import java.text.Normalizer

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FeatureIndexCell : AnkoComponent<Context> {
    var feature: Feature? = null
    /**
     * Setting an item writes its NFC-normalized title and dims both texts when status_flg is
     * false; assigning null leaves the previous text and alpha in place.
     */
    var item: FeatureSeriesItem? = null
        set(value) {
            field = value
            value?.also {
                title.text = Normalizer.normalize(it.title, Normalizer.Form.NFC)
                //アクセス不可のタイトル
                if (!it.status_flg) {
                    //文字色を薄くする処理を行う
                    index.alpha = 0.5f
                    title.alpha = 0.5f

                } else {
                    // Both alphas go back to full for every accessible item, so a view that
                    // earlier showed an inaccessible item does not stay faded.
                    index.alpha = 1f
                    title.alpha = 1f
                }
            }
        }
    lateinit var index: TextView
    private lateinit var title: TextView
    var listener: FeatureArticleActions? = null
    var position: Int = 0
    private var impressionView: ImpressionView? = null

    private fun ViewManager.createImpressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        verticalLayout {
            padding = DisplayHelper.converter.dipToPixInt(15)
            // padding first sets all four sides to 15 dip, then topPadding overrides only the top,
            // to 10 dip.
            topPadding = DisplayHelper.converter.dipToPixInt(10)
            onClick {
                item?.also {
                    // A tap does nothing for an inaccessible item, when no feature has been set,
                    // or when listener is null; otherwise the item and position are passed on
                    // unchanged.
                    if (it.status_flg && feature != null) {
                        listener?.openFeatureSeries(it, position)
                    }
                }
            }

            relativeLayout() {
                linearLayout() {
                    index = textView {
                        setPreviewText(this, "00")
                        textSize = DisplayHelper.converter.scaledTextSize(14f)
                        backgroundResource = R.drawable.text_border
                        textColor = ContextCompat.getColor(context, R.color.ldnDarkGray)
                        gravity = Gravity.CENTER
                    }.lparams(DisplayHelper.converter.dipToPixInt(28), DisplayHelper.converter.dipToPixInt(23)) {
                        // The number box has a fixed 28 by 23 dip size and sits at the top of the
                        // row, so it lines up with the first line of a multi-line title.
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }

                    impressionView = createImpressionView {

                    }

                    title = textView {
                        setPreviewText(this, "title")
                        textSize = DisplayHelper.converter.scaledTextSize(16f)
                        textColor = ContextCompat.getColor(context, R.color.ldnTextDefault)
                        // Adds about 1.2 dip of extra space between lines, converted to pixels,
                        // with the line spacing multiplier left at 1.
                        setLineSpacing(dip(1.2f).toFloat(), 1f)
                    }.lparams {
                        leftMargin = DisplayHelper.converter.dipToPixInt(16)
                    }

                    // The 16 dip bottom padding keeps the texts clear of the divider, which is
                    // drawn over the bottom of the same relative layout.
                    bottomPadding = DisplayHelper.converter.dipToPixInt(16)
                }.lparams(matchParent, wrapContent)

                view() {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    width = matchParent
                    height = DisplayHelper.converter.dipToPixInt(1)
                }
            }
        }
    }
}
