/*
 * Builds one article row of a news list in code with Anko and fills it from an Article and its
 * Vender. createView must run first, because it creates the views the other members write into and
 * measures the corner radius and thumbnail size. After that, a caller sets vender, flags and
 * position, then article (directly or through bindArticle). The article setter redraws the title,
 * read marks, picture and date. Taps on the row or its menu button go to actionHandler with the
 * article, vender, position and debug type held at that moment, and setImpressionData hands
 * tracking data to the embedded ImpressionView.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.TextUtility
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.text.Normalizer

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * When a non-null article is bound, the setter resets title alpha, both read icons, the picture
 * slots, the date label and the menu button, so none of the previously bound article's look
 * carries over.
 */
class ArticleOutlineCellUI: AnkoComponent<Context> {
    /**
     * The setter does all rendering and reads vender, dimAlreadyRead, menuVisible and debugType as
     * they are at assignment, so those must be set first. A non-null article set before createView
     * fails on the lateinit views. A null article only clears the article of impressionView and
     * viscumView and leaves the visible views as they were.
     */
    var article: Article? = null
        set(v) {

            // Becomes true when the vender's id is in the excluded list and the vender is not the
            // blogos one; the picture is then the mask drawable and no image is loaded.
            var setExclude = false
            // The impression view gets article, current screen and debugType on every bind, even
            // for a null article.
            impressionView?.article = v
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            field = v
            v?.let {
                // When vender is null the filter rejects every id, so matchingExcludedIds is empty
                // and the article is never treated as excluded.
                val matchingExcludedIds = ArticleUtils.excludedVenderIds.filter { it == (vender?.id ?: return@filter false) }
                // With at least one matching excluded id, every vender except the one named
                // exactly like the vender_blogos string gets the deletion notice added to the
                // title.
                if (!matchingExcludedIds.isEmpty()) {
                    if (vender?.name != AppResources.getString(R.string.vender_blogos)) {
                        // Writes into the Article object itself, so the changed title stays on
                        // that object wherever it is used again.
                        it.title = TextUtility.instance.prependTextIfMissing(it.title ?: "", AppResources.getString(R.string.information_delete_article_title))
                        setExclude = true
                    }

                }
            }

            // Runs after any title change above, so viscumView is handed the article with its
            // final title.
            viscumView?.article = v

            v?.let {
                // The title is normalized to NFC before HTML parsing, so decomposed characters (a
                // base kana plus a separate voiced mark) render as one composed character; tags
                // and entities in the title are interpreted rather than shown.
                title.text = Html.fromHtml(Normalizer.normalize(it.title ?: "", Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
                // Dimming applies only while dimReadArticles is true: a read article then gets
                // 0.35 alpha and the 9 dp gray circle, and every other case gets full alpha and
                // the 19 dp blue circle.
                if (it.alreadyRead && dimAlreadyRead) {
                    title.alpha = 0.35f
                    noReadIcon.visibility = VISIBLE
                    alreadyReadIcon.visibility = GONE
                } else {
                    title.alpha = 1.0f
                    alreadyReadIcon.visibility = VISIBLE
                    noReadIcon.visibility = GONE
                }

                // Both picture slots are hidden first. The branches below show the thumbnail
                // again, and the vender slot replaces it only after a vender logo loads.
                thumbnail.visibility = View.INVISIBLE
                venderContainer.visibility = View.INVISIBLE

                thumbnail.tag = it.thumbURL

                if(setExclude){
                    venderContainer.visibility = GONE
                    venderImg.visibility = GONE
                    thumbnail.visibility = VISIBLE
                    thumbnail.setImageDrawable(AppResources.getDrawable(context , R.drawable.mask))
                } else if (thumbnail.tag == it.thumbURL) {
                    thumbnail.visibility = VISIBLE
                    venderContainer.visibility = GONE
                    // Rounded to the 4 dp corner and sized to the 122 x 82 dp thumbnail measured
                    // in createView; the category id, 0 when absent, is passed along too.
                    val transFormation = RoundedTransformation(cornerRadius.toFloat(), 0.0f, thumbnailWidth, thumbnailHeight, it.categoryId?: 0)

                    // A null or blank thumbnail URL falls back to the vender's logo, and with no
                    // logo either, to the rounded dummy image.
                    if (!it.thumbURL.isNullOrBlank()) {

                        venderContainer.visibility = GONE
                        venderImg.visibility = GONE
                        thumbnail.visibility = VISIBLE
                        // DownloadCache receives the thumbnail and vender views, the vender image
                        // URL and the dummy resource, so any fallback here is decided inside it;
                        // "PhotoTag" is the same Picasso tag used for the vender logo below.
                        DownloadCache.loadImage(
                                thumbnail,
                                it.thumbURL,
                                transFormation,
                                venderImg,
                                vender?.image,
                                venderContainer,
                                R.drawable.dummy360,
                                "PhotoTag"
                        )
                    } else {

                        vender?.image?.let {

                            // Picasso loads the logo into venderImg with the same rounded
                            // transformation; views swap only in the callback, so the thumbnail
                            // stays up while the request is pending.
                            Picasso.get()
                                    .load(vender?.image).apply {
                                        error(R.drawable.dummy360)
                                        tag("PhotoTag")
                                        transform(transFormation)
                                    }
                                    .into(venderImg, object: Callback {
                                        // On success, the bordered vender container replaces the
                                        // thumbnail.
                                        override fun onSuccess() {
                                            thumbnail.visibility = GONE
                                            venderContainer.visibility = VISIBLE
                                            venderImg.visibility = VISIBLE

                                        }

                                        // On failure, the vender slot is hidden and the thumbnail
                                        // shows the dummy rounded with the same corner radius, so
                                        // the row is not left without a picture.
                                        override fun onError(e: Exception?) {
                                            venderContainer.visibility = GONE
                                            venderImg.visibility = GONE
                                            thumbnail.visibility = VISIBLE
                                            thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))

                                        }
                                    })
                        } ?: run {
                            // No thumbnail URL and no vender logo: the rounded dummy is shown
                            // directly, with no request made.
                            venderContainer.visibility = GONE
                            venderImg.visibility = GONE
                            thumbnail.visibility = VISIBLE
                            thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
                        }
                    }
                }
                // bindPublicDatetime resets the date label's visibility on every bind.
                bindPublicDatetime(it.publicDatetime)
                title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

                // menuVisible holds what was passed to setMenuButtonInvisible, so true here hides
                // the button.
                if (menuVisible) {
                    menuButton.visibility = GONE
                } else {
                    menuButton.visibility = VISIBLE
                }
            }
        }

    /**
     * The article setter and both click handlers read this, so it must be assigned before article;
     * the exclusion check uses its id, the blogos checks its name.
     */
    var vender: Vender? = null

    /**
     * Set only through setMenuButtonInvisible; true means the menu button is hidden.
     */
    private var menuVisible: Boolean = false

    /**
     * Defaults to true, so read articles are dimmed unless a caller sets dimReadArticles to false.
     */
    private var dimAlreadyRead: Boolean = true

    /**
     * Captured in createView; the setter needs it to load the mask drawable.
     */
    private lateinit var context: Context
    private lateinit var menuButton: ImageButton

    /**
     * Read at tap time, not at bind, so openArticle and sendArticleEvent receive whatever value is
     * current when the user taps.
     */
    var position: Int = 0
    /**
     * Sent with openArticle for every vender except blogos, which sends 0 instead.
     */
    var topicId: Int = 0

    private var impressionView: ImpressionView? = null
    private var viscumView: ViscumView? = null
    /**
     * These three stay 0 until createView runs; after that they hold 4, 122 and 82 dp in pixels.
     */
    private var cornerRadius: Int = 0
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0
    /**
     * Copied into the impression view at bind and sent with taps; blogos taps send null in its
     * place, and the menu sends "" when it is null.
     */
    var debugType: String? = ""

    /**
     * Receives row and menu taps; while it is null both taps send nothing, though a row tap still
     * dims the title.
     */
    var actionHandler: FeatureArticleActions? = null

    /** actionHandler, under the name the list adapters set */
    var listener: FeatureArticleActions?
        get() = actionHandler
        set(value) {
            actionHandler = value
        }

    /** Whether read articles are dimmed; read when the article is bound. */
    var dimReadArticles: Boolean
        get() = dimAlreadyRead
        set(value) {
            dimAlreadyRead = value
        }

    /** The name of the list's tab (or search keyword) this row is shown in */
    var tabName: String = ""

    /**
     * Same effect as assigning article.
     */
    fun bindArticle(article: Article?) {
        this.article = article
    }

    /** Hides the menu button from the next bound article on. */
    fun setMenuButtonInvisible(invisible: Boolean) {
        menuVisible = invisible
    }

    private lateinit var title: TextView
    private lateinit var agoTimeText: TextView
    private lateinit var titleContainer: LinearLayout
    private lateinit var alreadyReadIcon: ImageView
    private lateinit var noReadIcon: ImageView
    private lateinit var thumbnail: ImageView
    private lateinit var venderContainer: LinearLayout
    private lateinit var venderImg: ImageView

    @SuppressLint("SetTextI18n")
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        // Kept for the setter's mask drawable lookup.
        context = ui.ctx
        frameLayout {
            // Measured before any child is built, since the setter's thumbnail transformation
            // needs these pixel sizes.
            cornerRadius = DisplayHelper.dpToPx(4)
            thumbnailWidth = DisplayHelper.dpToPx(122)
            thumbnailHeight = DisplayHelper.dpToPx(82)
            linearLayout {
                backgroundResource = R.drawable.ripple_bg

                // Local to this row's listener: set on tap and cleared by the delayed post, so
                // taps within that window are dropped.
                var clickGuard = false
                onClick {
                    if (!clickGuard) {
                        clickGuard = true

                        // 連続タップを1.5秒間無視する
                        Handler().postDelayed({ clickGuard = false }, 1500)
                        // The vender_blogos string is used as a regex pattern. area becomes the
                        // matched text when the pattern occurs in the vender name, the whole name
                        // otherwise, and null without a vender name.
                        val vender_blogos = Regex(AppResources.getString(R.string.vender_blogos))
                        var testName = if( vender?.name != null) {
                            vender?.name ?: ""
                        } else
                            ""
                        var area = if( vender?.name != null) {
                            if(vender_blogos.find(testName) != null) {
                                vender_blogos.find(vender?.name ?: "")?.value
                            } else {
                                vender?.name
                            }
                        } else {
                            null
                        }

                        article?.let {
                            // Only when that text equals the vender_blogos string exactly is the
                            // article opened with null debug type and topic 0 instead of the row's
                            // values.
                            if (area == AppResources.getString(R.string.vender_blogos)) {
                                actionHandler?.openArticle(it, position, true, vender, null, 0)
                            } else {
                                actionHandler?.openArticle(it, position, true, vender, debugType, topicId)
                            }
                        }
                        // Marks the row read at once, whatever dimReadArticles says; the article's
                        // alreadyRead flag is not changed here.
                        title.alpha = 0.35f
                        noReadIcon.visibility = VISIBLE
                        alreadyReadIcon.visibility = GONE
                    }
                }

                // Left column, 50 dp wide: a 2 dp vertical gray line with the read-state circle
                // centered over it.
                frameLayout {
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = DisplayHelper.dpToPx(2), height = matchParent) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }

                    // White circle with 5 dp padding holding both read icons; after a bind only
                    // one of them is visible.
                    verticalLayout {
                        backgroundResource = R.drawable.bg_circle_white
                        padding = DisplayHelper.dpToPx(5)
                        // noReadIcon starts hidden, so before the first bind the row shows the
                        // blue circle.
                        imageView {
                            visibility = View.GONE
                            setImageResource(R.drawable.bg_circle_gray)
                            noReadIcon = this
                        }.lparams(width = DisplayHelper.dpToPx(9), height = DisplayHelper.dpToPx(9)) {}

                        imageView {
                            setImageResource(R.drawable.bg_circle_blue)
                            alreadyReadIcon = this
                        }.lparams(width = DisplayHelper.dpToPx(19), height = DisplayHelper.dpToPx(19)) {}
                    }.lparams(width = wrapContent, height = wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }.lparams(width = DisplayHelper.dpToPx(50), height = matchParent) {

                }

                // The right part takes the remaining width (width 0, weight 1) and a height in dp
                // from the article_row_height integer.
                relativeLayout {

                    linearLayout {
                        weightSum = 1f
                        gravity = Gravity.CENTER_VERTICAL


                        // Thumbnail slot; it shows the mask drawable until a bind replaces it.
                        imageView {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setImageResource(R.drawable.mask)
                            thumbnail = this
                        }.lparams(width = DisplayHelper.dpToPx(122), height = DisplayHelper.dpToPx(82)) {

                        }

                        // Second slot of the same size for the vender logo, framed by
                        // createVenderBorder; the setter shows either this or the thumbnail.
                        verticalLayout {
                            background = createVenderBorder(ui.ctx)
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                venderImg = this
                            }.lparams(width = matchParent, height = matchParent) {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(width = DisplayHelper.dpToPx(122), height = DisplayHelper.dpToPx(82)) {}.apply {
                            venderContainer = this
                        }

                        relativeLayout {

                            verticalLayout {
                                // Sits above the title and receives the article from the setter
                                // and tracking data from setImpressionData.
                                impressionView = impressionView { }

                                verticalLayout {
                                    textView {
                                        setPreviewText("headline")
                                        textSize = DisplayHelper.spToPx(15.toFloat()).toFloat()
                                        typeface = Typeface.DEFAULT_BOLD
                                        gravity = Gravity.CENTER_VERTICAL
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                        title = this

                                    }
                                }.lparams(width = matchParent, height = wrapContent) {
                                    rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))

                                }.apply {
                                    titleContainer = this
                                }

                                // Built after the title, so title is already assigned when it is
                                // given as the target view.
                                viscumView = viscumView {}
                                viscumView?.targetTextView = title

                                // Pink pill for the publish date, filled by bindPublicDatetime;
                                // single line, ellipsized.
                                textView {
                                    padding = DisplayHelper.dpToPx(2)
                                    backgroundResource = R.drawable.rounded_corners_pink
                                    textColorResource = R.color.high_temp_text
                                    setPreviewText("")

                                    textSize = DisplayHelper.spToPx(10.toFloat()).toFloat()
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = 1
                                    agoTimeText = this

                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topMargin = DisplayHelper.dpToPx(4)

                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                centerVertically()
                                alignParentLeft()
                                leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                                rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))

                            }

                        }.lparams(width = matchParent, height = matchParent) {
                            weight = 1f

                        }

                    }.lparams(width = matchParent, height = matchParent)

                    // The row's menu (the bind hides it for other than news articles): the action
                    // sheet of the article, as the feature row's menu opens the feature's.
                    frameLayout {
                        // Anchored to the bottom right of the right part, drawn over the picture
                        // and text.
                        menuButton = imageButton {
                            setColorFilter(ContextCompat.getColor(ctx, R.color.ldnGray))
                            backgroundColor = 0
                            setImageResource(R.drawable.dots)
                            // Sends article, vender, position and debugType ("" when null); it
                            // does nothing without a bound article or a handler, and it has no
                            // click guard.
                            onClick { article?.let { actionHandler?.sendArticleEvent(it, vender, debugType ?: "", position) } }
                        }.lparams(width = DisplayHelper.dpToPx(28), height = DisplayHelper.dpToPx(28)) {
                            bottomMargin = DisplayHelper.dpToPx(2)
                            rightMargin = DisplayHelper.dpToPx(8)
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        alignParentBottom()
                        alignParentRight()
                    }

                    // 1 dp divider along the bottom of the right part.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(1)) {
                        alignParentBottom()
                    }

                }.lparams(width = 0, height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_height))) {
                    weight = 1f

                }
            }
        }
    }

    /**
     * Rounded rectangle outline for the vender slot; no fill color is set.
     */
    private fun createVenderBorder(context: Context):GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // Corner radius and stroke width are raw pixels, not converted from dp like the layout
        // sizes.
        drawable.cornerRadius = 6.0f
        drawable.setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor))
        return drawable
    }


    /**
     * The label is hidden first so that a null date leaves nothing from an earlier bind; otherwise
     * DateUtils formats the string.
     */
    fun bindPublicDatetime(s: String?) {
        agoTimeText.visibility = GONE
        if (s != null) {
            agoTimeText.text = DateUtils.formatDigestDatetime(s)
            agoTimeText.visibility = VISIBLE
        }
    }

    /**
     * Creates the custom view, adds it to the enclosing Anko layout and runs init, as built-in
     * builders do; theme 0 applies no theme override.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView =
            ankoView({ ImpressionView(it) }, theme = 0, init = init)

    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView =
            ankoView({ ViscumView(it) }, theme = 0, init = init)

    /**
     * Wraps the arguments, with a fixed false as the last field, into one ArticleImpression and
     * logs them.
     */
    fun setImpressionData(clickTargetBehavior: String?, clickTargetView: String?, articleId: Int?, index: Int, category: String, tabName: String?, topic: Int) {
        val item = ArticleImpression(clickTargetBehavior,clickTargetView,articleId,index,category,tabName,topic,false)
        Timber.d("ArticleOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s",
                clickTargetBehavior,clickTargetView,articleId,index,category,tabName,topic,false)
        // Replaces any earlier data; before createView, impressionView is null and the data is
        // dropped.
        impressionView?.visibleList = item
    }
}
