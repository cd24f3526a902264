/*
 * Builds, with Anko, a list cell that shows an article or a feature. The cell has a wide rounded
 * thumbnail with the title and vender overlaid on it, then a header bar, then either up to three
 * summary lines or a single description. createView must run first: it fills the lateinit view
 * fields and sets the sizes that the property setters read, so most setters throw if given a value
 * before then. Each setter updates its views immediately, and the article and feature setters also
 * pass the value to the impression and viscum views. Taps go to cellListener together with the
 * current position, topicId, debugType and vender.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.image.transform.RoundedTransformation
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ArticleImpression
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.ViewUtils.applyBackground
import java.text.Normalizer
import timber.log.Timber
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Holds per-cell state in mutable properties, so the owner sets the plain fields first and then
 * assigns article or feature, vender, title text and summaries for each bind.
 */
class DigestOutlineCellUI : AnkoComponent<Context> {

    // common variable
    var cellListener: FeatureArticleActions? = null
    /**
     * Passed unchanged as the position argument of every cellListener call.
     */
    var position: Int = 0
    /**
     * Passed to the open callbacks only when the vender is not the one matched by
     * R.string.vender_blogos; otherwise 0 is sent.
     */
    var topicId: Int = 0
    /**
     * Copied into impressionView only when article or feature is assigned, so it must be set
     * before those to take effect.
     */
    var debugType: String? = ""
    /**
     * Never reassigned, so sendArticleEvent and openFeatureScene always receive this same value.
     */
    val articleType: String = ""

    private lateinit var thumbnail: ImageView
    private lateinit var thumbnailLogo: ImageView
    private lateinit var thumbnailLayout: ConstraintLayout
    private lateinit var title: TextView
    private lateinit var venderText: TextView

    private lateinit var menuDot: ImageButton
    private lateinit var summaryLayout1: LinearLayout
    private lateinit var summaryLayout2: LinearLayout
    private lateinit var summaryLayout3: LinearLayout
    private lateinit var summaryText1: TextView
    private lateinit var summaryText2: TextView
    private lateinit var summaryText3: TextView
    private lateinit var descriptionLayout: LinearLayout
    private lateinit var descriptionText: TextView
    private lateinit var separateBarContents: LinearLayout

    /**
     * Thumbnail size and corner radius in pixels, set in createView (191dp by 100dp, radius 2dp)
     * and read by the RoundedTransformation built in the article and feature setters.
     */
    private var thumbnailWidth = 0
    private var thumbnailHeight = 0
    private var cornerRadius = 0

    /**
     * Created in createView; the safe calls in the setters make a value assigned earlier skip
     * these views.
     */
    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null

    var article: Article? = null
        set(value) {
            // The impression view is updated even for null, so a recycled cell stops reporting the
            // old article.
            impressionView?.article = value
            impressionView?.screen = ImpressionTracker.helper.currentScreen()
            impressionView?.debugType = debugType
            field = value
            viscumView?.article = field
            value?.let { article ->
                thumbnail.visibility = View.INVISIBLE
                // The thumbnail is hidden while the new image is chosen, and the tag records the
                // URL it was requested for.
                thumbnailLogo.visibility = View.INVISIBLE
                thumbnail.tag = article.thumbURL
                if (!TextUtils.isEmpty(article.thumbURL)) {
                    // A null categoryId is passed as 0 to the transformation; no_image_summary is
                    // given as the fallback drawable.
                    DownloadCache.loadImage(
                        thumbnail,
                        article.thumbURL,
                        RoundedTransformation(cornerRadius.toFloat(), 0f, thumbnailWidth, thumbnailHeight, article.categoryId ?: 0),
                        null,
                        null,
                        null,
                        R.drawable.no_image_summary,
                        "PhotoTag"
                    )
                } else {
                    // With no URL, a placeholder rounded with radius 5f is shown, and the white
                    // logo becomes visible on top of it.
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                    thumbnailLogo.visibility = View.VISIBLE
                }
                // Set right after loadImage is called, so this does not wait for the download to
                // finish.
                thumbnail.visibility = View.VISIBLE
            }
        }

    var feature: Feature? = null
        set(value) {
            // Mirrors the article setter. If both article and feature are non-null, the tap
            // handlers fire callbacks for both.
            impressionView?.feature = value
            impressionView?.screen = ImpressionTracker.helper.currentScreen()
            impressionView?.debugType = debugType
            field = value
            viscumView?.feature = field
            value?.let { featureArticle ->
                thumbnail.visibility = View.INVISIBLE
                thumbnailLogo.visibility = View.INVISIBLE
                thumbnail.tag = featureArticle.thumbURL
                if (!TextUtils.isEmpty(featureArticle.thumbURL)) {
                    DownloadCache.loadImage(
                        thumbnail,
                        featureArticle.thumbURL,
                        RoundedTransformation(cornerRadius.toFloat(), 0f, thumbnailWidth, thumbnailHeight, featureArticle.categoryId),
                        null,
                        null,
                        null,
                        R.drawable.no_image_summary,
                        "PhotoTag"
                    )
                } else {
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                    thumbnailLogo.visibility = View.VISIBLE
                }
                thumbnail.visibility = View.VISIBLE
            }
        }

    var vender: Vender? = null
        set(value) {
            field = value
            if (!TextUtils.isEmpty(value?.name)) {
                // Reads the backing field, which was just set to value. A null or empty name
                // leaves the previous text in place, so a reused cell can keep an old vender name.
                venderText.text = parseHtml(vender?.name)
            }
        }

    var description: String? = null
        set(value) {
            field = value
            // Switches the cell to description mode by hiding the header bar and all three summary
            // rows. A later setSummaryTexts call with a non-null list switches back.
            descriptionText.text = value
            separateBarContents.visibility = View.GONE
            summaryLayout1.visibility = View.GONE
            summaryLayout2.visibility = View.GONE
            summaryLayout3.visibility = View.GONE
            descriptionLayout.visibility = View.VISIBLE
        }

    var shortTitle: String? = null
        set(value) {
            Timber.d("DigestOutlineCellUI shortTitleOutline: %s", value)
            field = value
            // Empty or null titles are ignored and the old title stays, in the same way as for
            // vender.
            if (!TextUtils.isEmpty(value)) {
                title.text = parseHtml(value)
            }
        }

    /**
     * Applies NFC normalization before HTML parsing so that decomposed characters are combined.
     * Every caller in this class passes non-null text.
     */
    private fun parseHtml(value: String?): Spanned {
        return Html.fromHtml(Normalizer.normalize(value, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * DSL helpers that let the custom views be added inline like the built-in Anko views, with no
     * extra theme.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView =
        ankoView({ ViscumView(it) }, theme = 0, init = init)

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        // The size fields are assigned before any child is built, so they are ready before any
        // setter runs. 191:100 matches the 1.91:1 ratio of the thumbnail frame.
        val rootLayout = linearLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            orientation = LinearLayout.VERTICAL
            cornerRadius = DisplayHelper.dpToPx(2)
            thumbnailHeight = DisplayHelper.dpToPx(100)
            thumbnailWidth = DisplayHelper.dpToPx(191)
            backgroundResource = R.color.ldnWhite

            constraintLayout {
                // The whole card is the tap target, while the menu button handles its own taps.
                onClick {
                    val blogosRegex = Regex(AppResources.getString(R.string.vender_blogos))
                    // Matches the vender name against the pattern in R.string.vender_blogos, then
                    // compares the matched part, or the whole name when nothing matches, to that
                    // same string. For example, if the pattern is plain text "X" and the name is
                    // "X news", the match "X" equals it and the result is true. A null vender or
                    // name gives false.
                    val isBlogos: Boolean = vender?.name?.let { name ->
                        if (blogosRegex.find(name) != null) {
                            blogosRegex.find(vender?.name ?: "")?.value
                        } else {
                            vender?.name
                        }
                    } == AppResources.getString(R.string.vender_blogos)

                    article?.let { article1 ->
                        if (isBlogos) {
                            // For that vender, debugType is replaced with null and topicId with 0.
                            cellListener?.openArticle(article1, position, true, vender, null, 0)
                        } else {
                            cellListener?.openArticle(article1, position, true, vender, debugType, topicId)
                        }
                    }

                    feature?.let { feature1 ->
                        if (isBlogos) {
                            cellListener?.openFeature(feature1, position, vender, 0, null)
                        } else {
                            cellListener?.openFeature(feature1, position, vender, topicId, debugType)
                        }
                    }
                }

                // This frame holds the thumbnail and its overlays, and its generated id lets the
                // header bar anchor below it.
                constraintLayout {
                    id = View.generateViewId()

                    // FIT_XY stretches the image to fill the frame. The frame's ratio matches the
                    // size requested from the transformation, so little distortion is expected.
                    thumbnail = imageView {
                        id = View.generateViewId()
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.no_image_summary)
                    }.lparams(width = matchParent, height = matchParent) {
                        topToTop = ConstraintSet.PARENT_ID
                        leftToLeft = ConstraintSet.PARENT_ID
                    }

                    // Shown only when there is no thumbnail URL. At 90dp wide with ratio 288:47,
                    // it is about 14.7dp tall, inset 8dp from the top-right corner.
                    thumbnailLogo = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.logo_white)
                    }.lparams(width = DisplayHelper.dpToPx(90), height = 0) {
                        dimensionRatio = "288:47"
                        topToTop = ConstraintSet.PARENT_ID
                        rightToRight = ConstraintSet.PARENT_ID
                        topMargin = DisplayHelper.dpToPx(8)
                        marginEnd = DisplayHelper.dpToPx(8)
                    }

                    // A strip along the bottom of the thumbnail (ratio 345:50) that sits behind
                    // the white title and vender text.
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.summary_titile_bg)
                    }.lparams(width = matchParent, height = wrapContent) {
                        rightToRight = ConstraintSet.PARENT_ID
                        leftToLeft = ConstraintSet.PARENT_ID
                        bottomToBottom = ConstraintSet.PARENT_ID
                        dimensionRatio = "345:50"
                    }

                    constraintLayout {
                        // Must be created before title and venderText, because their right edges
                        // are constrained to its generated id.
                        menuDot = imageButton {
                            id = View.generateViewId()
                            setColorFilter(ContextCompat.getColor(ui.ctx, R.color.ldnGray))
                            applyBackground(this, ItemBackground.NOBORDER)
                            scaleX = 0.7f
                            scaleY = 0.7f
                            padding = DisplayHelper.dpToPx(6)
                            // Ignores repeated taps for 1.5 seconds after a handled tap.
                            var isClicked = false
                            // Either callback may fire, or both if article and feature are both
                            // set.
                            onClick {
                                if (!isClicked) {
                                    isClicked = true
                                    // Handler() binds to the looper of the thread that builds the
                                    // view. The flag is local to this button, so each cell has its
                                    // own lock.
                                    Handler().postDelayed({ isClicked = false }, 1500L)
                                    article?.let {
                                        cellListener?.sendArticleEvent(it, vender, articleType, position)
                                    }
                                    feature?.let {
                                        cellListener?.openFeatureScene(it, vender, articleType, position)
                                    }
                                }
                            }

                            setImageResource(R.drawable.dots)

                        }.lparams(width = wrapContent, height = 0) {
                            bottomToBottom = ConstraintSet.PARENT_ID
                            topToTop = ConstraintSet.PARENT_ID
                            rightToRight = ConstraintSet.PARENT_ID
                        }

                        // Width 0 with constrainedWidth makes the title fill the space left of the
                        // menu button and end in an ellipsis after one line.
                        title = textView {
                            id = View.generateViewId()
                            textColorResource = R.color.ldnWhite
                            textSize = DisplayHelper.scaledTextSize(19.5f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = 0, height = wrapContent) {
                            topToTop = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID
                            rightToLeft = this@DigestOutlineCellUI.menuDot.id
                            constrainedWidth = true
                        }

                        // Placed below the title and aligned to the bottom of the overlay, with
                        // the same right limit as the title.
                        venderText = textView {
                            textColorResource = R.color.ldnWhite
                            textSize = DisplayHelper.scaledTextSize(10f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = 0, height = wrapContent) {
                            topToBottom = this@DigestOutlineCellUI.title.id
                            bottomToBottom = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID
                            rightToLeft = this@DigestOutlineCellUI.menuDot.id
                            constrainedWidth = true
                        }

                    }.lparams(width = matchParent, height = wrapContent) {
                        // Anchors the overlay to the bottom-left of the thumbnail with an 8dp
                        // inset. The id-based constraints work because the views share this
                        // parent.
                        marginStart = DisplayHelper.dpToPx(8)
                        bottomMargin = DisplayHelper.dpToPx(8)
                        bottomToBottom = this@DigestOutlineCellUI.thumbnail.id
                        leftToLeft = this@DigestOutlineCellUI.thumbnail.id
                    }

                }.lparams(width = 0, height = 0) {
                    // The width follows the parent up to 428dp, and the height follows the 1.91:1
                    // ratio. At the 428dp cap, the height is about 224dp.
                    matchConstraintMaxWidth = DisplayHelper.dpToPx(428)
                    dimensionRatio = "1.91:1"
                    topToTop = ConstraintSet.PARENT_ID
                    leftToLeft = ConstraintSet.PARENT_ID
                    rightToRight = ConstraintSet.PARENT_ID
                }
                    .also { thumbnailLayout = it }

                linearLayout {
                    id = View.generateViewId()

                    // The icon, a 0.5dp hairline with weight 1 that takes the leftover width, and
                    // a label, which description mode hides as one group.
                    separateBarContents = linearLayout {
                        imageView {
                            setImageResource(R.drawable.ic_zakkuri_icon)
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = wrapContent, height = DisplayHelper.dpFloatToPx(0.5f)) {
                            gravity = Gravity.CENTER_VERTICAL
                            leftMargin = DisplayHelper.dpToPx(5)
                            rightMargin = DisplayHelper.dpToPx(5)
                            weight = 1F
                        }

                        textView {
                            text = AppResources.getString(R.string.article_produce_text)
                            textSize = DisplayHelper.scaledTextSize(10f)
                            textColorResource = R.color.ldnGray
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                        }

                    }

                }.lparams(width = matchParent, height = 0) {
                    leftToLeft = ConstraintSet.PARENT_ID
                    rightToRight = ConstraintSet.PARENT_ID
                    // The header starts 12dp below the thumbnail frame.
                    topToBottom = this@DigestOutlineCellUI.thumbnailLayout.id
                    topMargin = DisplayHelper.dpToPx(12)
                }
                    .also { headerLayout ->

                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            linearLayout {
                                imageView {
                                    setImageResource(R.drawable.ic_zakkuri_check)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightMargin = DisplayHelper.dpToPx(12)
                                }

                                // An empty textView whose reference is kept for setSummaryTexts.
                                // The three rows share the same check icon and 8dp bottom spacing.
                                textView {
                                }.also { summaryText1 = it }

                            }
                                .lparams(width = matchParent, height = wrapContent) {
                                    bottomMargin = DisplayHelper.dpToPx(8)
                                }
                                .also {
                                    // The cast matches the declared type of summaryLayout1,
                                    // because the row built here is a LinearLayout.
                                    summaryLayout1 = (it as LinearLayout)
                                }

                            linearLayout {

                                imageView {
                                    setImageResource(R.drawable.ic_zakkuri_check)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightMargin = DisplayHelper.dpToPx(12)
                                }

                                textView {
                                }.also { summaryText2 = it }

                            }
                                .lparams(width = matchParent, height = wrapContent) {
                                    bottomMargin = DisplayHelper.dpToPx(8)
                                }
                                .also {
                                    summaryLayout2 = (it as LinearLayout)
                                }

                            linearLayout {
                                imageView {
                                    setImageResource(R.drawable.ic_zakkuri_check)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightMargin = DisplayHelper.dpToPx(12)
                                }
                                textView {
                                }.also {
                                    summaryText3 = it
                                }

                            }
                                .lparams(width = matchParent, height = wrapContent) {
                                    bottomMargin = DisplayHelper.dpToPx(8)
                                }
                                .also {
                                    summaryLayout3 = (it as LinearLayout)
                                }

                            // The description row, made visible only by the description setter.
                            linearLayout {
                                textView {
                                }.also {
                                    descriptionText = it
                                }
                            }
                                .lparams(width = matchParent, height = wrapContent)
                                .also {
                                    descriptionLayout = (it as LinearLayout)
                                }

                            // A fixed right-aligned label below the summaries or description, with
                            // no tap handler of its own.
                            textView {
                                text = AppResources.getString(R.string.common_read)
                                textColorResource = R.color.ldnArticleSource
                                typeface = Typeface.DEFAULT_BOLD
                                gravity = Gravity.RIGHT
                            }.lparams(width = matchParent, height = wrapContent) {
                                bottomMargin = DisplayHelper.dpToPx(16)
                            }

                        }
                            .lparams(width = matchParent, height = wrapContent) {
                                leftToLeft = ConstraintSet.PARENT_ID
                                rightToRight = ConstraintSet.PARENT_ID
                                topToBottom = headerLayout.id
                                // Bottom-constrained to the card, so the card's wrap-content
                                // height ends at this column.
                                bottomToBottom = ConstraintSet.PARENT_ID
                                topMargin = DisplayHelper.dpToPx(16)
                            }

                    }

            }.lparams(width = matchParent, height = wrapContent) {
                // Margins for the card within the root's vertical list, above the impression view,
                // the viscum view and the separator.
                topMargin = DisplayHelper.dpToPx(12)
                leftMargin = DisplayHelper.dpToPx(16)
                rightMargin = DisplayHelper.dpToPx(16)
            }

            // Both helper views are added after the card and stored, so the setters and
            // setImpressionData can reach them.
            impressionView = impressionView {}

            viscumView = viscumView {}
            // The viscum view is linked to the title TextView, which already exists at this point.
            viscumView?.targetTextView = title

            // A 10dp strip in the screen background color that separates this cell from the next.
            view {
                backgroundResource = R.color.colorScreenBack
            }.lparams(width = matchParent, height = DisplayHelper.dpToPx(10))

        }

        rootLayout
    }

    /**
     * With the button GONE, ConstraintLayout collapses it, so the title and vender widen to the
     * right edge. Nothing in this class makes the button visible again.
     */
    fun hideMenuDot() {
        menuDot.visibility = View.GONE
    }

    /**
     * The topicId parameter only goes into the impression record and does not change the topicId
     * field used by taps. The final false is the value logged as noExclusion.
     */
    fun setImpressionData(screen: String?, tab: String?, articleId: Int?, position: Int, article_type: String, specificType: String?, topicId: Int) {
        val informationProvider = ArticleImpression(screen, tab, articleId, position, article_type, specificType, topicId, false)
        Timber.d("DigestOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s", screen, tab, articleId, position, article_type, specificType, topicId, false)
        // Replaces whatever record the impression view held before.
        impressionView?.visibleList = informationProvider
    }

    fun setSummaryTexts(summaryTexts: List<String>?) {
        // A null list changes nothing. Any non-null list, even an empty one, leaves description
        // mode and shows the header bar.
        summaryTexts?.let { summaryTexts ->
            descriptionLayout.visibility = View.GONE
            separateBarContents.visibility = View.VISIBLE

            // Only the first three entries are used. Unused rows are INVISIBLE rather than GONE,
            // so they keep their space. For example, a list of two fills rows one and two, while
            // row three stays blank but keeps its height and 8dp margin.
            if (summaryTexts.size > 2) {
                summaryText1.text = parseHtml(summaryTexts[0])
                summaryText2.text = parseHtml(summaryTexts[1])
                summaryText3.text = parseHtml(summaryTexts[2])
                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.VISIBLE
                summaryLayout3.visibility = View.VISIBLE

            } else if (summaryTexts.size > 1) {
                summaryText1.text = parseHtml(summaryTexts[0])
                summaryText2.text = parseHtml(summaryTexts[1])
                summaryText3.text = ""
                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.VISIBLE
                summaryLayout3.visibility = View.INVISIBLE

            } else if (summaryTexts.isNotEmpty()) {
                summaryText1.text = parseHtml(summaryTexts[0])
                summaryText2.text = ""
                summaryText3.text = ""
                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.INVISIBLE
                summaryLayout3.visibility = View.INVISIBLE

            } else {
                // An empty list blanks all three rows but keeps their space, unlike description
                // mode, which removes them.
                summaryText1.text = ""
                summaryText2.text = ""
                summaryText3.text = ""
                summaryLayout1.visibility = View.INVISIBLE
                summaryLayout2.visibility = View.INVISIBLE
                summaryLayout3.visibility = View.INVISIBLE
            }
        }
    }

}
