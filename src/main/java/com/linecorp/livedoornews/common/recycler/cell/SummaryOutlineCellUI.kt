/*
 * Builds one news card with Anko and fills it from bound data. The card has a thumbnail box, with
 * a logo and an overlay holding the title, vender and menu button, then a produce row, up to three
 * summary rows and a read label. The bind and setter methods store the article, feature, vender,
 * positions and tracker in fields. The two click handlers read those fields later and forward them
 * to the FeatureArticleActions tracker. createView must run before any bind method or hideMenuDot,
 * because those methods write to lateinit views that only createView assigns.
 */
package com.linecorp.livedoornews.common.recycler.cell

import timber.log.Timber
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
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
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
import com.linecorp.livedoornews.utils.ViewUtils
import java.text.Normalizer
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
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
 * One instance owns one card's view tree and keeps references to its children, so later bind calls
 * can rebind the same views without searching for them.
 */
class SummaryOutlineCellUI : AnkoComponent<Context> {
    /**
     * Every click is forwarded through this tracker, so while it is null the card and menu taps do
     * nothing.
     */
    private var tracker: FeatureArticleActions? = null
    /**
     * The lateinit views are assigned only inside createView, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var thumbnail: ImageView
    private lateinit var thumbnailLogo: ImageView
    private lateinit var thumbnailLayout: ConstraintLayout

    private lateinit var title: TextView
    private lateinit var venderText: TextView
    private lateinit var menuDot: ImageButton

    /**
     * Each summary layout is a row with a check icon and a text. bindSummary toggles these rows
     * between VISIBLE and INVISIBLE.
     */
    private lateinit var summaryLayout1: LinearLayout
    private lateinit var summaryLayout2: LinearLayout
    private lateinit var summaryLayout3: LinearLayout

    private lateinit var summaryText1: TextView
    private lateinit var summaryText2: TextView
    private lateinit var summaryText3: TextView

    /**
     * articlePosition and displayIndex are sent with click events and stay 0 until their setters
     * are called.
     */
    private var articlePosition: Int = 0
    private var displayIndex: Int = 0
    private var shortTitle: String? = null
    /**
     * article and feature are independent, so if both are bound, one tap fires both the article
     * action and the feature action.
     */
    private var article: Article? = null
    private var feature: Feature? = null
    private var vender: Vender? = null

    /**
     * These sizes are set in createView (2dp, 100dp and 191dp) and passed to RoundedTransformation
     * by the bind methods, so a bind before createView would pass 0.
     */
    private var cornerRadius: Int = 0
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * These views are created inside createView, and the safe calls in setImpressionData and the
     * bind methods skip them while they are null.
     */
    private var impressionView : ImpressionView? = null
    private var viscumView : ViscumView? = null
    /**
     * debugType starts as an empty string, not null, and is passed to impressionView and to the
     * non-extra open calls.
     */
    private var debugType: String? = ""
    /**
     * articleType is sent with menu-dot events, and this class only ever assigns its initial empty
     * value.
     */
    private var articleType: String = ""

    /**
     * The text is normalized to NFC before HTML parsing, so decomposed character sequences become
     * single code points. Entities and tags are then resolved in legacy mode, so "A&amp;B" shows
     * as "A&B".
     */
    private fun toSpanned(s: String): Spanned =
        Html.fromHtml(Normalizer.normalize(s, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)

    /**
     * Wraps the custom view for the Anko DSL, so it can be declared inline and added to the
     * current parent. A theme of 0 applies no theme override.
     */
    private fun ViewManager.createImpressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    private fun ViewManager.createViscumView(init: ViscumView.() -> Unit): ViscumView =
        ankoView({ ViscumView(it) }, theme = 0, init = init)

    /**
     * Builds an ArticleImpression whose last argument is false (logged as noExclusion) and hands
     * it to impressionView.visibleList. If createView has not run yet, impressionView is null and
     * the data is dropped.
     */
    fun setImpressionData(
        screen: String?,
        tabName: String?,
        articleId: Int?,
        position: Int,
        article_type: String,
        specificType: String?,
        topicId: Int
    ) {
        // The arguments are passed in the same order the log line labels them.
        var articleImpression : ArticleImpression? = ArticleImpression(screen,tabName,articleId,position,article_type,specificType,topicId,false)
        Timber.d("SummaryOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s",screen,tabName,articleId,position,article_type,specificType,topicId,false)
        impressionView?.visibleList = articleImpression
    }


    /**
     * Returns a vertical root with two children: the 16dp-inset card and a 10dp separator strip
     * under it.
     */
    override fun createView(ui: AnkoContext<Context>): LinearLayout {
        return with(ui)  {
            linearLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                orientation = LinearLayout.VERTICAL
                backgroundColorResource = R.color.ldnWhite
                // These sizes are computed here, where the view is built, and kept in fields for
                // the later thumbnail transformations.
                cornerRadius = DisplayHelper.converter.dpToPx(2)
                imageWidth = DisplayHelper.converter.dpToPx(100)
                imageHeight = DisplayHelper.converter.dpToPx(191)
                // This is the card's main area, and a tap anywhere on it that no child consumes
                // runs the open logic below.
                constraintLayout {
                    onClick {
                        // The matched blogos vender name decides which open action is used
                        val blogosRegex = Regex(AppResources.getString(R.string.vender_blogos))
                        // venderName becomes only the text the regex matched when a match exists,
                        // and otherwise the whole name. If the resource pattern has no regex
                        // metacharacters, a name that merely contains it resolves to exactly the
                        // pattern, and then the comparison below succeeds.
                        val venderName = if (vender?.name != null) {
                            if (blogosRegex.find(vender?.name ?: "") != null) {
                                blogosRegex.find(vender?.name ?: "")?.value
                            } else {
                                vender?.name
                            }
                        } else {
                            null
                        }
                        if (venderName == AppResources.getString(R.string.vender_blogos)) {
                            article?.let {
                                // The extra variants pass a fixed 0 and null where the other
                                // branch passes displayIndex and debugType.
                                tracker?.openArticleWithExtra(it, articlePosition, true, vender, null, 0, null)
                            }
                            feature?.let {
                                tracker?.openFeatureWithExtra(it, articlePosition, vender, 0, null, null)
                            }
                        } else {
                            article?.let {
                                tracker?.openArticle(it, articlePosition, true, vender, debugType, displayIndex)
                            }

                            feature?.let {
                                tracker?.openFeature(it,articlePosition, vender,displayIndex,debugType)
                            }
                        }
                    }
                    // This is the thumbnail box, sized by its lparams below: width follows the
                    // parent up to 428dp, and height follows the 1.91:1 ratio. With a 328dp card
                    // this gives about 171.7dp of height.
                    constraintLayout {
                        // Generated ids are needed because sibling constraints reference
                        // thumbnail.id, menuDot.id, title.id and thumbnailLayout.id.
                        id = View.generateViewId()
                        thumbnail = imageView {
                            id = View.generateViewId()
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.no_image_summary
                        }.lparams(matchParent, matchParent) {
                            topToTop = PARENT_ID
                            leftToLeft = PARENT_ID
                        }

                        // The logo is 90dp wide, and its height of 0 is resolved by the 288:47
                        // ratio to about 14.7dp. The bind methods show it only when there is no
                        // thumbnail URL.
                        thumbnailLogo = imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.logo_white
                        }.lparams(DisplayHelper.converter.dpToPx(90), 0) {
                            dimensionRatio = "288:47"
                            topToTop = PARENT_ID
                            rightToRight = PARENT_ID
                            topMargin = DisplayHelper.converter.dpToPx(8)
                            marginEnd = DisplayHelper.converter.dpToPx(8)

                        }

                        // This strip is anchored to the bottom edge of the thumbnail box, behind
                        // the title overlay.
                        imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.summary_titile_bg
                        }.lparams(matchParent, wrapContent) {
                            bottomToBottom = PARENT_ID
                            rightToRight = PARENT_ID
                            leftToLeft = PARENT_ID
                            dimensionRatio = "345:50"
                        }

                        // The overlay sits 8dp in from the thumbnail's bottom-left corner, and its
                        // children are laid out against its own bounds.
                        constraintLayout {
                            menuDot = imageButton {
                                // This flag is captured by both the click lambda and the delayed
                                // reset, so it is shared only by this one button.
                                var isMenuClicking = false
                                id = View.generateViewId()
                                setColorFilter(ContextCompat.getColor(ctx, R.color.ldnGray))
                                ViewUtils.applyBackground(this, ItemBackground.NOBORDER)
                                scaleX = 0.7F
                                scaleY = 0.7F
                                padding = DisplayHelper.converter.dpToPx(6)
                                onClick {
                                    // Ignore repeated taps for 1.5 seconds
                                    if(!isMenuClicking){
                                        isMenuClicking = true
                                        // The reset is posted to the looper of the thread that
                                        // handles the click, and after 1500 ms taps are accepted
                                        // again.
                                        Handler().postDelayed({
                                            isMenuClicking = false
                                        }, 1500)

                                        article?.let {
                                            // An article tap sends an event, while a feature tap
                                            // opens the feature scene, and both carry articleType
                                            // and articlePosition.
                                            tracker?.sendArticleEvent(it,vender,articleType,articlePosition)
                                        }

                                        feature?.let {
                                            tracker?.openFeatureScene(it,vender,articleType,articlePosition)
                                        }
                                    }
                                }
                                imageResource = R.drawable.dots
                            }.lparams(wrapContent, 0) {
                                bottomToBottom = PARENT_ID
                                topToTop = PARENT_ID
                                rightToRight = PARENT_ID
                            }

                            title = textView {
                                id = View.generateViewId()
                                textColorResource = R.color.ldnWhite
                                textSize = DisplayHelper.converter.scaleTextSize(19.5F)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(0, wrapContent) {
                                topToTop = PARENT_ID
                                leftToLeft = PARENT_ID
                                rightToLeft = menuDot.id
                                constrainedWidth = true
                            }

                            venderText = textView {
                                textColorResource = R.color.ldnWhite
                                textSize = DisplayHelper.converter.scaleTextSize(10f).toFloat()
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(0, wrapContent) {
                                // The vender line sits directly under the title and shares the
                                // same horizontal bounds.
                                topToBottom = title.id
                                bottomToBottom = PARENT_ID
                                leftToLeft = PARENT_ID
                                rightToLeft = menuDot.id
                                constrainedWidth = true
                            }
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = DisplayHelper.converter.dpToPx(8)
                            marginStart = DisplayHelper.converter.dpToPx(8)
                            bottomToBottom = thumbnail.id
                            leftToLeft = thumbnail.id
                        }
                    }.lparams(0, 0) {
                        // matchConstraintMaxWidth caps the box on wide screens, and the ratio then
                        // derives the height from the capped width.
                        matchConstraintMaxWidth = DisplayHelper.converter.dpToPx(428)
                        dimensionRatio = "1.91:1"
                        topToTop = PARENT_ID
                        leftToLeft = PARENT_ID
                        rightToRight = PARENT_ID
                    }.apply {
                        // The reference is kept so the produce row can constrain itself below
                        // thumbnailLayout.id.
                        thumbnailLayout = this
                    }

                    // The row holds a left icon, a 0.5dp hairline that takes all the remaining
                    // width through weight 1, and a right-aligned label.
                    val produceLayout = linearLayout {
                        id = View.generateViewId()
                        imageView {
                            imageResource = R.drawable.ic_zakkuri_icon
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        }
                        view {
                            backgroundColorResource = R.color.ldnBorderGray

                        }.lparams(wrapContent, DisplayHelper.converter.fractionDpToPx(0.5F)){
                            gravity = Gravity.CENTER_VERTICAL
                            leftMargin = DisplayHelper.converter.dpToPx(5)
                            rightMargin = DisplayHelper.converter.dpToPx(5)
                            weight = 1.0f
                        }
                        textView {
                            text = AppResources.getString(R.string.article_produce_text)
                            textSize = DisplayHelper.converter.scaleTextSize(10F).toFloat()
                            textColorResource = R.color.ldnGray
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        }
                    }.lparams(matchParent, 0) {
                        leftToLeft = PARENT_ID
                        rightToRight = PARENT_ID
                        topToBottom = thumbnailLayout.id
                        topMargin = DisplayHelper.converter.dpToPx(12)
                    }

                    // This column stacks the three summary rows, the read label and the two helper
                    // views, and sits below the produce row.
                    linearLayout {
                        orientation = LinearLayout.VERTICAL
                        linearLayout {
                            imageView {
                                imageResource = R.drawable.ic_zakkuri_check
                            }.lparams(wrapContent, wrapContent) {
                                rightMargin = DisplayHelper.converter.dpToPx(12)
                            }
                            // The summary texts get no styling here, and bindSummary only sets
                            // their content.
                            summaryText1 = textView{

                            }
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = DisplayHelper.converter.dpToPx(8)
                        }.apply {
                            summaryLayout1 = this
                        }

                        linearLayout {
                            imageView {
                                imageResource = R.drawable.ic_zakkuri_check
                            }.lparams(wrapContent, wrapContent) {
                                rightMargin = DisplayHelper.converter.dpToPx(12)
                            }
                            summaryText2 = textView{

                            }

                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = DisplayHelper.converter.dpToPx(8)
                        }.apply {
                            summaryLayout2 = this
                        }

                        linearLayout {
                            imageView {
                                imageResource = R.drawable.ic_zakkuri_check
                            }.lparams(wrapContent, wrapContent) {
                                rightMargin = DisplayHelper.converter.dpToPx(12)
                            }
                            summaryText3 = textView{

                            }

                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = DisplayHelper.converter.dpToPx(8)
                        }.apply {
                            summaryLayout3 = this
                        }

                        // A right-aligned bold label with a 16dp bottom margin; the whole column
                        // is spaced below the produce row.
                        textView {
                            text = AppResources.getString(R.string.common_read)
                            textColorResource = R.color.ldnArticleSource
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.RIGHT
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = DisplayHelper.converter.dpToPx(16)
                        }

                        // The helper views are added as children of the summary column, and their
                        // references are kept so the bind methods can feed them.
                        impressionView = createImpressionView {
                            Timber.d("call SummaryOutline impressionView")
                        }

                        viscumView = createViscumView {
                        }.apply { targetTextView = title }

                    }.lparams(matchParent, wrapContent) {
                        leftToLeft = PARENT_ID
                        rightToRight = PARENT_ID
                        topToBottom = produceLayout.id
                        bottomToBottom = PARENT_ID
                        topMargin = DisplayHelper.converter.dpToPx(16)
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = DisplayHelper.converter.dpToPx(12)
                    leftMargin = DisplayHelper.converter.dpToPx(16)
                    rightMargin = DisplayHelper.converter.dpToPx(16)
                }

                // A 10dp strip in the screen background colour separates this card from the next
                // one.
                view {
                    backgroundColorResource = R.color.colorScreenBack
                }.lparams(matchParent, DisplayHelper.converter.dpToPx(10))
            }
        }
    }

    fun hideMenuDot(){
        // GONE removes the button from the layout, so the title and vender constraints that point
        // at it end at the overlay's right edge instead.
        menuDot.visibility = View.GONE
    }

    /**
     * These getters expose the state that was bound or set, for code holding this UI to read back.
     */
    fun getArticle() = article
    fun getArticlePosition() = articlePosition
    fun getDisplayIndex() = displayIndex
    fun getDebugType() = debugType
    fun getFeature() = feature
    fun getTracker() = tracker
    fun getArticleType() = articleType

    /**
     * The impression data and viscumView are updated even when article is null. A null article
     * also clears the stored article used by clicks, but it leaves the thumbnail unchanged.
     */
    fun bindArticle(article: Article?) {
        impressionView?.article = article
        impressionView?.screen = ImpressionTracker.helper.currentScreen()
        impressionView?.debugType = debugType
        this.article = article
        viscumView?.article = article

        article?.let {
            // Both images are hidden with INVISIBLE rather than GONE, so the box keeps its size
            // while the image source is chosen.
            thumbnail.visibility = View.INVISIBLE
            thumbnailLogo.visibility = View.INVISIBLE
            // The tag is set to the current URL before loading starts, so the view always carries
            // the URL of its latest bind.
            thumbnail.tag = it.thumbURL

            // The rounded transformation is sized from the fields set in createView, and a null
            // categoryId falls back to 0.
            if (!TextUtils.isEmpty(it.thumbURL)) {
                val tf = RoundedTransformation(
                        cornerRadius.toFloat(),
                        0f,
                        imageHeight,
                        imageWidth,
                    it.categoryId ?: 0
                )
                // R.drawable.no_image_summary is passed to the loader as its fallback image.
                DownloadCache.loadImage(thumbnail, it.thumbURL, tf, null, null, null, R.drawable.no_image_summary, "PhotoTag")
            } else {
                // With an empty URL, a rounded placeholder is shown and the logo overlay appears
                // on top of it.
                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                thumbnailLogo.visibility = View.VISIBLE
            }

            // The thumbnail becomes visible again in both branches, while the logo stays hidden
            // unless the empty-URL branch ran.
            thumbnail.visibility = View.VISIBLE
        }
    }

    fun setArticlePosition(articlePosition: Int) {
        this.articlePosition = articlePosition
    }

    fun setDisplayIndex(displayIndex: Int) {
        this.displayIndex = displayIndex
    }

    fun setDebugType(debugType:String?) {
        this.debugType = debugType
    }

    /**
     * This mirrors bindArticle for a feature, and passes categoryId to the transformation without
     * a fallback.
     */
    fun bindFeature(feature: Feature?) {
        impressionView?.feature = feature
        impressionView?.screen = ImpressionTracker.helper.currentScreen()
        impressionView?.debugType = debugType
        this.feature = feature
        viscumView?.feature = feature
        feature?.let {
            thumbnail.visibility = View.INVISIBLE
            thumbnailLogo.visibility = View.INVISIBLE
            thumbnail.tag = it.thumbURL

            if (!TextUtils.isEmpty(it.thumbURL)) {
                val tf = RoundedTransformation(
                        cornerRadius.toFloat(),
                        0f,
                        imageHeight,
                        imageWidth,
                    it.categoryId
                )
                DownloadCache.loadImage(thumbnail, it.thumbURL, tf, null, null, null, R.drawable.no_image_summary, "PhotoTag")
            } else {
                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                thumbnailLogo.visibility = View.VISIBLE
            }

            thumbnail.visibility = View.VISIBLE
        }
    }

    fun setTracker(tracker: FeatureArticleActions?) {
        // Set this before the user can tap the card, because both click handlers read the field at
        // tap time.
        this.tracker = tracker
    }

    /**
     * The raw value is stored, but a null or empty shortTitle leaves the title view with whatever
     * text it already had.
     */
    fun bindShortTitle(shortTitle: String?) {
        Timber.d("SummaryOutlineCellUI shortTitleOutline: %s",shortTitle)
        this.shortTitle = shortTitle
        shortTitle?.let {
            if (!TextUtils.isEmpty(it)) {
                title.text = toSpanned(it)
            }
        }
    }

    /**
     * Fills the rows in list order, and entries after the third are ignored. For example, a list
     * of two fills rows 1 and 2 and clears row 3, hiding it with INVISIBLE so the card keeps its
     * height. An empty list blanks all three rows, and null leaves them unchanged.
     */
    fun bindSummary(summary: List<String>?) {
        summary?.let {
            if (it.size > 2) {
                summaryText1.text = toSpanned(it[0])
                summaryText2.text = toSpanned(it[1])
                summaryText3.text = toSpanned(it[2])
                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.VISIBLE
                summaryLayout3.visibility = View.VISIBLE
            } else if(it.size > 1) {
                summaryText1.text = toSpanned(it[0])
                summaryText2.text = toSpanned(it[1])
                summaryText3.text = ""

                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.VISIBLE
                summaryLayout3.visibility = View.INVISIBLE
            } else if (!it.isEmpty()) {
                summaryText1.text = toSpanned(it[0])
                summaryText2.text = ""
                summaryText3.text = ""

                summaryLayout1.visibility = View.VISIBLE
                summaryLayout2.visibility = View.INVISIBLE
                summaryLayout3.visibility = View.INVISIBLE
            } else {
                summaryText1.text = ""
                summaryText2.text = ""
                summaryText3.text = ""

                summaryLayout1.visibility = View.INVISIBLE
                summaryLayout2.visibility = View.INVISIBLE
                summaryLayout3.visibility = View.INVISIBLE
            }
        }
    }

    fun bindVender(vender: Vender?) {
        // The vender is stored even when it is null, because the card click reads it. The vender
        // text changes only when the name is non-empty, and otherwise keeps its previous value.
        this.vender = vender
        vender?.let {
            if (!TextUtils.isEmpty(it.name)) {
                venderText.text = toSpanned(it.name?:"")
            }
        }
    }
}
