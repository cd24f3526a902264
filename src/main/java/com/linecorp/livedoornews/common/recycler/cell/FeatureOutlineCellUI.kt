/*
 * Builds one row of a feature list with Anko: a rounded thumbnail with an optional logo badge, a
 * bold title, a source line, a dots menu button, a bottom divider and a hidden translucent
 * overlay. createView must run first, because it assigns the lateinit views and computes the pixel
 * sizes that bindFeature later uses to resize images. Callers then set the vender, position, rank,
 * tab, screenName and listener and call bindFeature, which fills the text, dims read titles and
 * loads the thumbnail through Picasso, with a placeholder when there is no image. Taps on the row
 * or the menu button reach the listener with whatever feature is bound at that moment, and each
 * tap target has its own 1.5-second guard.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.list.listener.FeatureArticleActions
import app.image.transform.RoundedTransformation
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ArticleImpression
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.ViewUtils
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.Normalizer
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent
import timber.log.Timber as Logger

/**
 * Each instance holds the views of one row, so showing another item means calling bindFeature
 * again on the same instance.
 */
class FeatureOutlineCellUI : AnkoComponent<Context> {

    /**
     * These views are assigned only inside createView, so calling hideMenuButton or bindFeature
     * with a non-null feature before it throws UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView
    private lateinit var source: TextView
    private lateinit var thumbnail: ImageView
    private lateinit var thumbnailLogo: ImageView
    private lateinit var menuButton: ImageButton

    /**
     * This is read only by the two click handlers and passed to the listener unchanged;
     * bindFeature does not touch it.
     */
    private var vender: Vender? = null
    /**
     * The setter is private, so only bindFeature replaces it; while it is null, both tap handlers
     * do nothing.
     */
    var feature: Feature? = null
        private set
    var listener: FeatureArticleActions? = null
    /**
     * Passed to the listener by both tap handlers.
     */
    var position: Int = 0
    /**
     * Passed only by the row tap when the vender is not reduced to the vender_blogos string.
     */
    var rank: Int = 0
    /**
     * When true, each bindFeature call with a non-null feature sets the menu button to GONE.
     */
    private var showMenu: Boolean = false

    /**
     * The three sizes stay 0 until createView converts them from dp.
     */
    private var thumbnailRadius: Int = 0
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0

    private lateinit var overlayLayout: LinearLayout
    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null

    var screenName: String = ""

    private var dimReadItems = true

    /**
     * Filled with the display size in pixels by createView and then used to size the source line.
     */
    private var screenSize = Point(0, 0)

    /**
     * Sent as the tab argument of openFeature on the non-blogos path.
     */
    var tab: String? = ""

    /**
     * Wraps ankoView so the custom view can be nested in the DSL like a built-in view.
     */
    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView {
        return ankoView({ ViscumView(it) }, theme = 0, init = init)
    }

    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView {
        return ankoView({ ImpressionView(it) }, theme = 0, init = init)
    }

    fun setDisabledFlag(isDisabled: Boolean) {

    }

    fun setVender(vender: Vender?) {
        this.vender = vender
    }

    /**
     * Sizes and screenSize are set before the layout block because several lparams below read
     * them.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {

        ctx.windowManager.defaultDisplay.getSize(screenSize)

        thumbnailRadius = DisplayHelper.dip2px(4)
        // The 428 by 241 dp box is close to 16:9, and both the thumbnail container height and the
        // Picasso resize use it.
        thumbnailWidth = DisplayHelper.dip2px(428)
        thumbnailHeight = DisplayHelper.dip2px(241)

        frameLayout {

            relativeLayout {
                backgroundResource = R.drawable.ripple_bg

                // isInEditMode is true only in the layout preview, so the click handler is
                // attached only at runtime.
                if (!isInEditMode) {
                    // The lambda captures this local, so a second tap within 1500 ms of the first
                    // is ignored and a double tap opens the feature only once.
                    var clickGuard = false
                    onClick {
                        if (! clickGuard) {
                            clickGuard = true
                            Handler().postDelayed({
                                clickGuard  = false
                            }, 1500)
                            // the vender name counts as blogos when it contains a match of the blogos pattern
                            val blogosRegex = Regex(AppResources.getString(R.string.vender_blogos))
                            var venderName: String? = null
                            if (vender?.name != null) {
                                venderName = if (blogosRegex.find(vender?.name ?: "") != null) {
                                    blogosRegex.find(vender?.name ?: "")?.value
                                } else {
                                    vender?.name
                                }
                            }
                            // A name containing a match is reduced to the matched text, and only a
                            // result equal to the vender_blogos string itself opens the feature
                            // with tab 0 and no screen name. A null vender or name leaves
                            // venderName null, so the tap passes rank and tab.
                            feature?.let { feature ->
                                if (venderName == AppResources.getString(R.string.vender_blogos)) {
                                    listener?.openFeature(feature, position, vender, 0, null)
                                } else {
                                    listener?.openFeature(feature, position, vender, rank, tab)
                                }
                            }
                        }
                    }
                }

                verticalLayout {

                    padding = DisplayHelper.dip2px(16)

                    constraintLayout {

                        thumbnail = imageView {

                            // A generated id lets the logo constrain its top to the thumbnail.
                            id = View.generateViewId()

                            adjustViewBounds = true

                        }.lparams {

                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID

                            width = matchParent

                            height = wrapContent

                            maxHeight = thumbnailHeight

                        }

                        thumbnailLogo = imageView {

                            visibility = View.GONE

                            scaleType = ImageView.ScaleType.FIT_XY

                            setImageResource(R.drawable.logo_white)

                        }.lparams(width = DisplayHelper.dip2px(120), height = 0) {

                            dimensionRatio = "288:47"

                            topToTop = thumbnail.id

                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID

                            topMargin = DisplayHelper.dip2px(8)

                            marginEnd = DisplayHelper.dip2px(8)

                        }

                    }.lparams {

                        width = matchParent

                        // The container height is fixed to the thumbnail box, so the row keeps its
                        // height whether or not an image has loaded.
                        height = thumbnailHeight

                        topMargin = DisplayHelper.dip2px(8)

                    }

                    // This view receives the feature and screen from bindFeature and the
                    // impression data from setImpressionData.
                    impressionView = impressionView {

                        Logger.d("call FeatureOutlineCell impressionView")

                    }

                    title = textView {
                        textColorResource = R.color.ldnTextDefault
                        setPreviewText(AppResources.getString(R.string.sample_feature_outline_title))
                        typeface = Typeface.DEFAULT_BOLD
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = DisplayHelper.sp2px(15f)
                        setLineSpacing(DisplayHelper.dip2px(3) * 1f, 1f)
                        maxLines = 2
                        topPadding = DisplayHelper.dip2px(8)
                    }.lparams {

                        width = matchParent

                        height = wrapContent

                    }

                    // Linked to the title view, and given the same feature as the impression view
                    // on every bind.
                    viscumView = viscumView {

                    }.apply {

                        targetTextView = title

                    }

                    // Its width is the screen width minus 64 dp. On a 1080 px screen where
                    // dip2px(64) returns 192, that gives 888 px.
                    source = textView {

                        setPreviewText(AppResources.getString(R.string.sample_feature_media))

                        textSize = DisplayHelper.sp2px(9f)

                        maxLines = 1

                        ellipsize = TextUtils.TruncateAt.END

                        textColorResource = R.color.ldnArticleSource

                        topPadding = DisplayHelper.dip2px(8)

                    }.lparams(width = (screenSize.x - DisplayHelper.dip2px(64)), height = DisplayHelper.dip2px(22))

                }.lparams(width = matchParent, height = wrapContent)

                frameLayout {

                    menuButton = imageButton {

                        setColorFilter(ContextCompat.getColor(ctx, R.color.ldnGray))

                        ViewUtils.applyBackground(this, ItemBackground.NOBORDER)

                        scaleX = 0.7f

                        scaleY = 0.7f

                        bottomPadding = DisplayHelper.dip2px(8)

                        // This guard is separate from the row's guard, so a menu tap is not
                        // blocked by a recent row tap.
                        var clickGuard = false
                        onClick {
                            if (! clickGuard) {
                                clickGuard = true
                                Handler().postDelayed({
                                    clickGuard  = false
                                }, 1500)
                                feature?.let { feature ->

                                    listener?.openFeatureScene(feature, vender, screenName, position)

                                }
                            }
                        }

                        setImageResource(R.drawable.dots)

                    }.lparams(width = DisplayHelper.dip2px(28), height = DisplayHelper.dip2px(28)) {

                        bottomMargin = DisplayHelper.dip2px(2)

                        rightMargin = DisplayHelper.dip2px(8)

                    }

                }.lparams {

                    // The button sits at the row's bottom right, on top of the content laid out
                    // before it.
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                    width = wrapContent

                    height = wrapContent

                }

                /* Bottom Divider */

                view {

                    backgroundResource = R.color.ldnBorderGray

                }.lparams {

                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    width = matchParent

                    height = DisplayHelper.dip2px(1)

                }

            }.lparams(width = matchParent, height = DisplayHelper.dip2px(AppResources.getInteger(R.integer.feature_row_height)))

            // Drawn after the row in the same FrameLayout, so once visible it washes the row out
            // with white at 35% opacity.
            overlayLayout = linearLayout {

                backgroundResource = R.color.ldnWhite

                alpha = 0.35f

                visibility = View.GONE

            }.lparams {

                width = matchParent

                // Uses the same integer resource as the row height, so the overlay covers the row
                // exactly.
                height = DisplayHelper.dip2px(AppResources.getInteger(R.integer.feature_row_height))

            }

        }

    }

    /**
     * Needs createView to have run, because menuButton is lateinit.
     */
    fun hideMenuButton() {
        menuButton.visibility = View.GONE
    }

    fun setHighlightedFlag(isHighlighted: Boolean) {

    }

    fun setDimReadItems(dimReadItems: Boolean) {
        this.dimReadItems = dimReadItems
    }

    /**
     * The impression and viscum views get the feature even when it is null. A null feature skips
     * the text and image updates, so the row keeps the content of its previous bind.
     */
    fun bindFeature(feature: Feature?) {

        this.feature = feature

        impressionView?.feature = feature

        impressionView?.screen = ImpressionTracker.currentScreen()

        viscumView?.feature = feature

        feature?.let { feature ->

            //setting title && source
            title.text = Html.fromHtml(Normalizer.normalize(feature.title, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
            source.text = feature.series?.name ?: ""
            // A feature that is already read, with dimReadItems left at its default of true, gets
            // a title at 0.35 alpha; otherwise the alpha is 1.0.
            title.alpha = if (feature.alreadyRead && dimReadItems) 0.35f else 1.0f

            //setting thumbnail
            thumbnail.tag = feature.thumbURL
            if (feature.thumbURL != null) {

                thumbnail.visibility = View.VISIBLE
                thumbnailLogo.visibility = View.GONE

                // The corner radius is thumbnailRadius, which createView sets from 4 dp.
                val transform = RoundedTransformation(thumbnailRadius.toFloat(), 0f)

                // The image is resized to the thumbnail box and center-cropped, so it fills the
                // whole box and any overflow is cut off. Picasso's tag groups these requests for
                // pausing or cancelling by tag.
                Picasso.get()
                    .load(feature.thumbURL)
                    .resize(thumbnailWidth, thumbnailHeight)
                    .centerCrop()
                    .transform(transform)
                    .tag("PhotoTag")
                    .apply {
                        if ((thumbnail.tag as? String) == feature.thumbURL) {
                            // Calling into on the same ImageView replaces any earlier Picasso
                            // request for it, which matters when the row is rebound while
                            // scrolling.
                            into(thumbnail, object : Callback {
                                override fun onSuccess() {
                                    //do nothing
                                }
                                // When the download fails, the logo badge is shown and the
                                // placeholder is loaded with the same size and rounding; if the
                                // placeholder also fails, the mask drawable is used.
                                override fun onError(e: Exception?) {
                                    Logger.d("Feature thumb not title: %s", feature.title)
                                    thumbnailLogo.visibility = View.VISIBLE

                                    Picasso.get()
                                        .load(R.drawable.no_image_summary)
                                        .resize(thumbnailWidth, thumbnailHeight)
                                        .centerCrop()
                                        .error(R.drawable.mask)
                                        .transform(transform)
                                        .tag("DummyTag")
                                        .into(thumbnail)
                                }
                            })
                        }
                    }

            } else {
                // Without a URL, the placeholder and logo are shown at once, the same way as the
                // failure path above.
                Logger.d("Feature thumb not title: %s", feature.title)

                thumbnail.visibility = View.VISIBLE

                thumbnailLogo.visibility = View.VISIBLE

                val transform = RoundedTransformation(thumbnailRadius.toFloat(), 0f)

                Picasso.get()
                    .load(R.drawable.no_image_summary)
                    .resize(thumbnailWidth, thumbnailHeight)
                    .centerCrop()
                    .error(R.drawable.mask)
                    .transform(transform)
                    .tag("DummyTag")
                    .into(thumbnail)
            }

            // Restored on every bind so a row always shows at most two title lines.
            title.maxLines = 2

            if (showMenu) {
                menuButton.visibility = View.GONE
            }
        }
    }

    /**
     * The ArticleImpression is built with false as its last argument. If createView has not run,
     * impressionView is null and the data is dropped.
     */
    fun setImpressionData(clickTargetBehavior: String?, clickTargetView: String?, featureId: Int?, index: Int, category: String, tabName: String?, topic: Int) {
        val articleImpressionData = ArticleImpression(clickTargetBehavior, clickTargetView, featureId, index, category, tabName, topic, false)

        Logger.d("FeatureOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s",
            clickTargetBehavior, clickTargetView, featureId, index, category, tabName, topic, false)
        impressionView?.visibleList = articleImpressionData
    }

    fun setShowMenu(showMenu: Boolean) {
        this.showMenu = showMenu
    }

    fun setSelectedFlag(isSelected: Boolean) {

    }
}
