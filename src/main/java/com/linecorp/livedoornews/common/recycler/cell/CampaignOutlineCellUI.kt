/*
 * Builds, with Anko, one list row for a campaign: a thumbnail or a bell placeholder, a two-line
 * bold title and a chevron, with a divider along the bottom. createView must run before
 * bindCampaign, because bindCampaign writes to the lateinit view fields that createView assigns.
 * The owner sets position, index and listener; a tap reads the bound campaign at click time and
 * forwards it to the listener according to its display type. bindCampaign loads the campaign image
 * with Picasso and switches between the bell and the thumbnail depending on the result.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Campaign
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CampaignOutlineCellUI : AnkoComponent<Context> {
    /**
     * Only bindCampaign sets this; the click handler reads it on every tap, so a recycled row acts
     * on its latest binding.
     */
    var campaign: Campaign? = null
        private set
    /**
     * position and index play no part in the layout; they are passed unchanged to the listener
     * calls on a tap.
     */
    var position = 0
    var index = 0
    var listener: (FeatureArticleActions)? = null
    private lateinit var thumbnail: ImageView
    private lateinit var bell: ImageView
    private lateinit var title: TextView

    override fun createView(ui: AnkoContext<Context>): FrameLayout = with(ui) {
        frameLayout {
            val padding = DisplayHelper.converter.dpToPx(4)
            val thumWidth = DisplayHelper.converter.dpToPx(48)
            val thumHeight = DisplayHelper.converter.dpToPx(33)
            relativeLayout {
                setBackgroundResource(R.drawable.ripple_gray_bg)
                onClick {
                    // A null campaign, an unrecognised display type, or missing article or feature
                    // data makes the tap do nothing. Feature and article taps pass the "campaign"
                    // source together with the campaign id, while the browser and webview types
                    // both open the in-app browser with the whole campaign.
                    campaign?.let { cam ->
                        when (cam.displey_type) {
                            "feature" -> {
                                (cam.articles)?.let { articles ->
                                    articles.feature?.let { feature ->
                                        listener?.openFeatureWithExtra(feature, position, cam.articles?.vender, index, "campaign", cam.campaign_id)
                                    }
                                }
                            }
                            "article" -> {
                                (cam.articles)?.let { articles ->
                                    articles.article?.let { article ->
                                        listener?.openArticleWithExtra(article, position, false, cam.articles?.vender, "campaign", index, cam.campaign_id)
                                    }
                                }
                            }
                            "browser", "webview" -> {
                                listener?.openInAppBrowser(cam, position, true, null)
                            }
                        }
                    }
                }

                // In this horizontal row the fixed-size thumbnail and bell take the same slot, and
                // after binding only one of them is visible. The title fills the remaining width
                // through weight 1, and the square chevron sits at the end.
                linearLayout {
                    thumbnail = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        imageResource = R.drawable.mask
                        // Width and height are the 48 by 33 dp values converted to pixels, so the
                        // slot keeps that shape on every density; FIT_XY stretches the image to
                        // fill it.
                        lparams {
                            width = thumWidth
                            height = thumHeight
                            gravity = Gravity.CENTER_VERTICAL
                            marginStart = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                        }
                    }
                    bell = imageView {
                        imageResource = R.drawable.bell
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        // Stays hidden until bindCampaign runs.
                        visibility = View.GONE
                        lparams {
                            width = thumWidth
                            height = thumHeight
                            gravity = Gravity.CENTER_VERTICAL
                            marginStart = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                        }
                    }
                    title = textView {
                        textSize = DisplayHelper.converter.scaleTextSize(12f)
                        typeface = Typeface.DEFAULT_BOLD
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 2
                        lparams(height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                            marginStart = DisplayHelper.converter.dpToPx(6)
                            marginEnd = DisplayHelper.converter.dpToPx(6)
                        }
                    }
                    imageView {
                        imageResource = R.drawable.ic_black_chevron
                        lparams {
                            width = thumHeight
                            height = thumHeight
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }
                }.lparams(width = matchParent, height = matchParent)

                // A 1dp divider pinned to the bottom of the RelativeLayout; it is added after the
                // content row, so it is drawn above it.
                view {
                    backgroundResource = R.color.ldnBorderGray
                    lparams {
                        width = matchParent
                        height = DisplayHelper.converter.dpToPx(1)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }
            }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.campaign_row_height)))
        }
    }

    @SuppressLint("CheckResult")
    fun bindCampaign(campaign: Campaign?) {
        this.campaign = campaign
        campaign?.let { cam ->
            title.text = cam.title
            // The bell shows first, so the row has an icon while the image loads or when there is
            // no image url.
            this.thumbnail.visibility = View.GONE
            this.bell.visibility = View.VISIBLE
            // Cancelling any pending request into this ImageView stops a load started for a
            // previously bound campaign from finishing into the recycled row.
            Picasso.get().cancelRequest(this.thumbnail)
            // An empty or null image_url skips loading and leaves the bell visible.
            if (!TextUtils.isEmpty(cam.image_url)) {
                Picasso.get()
                        .load(cam.image_url)
                        .error(R.drawable.dummy360)
                        .tag("PhotoTag")
                        .into(this.thumbnail, object : Callback {
                            // Only a successful load swaps the bell for the thumbnail.
                            override fun onSuccess() {
                                this@CampaignOutlineCellUI.bell.visibility = View.GONE
                                this@CampaignOutlineCellUI.thumbnail.visibility = View.VISIBLE
                            }

                            // On failure Picasso puts the dummy360 error drawable into the
                            // thumbnail, but the thumbnail stays hidden and the bell remains in
                            // view.
                            override fun onError(e: Exception?) {
                                this@CampaignOutlineCellUI.thumbnail.visibility = View.GONE
                                this@CampaignOutlineCellUI.bell.visibility = View.VISIBLE
                            }
                        })
            }
        }
    }
}
