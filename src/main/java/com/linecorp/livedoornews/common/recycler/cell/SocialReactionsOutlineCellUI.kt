/*
 * Builds one row of a ranked social-reaction list with Anko: a rank badge laid over a thumbnail or
 * vendor-logo box, a bold title, a Twitter-count line with a menu button, and a bottom divider.
 * createView must run first, because it assigns the context, the lateinit views and the pixel
 * sizes that every setter and the vendor border depend on. The host then binds data through the
 * setters: setArticle or setFeature fill the title and choose the image path, setIndexNumber and
 * setTwitterCount fill the counters, and setImpressionData feeds the impression view. The row and
 * the menu button read the stored article, feature, vender, position and topic at click time and
 * forward them to the FeatureArticleActions listener.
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
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.ViewUtils
import com.linecorp.livedoornews.utils.setPreviewText

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.text.Normalizer

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Anko component whose views are kept in fields so the same instance can be rebound to new data;
 * the setters only change content and visibility, so any view state they don't reset stays from
 * the previous binding.
 */
class SocialReactionsOutlineCellUI : AnkoComponent<Context> {
    private lateinit var context: Context
    private lateinit var indexNumber: TextView
    private lateinit var title: TextView
    private lateinit var titleLayout: LinearLayout
    private lateinit var thumbnail: ImageView
    private lateinit var venderImgLayout: LinearLayout
    private lateinit var venderImg: ImageView
    private lateinit var menuButton: ImageButton
    private lateinit var thumbnailContainer: FrameLayout
    private lateinit var twitterCountText: TextView

    /**
     * Pixel sizes filled in createView: a 4 dp corner radius and a 122 x 82 dp image box.
     * setArticle and setFeature pass them to RoundedTransformation, to Picasso's resize and to the
     * placeholder rounding.
     */
    private var cornerRadius = 0
    private var imageWidth = 0
    private var imageHeight = 0
    private var listener: FeatureArticleActions? = null

    private var vender: Vender? = null
    private var article: Article? = null
    private var position = 0
    private var topicId = 0
    private var debugType: String? = ""
    private var feature: Feature? = null
    private var tabName: String = ""
    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null
    /**
     * Private and never reassigned in this class, so read items always get their title dimmed to
     * 0.35 alpha.
     */
    private var dimReadArticles = true

    /**
     * Builds a new drawable on every read: a rectangle with a 6 px corner radius and a 1 px stroke
     * in the vendor frame colour. The colour lookup needs context, so this works only after
     * createView has assigned it.
     */
    private val venderBorder: GradientDrawable
        get() {
            val gd = GradientDrawable()
            gd.shape = GradientDrawable.RECTANGLE
            gd.cornerRadius = 6f
            gd.setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor))
            return gd
        }

    /**
     * Lets the custom impression view be placed inside the Anko DSL like a built-in view; theme 0
     * means no themed context wrapper is applied.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView {
        return ankoView({ ImpressionView(it) }, theme = 0, init = init)
    }

    /**
     * Same DSL hook for the custom viscum view, which setArticle later gives the article and which
     * targets the title view.
     */
    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView {
        return ankoView({ ViscumView(it) }, theme = 0, init = init)
    }

    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        // Must be set before the builder below runs, since venderBorder and the colour lookups
        // read it.
        context = ui.ctx
        val root = ui.frameLayout {
            // Computed once per created view; for example, on a 2x density screen the image box
            // becomes 244 x 164 px with an 8 px corner radius.
            cornerRadius = DisplayHelper.converter.dpToPx(4)
            imageWidth = DisplayHelper.converter.dpToPx(122)
            imageHeight = DisplayHelper.converter.dpToPx(82)
            relativeLayout {
                backgroundResource = R.drawable.ripple_bg
                onClick {
                    // Debounces the whole row: it stops being clickable at once and a delayed task
                    // restores it 1500 ms later, so a double tap opens only one screen.
                    isClickable = false
                    // Ignore further clicks for 1.5 seconds
                    Handler().postDelayed({
                        isClickable = true
                    }, 1500L)

                    // Reduces the vendor name to the text matched by the pattern in
                    // R.string.vender_blogos, or keeps the full name when nothing matches. The
                    // equality checks below succeed only when that matched text is exactly the
                    // resource string, which sends the item down the "WithExtra" routes.
                    val ventureName = if (vender?.name != null && Regex(AppResources.getString(R.string.vender_blogos)).find(vender?.name
                                    ?: "") != null) Regex(AppResources.getString(R.string.vender_blogos)).find(vender?.name
                            ?: "")?.value else vender?.name

                    // The article and feature blocks are independent: a row that holds both fires
                    // both open calls, and a row holding neither does nothing.
                    article?.let {
                        if (ventureName == AppResources.getString(R.string.vender_blogos)) {
                            // The blogos route passes fixed null and 0 extras in place of
                            // debugType and topicId.
                            listener?.openArticleWithExtra(it, position, true, vender, null, 0, null)
                        } else {
                            listener?.openArticle(it, position, true, vender, debugType, topicId)
                        }
                    }

                    feature?.let {
                        if (ventureName == AppResources.getString(R.string.vender_blogos)) {
                            listener?.openFeatureWithExtra(it, position, vender, 0, null, null)
                        } else {
                            listener?.openFeature(it, position, vender, topicId, debugType)
                        }
                    }
                }

                linearLayout {
                    weightSum = 1.0f
                    gravity = Gravity.CENTER_VERTICAL

                    // Stacks three children in one frame: the thumbnail, the vendor-logo box of
                    // the same size, and the rank badge. Later children draw on top, so the badge
                    // overlays the image's top-left corner.
                    thumbnailContainer = frameLayout {
                        thumbnail = imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.mask
                        }.lparams(DisplayHelper.converter.dpToPx(122), DisplayHelper.converter.dpToPx(82))
                        // Sized to match the thumbnail so that setArticle can swap between them by
                        // visibility without shifting the title column.
                        venderImgLayout = verticalLayout {
                            background = venderBorder
                            setPadding(DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding)),
                                    DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding)),
                                    DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding)),
                                    DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            )
                            venderImg = imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams(wrapContent, wrapContent) {
                                width = matchParent
                                height = matchParent
                                gravity = Gravity.CENTER
                            }
                        }.lparams(wrapContent, wrapContent) {
                            width = DisplayHelper.converter.dpToPx(122)
                            height = DisplayHelper.converter.dpToPx(82)
                        }
                        // Square rank badge whose side comes from a resource integer;
                        // setIndexNumber replaces its text and background.
                        indexNumber = textView {
                            textSize = DisplayHelper.converter.scaleTextSize(12f)
                            textColor = ContextCompat.getColor(context, R.color.ldnWhite)
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            backgroundResource = R.drawable.bg_rounded_social_reaction_top_index

                        }.lparams(DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.social_reaction_rank_number_size)),
                                DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.social_reaction_rank_number_size)))

                    }.lparams(wrapContent, wrapContent) {

                        leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                    }

                    relativeLayout {
                        verticalLayout {
                            // Invisible tracker placed in the text column; the setters give it the
                            // article or feature, the current screen, the debug type and the
                            // impression data.
                            impressionView = impressionView {}
                            // RowTitle
                            titleLayout = verticalLayout {
                                title = textView {
                                    textSize = DisplayHelper.converter.scaleTextSize(15f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                }

                            }.lparams(wrapContent, wrapContent) {
                                width = matchParent
                                height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_height))
                                topMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_top_margin))
                                rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                weight = 1f
                            }

                            viscumView = viscumView {}
                            // Links the viscum view to the title view, the same view whose text
                            // setArticle and setFeature rewrite.
                            viscumView?.targetTextView = title
                            linearLayout {
                                imageView {
                                    scaleType = ImageView.ScaleType.FIT_XY
                                    imageResource = R.drawable.twitter_icon
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    width = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.social_reaction_twitter_icon_size))
                                    height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.social_reaction_twitter_icon_size))
                                    rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))

                                }
                                // Twitter Count
                                twitterCountText = textView {
                                    setPreviewText(this, "source")
                                    textColor = ContextCompat.getColor(context, R.color.ldnArticleSource)
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = 1
                                    textSize = DisplayHelper.converter.scaleTextSize(10f)
                                    gravity = Gravity.CENTER_VERTICAL
                                }.lparams(wrapContent, wrapContent) {
                                    weight = 1.0f
                                    height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size))
                                }
                                frameLayout {
                                    menuButton = imageButton {
                                        setColorFilter(ContextCompat.getColor(ui.ctx, R.color.ldnGray))
                                        ViewUtils.applyBackground(this, ItemBackground.NOBORDER)
                                        scaleX = 0.7f
                                        scaleY = 0.7f
                                        bottomPadding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_more_btn_bottom_padding))
                                        // Local flag captured by the click lambda, so each menu
                                        // button keeps its own 1500 ms debounce, apart from the
                                        // row's isClickable debounce.
                                        var throttle = false
                                        onClick {
                                            if (!throttle) {
                                                throttle = true
                                                // Ignore further clicks for 1.5 seconds
                                                Handler().postDelayed({
                                                    throttle = false
                                                }, 1500L)

                                                // An article sends an event and a feature opens a
                                                // feature scene; tabName here is the field, not the
                                                // tab passed to setImpressionData.
                                                article?.let {
                                                    listener?.sendArticleEvent(it, vender, tabName, position)
                                                }

                                                feature?.let {
                                                    listener?.openFeatureScene(it, vender, tabName, position)
                                                }
                                            }

                                        }
                                        imageResource = R.drawable.dots

                                    }.lparams(DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size)),
                                            DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size)))
                                }.lparams(wrapContent, wrapContent) {
                                    width = wrapContent
                                    height = wrapContent
                                }
                            }.lparams(wrapContent, wrapContent) {
                                width = matchParent
                                gravity = Gravity.BOTTOM
                                bottomMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_vender_area_bottom_margin))
                            }
                        }.lparams(matchParent, wrapContent) {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                            rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))
                        }
                    }.lparams(matchParent, matchParent) {
                        weight = 1f
                    }
                }.lparams(matchParent, matchParent)
                // 1 dp divider pinned to the bottom of the row's relative layout, drawn over the
                // content in the row's last pixel line.
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams(wrapContent, wrapContent) {
                    alignParentBottom()
                    width = matchParent
                    height = DisplayHelper.converter.dpToPx(1)
                }
            }.lparams(matchParent, DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_height)))
        }
        return (root)
    }

    /**
     * GONE also frees the button's width for the count text; this class has no call that shows it
     * again, so a reused row stays without a menu. Calling it before createView throws, because
     * menuButton is lateinit.
     */
    fun hideMenuButton() {
        menuButton.visibility = View.GONE
    }


    /**
     * The getters return whatever the setters last stored, null or 0 until then.
     */
    fun getArticle(): Article? {
        return article
    }

    fun getPosition(): Int {
        return position
    }

    fun getTopicId(): Int {
        return topicId
    }

    fun getDebugType(): String? {
        return debugType
    }

    fun getFeature(): Feature? {
        return feature
    }

    fun getListener(): FeatureArticleActions? {
        return listener
    }

    fun getTabName(): String {
        return tabName
    }

    /**
     * The impression view gets the article before the exclusion check below, so it sees the same
     * object whose title may then be rewritten.
     */
    fun setArticle(article: Article?) {
        impressionView?.article = article
        impressionView?.screen = ImpressionTracker.helper.currentScreen()
        impressionView?.debugType = debugType
        this.article = article
        var isExcluded = false
        if (article != null) {
            val excludedVenderIds = ArticleUtils.excludedVenderIds
            // An article is excluded when its vendor id is in ArticleUtils.excludedVenderIds and
            // its vendor name is not the blogos string; a blogos article in that list is shown as
            // usual.
            val filteredVendorIds = excludedVenderIds.filter { article.vender?.id == it }
            if (filteredVendorIds.isNotEmpty()) {
                if (article.vender?.name != AppResources.getString(R.string.vender_blogos)) {
                    isExcluded = true
                    // Writes back into the passed Article itself, so the deleted-article notice
                    // stays on that object for every later reader, and the TextUtility call is
                    // made so that binding the same article again doesn't stack the notice.
                    article.title = TextUtility.instance.prependTextIfMissing(article.title
                            ?: "", AppResources.getString(R.string.information_delete_article_title))
                }
            }
        }

        if (viscumView != null) {
            viscumView?.article = article
        }
        if (article != null) {
            // Normalizes to NFC and then parses HTML in legacy mode, so tags and entities in the
            // title render as styled text; a null title becomes empty.
            title.text = Html.fromHtml(Normalizer.normalize(this.article?.title ?: "", Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
            title.alpha = if (article.alreadyRead && dimReadArticles) 0.35f else 1f
            // Both image views are hidden first, and each branch below makes only one of them
            // visible.
            thumbnail.visibility = View.INVISIBLE
            venderImgLayout.visibility = View.INVISIBLE
            // Since the tag is set to thumbURL just above, the branch is chosen by isExcluded
            // first and then by whether the URL is non-blank; a null or blank URL goes to the
            // vendor-logo path.
            thumbnail.tag = article.thumbURL
            // Excluded articles show the static mask drawable and start no download.
            if(isExcluded) {
                venderImgLayout.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                thumbnail.setImageDrawable(AppResources.getDrawable(context, R.drawable.mask))
            } else if (thumbnail.tag == article.thumbURL && !article.thumbURL.isNullOrBlank()) {
                venderImgLayout.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                // The category id is passed on to the transformation, and a null category becomes
                // 0.
                var rounded = RoundedTransformation(cornerRadius.toFloat(), 0f, imageWidth, imageHeight, article.categoryId
                        ?: 0)
                // Hands both the thumbnail and the vendor-logo views, the vendor image URL, the
                // dummy360 placeholder and the "PhotoTag" request tag to DownloadCache in one
                // call.
                DownloadCache.loadImage(thumbnail, article.thumbURL,
                        rounded, venderImg, article.vender?.image, venderImgLayout, R.drawable.dummy360, "PhotoTag")

            } else if (thumbnail.tag == article.thumbURL) {
                Timber.d("Vender %s", article.vender)
                article.vender?.let {
                    if (it.image != null) {
                        // Without a thumbnail the vendor logo loads into venderImg with the shared
                        // "PhotoTag" tag, so Picasso can pause or cancel it together with the
                        // other row images. The result decides which box is visible.
                        Picasso.get().load(it.image).placeholder(R.drawable.dummy360).tag("PhotoTag").into(venderImg, object : Callback {
                            override fun onSuccess() {
                                thumbnail.visibility = View.GONE
                                venderImgLayout.visibility = View.VISIBLE
                                venderImg.visibility = View.VISIBLE
                            }

                            // A failed logo load falls back to the placeholder bitmap, rounded
                            // with the same corner radius as real thumbnails.
                            override fun onError(e: Exception?) {
                                venderImgLayout.visibility = View.GONE
                                venderImg.visibility = View.GONE
                                thumbnail.visibility = View.VISIBLE
                                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                            }
                        })
                    } else {
                        // A vendor without an image gets the same rounded placeholder and no
                        // network request.
                        venderImgLayout.visibility = View.GONE
                        venderImg.visibility = View.GONE
                        thumbnail.visibility = View.VISIBLE
                        thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                    }
                } ?: run {
                    venderImgLayout.visibility = View.GONE
                    venderImg.visibility = View.GONE
                    thumbnail.visibility = View.VISIBLE
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                }
            }
            // Resets the line limit from the resource on every bind.
            title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)
        }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setTopicId(topicId: Int) {
        this.topicId = topicId
    }

    /**
     * Mirrors setArticle for features, but there is no excluded-vendor check and no vendor-logo
     * path; a feature without a thumbnail always gets the placeholder.
     */
    fun setFeature(feature: Feature?) {
        impressionView?.feature = feature
        impressionView?.screen = ImpressionTracker.helper.currentScreen()
        impressionView?.debugType = debugType
        this.feature = feature
        if (feature != null) {
            // feature.title goes straight into the normalizer with no null fallback, unlike the
            // article path.
            title.text = Html.fromHtml(Normalizer.normalize(feature.title, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
            title.alpha = if (feature.alreadyRead && dimReadArticles) 0.35f else 1f
            thumbnail.visibility = View.INVISIBLE
            venderImgLayout.visibility = View.INVISIBLE
            thumbnail.tag = feature.thumbURL

            if (thumbnail.tag == feature.thumbURL && !feature.thumbURL.isNullOrBlank()) {
                venderImgLayout.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                val rounded = RoundedTransformation(cornerRadius.toFloat(), 0f, imageWidth, imageHeight, feature.categoryId)
                // Builds the request locally: the image is resized to the 122 x 82 dp box,
                // center-cropped toward the gravity chosen by the transformation, then rounded,
                // with the dummy360 placeholder and the shared "PhotoTag" tag.
                val picasso: RequestCreator = Picasso.get().load(feature.thumbURL).resize(imageWidth, imageHeight).centerCrop(rounded.computeGravity()).placeholder(R.drawable.dummy360).transform(rounded).tag("PhotoTag")
                // into() runs only while the view's tag still equals this feature's URL.
                if (thumbnail.tag == feature.thumbURL) {
                    picasso.into(thumbnail)
                }
            } else if (thumbnail.tag == feature.thumbURL) {
                venderImgLayout.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))

            }
            title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)
        }
    }

    /**
     * Wraps the values in an ArticleImpression whose last flag is false, logged as noExclusion,
     * and assigns it to the impression view. The tabName given here is not stored in the tabName
     * field, which is never reassigned and keeps its initial value for menu events.
     */
    fun setImpressionData(screen: String?, tabName: String?, articleId: Int?, position: Int,
                          article_type: String, specificType: String?, topicId: Int) {
        val impressionData = ArticleImpression(screen,
                tabName,
                articleId,
                position,
                article_type,
                specificType,
                topicId,
                false)
        Timber.d("SocialReactionsOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s", screen, tabName, articleId, position, article_type, specificType, topicId, false)
        impressionView?.visibleList = impressionData
    }

    fun setIndexNumber(index: Int?) {
        // A null index leaves the badge as it was, so a reused row keeps the previous rank.
        if (index != null) {
            indexNumber.text = index.toString()
            // Ranks above the R.integer.social_reaction_rank_top value get the index background,
            // and ranks at or below it get the new-topic background; a rank equal to that value
            // still counts as top.
            indexNumber.setBackgroundResource(if (index > AppResources.getInteger(R.integer.social_reaction_rank_top))
                R.drawable.bg_rounded_social_reaction_index
            else
                R.drawable.bg_rounded_new_topic)
        }
    }

    /**
     * With a null listener, both click handlers still run their debounce but call nothing.
     */
    fun setListener(listener: FeatureArticleActions?) {
        this.listener = listener
    }

    fun setTwitterCount(count: Int?) {
        // A null count clears the text instead of showing zero.
        twitterCountText.text = count?.toString() ?: ""
    }

    /**
     * Read only by the row click handler and the menu events; the image logic uses article.vender,
     * not this field.
     */
    fun setVender(vender: Vender?) {
        this.vender = vender
    }

}
