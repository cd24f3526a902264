/*
 * Builds a carousel cell in code with Anko: a fixed-size image frame with rank, new and rise
 * badges laid over it, then a bold title, then a hidden share-count row. createView must run
 * before any setter or helper, because they all write to lateinit views that only createView
 * assigns. Callers then fill the cell through rank, title, article or feature, sharedCount and the
 * visibility helpers. A click opens the bound article and/or feature through listener, passing
 * position, vender, count, debugType and tag as extras.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.listener.FeatureArticleActions
import app.image.transform.RoundedTransformation
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.Normalizer
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Views assigned inside createView; touching any of them earlier throws
 * UninitializedPropertyAccessException.
 */
@SuppressLint("ResourceAsColor")
class SnsRankingCellUI : AnkoComponent<Context> {
    private lateinit var title: TextView
    private lateinit var thumbnailFrame: FrameLayout
    private lateinit var thumbnail: ImageView
    private lateinit var venderImg: ImageView
    private lateinit var snsSharedFrame: LinearLayout
    private lateinit var rankIcon: TextView
    private lateinit var icons: LinearLayout
    private lateinit var newIconLayout: RelativeLayout
    private lateinit var newBadgeFrame: FrameLayout
    private lateinit var riseIconLayout: RelativeLayout
    private lateinit var riseBadgeFrame: FrameLayout
    private lateinit var twitterIcon: ImageView
    private lateinit var sharedCount: TextView

    /**
     * Sizes in dp, converted with DisplayHelper when laid out; 4 * thumbMargin gives 24, the value
     * passed when a rounded placeholder bitmap is drawn.
     */
    private val thumbMargin = 6
    private val thumbWidth = 183
    private val thumbHeight = 123

    /**
     * Handed unchanged to the listener on click.
     */
    var position: Int = 0
    /**
     * Hides the badge first so a null rank leaves it gone. A non-null rank is shown as text, with
     * a background chosen against the integer resource social_reaction_rank_top: if that held 3,
     * rank 5 would get the social-reaction background and rank 2 the new-topic one.
     */
    var rank: Int? = null
        set(rank) {
            field = rank
            rankIcon.visibility = View.GONE
            rank?.let {
                rankIcon.text = it.toString()
                val drawableId = if (it > AppResources.getInteger(R.integer.social_reaction_rank_top)) {
                    R.drawable.bg_rounded_social_reaction_index
                } else {
                    R.drawable.bg_rounded_new_topic
                }
                rankIcon.setBackgroundResource(drawableId)
                rankIcon.visibility = View.VISIBLE
            }
        }
    /**
     * Sent as an extra on click, except when the vender matches the vender_blogos pattern, where 0
     * is sent instead.
     */
    var count: Int = 0
    /**
     * Passed through as the last argument of both open calls.
     */
    var tag: Any? = null
    /**
     * Set only through title(); while it is null, binding an article or feature fills the title
     * from that item instead.
     */
    var titleText: String? = null
        private set
    /**
     * Copies the item, screen and debugType into the impression view, so debugType should be set
     * before article. Dims read titles to 0.35 alpha. For the thumbnail, the article URL wins;
     * failing that the vender logo is loaded; failing both, a rounded placeholder is shown.
     */
    var article: Article? = null
        set(article) {
            impressionView?.article = article
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            field = article
            viscumView?.article = article
            article?.let { the_article ->
                if (titleText == null) {
                    title(the_article.title)
                }
                title.alpha = if (the_article.alreadyRead) 0.35f else (1f)
                // INVISIBLE keeps both images' space in the frame while the branch below decides
                // which one to show.
                thumbnail.visibility = View.INVISIBLE
                venderImg.visibility = View.INVISIBLE
                // Records which URL this reused view should show, for code that compares it later.
                thumbnail.tag = the_article.thumbURL
                if (!TextUtils.isEmpty(the_article.thumbURL)) {
                    venderImg.visibility = View.GONE
                    thumbnail.visibility = View.VISIBLE
                    // A null categoryId is passed as 0.
                    val transform = RoundedTransformation(thumbMargin.toFloat(), 0f, thumbWidth, thumbHeight, the_article.categoryId ?: 0)
                    DownloadCache.loadImage(thumbnail, the_article.thumbURL, transform, null, null, null, R.drawable.dummy360, "PhotoTag", 4 * thumbMargin.toFloat())
                } else if (the_article.vender?.image != null) {
                    // Stops any pending thumbnail load so it cannot land on this cell after it was
                    // rebound to a logo.
                    Picasso.get().cancelRequest(thumbnail)
                    Picasso.get()
                            .load(the_article.vender?.image)
                            .error(R.drawable.dummy360)
                            .tag("PhotoTag")
                            .into(venderImg, object : Callback {
                                // The logo replaces the thumbnail only once it has actually
                                // loaded.
                                override fun onSuccess() {
                                    thumbnail.visibility = View.GONE
                                    venderImg.visibility = View.VISIBLE
                                }

                                // On failure the thumbnail area falls back to the same rounded
                                // placeholder used when there is no image at all.
                                override fun onError(e: Exception?) {
                                    venderImg.visibility = View.GONE
                                    thumbnail.visibility = View.VISIBLE
                                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 4 * thumbMargin.toFloat()))
                                }
                            })
                } else {
                    // No image source at all: clear any pending load and draw the placeholder
                    // directly.
                    Picasso.get().cancelRequest(thumbnail)
                    venderImg.visibility = View.GONE
                    thumbnail.visibility = View.VISIBLE
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 4 * thumbMargin.toFloat()))
                }
            }
        }
    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null
    private var vender: Vender? = null

    /**
     * Only stores the vender for the click handler; the logo shown comes from the article's own
     * vender.
     */
    fun setVender(vender: Vender?) {
        this.vender = vender
    }

    /**
     * Same binding as article, but without a vender-logo fallback: the thumbnail view is always
     * the one shown, with either the loaded image or the placeholder.
     */
    var feature: Feature? = null
        set(feature) {
            impressionView?.feature = feature
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            field = feature
            viscumView?.feature = feature
            feature?.let {  the_feature ->
                if (titleText == null) {
                    title(the_feature.title)
                }
                title.alpha = if (the_feature.alreadyRead) 0.35f else (1f)
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                thumbnail.tag = the_feature.thumbURL
                if (!TextUtils.isEmpty(the_feature.thumbURL)) {
                    val transform = RoundedTransformation(thumbMargin.toFloat(), 0f, thumbWidth, thumbHeight, the_feature.categoryId)
                    DownloadCache.loadImage(thumbnail, the_feature.thumbURL, transform, null, null, null, R.drawable.dummy360, "PhotoTag", 4 * thumbMargin.toFloat())
                } else {
                    Picasso.get().cancelRequest(thumbnail)
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 4 * thumbMargin.toFloat()))
                }
            }
        }
    /**
     * If null, clicks still dim the title but open nothing.
     */
    var listener: FeatureArticleActions? = null
    /**
     * Copied into the impression view by the article and feature setters and sent as an extra on
     * click.
     */
    var debugType: String = ""

    /**
     * NFC-normalizes first so composed and decomposed characters render alike, then parses the
     * text as legacy-mode HTML so tags and entities in titles display as formatted text.
     */
    private fun normalizeHtml(string: String): Spanned {
        val text = Normalizer.normalize(string, Normalizer.Form.NFC)
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    }

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        linearLayout() {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                backgroundResource = R.drawable.ripple_bg
                // venderName becomes the first match of the vender_blogos pattern inside the
                // vender name, or the whole name when nothing matches. It equals the resource
                // string only when the matched text is identical to it, for example when the
                // resource is plain text found inside the name; in that case count and debugType
                // are replaced with 0 and null.
                onClick {
                    val regex = AppResources.getString(R.string.vender_blogos).toRegex()
                    val venderName = if (vender?.name != null) {
                        if (regex.find(vender?.name ?: "") != null) {
                            regex.find(vender?.name ?: "")?.value
                        } else {
                            vender?.name
                        }
                    } else {
                        null
                    }
                    // If both article and feature are bound, both open calls run, one after the
                    // other.
                    article?.let { article ->
                        if (venderName == AppResources.getString(R.string.vender_blogos)) {
                            listener?.openArticleWithExtra(article, position, true, vender, null, 0, this@SnsRankingCellUI.tag)
                        } else {
                            listener?.openArticleWithExtra(article, position, true, vender, debugType, count, this@SnsRankingCellUI.tag)
                        }
                        // Dims at once as read, without waiting for the item to be rebound.
                        title.alpha = 0.35f
                    }

                    feature?.let { feature ->
                        if (venderName == AppResources.getString(R.string.vender_blogos)) {
                            listener?.openFeatureWithExtra(feature, position, vender, 0, null, this@SnsRankingCellUI.tag)
                        } else {
                            listener?.openFeatureWithExtra(feature, position, vender, count, debugType, this@SnsRankingCellUI.tag)
                        }
                        title.alpha = 0.35f
                    }
                }

                // The thumbnail and the logo overlap in one frame of identical size; the badge row
                // is added last, so it draws on top of both.
                thumbnailFrame = frameLayout {
                    thumbnail = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                    }.lparams {
                        // thumbHeight of 123 dp and thumbWidth of 183 dp are converted to pixels
                        // for the current display density.
                        height = DisplayHelper.converter.toPx(thumbHeight)
                        width = DisplayHelper.converter.toPx(thumbWidth)
                    }
                    venderImg = imageView {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams {
                        height = DisplayHelper.converter.toPx(thumbHeight)
                        width = DisplayHelper.converter.toPx(thumbWidth)
                        gravity = Gravity.CENTER
                    }
                    icons = linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // Built with a default; the rank setter replaces its text and background
                        // and controls whether it shows.
                        rankIcon = textView {
                            text = rank.toString()
                            textSize = DisplayHelper.converter.toSp(14f)
                            textColorResource = R.color.ldnWhite
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            backgroundResource = R.drawable.bg_rounded_new_topic
                        }.lparams(width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size)),
                                height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size))) {
                            rightMargin = DisplayHelper.converter.toPx(2)
                        }
                        // The small new badge sits bottom-centred inside a full icon-sized box, so
                        // it lines up with the larger rank badge beside it.
                        newIconLayout = relativeLayout {
                            newBadgeFrame = frameLayout {
                                backgroundResource = R.drawable.bg_rounded_new_topic
                                textView {
                                    setText(R.string.home_topic_new)
                                    textSize = DisplayHelper.converter.toSp(10f)
                                    textColorResource = R.color.ldnWhite
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = matchParent,
                                        height = matchParent)
                            }.lparams(width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_small_icon_size)),
                                    height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_small_icon_size))) {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                addRule(RelativeLayout.CENTER_HORIZONTAL)
                            }
                        }.lparams(width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size)),
                                height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size)))
                        // Built like the new badge but showing an up-arrow image, and toggled by
                        // setRiseIconVisible.
                        riseIconLayout = relativeLayout {
                            riseBadgeFrame = frameLayout {
                                backgroundResource = R.drawable.bg_rounded_new_topic
                                imageView {
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    imageResource = R.drawable.ic_arrow_up
                                }.lparams(width = matchParent,
                                        height = matchParent) {
                                    val padding = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_small_icon_padding))
                                    // Pads the surrounding badge frame, not the arrow image
                                    setPadding(padding, padding, padding, padding)
                                }
                            }.lparams(width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_small_icon_size)),
                                    height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_small_icon_size))) {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                addRule(RelativeLayout.CENTER_HORIZONTAL)
                            }
                        }.lparams(width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size)),
                                height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_icon_size)))
                    }.lparams(height = wrapContent, width = matchParent)
                }.lparams {
                    height = DisplayHelper.converter.toPx(thumbHeight)
                    width = DisplayHelper.converter.toPx(thumbWidth)
                }
                // A fixed height from carousel_cell_title_height keeps every cell the same height,
                // whatever the title length; longer titles end with an ellipsis after
                // row_title_max_line lines.
                title = textView {
                    setText("")
                    textSize = DisplayHelper.converter.toSp(15f)
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER_VERTICAL
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                }.lparams(width = matchParent,
                        height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_title_height)))

                // Starts gone; only sharedCount or setSocialMode makes it visible.
                snsSharedFrame = linearLayout {
                    visibility = View.GONE
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    twitterIcon = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.twitter_icon)
                    }.lparams {
                        gravity = Gravity.CENTER_VERTICAL
                        width = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.social_reaction_twitter_icon_size))
                        height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.social_reaction_twitter_icon_size))
                        rightMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                    }
                    sharedCount = textView {
                        setText("")
                        textColorResource = R.color.ldnArticleSource
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 1
                        textSize = DisplayHelper.converter.toSp(10f)
                        gravity = Gravity.CENTER_VERTICAL
                    }.lparams(width = wrapContent,
                            height = wrapContent)
                }.lparams {
                    gravity = Gravity.CENTER_VERTICAL
                    height = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_sns_icon_height))
                    width = wrapContent
                }
            }.lparams (width = wrapContent,
                    height = wrapContent) {
                // The outer margin, converted to pixels, spaces cells apart inside the carousel.
                margin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.carousel_cell_margin))
            }
        }
    }

    /**
     * Null counts as false, so the rise badge is gone unless true is passed.
     */
    fun setRiseIconVisible(isVisible: Boolean?) {
        riseIconLayout.visibility = if (isVisible != null && isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Null counts as false, so the new badge is gone unless true is passed.
     */
    fun setNewIconVisible(isVisible: Boolean?) {
        newIconLayout.visibility = if (isVisible != null && isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null title clears titleText but leaves the shown text as is, so the next article or
     * feature bound supplies its own title.
     */
    fun title(title: String?) {
        this.titleText = title
        title?.let { the_title ->
            this.title.text = normalizeHtml(the_title)
        }
    }

    /**
     * Null hides the row; any non-null value, including 0, shows it with that number as text.
     */
    fun sharedCount(count: Int?) {
        snsSharedFrame.visibility = View.GONE
        count?.let {
            this.sharedCount.text = it.toString()
            snsSharedFrame.visibility = View.VISIBLE
        }
    }

    /**
     * Both parts are made visible first: mode 1 hides the share row, mode 2 hides the share row
     * and the badges, and any other value leaves both shown. A later sharedCount call can show the
     * share row again.
     */
    fun setSocialMode(mode: Int) {
        snsSharedFrame.visibility = View.VISIBLE
        icons.visibility = View.VISIBLE
        when (mode) {
            1 -> {
                snsSharedFrame.visibility = View.GONE
            }
            2 -> {
                snsSharedFrame.visibility = View.GONE
                icons.visibility = View.GONE
            }
        }
    }
}
