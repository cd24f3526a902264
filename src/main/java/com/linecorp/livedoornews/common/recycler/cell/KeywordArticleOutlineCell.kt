/*
 * Builds one list row in code with Anko: a thumbnail with a vender frame over it, a bold title, a
 * date line and a menu button. It fills that row from an ArticlesNew, which holds an article or a
 * feature, or from a BlogArticles. createView must run first, because it creates the views, stores
 * them in lateinit fields and computes the pixel sizes the render methods read. The bind methods
 * keep the bound item and hand it to renderArticle, renderFeature or renderBlogArticle, which set
 * the title, date, thumbnail and impression data. Clicks on the row or the menu button are ignored
 * for 1500 ms after a click, then read the last bound item plus position, displayType and
 * debugType and forward them to listener.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.image.transform.RoundedTransformation
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ArticleImpression
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.BlogArticles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.ViewUtils
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.text.Normalizer
import java.util.Date

/**
 * Article row Cell
 * Responsible for binding article info and impression tracking.
 */
class KeywordArticleOutlineCell : AnkoComponent<Context> {
    /**
     * When true, renderArticle and renderFeature set a title's alpha to 0.35 if the item is marked
     * alreadyRead. renderBlogArticle ignores this flag and checks the read history instead.
     */
    private var dimReadArticles: Boolean = true
    /**
     * Receives every click from the row and the menu button; while it is null, a click only starts
     * the 1500 ms lockout and does nothing else.
     */
    var listener: FeatureArticleActions? = null

    /**
     * These lateinit views are assigned only inside createView, so calling a bind or render method
     * before createView throws UninitializedPropertyAccessException.
     */
    lateinit private var thumbnail: ImageView
    lateinit private var thumbnailContainer: FrameLayout
    lateinit private var venderImg: ImageView
    lateinit private var venderImgLayout: LinearLayout
    lateinit private var title: TextView
    lateinit private var titleLayout: LinearLayout
    lateinit private var dateText: TextView
    lateinit private var menuButton: ImageButton
    /**
     * Set only by bindBlogArticles. The row click calls openInAppBrowser whenever this is
     * non-null.
     */
    var blogArticles: BlogArticles? = null
            private set
    /**
     * Set only by bindArticles when it gets a non-null argument, so a null argument leaves the
     * previously bound value in place for the click handlers.
     */
    var articles: ArticlesNew? = null
        private set

    /**
     * Captured in createView; renderArticle needs it to load the mask drawable for an article from
     * an excluded vender.
     */
    private lateinit var context: Context
    /**
     * Passed to every listener callback and into the ArticleImpression, so it must be set before
     * binding for the impression to carry the right position.
     */
    var position: Int = 0
    /**
     * Chooses the click target and screen name through LogUtils for impressions, and is forwarded
     * to openArticle and openFeature unless the vender is Blogos, which gets 0.
     */
    var displayType: Int = 0
    /**
     * Only forwarded into ArticleImpression; the titles shown on screen come from the
     * rewriteTitleLong value passed in by bindArticles, not from this field.
     */
    var rewriteTitle: String? = null
    /**
     * Only forwarded into ArticleImpression by trackImpression.
     */
    var sourceId: Int? = null
    /**
     * Impression tracking
     */
    private var impressionView: ImpressionView? = null
    /**
     * Receives the bound article or blog article and is given the title TextView as its target in
     * createView.
     */
    private var viscumView: ViscumView? = null
    /**
     * Set to 4 dp in pixels in createView; passed to getRoundedBitmap for placeholder images and
     * as the first argument of RoundedTransformation.
     */
    private var imagePadding: Int = 0
    /**
     * thumbWidth and thumbHeight match the 122 by 82 dp size given to the thumbnail lparams, so
     * downloaded images are resized to the view's own size.
     */
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    /**
     * No code in this class assigns it, so it stays empty unless changed elsewhere; only the menu
     * button reads it.
     */
    var analyticsLabel: String = ""
        private set
    /**
     * Copied to impressionView by every render method and passed to openArticle and openFeature
     * for venders other than Blogos.
     */
    var debugType: String? = ""

    /**
     * The sizes are computed before any child is built, because renderArticle, renderBlogArticle
     * and renderFeature read imagePadding, thumbWidth and thumbHeight later.
     */
    override  fun createView(ui: AnkoContext<Context>): FrameLayout {
        context = ui.ctx
        return with(ui) {
            frameLayout {
                imagePadding = DisplayHelper.converter.dpToPx(4)
                thumbWidth = DisplayHelper.converter.dpToPx(122)
                thumbHeight = DisplayHelper.converter.dpToPx(82)

                relativeLayout {
                    backgroundResource = R.drawable.ripple_bg

                    // Row click. It opens the blog article if one is bound, and also the article
                    // and the feature held by articles if those are non-null, so more than one
                    // callback can fire from one click.
                    onClick {
                        // Turning off clickability and posting its return 1500 ms later drops
                        // repeated taps; Handler() with no argument posts to the calling thread's
                        // Looper.
                        this@relativeLayout.isClickable = false
                        Handler().postDelayed({
                            this@relativeLayout.isClickable = true
                        }, 1500)

                        // The vender_blogos string is compiled as a regular expression on each
                        // click, so any regex metacharacters in that resource act as pattern
                        // syntax, not as literal text.
                        val blogosVenderRegex = Regex(AppResources.getString(R.string.vender_blogos))
                        var venderName: String? = null

                        // If the vender name contains a match, venderName becomes only the matched
                        // text. For a literal pattern P and the name "news P", venderName becomes
                        // "P", so the equality checks below treat the vender as Blogos; otherwise
                        // the full name is kept.
                        if (articles?.vender?.name != null) {
                            val isBlogos = blogosVenderRegex.find(articles?.vender?.name ?: "") != null
                            if (isBlogos) {
                                venderName = blogosVenderRegex.find(articles?.vender?.name ?: "")?.value
                            } else {
                                 venderName = articles?.vender?.name
                            }
                        }

                        // Blog rows always open with the third argument true and a null last
                        // argument.
                        blogArticles?.let { blog ->
                            listener?.openInAppBrowser(blog, position, true, null)
                        }
                        // Blogos articles are opened with a null debugType and displayType 0; all
                        // other venders pass this cell's debugType and displayType.
                        articles?.article?.let { article ->
                            val isBlogos = venderName == AppResources.getString(R.string.vender_blogos)
                            if (isBlogos) {
                                listener?.openArticle(article, position, true, articles?.vender, null, 0)
                            } else {
                                listener?.openArticle(article, position, true, articles?.vender, debugType, displayType)
                            }
                        }
                        // Same Blogos split as for articles: Blogos features get displayType 0 and
                        // a null debugType.
                        articles?.feature?.let { feature ->
                            val isBlogos = venderName == AppResources.getString(R.string.vender_blogos)
                            if (isBlogos) {
                                listener?.openFeature(feature, position, articles?.vender, 0, null)
                            } else {
                                listener?.openFeature(feature, position, articles?.vender, displayType, debugType)
                            }
                        }
                    }

                    // Holds the thumbnail on the left; the text column takes the remaining width
                    // through its weight of 1.
                    linearLayout {
                        weightSum = 1f
                        gravity = Gravity.CENTER_VERTICAL

                        frameLayout {
                            // FIT_XY stretches whatever drawable is set to the 122 by 82 dp box;
                            // the mask stays until a render method replaces it.
                            thumbnail = imageView {
                                scaleType = ImageView.ScaleType.FIT_XY

                                // Mask is shown until a thumbnail is set
                                setImageResource(R.drawable.mask)
                            }.lparams(
                                    DisplayHelper.converter.dpToPx(122),
                                    DisplayHelper.converter.dpToPx(82)
                            )

                            // A frame of the same 122 by 82 dp size, stacked over the thumbnail in
                            // the FrameLayout. Each render method hides it with GONE before any
                            // image is loaded.
                            verticalLayout {
                                // A rectangle with rounded corners and a 1 px outline, built by
                                // createVenderFrame.
                                background = createVenderFrame(ui.ctx)

                                leftPadding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                                rightPadding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))

                                // Fills the frame and stays centred; DownloadCache.loadImage
                                // receives this view and its layout together with the thumbnail.
                                venderImg = imageView {
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                }.lparams(wrapContent, wrapContent) {
                                    width = matchParent
                                    height = matchParent
                                    gravity = Gravity.CENTER
                                }
                            }.lparams(
                                    width = DisplayHelper.converter.dpToPx(122),
                                    height = DisplayHelper.converter.dpToPx(82))
                            .apply {
                                venderImgLayout = this
                            }
                         }.lparams(wrapContent, wrapContent) {
                            // Only the left margin comes from resources; the thumbnail container
                            // has no top or bottom margin.
                            leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                         }.apply {
                            thumbnailContainer = this
                         }

                        // The text column, centred vertically in the row by the CENTER_VERTICAL
                        // rule below.
                        relativeLayout {
                            verticalLayout {
                                // Created empty and placed above the title; the render methods
                                // fill it later with the item, the screen and the
                                // ArticleImpression.
                                impressionView = createImpressionView(this) {
                                }

                                verticalLayout {
                                    // Text size goes through scaleTextSize. The line limit set
                                    // here is set again from the same resource at the end of every
                                    // render method.
                                    title = textView {
                                        textSize = DisplayHelper.converter.scaleTextSize(15f)
                                        setTypeface(Typeface.DEFAULT_BOLD)
                                        gravity = Gravity.CENTER_VERTICAL
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                    }
                                }.apply {
                                    titleLayout = this
                                }.lparams(matchParent, DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_height))) {
                                    topMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_top_margin))
                                    rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                    weight = 1F
                                }

                                viscumView = createViscumView(this) {
                                }
                                viscumView?.targetTextView = title

                                linearLayout {
                                    // A weight of 1 lets the date take the free width and pushes
                                    // the menu button to the right edge; long dates end in an
                                    // ellipsis on a single line.
                                    dateText = textView {
                                        textColorResource = R.color.ldnArticleSource
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = 1
                                        textSize = DisplayHelper.converter.scaleTextSize(10f)
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.lparams(wrapContent, DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size))) {
                                        weight =1F
                                    }

                                    frameLayout {
                                        // Tinted gray with a borderless background; its size comes
                                        // from the same menu size resource as the date line's
                                        // height.
                                        menuButton = imageButton {
                                            setColorFilter(ContextCompat.getColor(ui.ctx, R.color.ldnGray) )
                                            ViewUtils.applyBackground(this, ItemBackground.NOBORDER)

                                            // Scaling only draws the icon at 70 percent; the
                                            // layout size stays the full menu size from resources.
                                            scaleX = 0.7F
                                            scaleY = 0.7F
                                            bottomPadding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_more_btn_bottom_padding))

                                            // A local flag captured by the click lambda, separate
                                            // from the row's isClickable, so the menu and the row
                                            // each have their own 1500 ms lockout.
                                            var clickable = true
                                            onClick {
                                                if (clickable) {
                                                    clickable = false
                                                    Handler().postDelayed({
                                                        clickable = true
                                                    }, 1500)
                                                    // An article sends an article event and a feature
                                                    // opens the feature scene; if both are non-null,
                                                    // both callbacks run with the same analyticsLabel
                                                    // and position.
                                                    articles?.article?.let({ article ->
                                                        listener?.sendArticleEvent(article, articles?.vender, analyticsLabel, position)
                                                    })
                                                    articles?.feature?.let({ feature ->
                                                        listener?.openFeatureScene(feature, articles?.vender, analyticsLabel, position)
                                                    })
                                                }
                                            }
                                            // The icon is set after the click handler is attached;
                                            // the order has no effect on behaviour.
                                            setImageResource(R.drawable.dots)

                                        }.lparams(
                                                DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size)),
                                                DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size))
                                        )
                                    }.lparams(wrapContent, wrapContent)
                                }.lparams(wrapContent, wrapContent) {
                                    width = matchParent
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_area_bottom_margin))
                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                addRule(RelativeLayout.CENTER_VERTICAL)
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                                rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))
                            }
                        }.lparams(width = matchParent, height = matchParent) {
                           weight = 1F
                        }
                    }.lparams(width = matchParent, height = matchParent)

                    // A 1 dp divider pinned to the bottom of the row, drawn above the content
                    // because it is added last.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = wrapContent, height = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        width = matchParent
                        height = DisplayHelper.converter.dpToPx(1)
                    }
                }.lparams(
                        width = matchParent,
                        height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_height))
                )
            }
        }
    }

    /**
     * ankoView builds the view with theme 0, adds it to the given parent and runs init on it, the
     * same way Anko's built-in view functions do.
     */
    private fun createImpressionView(viewManager: ViewManager, init: ImpressionView.() -> kotlin.Unit): ImpressionView {
        return viewManager.ankoView({ ImpressionView(it) }, theme = 0, init = init)
    }

    /**
     * Same pattern as createImpressionView, for the ViscumView.
     */
    private fun createViscumView(viewManager: ViewManager, init: ViscumView.() -> kotlin.Unit): ViscumView {
        return viewManager.ankoView({ ViscumView(it) },  theme = 0, init = init)
    }

    /**
     * The corner radius is 6 raw pixels and the stroke is 1 pixel wide; neither value is converted
     * from dp, so both look smaller on dense screens.
     */
    private fun createVenderFrame(context: Context): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 6F  //  Px
            setStroke(1,  ContextCompat.getColor(context, R.color.listRowFrameVendor))
        }
    }


    /**
     * Sets the impression data first, then the title, date and thumbnail, and finally calls
     * trackImpression. Each view is set in every branch, so a recycled row shows nothing from its
     * previous item.
     */
    private fun renderArticle(article: Article, rewriteTitle: String?) {
        impressionView?.article = article
        impressionView?.screen = ImpressionTracker.currentScreen()
        impressionView?.debugType = debugType

        // The shown title is rewriteTitle if present, otherwise the article title, otherwise an
        // empty string.
        var title: String = rewriteTitle ?: article.title ?: ""

        // The result is non-empty only when the article has a vender and that vender's id appears
        // in excludedVenderIds.
        val foundDeletedVender = ArticleUtils.instance.excludedVenderIds.filter { venderId ->
            venderId == article.vender?.id && article.vender != null && venderId == article.vender?.id
        }

        var deletedArticle = false
        // Excluded venders are treated as deleted unless the vender name is exactly the Blogos
        // string. A deleted article gets the deletion notice prepended to its title, unless the
        // title already has it.
        if (foundDeletedVender.isNotEmpty()) {
            if (article.vender?.name != AppResources.getString(R.string.vender_blogos)) {
                deletedArticle = true
                title = TextUtility.instance.prependTextIfMissing(title, AppResources.getString(R.string.information_delete_article_title))
            }
        }

        // update visicum
        viscumView?.article = article

        // title
        this.title.text = Html.fromHtml(Normalizer.normalize(title, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
        // Set on every bind, so a recycled row that showed a read item goes back to full opacity
        // for an unread one.
        this.title.alpha = if (article.alreadyRead && dimReadArticles) 0.35f else 1f

        // date
        val date: Date? = DateUtils.parseDate(article.publicDatetime, AppResources.getString(R.string.date_time_format))
        // When parsing fails, dateText is cleared so it never shows the text it last showed.
        if (date != null) {
            // The date is parsed with date_time_format and shown with date_time_format_jpn_time;
            // if parsing returns null, the date text is cleared.
            dateText.text = DateUtils.formatDate(date, AppResources.getString(R.string.date_time_format_jpn_time))

        } else {
            dateText.text = ""
        }

        // thumbnail
        thumbnail.visibility = View.INVISIBLE
        // Both views start hidden and the thumbnail's tag records the URL of this bind. Each
        // branch below then sets the final visibility.
        venderImgLayout.visibility = View.INVISIBLE
        thumbnail.tag = article.thumbURL

        // A deleted article shows only the mask drawable and no image is downloaded, even if it
        // has a thumbnail URL.
        if (deletedArticle) {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            thumbnail.setImageDrawable(AppResources.getDrawable(context, R.drawable.mask))
        } else if (article.thumbURL.isNullOrBlank()) {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            // A null or blank URL uses the local dummy360 image, rounded by AppResources with
            // imagePadding.
            thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, imagePadding))
        } else {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            // A missing categoryId becomes 0; the width and height match the thumbnail view.
            val transformation = RoundedTransformation(
                imagePadding.toFloat(),
                0F,
                thumbWidth,
                thumbHeight,
                article.categoryId ?: 0
            )

            // The load is tagged "PhotoTag", the same tag the Picasso request in renderFeature
            // uses.
            DownloadCache.loadImage(
                thumbnail,
                article.thumbURL,
                transformation,
                venderImg,
                article.vender?.image,
                venderImgLayout,
                R.drawable.dummy360,
                "PhotoTag"
            )
        }

        // change the Title lines
        this.title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

        // Impression Tracking
        trackImpression(
            clickTarget = LogUtils.getClickTarget(displayType),
            screenName = LogUtils.getScreenName(displayType),
            articleId = article.id,
            article_type = AppResources.getString(R.string.ts_click_target_article),
            position = position,
            referrer = "",
            topicCategoryId = article.topicCategoryId ?: 0
        )

    }

    /**
     * Differs from renderArticle: it has no rewrite title, no excluded-vender check and no HTML or
     * NFC handling of the title, and read state comes from ArticleStore history instead of an
     * alreadyRead flag.
     */
    private fun renderBlogArticle(article: BlogArticles) {
        impressionView?.blogArticle = article
        impressionView?.screen = ImpressionTracker.currentScreen()
        impressionView?.debugType = debugType

        // update visicum
        viscumView?.blogArticle = article

        // title
        this.title.text = article.title
        // Reset to full opacity first, so the history loop only has to dim the title when it finds
        // a match.
        this.title.alpha = 1f

        // dim the title when the article is in the read history
        for (articles in ArticleStore.getHistory()) {
            // Compares the blog id with the id of each history entry's article; the loop does not
            // stop at the first match, and any match gives 0.35.
            if (article.id != null &&
                    articles.article != null &&
                    article.id == articles.article!!.id)  {
                this.title.alpha = 0.35f
            }
        }

        // date
        val date: Date? = DateUtils.parseDate(article.publicDatetime, AppResources.getString(R.string.date_time_format))
        // When parsing fails, dateText is cleared.
        if (date != null) {
            dateText.text = DateUtils.formatDate(date, AppResources.getString(R.string.date_time_format_jpn_time))
        } else {
            dateText.text = ""
        }

        // thumbnail
        thumbnail.visibility = View.INVISIBLE
        venderImgLayout.visibility = View.INVISIBLE
        thumbnail.tag = article.thumbnailUrl

        if (article.thumbnailUrl.isNullOrBlank()) {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            // A blank or missing URL uses blog_dummy_120, a different placeholder from the one
            // articles use.
            thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.blog_dummy_120, imagePadding))
        } else {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            // Blog articles always pass 0 as the last RoundedTransformation argument.
            val transformation = RoundedTransformation(
                imagePadding.toFloat(),
                0F,
                thumbWidth,
                thumbHeight,
                0
            )

            // Also uses blog_dummy_120 as the fallback image, and the same "PhotoTag" tag.
            DownloadCache.loadImage(
                thumbnail,
                article.thumbnailUrl,
                transformation,
                venderImg,
                article.title,
                venderImgLayout,
                R.drawable.blog_dummy_120,
                "PhotoTag"
            )
        }

        // Restores the line limit from the same resource used in createView.
        this.title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

        // Impression Tracking
        trackImpression(
            clickTarget = LogUtils.getClickTarget(displayType),
            screenName = LogUtils.getScreenName(displayType),
            articleId = article.id,
            article_type = AppResources.getString(R.string.ts_click_target_blog),
            position = position,
            referrer = "",
            topicCategoryId = 0
        )

    }

    /**
     * Unlike the other render methods, it does not update viscumView and loads the thumbnail
     * directly with Picasso instead of DownloadCache.
     */
    private fun renderFeature(feature: Feature, rewriteTitle: String?) {
        impressionView?.feature = feature
        impressionView?.screen = ImpressionTracker.currentScreen()
        impressionView?.debugType = debugType

        // title
        val title = rewriteTitle ?: feature.title ?: ""
        // HTML in the title is rendered after NFC normalization, as in renderArticle.
        this.title.text = Html.fromHtml(Normalizer.normalize(title, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
        this.title.alpha = if (feature.alreadyRead && dimReadArticles) 0.35f else 1f

        // date
        val date: Date? = DateUtils.parseDate(feature.publicDatetime, AppResources.getString(R.string.date_time_format))
        // When parsing fails, dateText is cleared.
        if (date != null) {
            dateText.text = DateUtils.formatDate(date, AppResources.getString(R.string.date_time_format_jpn_time))

        } else {
            dateText.text = ""
        }

        // thumbnail
        thumbnail.visibility = View.INVISIBLE
        venderImgLayout.visibility = View.INVISIBLE
        thumbnail.tag = feature.thumbURL

        if (feature.thumbURL.isNullOrBlank()) {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, imagePadding))
        } else {
            venderImgLayout.visibility = View.GONE
            venderImg.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE

            val transformation = RoundedTransformation(
                imagePadding.toFloat(),
                0F,
                thumbWidth,
                thumbHeight,
                feature.categoryId
            )
            // Resizes the image to the thumbnail's pixel size, crops it around the gravity that
            // the transformation computes, rounds it, falls back to dummy360 on error and tags the
            // request "PhotoTag".
            Picasso.get().load(feature.thumbURL)
                    .resize(thumbWidth, thumbHeight)
                    .centerCrop(transformation.computeGravity())
                    .error(R.drawable.dummy360)
                    .transform(transformation)
                    .tag("PhotoTag")
                    .into(thumbnail)

        }

        this.title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

        // Impression Tracking
        trackImpression(
                clickTarget = LogUtils.getClickTarget(displayType),
                screenName = LogUtils.getScreenName(displayType),
                articleId = feature.id,
                article_type = AppResources.getString(R.string.ts_click_target_article),
                position = position,
                referrer = "",
                topicCategoryId = feature.topicCategoryId
        )
    }

    /**
     * Each call replaces impressionView.visibleList with a new ArticleImpression. That record adds
     * a constant false flag and this cell's rewriteTitle and sourceId, not the title that was
     * shown.
     */
    fun trackImpression(clickTarget: String?, screenName: String?, articleId: Int?, position: Int, article_type: String, referrer: String?, topicCategoryId: Int) {
        impressionView?.visibleList = ArticleImpression(clickTarget, screenName, articleId, position, article_type, referrer, topicCategoryId, false, rewriteTitle, sourceId)
    }

    /**
     * No method in this class makes the button visible again, so it stays hidden for the rest of
     * this cell's life.
     */
    fun hideMenuButton() {
        menuButton.visibility = View.GONE
    }

    /**
     * A null argument is ignored. The vender is copied onto the article before rendering, so the
     * excluded-vender check and the vender image lookup can see it. If both an article and a
     * feature are present, renderFeature runs last, and its title, date and thumbnail replace the
     * article's.
     */
    fun bindArticles(articles: ArticlesNew?) {
        if (articles != null) {
            this.articles = articles

            articles.article?.let { article ->
                article.vender = articles.vender
                renderArticle(article, articles.rewriteTitleLong)
            }

            articles.feature?.let { feature ->
                renderFeature(feature, articles.rewriteTitleLong)
            }
        }
    }

    /**
     * A null argument is ignored and leaves the previously bound blog article and views unchanged.
     */
    fun bindBlogArticles(bArticle: BlogArticles?) {
        if (bArticle != null) {
            blogArticles = bArticle
            renderBlogArticle(bArticle)
        }
    }
}
