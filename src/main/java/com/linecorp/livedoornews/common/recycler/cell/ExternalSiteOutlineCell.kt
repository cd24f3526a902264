/*
 * Builds one row for an external site with Anko: a clickable area holding an impression view and a
 * title of at most two lines, with a one-dip gray divider at the bottom of the frame. createView
 * must run before site is assigned, because the site setter writes into the title view that
 * createView creates. A tap reads whatever site holds at that moment and, if it is set, opens the
 * web view screen on its URL.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.ExternalSite
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ExternalSiteOutlineCell : AnkoComponent<Context> {

    private lateinit var contentLayout: LinearLayout
    private lateinit var title: TextView
    /**
     * Assigning null clears the title to an empty string, and taps then do nothing because the
     * click handler skips a null site.
     */
    var site: ExternalSite? = null
        set(value) {
            field = value
            title.text = value?.title ?: ""
        }
    private var impressionView: ImpressionView? = null

    private fun ViewManager.createImpressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    override fun createView(ui: AnkoContext<Context>): FrameLayout = with(ui) {
        frameLayout {
            // クリック領域設定
            relativeLayout {
                backgroundResource = R.drawable.ripple_bg
                // The handler reads the property at tap time, so reassigning site later changes
                // the tap target without rebinding the listener.
                onClick {
                    site?.let { site ->
                        ctx.startActivity<CommonWebViewActivity>(
                            "url" to site.url,
                            "screen_type" to "provide"
                        )
                    }
                }

                impressionView = createImpressionView {

                }

                contentLayout = linearLayout {
                    title = textView {
                        setPreviewText(this, "headline")
                        // The font size goes through the display helper's scaling rather than a
                        // fixed size, and longer titles are cut at two lines with a trailing
                        // ellipsis.
                        textSize = DisplayHelper.converter.scaledTextSize(15f)
                        gravity = Gravity.CENTER_VERTICAL
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 2
                        textColorResource = R.color.article_more_item
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent) {
                // The 8 dip margin applies to all four sides of the clickable area, so the ripple
                // background stops short of the frame edges.
                margin = DisplayHelper.converter.dipToPixInt(8)
            }

            // 区切り線
            view() {
                backgroundResource = R.color.ldnBorderGray
            }.lparams {
                topMargin = DisplayHelper.converter.dipToPixInt(
                    AppResources.getInteger(R.integer.article_bottom_topic_padding_top)
                )
                width = matchParent
                height = DisplayHelper.converter.dipToPixInt(1)
                // Inside the frame the divider is overlaid rather than stacked, and bottom gravity
                // puts the 1 dip line at the frame's lower edge, inside the space left by the
                // clickable area's bottom margin.
                gravity = Gravity.BOTTOM
            }
        }
    }

    fun onPositionChanged(position: Int) {
    }

    fun onVisibilityChanged(visibility: Int) {
    }

    fun setCallback(callback: FeatureArticleActions?) {
    }
}
