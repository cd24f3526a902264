/*
 * Builds a news carousel cell with Anko: a clickable vertical column that holds a frame stacking
 * an article thumbnail over a vender logo, with a bold title below it. The owner must call
 * createView first, because it creates the lateinit views and computes the pixel sizes that bind
 * and bindFeature read. It then sets the public fields (positions, debugType, sourceType,
 * articlesNew, vender, listener) and calls bind for an article or bindFeature for a feature. On a
 * click, the handler reads those fields to pick a listener callback and dims the title. bind loads
 * thumbnails through Picasso with dummy or vender-logo fallbacks, and bindFeature goes through
 * DownloadCache.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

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
import android.widget.TextView

import app.image.transform.RoundedTransformation
import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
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
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView

class KeywordArticlesCellUI : AnkoComponent<Context> {
    /**
     * Set to 4dp in pixels during createView and zero before that; it is the corner radius for
     * thumbnails and, multiplied by 1.5 or 4, the radius for fallback bitmaps.
     */
    private var marginPx: Int = 0
    /**
     * Width and height are 122dp by 82dp; both image views and the Picasso resize use these
     * values, so loaded bitmaps match the views exactly.
     */
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null
    /**
     * These views are assigned in createView; touching them earlier, including through the
     * titleText setter, throws UninitializedPropertyAccessException.
     */
    lateinit var thumbnailFrame: FrameLayout
    lateinit var thumbnail: ImageView
    lateinit var venderImage: ImageView
    lateinit var titleView: TextView

    var listPosition: Int = 0
    var rowIndex: Int = 0
    var sourceType: Int = 0
    var debugType: String = ""
    var articlesNew: ArticlesNew? = null
    /**
     * The setter parses the value as HTML into titleView; assigning null stores null but leaves
     * the previous title text on screen.
     */
    var titleText: String? = null
        set(value) {
            field = value
            value?.let { this.titleView.text = it.toSpanned() }
        }
    /**
     * Only bind changes this from outside the click handler; the click handler reads it to decide
     * whether an article callback fires.
     */
    var article: Article? = null
        private set
    var feature: Feature? = null
        private set
    var vender: Vender? = null
    var listener: FeatureArticleActions? = null

    /**
     * Sizes are computed inside the builder, so marginPx and the thumb dimensions stay zero until
     * this runs.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        linearLayout {
            marginPx = DisplayHelper.converter.dpToPx(4)
            thumbWidth = DisplayHelper.converter.dpToPx(122)
            thumbHeight = DisplayHelper.converter.dpToPx(82)

            linearLayout {
                orientation = LinearLayout.VERTICAL
                backgroundResource = R.drawable.ripple_bg

                onClick {
                    // The pattern comes from a string resource and is rebuilt on every click.
                    val regex = Regex(AppResources.getString(R.string.vender_blogos))
                    // A missing vender name gives null, a name containing a match of the pattern
                    // gives only the matched text, and any other name passes through unchanged.
                    val venderName = when {
                        vender?.name == null -> null
                        regex.find(vender?.name ?: "") != null -> regex.find(vender?.name ?: "")?.value
                        else -> vender?.name
                    }
                    // This is true only when the reduced name equals the resource text; it selects
                    // the plain openArticle/openFeature calls instead of the Extra variants.
                    val isBlogOS = venderName == AppResources.getString(R.string.vender_blogos)
                    // Entries without a vender code and without a feature open their own article
                    if (articlesNew != null && articlesNew?.vender?.code.isNullOrBlank() && articlesNew?.feature == null) {
                        if (articlesNew?.article != null) {
                            // Without a content URL the keyword path opens the entry's own article
                            // in the article view.
                            if (articlesNew?.article?.contentURL == null) {
                                listener?.openArticleWithExtra(
                                    articlesNew?.article!!,
                                    listPosition,
                                    false,
                                    articlesNew?.vender,
                                    debugType,
                                    sourceType,
                                    rowIndex)
                                // 0.35 is the same dim level bind uses for already-read items, so
                                // the opened entry looks read at once.
                                titleView.alpha = 0.35f
                            } else {
                                listener?.openInAppBrowserWithTitle(
                                    articlesNew?.article!!,
                                    listPosition,
                                    false,
                                    articlesNew?.vender,
                                    rowIndex)
                                titleView.alpha = 0.35f
                            }
                        }
                    } else {
                        // The article and feature checks are independent, so if both are bound,
                        // both callbacks fire on one click.
                        if (article != null) {
                            if (isBlogOS) {
                                // The BlogOS path passes null and 0 where the other path passes
                                // debugType, sourceType and rowIndex.
                                listener?.openArticle(
                                    article!!,
                                    listPosition,
                                    false,
                                    vender, null, 0)
                            } else {
                                listener?.openArticleWithExtra(
                                    article!!,
                                    listPosition,
                                    false,
                                    vender,
                                    debugType,
                                    sourceType,
                                    rowIndex)
                            }
                            titleView.alpha = 0.35f
                        }

                        if (feature != null) {
                            if (isBlogOS) {
                                listener?.openFeature(
                                    feature!!,
                                    listPosition,
                                    vender, 0, null)
                            } else {
                                listener?.openFeatureWithExtra(
                                    feature!!,
                                    listPosition,
                                    vender,
                                    sourceType,
                                    debugType,
                                    rowIndex)
                            }
                            titleView.alpha = 0.35f
                        }
                    }
                }

                // Both images share the same size and position; bind shows one of them by toggling
                // visibility.
                frameLayout {
                    thumbnail = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                    }.lparams {
                        width = thumbWidth
                        height = thumbHeight
                    }

                    venderImage = imageView {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams {
                        width = thumbWidth
                        height = thumbHeight
                        gravity = Gravity.CENTER
                    }
                }.lparams {
                    // The frame wraps the fixed-size images, so it ends up thumbWidth by
                    // thumbHeight.
                    height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    width = org.jetbrains.anko.wrapContent
                }.also {
                    thumbnailFrame = it
                }

                textView {
                    text = ""
                    textSize = DisplayHelper.converter.scaleTextSize(15f)
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER_VERTICAL
                    ellipsize = TextUtils.TruncateAt.END
                    // Text longer than the resource line count is cut with an ellipsis at the end.
                    maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                }.lparams {
                    // The title height is fixed from an integer resource in dp, so cells line up
                    // whatever the title length.
                    height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.carousel_cell_title_height))
                    width = org.jetbrains.anko.matchParent
                }.also {
                    titleView = it
                }
            }.lparams {
                height = org.jetbrains.anko.wrapContent
                width = org.jetbrains.anko.wrapContent
                // The same margin is applied on all four sides of the column.
                margin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.carousel_cell_margin))
            }
        }
    }

    /**
     * The text is NFC-normalized before HTML parsing so combining sequences render as composed
     * characters; FROM_HTML_MODE_LEGACY needs API 24 or higher.
     */
    private fun String.toSpanned(): Spanned = Html.fromHtml(Normalizer.normalize(this, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)

    /**
     * A null article clears the stored article but leaves the title and images from the previous
     * bind on screen.
     */
    fun bind(article: Article?) {
        impressionView?.article = article
        impressionView?.screen = ImpressionTracker.currentScreen()
        impressionView?.debugType = debugType
        this.article = article
        viscumView?.article = article
        if (article != null) {
            // Every bind goes through titleText and HTML rendering, so titleText follows the
            // bound article.
            if (titleText == null) {
                titleText = article.title
            } else {
                titleText = article.title
            }
            titleView.alpha = if (article.alreadyRead) 0.35f
            else 1.0f
            // Both images start hidden and become visible only in a load callback, so a recycled
            // cell does not flash an older bitmap.
            thumbnail.visibility = View.INVISIBLE
            venderImage.visibility = View.INVISIBLE
            // The URL tag ties the view to the article it is currently showing.
            thumbnail.tag = article.thumbURL
            if (!article.thumbURL.isNullOrBlank()) {
                // A null categoryId is passed to RoundedTransformation as 0.
                val transformation = RoundedTransformation(marginPx.toFloat(), 0f, thumbWidth, thumbHeight, article.categoryId
                    ?: 0)
                // The shared "PhotoTag" tag groups these requests so Picasso can pause or cancel
                // them together.
                val request = Picasso.get()
                    .load(article.thumbURL)
                    .resize(thumbWidth, thumbHeight)
                    .centerCrop()
                    .transform(transformation)
                    .tag("PhotoTag")
                // Load only while the view still shows this article's thumbnail
                if (thumbnail.tag == article.thumbURL) {
                    request.into(thumbnail, object : Callback {
                        override fun onError(e: Exception?) {
                            thumbnail.visibility = View.VISIBLE
                            // An article with neither vender nor category gets the blog dummy with
                            // radius marginPx*1.5 (6dp when marginPx is 4dp); any other article
                            // gets dummy360 with radius marginPx*4 (16dp).
                            val bitmap = if (article.vender == null && article.categoryId == null) {
                                AppResources.getRoundedBitmap(R.drawable.blog_dummy_120, marginPx * 1.5f)
                            } else {
                                AppResources.getRoundedBitmap(R.drawable.dummy360, marginPx * 4f)
                            }
                            thumbnail.setImageBitmap(bitmap)
                        }

                        override fun onSuccess() {
                            thumbnail.visibility = View.VISIBLE
                        }
                    })
                }
            } else {
                // Cancelling here stops an earlier request from a recycled cell from overwriting
                // the placeholder set below.
                Picasso.get().cancelRequest(thumbnail)
                if (article.vender == null && article.categoryId == null) {
                    thumbnail.visibility = View.VISIBLE
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.blog_dummy_120, marginPx * 1.5f))
                } else {
                    thumbnail.visibility = View.VISIBLE
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, marginPx * 4f))

                    // The placeholder stays visible until the logo loads; on error Picasso puts
                    // dummy360 into venderImage, which stays invisible, so the placeholder
                    // remains.
                    Picasso.get()
                        .load(article.vender?.image)
                        .error(R.drawable.dummy360)
                        .tag("PhotoTag")
                        .into(venderImage, object : Callback {
                            override fun onSuccess() = run {
                                venderImage.visibility = View.VISIBLE
                                thumbnail.visibility = View.INVISIBLE
                            }

                            override fun onError(e: Exception?) {}
                        })
                }
            }
        }
    }

    /**
     * The text is set as plain text without HTML parsing, and titleText is left unchanged.
     */
    fun showPlainTitle(text: String?) {
        text?.let { titleView.text = it }
    }

    /**
     * Unlike bind, this keeps an existing titleText, so a title set earlier wins over
     * feature.title.
     */
    fun bindFeature(feature: Feature?) {
        impressionView?.feature = feature
        impressionView?.screen = ImpressionTracker.currentScreen()
        impressionView?.debugType = debugType
        this.feature = feature
        viscumView?.feature = feature
        if (feature != null) {
            if (titleText == null) {
                titleText = feature.title
            }
            titleView.alpha = if (feature.alreadyRead) 0.35f
            else 1.0f
            // GONE here instead of INVISIBLE leaves the frame size unchanged, because the
            // thumbnail has the same fixed size.
            venderImage.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE
            thumbnail.tag = feature.thumbURL
            // isEmpty treats both null and "" as empty, but a whitespace-only URL still goes to
            // the loader, unlike isNullOrBlank in bind.
            if (!TextUtils.isEmpty(feature.thumbURL)) {
                val transformation = RoundedTransformation(marginPx.toFloat(), 0.toFloat(), thumbWidth, thumbHeight, feature.categoryId)
                // DownloadCache receives dummy360 and the radius marginPx*4, the same fallback
                // values that bind uses for articles with a vender or category.
                DownloadCache.loadImage(thumbnail, feature.thumbURL, transformation, null, null, null, R.drawable.dummy360, "PhotoTag", marginPx * 4.toFloat())
            } else {
                // Any pending load for this view is cancelled so it cannot replace the dummy
                // bitmap.
                Picasso.get().cancelRequest(thumbnail)
                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, marginPx * 4.toFloat()))
            }
        }
    }
}
