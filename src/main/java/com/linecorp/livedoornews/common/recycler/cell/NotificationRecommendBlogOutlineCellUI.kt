/*
 * Builds and fills a notification card that shows one featured blog article over a 3:2 thumbnail,
 * followed by five more article rows separated by thin dividers. createView must run first,
 * because it assigns every lateinit view field. bindItems then reads a list of at least six string
 * lists. From each list it writes entry 3 as the headline and entry 2 as the source line. It loads
 * entry 4 of the first list into the thumbnail with Picasso, and dims any slot whose ID (entry 1)
 * is in ArticleStore.history. Each of the six tap areas reads its matching list from the stored
 * items, parses entry 9 into position and hands the list to the listener's openInAppBrowser.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.ViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.Normalizer
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Keeps references to the views it creates, so bindItems can refill the same view tree each time
 * the cell is rebound; texts and alpha are set again on every bind rather than built up.
 */
class NotificationRecommendBlogOutlineCellUI : AnkoComponent<Context> {

    /**
     * Receives tap events; while it is null, a tap still updates position but opens nothing.
     */
    var listener: FeatureArticleActions? = null

    /**
     * Composes the string to Unicode NFC first, so a base letter followed by a combining mark,
     * such as e plus a combining acute accent, becomes the single precomposed character;
     * Html.fromHtml then turns tags into spans and decodes entities such as &amp; into &.
     */
    private fun normalizeHtml(html: String): Spanned {
        return Html.fromHtml(
            Normalizer.normalize(html, Normalizer.Form.NFC),
            Html.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Assigned in createView; reading this or any lateinit view below before createView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var thumbnail: ImageView
    /**
     * Overlay logo in the top-right corner; bindItems shows it when the thumbnail URL is blank or
     * the load fails, and hides it after a successful load.
     */
    private lateinit var thumbnailLogo: ImageView
    private lateinit var thumbnailLayout: ConstraintLayout

    private lateinit var title: TextView
    private lateinit var venderText: TextView

    /**
     * Tap targets for the five lower rows; row N opens items[N].
     */
    private lateinit var articleRow1: LinearLayout
    private lateinit var articleRow2: LinearLayout
    private lateinit var articleRow3: LinearLayout
    private lateinit var articleRow4: LinearLayout
    private lateinit var articleRow5: LinearLayout

    /**
     * Texts are paired per index: articleTitleTextN gets entry 3 and blogTitleTextN gets entry 2
     * of items[N].
     */
    private lateinit var articleTitleText1: TextView
    private lateinit var blogTitleText1: TextView
    private lateinit var articleTitleText2: TextView
    private lateinit var blogTitleText2: TextView
    private lateinit var articleTitleText3: TextView
    private lateinit var blogTitleText3: TextView
    private lateinit var articleTitleText4: TextView
    private lateinit var blogTitleText4: TextView
    private lateinit var articleTitleText5: TextView
    private lateinit var blogTitleText5: TextView

    /**
     * Overwritten by each tap with entry 9 of the tapped list parsed as Int, then passed to
     * openInAppBrowser; a non-numeric entry makes toInt throw NumberFormatException.
     */
    var position = 0
    /**
     * Passed unchanged to openInAppBrowser on every tap.
     */
    private var vender: Vender? = null
    /**
     * Kept from the last bindItems call so the click handlers act on the data of the current bind;
     * taps do nothing while it is null.
     */
    private var items: List<List<String>>? = null
    private var impressionView: ImpressionView? = null

    private var viscumView: ViscumView? = null

    /**
     * Builds the tree top-down: the white outer column holds the rounded card (thumbnail block,
     * then the row list), followed by the impression and viscum views. Fields are assigned as each
     * view is created, so later constraints can read their ids.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            val borderWidth = DisplayHelper.dp(2).toFloat()
            val radius = DisplayHelper.dp(100).toFloat()
            val silentAreaWidth = DisplayHelper.dp(191)

            backgroundResource = R.color.ldnWhite

            constraintLayout {
                backgroundResource = R.drawable.rounded_notify_background
                lateinit var imageLayout: ConstraintLayout

                // Thumbnail block; tapping anywhere in it opens items[0], the featured article.
                constraintLayout {
                    onClick {
                        // The outer let skips the tap when no items are bound; an inner list
                        // without index 9 throws IndexOutOfBoundsException.
                        items?.let {
                            it[0]?.let {
                                position = it[9].toInt()
                                listener?.openInAppBrowser(it, position, true, vender)
                            }
                        }
                    }
                    // A generated id is required because the row list below is constrained
                    // topToBottom of this layout's id; without one it stays View.NO_ID and that
                    // constraint cannot resolve.
                    id = View.generateViewId()

                    // Captured here so the layout can be stored in thumbnailLayout once this
                    // builder block returns.
                    imageLayout = this
                    thumbnail = imageView {
                        // The text overlay container below constrains its bottom and left edges to
                        // this id.
                        id = View.generateViewId()
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        topToTop = PARENT_ID
                        leftToLeft = PARENT_ID
                    }
                    thumbnailLogo = imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.logo_white)
                    }.lparams {
                        // With height 0 the ratio sets the height: 90dp wide at 288:47 gives about
                        // 90 × 47 / 288 ≈ 14.7dp tall.
                        width = DisplayHelper.dp(90)
                        height = 0
                        topToTop = PARENT_ID
                        rightToRight = PARENT_ID
                        topMargin = DisplayHelper.dp(8)
                        marginEnd = DisplayHelper.dp(8)
                        dimensionRatio = "288:47"
                    }
                    // Strip along the bottom edge, drawn behind the title and source text.
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.summary_titile_bg)
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        rightToRight = PARENT_ID
                        leftToLeft = PARENT_ID
                        bottomToBottom = PARENT_ID
                        dimensionRatio = "345:50"
                    }
                    constraintLayout {

                        ViewUtils.applyBackground(this, ItemBackground.NOBORDER)
                        title = textView {
                            // venderText is placed topToBottom of this id, so the title needs an
                            // id of its own.
                            id = View.generateViewId()
                            text = ""
                            textColorResource = R.color.ldnWhite
                            textSize = DisplayHelper.sp(20f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            leftMargin = DisplayHelper.dp(16)
                            topToTop = PARENT_ID
                            leftToLeft = PARENT_ID
                            constrainedWidth = true
                        }
                        venderText = textView {
                            textColorResource = R.color.ldnWhite
                            text = ""
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            topToBottom = title.id
                            leftMargin = DisplayHelper.dp(16)
                            bottomToBottom = PARENT_ID
                            leftToLeft = PARENT_ID
                            constrainedWidth = true
                        }
                    }.lparams {
                        // Anchored 8dp above the thumbnail's bottom edge, so the two texts sit
                        // over the lower part of the image.
                        width = matchParent
                        height = wrapContent
                        bottomMargin = DisplayHelper.dp(8)
                        bottomToBottom = thumbnail.id
                        leftToLeft = thumbnail.id
                    }

                }.lparams {
                    // Both sizes 0 make the width fill the space between the left and right parent
                    // constraints, up to 428dp, and the 3:2 ratio then sets the height: at the
                    // 428dp cap the block is about 285dp tall.
                    width = 0
                    height = 0
                    matchConstraintMaxWidth = DisplayHelper.dp(428)
                    topToTop = PARENT_ID
                    leftToLeft = PARENT_ID
                    rightToRight = PARENT_ID
                    dimensionRatio = "3:2"
                }
                // Must be assigned before the row list's lparams below, which read
                // thumbnailLayout.id.
                thumbnailLayout = imageLayout

                verticalLayout {
                    // Row 1 has no CENTER_VERTICAL gravity and is 50dp tall, unlike rows 2 to 5 at
                    // 60dp, so its texts start at the top of the row.
                    articleRow1 = verticalLayout {
                        onClick {
                            items?.let {
                                it[1]?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it, position, true, vender)
                                }
                            }
                        }
                        articleTitleText1 = textView {
                            text = ""
                            textColorResource = R.color.colorLightBlack
                            textSize = DisplayHelper.sp(16f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                        blogTitleText1 = textView {
                            text = ""
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                    }.lparams(matchParent, wrapContent) {
                        // Replaces the wrapContent height given to lparams with a fixed height, so
                        // the two one-line texts share 50dp.
                        height = DisplayHelper.dp(50)
                    }
                    // Divider 0.5dp tall; the same pattern repeats after rows 2, 3 and 4, giving
                    // four dividers in all.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.dp(0.5f)
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                    articleRow2 = verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        // Rows 2 to 5 repeat row 1's structure; only the items index read here and
                        // the text fields differ.
                        onClick {
                            items?.let {
                                it[2]?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it, position, true, vender)
                                }
                            }
                        }
                        articleTitleText2 = textView {
                            text = ""
                            textColorResource = R.color.colorLightBlack
                            textSize = DisplayHelper.sp(16f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                        blogTitleText2 = textView {
                            text = ""
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                    }.lparams(matchParent, wrapContent) {
                        height = DisplayHelper.dp(60)
                    }
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.dp(0.5f)
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                    articleRow3 = verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            items?.let {
                                it[3]?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it, position, true, vender)
                                }
                            }
                        }
                        articleTitleText3 = textView {
                            text = ""
                            textColorResource = R.color.colorLightBlack
                            textSize = DisplayHelper.sp(16f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                        blogTitleText3 = textView {
                            text = ""
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                    }.lparams(matchParent, wrapContent) {
                        height = DisplayHelper.dp(60)
                    }
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.dp(0.5f)
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                    articleRow4 = verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            items?.let {
                                it[4]?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it, position, true, vender)
                                }
                            }
                        }
                        articleTitleText4 = textView {
                            text = ""
                            textColorResource = R.color.colorLightBlack
                            textSize = DisplayHelper.sp(16f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                        blogTitleText4 = textView {
                            text = ""
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                    }.lparams(matchParent, wrapContent) {
                        height = DisplayHelper.dp(60)
                    }
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.dp(0.5f)
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                    articleRow5 = verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            items?.let {
                                it[5]?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it, position, true, vender)
                                }
                            }
                        }
                        articleTitleText5 = textView {
                            text = ""
                            textColorResource = R.color.colorLightBlack
                            textSize = DisplayHelper.sp(16f)
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                        blogTitleText5 = textView {
                            text = ""
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.sp(14f)
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(wrapContent, wrapContent) {
                            leftMargin = DisplayHelper.dp(16)
                        }
                    }.lparams(matchParent, wrapContent) {
                        height = DisplayHelper.dp(60)
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    leftToLeft = PARENT_ID
                    rightToRight = PARENT_ID
                    // Places the row list 16dp below the thumbnail block, using the id generated
                    // for that block.
                    topToBottom = thumbnailLayout.id
                    bottomToBottom = PARENT_ID
                    topMargin = DisplayHelper.dp(16)
                }
            }.lparams(width = matchParent, height = wrapContent) {
                // Insets the rounded card 16dp from both sides of the white outer column.
                marginStart = DisplayHelper.dp(16)
                marginEnd = DisplayHelper.dp(16)
            }
            // Added after the card inside the outer column, so they follow the card in layout
            // order.
            impressionView = impressionView {}
            viscumView = viscumView {
            }
            // Given the featured title TextView; this works only because title was assigned
            // earlier in the same createView pass.
            viscumView?.targetTextView = title
        }
    }

    /**
     * Anko builder extensions: theme 0 makes ankoView use the parent context without a theme
     * wrapper, and the new view is added to the enclosing ViewManager.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView =
        ankoView({ ViscumView(it) }, theme = 0, init = init)

    /**
     * Resets both views to full opacity first, because the same views are reused across binds and
     * would otherwise keep a dimmed alpha from an earlier article. It then scans the whole history
     * and sets 0.35 when any stored article's id equals articleID parsed as Int. Example: with
     * articleID "1024" and a history article whose id is 1024, alpha becomes 0.35; with no match
     * it stays 1.0.
     */
    private fun setTitleAlpha(title: TextView, venderText: TextView, articleID: String) {
        title.alpha = 1.0f
        venderText.alpha = 1.0f
        // The loop does not stop at the first match, and entries whose article is null are
        // skipped; articleID.toInt() runs only for entries that have an article, so an empty
        // history never parses it.
        for(i in ArticleStore.history) {
            i.article?.let {
                if (articleID.toInt() == it.id) {
                    title.alpha = 0.35f
                    venderText.alpha = 0.35f
                }
            }
        }
    }

    // Dims the rows whose article is already in the read history.
    private fun applyReadAlpha(items: List<List<String>>) {
        // Index 1 of each inner list is the article ID; all six lists must exist, or indexing
        // throws IndexOutOfBoundsException.
        setTitleAlpha(title, venderText, items[0][1])
        setTitleAlpha(articleTitleText1, blogTitleText1, items[1][1])
        setTitleAlpha(articleTitleText2, blogTitleText2, items[2][1])
        setTitleAlpha(articleTitleText3, blogTitleText3, items[3][1])
        setTitleAlpha(articleTitleText4, blogTitleText4, items[4][1])
        setTitleAlpha(articleTitleText5, blogTitleText5, items[5][1])
    }

    /**
     * Stores items for the click handlers, then fills all six slots. Null items change no view, so
     * the previous texts and image stay while taps become no-ops. Needs createView to have run
     * first, and needs at least six inner lists, each reaching index 5.
     */
    fun bindItems(items: List<List<String>>?) {
        this.items = items
        items?.let {
            // Entry 3 is the headline and entry 2 the source line, for the featured slot and for
            // each row below.
            title.text = normalizeHtml(it[0][3])
            venderText.text = normalizeHtml(it[0][2])
            (normalizeHtml(it[0][5])).toString()

            articleTitleText1.text = normalizeHtml(it[1][3])
            blogTitleText1.text = normalizeHtml(it[1][2])
            (normalizeHtml(it[1][5])).toString()

            articleTitleText2.text = normalizeHtml(it[2][3])
            blogTitleText2.text = normalizeHtml(it[2][2])
            (normalizeHtml(it[2][5])).toString()

            articleTitleText3.text = normalizeHtml(it[3][3])
            blogTitleText3.text = normalizeHtml(it[3][2])
            (normalizeHtml(it[3][5])).toString()

            articleTitleText4.text = normalizeHtml(it[4][3])
            blogTitleText4.text = normalizeHtml(it[4][2])
            (normalizeHtml(it[4][5])).toString()

            articleTitleText5.text = normalizeHtml(it[5][3])
            blogTitleText5.text = normalizeHtml(it[5][2])
            (normalizeHtml(it[5][5])).toString()

            // Only the featured list's entry 4 is loaded as an image; the five rows show text
            // only.
            val imageUrl = it[0][4]

            // Null or blank URLs skip Picasso and show the dummy drawable directly. The logo is
            // shown over the dummy drawable on this path.
            if (imageUrl.isNullOrBlank()) {
                // Cancelling matters on reuse: a load still in flight for this ImageView from an
                // earlier bind could otherwise finish later and replace the dummy drawable.
                Picasso.get().cancelRequest(thumbnail)
                thumbnail.setImageResource(R.drawable.blog_dummy_120)
                thumbnailLogo.visibility = View.VISIBLE
            } else {
                // The placeholder shows until the load ends; the tag lets Picasso pause, resume or
                // cancel every request that shares "PhotoTag" at once.
                Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.blog_dummy_120)
                    .tag("PhotoTag")
                    .into(thumbnail, object: Callback {
                        override fun onSuccess() {
                            // INVISIBLE hides the logo but keeps its space in the layout, unlike
                            // GONE.
                            thumbnailLogo.visibility = View.INVISIBLE
                        }
                        override fun onError(ex: Exception?) {
                            // Shows the logo again after a failed load, as on the blank-URL path.
                            thumbnailLogo.visibility = View.VISIBLE
                        }
                    })
            }


            // Runs after the texts are set; it first resets and then dims the alpha of each slot.
            applyReadAlpha(it)
        }
    }


}
