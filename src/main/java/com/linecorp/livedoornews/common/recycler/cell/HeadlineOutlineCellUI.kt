/*
 * Builds one headline list cell with Anko and fills it from an Article or a Feature. The cell has
 * two layouts: a compact row with a small thumbnail, a two-line title and an optional view-count
 * row, and a large card with a wide rounded image and a title overlay. headlineImageSize picks the
 * layout each time data is bound, and updateLayoutHeight sizes the root to match. createView must
 * run before any setter, because the setters touch lateinit views. A tap passes the bound item,
 * position, vender, section index and debugType to the FeatureArticleActions listener, and the
 * impression and viscum child views get the same item.
 */
package com.linecorp.livedoornews.common.recycler.cell

import timber.log.Timber
import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.list.listener.FeatureArticleActions
import app.image.transform.RoundedTransformation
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
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso
import java.text.Normalizer
import kotlin.text.Regex
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class HeadlineOutlineCellUI : AnkoComponent<Context> {

    /**
     * Root of the cell; updateLayoutHeight rewrites its height whenever the layout mode changes.
     */
    private lateinit var baseRelativeLayout: RelativeLayout
    /**
     * Compact row; the setters hide it with GONE in large mode, so it takes no space.
     */
    private lateinit var frame: LinearLayout
    private lateinit var title: TextView
    private lateinit var pvText: TextView
    /**
     * Compact thumbnail; its tag holds the URL that is being bound.
     */
    private lateinit var thumbnail: ImageView

    /**
     * Large card container; it is GONE in compact mode and VISIBLE in large mode.
     */
    private lateinit var largeThumbnailFrame: ConstraintLayout
    private lateinit var largeThumbnail: ImageView
    /**
     * White logo drawn over the large image; it is shown only when there is no thumbnail URL to
     * load.
     */
    private lateinit var largeThumbnailLogo: ImageView
    private lateinit var largeTitle: TextView
    private lateinit var largeSubtitle: TextView

    /**
     * Binding order matters: impressionView gets the value and the current screen before the field
     * is stored, then viscumView gets it after, and null clears both without touching the images.
     * In large mode the size is dpToPx(191) by dpToPx(100), about 1.91:1, which matches the card
     * ratio set in createView. In compact mode it is dpToPx(105) by dpToPx(70), the same size as
     * the thumbnail layout params.
     */
    var article: Article? = null
        set(value) {
            impressionView?.article = value
            impressionView?.screen = ImpressionTracker.currentScreen()
            // debugType is copied now, not read later, so set it before binding if the impression
            // view needs it.
            impressionView?.debugType = debugType
            field = value
            viscumView?.article = value

            value?.let {
                val thumbView: ImageView
                if (headlineImageSize == AppResources.getString(R.string.hl_image_size_large)) {
                    thumbWidth = DisplayHelper.dpToPx(191)
                    thumbHeight = DisplayHelper.dpToPx(100)
                    frame.visibility = View.GONE
                    largeThumbnailFrame.visibility = View.VISIBLE
                    // Both large views start INVISIBLE; thumbView is made VISIBLE at the end of
                    // the branch, and the logo only in the empty-URL case.
                    largeThumbnail.visibility = View.INVISIBLE
                    largeThumbnailLogo.visibility = View.INVISIBLE
                    largeThumbnail.tag = field!!.thumbURL
                    if (!TextUtils.isEmpty(field!!.thumbURL)) {
                        // A null categoryId falls back to 0.
                        val roundedTransformation = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, field!!.categoryId ?: 0)
                        // Passes the view, URL, rounding transform and no_image_summary drawable
                        // to the shared loader, grouped under the same "PhotoTag" tag that Picasso
                        // uses below.
                        DownloadCache.loadImage(
                                largeThumbnail,
                                field!!.thumbURL,
                                roundedTransformation,
                                null,
                                null,
                                null,
                                R.drawable.no_image_summary,
                                "PhotoTag"
                        )
                    } else {
                        // With no URL, shows the placeholder rounded at radius 5 and makes the
                        // logo visible over it.
                        largeThumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                        largeThumbnailLogo.visibility = View.VISIBLE
                    }
                    thumbView = largeThumbnail
                } else {
                    thumbWidth = DisplayHelper.dpToPx(105)
                    thumbHeight = DisplayHelper.dpToPx(70)
                    frame.visibility = View.VISIBLE
                    largeThumbnailFrame.visibility = View.GONE
                    thumbnail.visibility = View.INVISIBLE
                    thumbnail.tag = field!!.thumbURL
                    // Read articles dim the title to 35% opacity; the tap handler sets the same
                    // value once an item is opened.
                    title.alpha = if (field!!.alreadyRead) 0.35f else 1.0f
                    // The view may already be bound to another image
                    if (thumbnail.tag != field!!.thumbURL) {
                        return
                    }
                    if (!TextUtils.isEmpty(field!!.thumbURL)) {
                        thumbnail.tag = article!!.thumbURL
                        val roundedTransformation = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, field!!.categoryId ?: 0)

                        // Picasso resizes to the compact size, crops at the gravity computed by
                        // the transformation, and shows dummy360 until the image is ready. The
                        // "PhotoTag" tag lets a group of requests be paused, resumed or cancelled
                        // together.
                        val creator = Picasso.get().load(field!!.thumbURL)
                        creator.resize(thumbWidth, thumbHeight)
                        creator.centerCrop(roundedTransformation.computeGravity())
                        creator.placeholder(R.drawable.dummy360)
                        creator.transform(roundedTransformation)
                        creator.tag("PhotoTag")
                        if (thumbnail.tag == article!!.thumbURL) {
                            creator.into(thumbnail)
                        }
                    } else {
                        // The empty-URL fallback uses a larger corner radius (40) than the large
                        // card (5).
                        thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 40f))
                    }
                    thumbView = thumbnail
                }
                thumbView.visibility = View.VISIBLE
            }
        }
    /**
     * List position sent to the listener on tap.
     */
    var position: Int = 0
    /**
     * Sent on tap, except in the vender match case in onClick, which sends 0.
     */
    var sectionIndex: Int = 0
    var debugType: String? = ""

    /**
     * Same steps as the article setter, but for Feature. Here categoryId is passed as it is, with
     * no fallback to 0, and the title alpha is set before the tag.
     */
    var feature: Feature? = null
        set(value) {
            impressionView?.feature = value
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            field = value
            viscumView?.feature = value

            value?.let {
                val thumbView: ImageView
                if (headlineImageSize == AppResources.getString(R.string.hl_image_size_large)) {
                    thumbWidth = DisplayHelper.dpToPx(191)
                    thumbHeight = DisplayHelper.dpToPx(100)
                    frame.visibility = View.GONE
                    largeThumbnailFrame.visibility = View.VISIBLE
                    largeThumbnail.visibility = View.INVISIBLE
                    largeThumbnailLogo.visibility = View.INVISIBLE
                    largeThumbnail.tag = field!!.thumbURL
                    if (!TextUtils.isEmpty(field!!.thumbURL)) {
                        val roundedTransformation = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, field!!.categoryId)
                        DownloadCache.loadImage(
                                largeThumbnail,
                                field!!.thumbURL,
                                roundedTransformation,
                                null,
                                null,
                                null,
                                R.drawable.no_image_summary,
                                "PhotoTag"
                        )
                    } else {
                        largeThumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.no_image_summary, 5f))
                        largeThumbnailLogo.visibility = View.VISIBLE
                    }
                    thumbView = largeThumbnail
                } else {
                    thumbWidth = DisplayHelper.dpToPx(105)
                    thumbHeight = DisplayHelper.dpToPx(70)
                    frame.visibility = View.VISIBLE
                    largeThumbnailFrame.visibility = View.GONE
                    title.alpha = if (field!!.alreadyRead) 0.35f else 1.0f
                    thumbnail.tag = field!!.thumbURL
                    if (!TextUtils.isEmpty(field!!.thumbURL)) {

                        val roundedTransformation = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, field!!.categoryId)

                        val creator = Picasso.get().load(field!!.thumbURL)
                        creator.resize(thumbWidth, thumbHeight)
                        creator.centerCrop(roundedTransformation.computeGravity())
                        creator.placeholder(R.drawable.dummy360)
                        creator.transform(roundedTransformation)
                        creator.tag("PhotoTag")
                        if (thumbnail.tag == field!!.thumbURL) {
                            creator.into(thumbnail)
                        }
                    } else {
                        thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 40f))
                    }
                    thumbView = thumbnail
                }
                thumbView.visibility = View.VISIBLE
            }
        }
    private var shortTitle: String? = null
    private lateinit var titleContainer: LinearLayout
    private lateinit var pvContainer: LinearLayout
    /**
     * Receives the open calls from the tap handler; while it is null, taps do nothing beyond
     * dimming the title.
     */
    var listener: FeatureArticleActions? = null

    /**
     * Stays null until createView adds it, so the setters use ?. calls on it before then.
     */
    private var impressionView: ImpressionView? = null

    private var viscumView: ViscumView? = null

    /**
     * Set to 4dp at the start of createView and used as the corner radius for every rounded
     * transformation and for the title background bitmap.
     */
    private var cornerRadius: Int = 0
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    /**
     * Only a value equal to the hl_image_size_large string selects the large card; any other
     * value, including the empty default, gives the compact row.
     */
    var headlineImageSize: String = ""

    /**
     * Builds both layouts up front, so a bound cell only switches visibility and reloads images.
     * The views are captured into fields with apply blocks, in build order.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout = with(ui) {
        frameLayout {
            // Must run before the title background bitmap below, which reads cornerRadius.
            cornerRadius = DisplayHelper.dpToPx(4)

            // 全体
            relativeLayout {
                backgroundResource = R.drawable.ripple_bg

                // The regex built from the vender_blogos string is matched against the vender
                // name. If it matches, the matched text is used; otherwise the whole name is used.
                // When that result equals the resource string itself, the open call is sent with a
                // null debug type and section index 0. Article and feature are checked on their
                // own, so if both are set, both open calls run.
                onClick {

                    val blogos = AppResources.getString(R.string.vender_blogos)
                    val regex = Regex(blogos)
                    val isBlogos : String? = if (vender?.name !== null && regex.find(vender?.name ?: "") !== null) {
                        regex.find(vender?.name ?: "")?.value
                    } else {
                        vender?.name
                    }

                    article?.let {
                        if (isBlogos == blogos) {
                            listener?.openArticle(it, position, true, vender, null, 0)
                        } else {
                            listener?.openArticle(it, position, true, vender, debugType, sectionIndex)
                        }
                        // Dims the title right after the tap so the cell looks read without
                        // waiting for a rebind.
                        title.alpha = 0.35f
                    }
                    feature?.let {
                        if (isBlogos == blogos) {
                            listener?.openFeature(it, position, vender, 0, null)
                        } else {
                            listener?.openFeature(it, position, vender, sectionIndex, debugType)
                        }
                        title.alpha = 0.35f
                    }
                }

                // Compact row, header_row_height dp tall; a weightSum of 1 lets the text column
                // take the width left after the 105dp thumbnail and its 16dp margin.
                linearLayout {

                    weightSum = 1f

                    imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        // The mask drawable shows until a setter puts in a real or placeholder
                        // image.
                        setImageResource(R.drawable.mask)
                    }.lparams(width = wrapContent, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        width = DisplayHelper.dpToPx(105)
                        height = DisplayHelper.dpToPx(70)
                        leftMargin = DisplayHelper.dpToPx(16)
                    }.apply {
                        thumbnail = this
                    }

                    relativeLayout {

                        verticalLayout {

                            // Impression tracking view at the top of the text column, added with
                            // an empty init block.
                            impressionView = createImpressionView(this) {
                            }

                            verticalLayout {

                                title = textView {
                                    setPreviewText(initPreviewText = "headline")
                                    textSize = DisplayHelper.scaledTextSize(15f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Long headlines are cut to two lines with an end ellipsis.
                                    maxLines = 2
                                }

                            }.lparams(width = matchParent, height = wrapContent)
                                    .apply {
                                        titleContainer = this
                                    }

                            linearLayout {
                                // The view-count row starts hidden; setPvVisible shows it.
                                visibility = View.GONE

                                imageView {
                                    setImageResource(R.drawable.pv_icon)
                                }.lparams {
                                    width = DisplayHelper.dpToPx(15)
                                    height = matchParent
                                    rightMargin = DisplayHelper.dpToPx(6)
                                }

                                pvText = textView {
                                    setPreviewText(initPreviewText = "0")
                                    textSize = DisplayHelper.scaledTextSize(11f)
                                    setTextColor(AppResources.getColor(R.color.tutorial_agree_text))
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = 1
                                }

                            }.lparams(width = matchParent, height = wrapContent) {
                                topMargin = DisplayHelper.dpToPx(4)
                            }.apply {
                                pvContainer = this
                            }

                            // Viscum view placed under the text and given the title as its target
                            // text view.
                            viscumView = createViscumView(this) {
                            }
                            viscumView?.targetTextView = title

                        }.lparams(width = wrapContent, height = wrapContent) {
                            width = matchParent
                            centerVertically()
                            alignParentLeft()
                            horizontalMargin = DisplayHelper.dpToPx(8)
                        }

                    }.lparams {
                        // A weight of 1 makes this column fill the rest of the row.
                        weight = 1f
                        width = matchParent
                        height = matchParent
                    }

                }.lparams {
                    width = matchParent
                    // The same height that updateLayoutHeight uses for the compact mode, plus the
                    // 1dp divider.
                    height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.header_row_height))
                }.apply {
                    frame = this
                }

                // ConstraintLayout
                constraintLayout {

                    // Image card. Width and height are both 0 (match constraints), with the width
                    // capped at 428dp and the height set by the 1.91:1 ratio, so a 382dp-wide card
                    // is 200dp tall.
                    constraintLayout {
                        id = View.generateViewId()

                        imageView {

                            // The overlay constraints below point to largeThumbnail.id, so this
                            // view needs a real id.
                            id = View.generateViewId()
                            scaleType = ImageView.ScaleType.FIT_XY
                            setImageResource(R.drawable.no_image_summary)
                        }.lparams(width = matchParent, height = matchParent) {
                            topToTop = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID


                        }.apply {
                            largeThumbnail = this
                        }

                        imageView {

                            scaleType = ImageView.ScaleType.FIT_XY
                            setImageResource(R.drawable.logo_white)
                        }.lparams(width = DisplayHelper.dpToPx(90), height = 0) {
                            // A fixed 90dp width with the 288:47 ratio gives a logo about 14.7dp
                            // tall (90 × 47 / 288).
                            dimensionRatio = "288:47"
                            topToTop = ConstraintSet.PARENT_ID
                            rightToRight = ConstraintSet.PARENT_ID
                            topMargin = DisplayHelper.dpToPx(8)
                            marginEnd = DisplayHelper.dpToPx(8)
                        }.apply {
                            largeThumbnailLogo = this
                        }

                        imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            // Title background strip, rounded with cornerRadius, which is already
                            // set because createView assigns it first.
                            setImageBitmap(AppResources.getRoundedBitmap(R.drawable.summary_titile_bg, cornerRadius.toFloat()))
                        }.lparams(width = matchParent, height = wrapContent) {
                            rightToRight = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID
                            bottomToBottom = ConstraintSet.PARENT_ID
                            // 幅に合わせて、高さ合わせる
                            dimensionRatio = "345:50"
                        }

                        constraintLayout {

                            textView {

                                // The subtitle is placed with topToBottom on this id, so the id
                                // has to exist first.
                                id = View.generateViewId()
                                textColorResource = R.color.ldnWhite
                                textSize = DisplayHelper.scaledTextSize(19.5f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1

                            }.lparams(width = 0, height = wrapContent) {
                                topToTop = ConstraintSet.PARENT_ID
                                leftToLeft = ConstraintSet.PARENT_ID
                                rightToRight = ConstraintSet.PARENT_ID
                                // With a width of 0 and constrainedWidth, the single line
                                // ellipsizes inside the card rather than growing past it.
                                constrainedWidth = true
                            }.apply {
                                largeTitle = this
                            }

                            textView {


                                textColorResource = R.color.ldnWhite
                                textSize = DisplayHelper.scaledTextSize(10f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1

                            }
                                .lparams(width = 0, height = wrapContent) {
                                    topToBottom = largeTitle.id
                                    bottomToBottom = ConstraintSet.PARENT_ID
                                    leftToLeft = ConstraintSet.PARENT_ID
                                    rightToRight = ConstraintSet.PARENT_ID
                                    constrainedWidth = true
                                }
                                .apply {
                                    largeSubtitle = this
                                }

                        }.lparams(width = matchParent, height = wrapContent) {
                                    marginStart = DisplayHelper.dpToPx(8)
                                    bottomMargin = DisplayHelper.dpToPx(8)
                                    // Pins the title block to the bottom-left of the image, 8dp
                                    // in, on top of the background strip.
                                    bottomToBottom = largeThumbnail.id
                                    leftToLeft = largeThumbnail.id
                                }
                    }
                            .lparams(width = 0, height = 0) {
                                matchConstraintMaxWidth = DisplayHelper.dpToPx(428)
                                dimensionRatio = "1.91:1"
                                topToTop = ConstraintSet.PARENT_ID
                                leftToLeft = ConstraintSet.PARENT_ID
                                rightToRight = ConstraintSet.PARENT_ID
                            }

                }.lparams(width = matchParent, height = wrapContent) {
                    // The margins keep the card 16dp from the sides and 12dp from the top and
                    // bottom of the cell.
                    topMargin = DisplayHelper.dpToPx(12)
                    leftMargin = DisplayHelper.dpToPx(16)
                    rightMargin = DisplayHelper.dpToPx(16)
                    bottomMargin = DisplayHelper.dpToPx(12)
                }.apply {
                    largeThumbnailFrame = this
                }

                // 1dp divider fixed to the bottom of the cell in both modes.
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams(width = wrapContent, height = wrapContent) {
                    alignParentBottom()
                    width = matchParent
                    height = DisplayHelper.dpToPx(1)
                }


            }.lparams(width = matchParent, height = wrapContent)
                    .apply {
                        baseRelativeLayout = this
                    }

        }


    }

    /**
     * Call after createView, and again when headlineImageSize changes. In large mode the root
     * wraps its content; in compact mode it gets a fixed height of header_row_height dp plus 1dp
     * for the divider. Setting layoutParams back on the view makes it lay out again.
     */
    fun updateLayoutHeight() {
        val layoutParams = baseRelativeLayout.layoutParams
        layoutParams.height = if (headlineImageSize == AppResources.getString(R.string.hl_image_size_large)) {
            wrapContent
        } else {
            DisplayHelper.dpToPx(AppResources.getInteger(R.integer.header_row_height)) + DisplayHelper.dpToPx(1)
        }
        baseRelativeLayout.layoutParams = layoutParams
    }

    /**
     * Wraps the arguments in an ArticleImpression, with the last flag always false, and gives it
     * to the impression view as its visibleList. Nothing happens before createView, because
     * impressionView is still null.
     */
    fun setImpressionData(id: String?, componentType: String?, componentId: Int?, position: Int, articleType: String, tagType: String?, tagValue: Int) {
        ArticleImpression(
                id,
                componentType,
                componentId,
                position,
                articleType,
                tagType,
                tagValue,
                false
        ).let {
            // The debug line names the last flag noExclusion.
            Timber.d("ArticleOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s",
                    id, componentType, componentId, position, articleType, tagType, tagValue, false)
            impressionView?.visibleList = it
        }
    }

    fun setPvCount(pvCount: Int) {
        // Shows the raw number with no grouping or shortening: 12345 becomes "12345".
        pvText.text = pvCount.toString()
    }


    fun setPvVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden count row takes no vertical space.
        pvContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Normalizes the text to NFC, parses it as legacy HTML, and writes it to both the compact and
     * large titles, so either layout shows it. Null or empty input leaves the text the views
     * already had.
     */
    fun setShortTitle(shortTitle: String?) {
        Timber.d("HeadlineOutlineCellUI shortTitleOutline: %s", shortTitle)
        this.shortTitle = shortTitle
        if (!TextUtils.isEmpty(shortTitle)) {
            title.text = Html.fromHtml(Normalizer.normalize(shortTitle, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
            largeTitle.text = Html.fromHtml(Normalizer.normalize(shortTitle, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
        }
    }

    /**
     * Read only in the tap handler, both for the vender name check and as an argument to the open
     * calls.
     */
    private var vender: Vender? = null

    fun setVender(vender: Vender?) {
        this.vender = vender
    }

    /**
     * Adds the custom view through Anko's ankoView with theme 0, so it can be built inside the
     * layout code like a built-in view.
     */
    private fun createImpressionView(manager: ViewManager, init: ImpressionView.() -> Unit): ImpressionView =
            manager.ankoView({ ImpressionView(it) }, theme = 0, init = init)

    /**
     * Same helper pattern as createImpressionView, for the ViscumView under the title.
     */
    private fun createViscumView(manager: ViewManager, init: ViscumView.() -> Unit): ViscumView =
            manager.ankoView({ ViscumView(it) }, theme = 0, init = init)
}
