/*
 * Builds and fills a card showing one lead blog article with a large thumbnail and five more
 * articles as two-line text rows, using the Anko view DSL. createView must run first, since it
 * assigns every lateinit view field that bind and updateArticleAlpha later write to. bind takes a
 * list of six string lists, index 0 for the lead entry and 1 to 5 for the rows. It stores the list
 * in rows, copies its text into the views, loads the thumbnail through Picasso and then dims
 * entries found in ApiCache.history. Each click handler reads the stored rows at click time, so a
 * rebound cell opens the new data without new listeners.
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
import androidx.constraintlayout.widget.ConstraintSet
import com.linecorp.livedoornews.R
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.ItemBackground as BorderType
import com.linecorp.livedoornews.utils.DisplayHelper as DisplayUtil
import com.linecorp.livedoornews.utils.ViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.text.Normalizer

/**
 * Keeps view references between createView and bind so one built card can be rebound to new data;
 * calling createView again reassigns every view field to the newest hierarchy.
 */
class RecommendBlogOutlineCellUI : AnkoComponent<Context> {

    /**
     * Assigned by every click handler from the tapped entry's index 9 string, for example "7"
     * gives 7, just before that value is passed to the listener.
     */
    var position: Int = 0
    /**
     * Receives openInAppBrowser calls; when null, a tap still updates position but opens nothing.
     */
    var listener: FeatureArticleActions? = null

    private var vender: Vender? = null
    /**
     * Data from the last bind call; the shown code reads index 1 of each entry as an article id
     * for the history check, 2 as HTML for the secondary line, 3 as the plain title, 4 as the
     * thumbnail URL (lead entry only), 5 as HTML flattened to a string and 9 as an integer
     * position. While null, taps do nothing.
     */
    private var rows: List<List<String>>? = null

    private lateinit var thumbnail: ImageView
    private lateinit var thumbnailLogo: ImageView
    private lateinit var title: TextView
    private lateinit var venderText: TextView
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
     * thumbnailLayout's generated id is the anchor for the row block's topToBottom constraint in
     * createView.
     */
    private lateinit var thumbnailLayout : ConstraintLayout
    private lateinit var row1Layout : LinearLayout
    private lateinit var row2Layout : LinearLayout
    private lateinit var row3Layout : LinearLayout
    private lateinit var row4Layout : LinearLayout
    private lateinit var row5Layout : LinearLayout

    /**
     * Both are set once in createView; viscumView is also given title as its targetTextView there.
     */
    private var impressionView : ImpressionView? = null
    private var viscumView : ViscumView? = null

    /**
     * Applies Unicode NFC composition before HTML parsing, so a decomposed "e" plus combining
     * acute becomes one "é", and entities such as "&amp;" come out as "&". FROM_HTML_MODE_LEGACY
     * needs API 24 or later.
     */
    private fun String.toSpanned(): Spanned {
        return Html.fromHtml(Normalizer.normalize(this, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Lets the DSL add a custom ImpressionView to the current parent: ankoView builds it with the
     * parent's context, runs init on it and attaches it; theme 0 applies no extra theme.
     */
    private fun ViewManager.createImpressionView(init: ImpressionView.() -> Unit) : ImpressionView {
        return ankoView({ ImpressionView(it) }, theme = 0) {
            init()
        }
    }

    /**
     * Same pattern as createImpressionView, for ViscumView.
     */
    private fun ViewManager.createViscumView(init: ViscumView.() -> Unit) : ViscumView {
        return ankoView({ ViscumView(it) }, theme = 0) {
            init()
        }
    }

    /**
     * Builds the tree top-down: the white outer vertical layout, then a rounded card holding the
     * 3:2 thumbnail area with its overlaid title and source, then five tappable rows split by
     * hairline dividers, and finally the two custom views under the card. Views that other
     * constraints refer to get generated ids before those constraints are built.
     */
    override fun createView(ui: AnkoContext<Context>): LinearLayout {
        ui.ctx

        return with(ui) {
            verticalLayout {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                DisplayUtil.dpToPx(2)
                DisplayUtil.dpToPx(100)
                DisplayUtil.dpToPx(191)
                backgroundResource = R.color.ldnWhite

                // Card container: the thumbnail area is pinned to its top and the row block hangs
                // below it; its 16dp start, end and bottom margins are set where the card's
                // lparams close.
                constraintLayout {
                    backgroundResource = R.drawable.rounded_notify_background
                    constraintLayout {
                        thumbnailLayout = this
                        onClick {
                            // A tap anywhere in the thumbnail area opens entry 0; get(0) throws if
                            // rows is an empty list, and it[9] needs the entry to hold at least
                            // ten strings.
                            rows?.get(0)?.let {
                                position = it[9].toInt()
                                listener?.openInAppBrowser(it,position,true,vender)
                            }
                        }
                        // A generated id is needed because the row block uses topToBottom =
                        // thumbnailLayout.id, and a constraint to a view without an id cannot
                        // resolve.
                        id = View.generateViewId()

                        thumbnail = imageView {
                            id = View.generateViewId()
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.lparams(matchParent, matchParent){
                            topToTop = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID
                        }

                        thumbnailLogo = imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.logo_white
                        }.lparams(DisplayUtil.dpToPx(90), 0) {
                            dimensionRatio = "288:47"
                            topToTop = ConstraintSet.PARENT_ID
                            rightToRight = ConstraintSet.PARENT_ID
                            topMargin = DisplayUtil.dpToPx(8)
                            marginEnd = DisplayUtil.dpToPx(8)
                        }

                        imageView {
                            scaleType = ImageView.ScaleType.FIT_XY
                            imageResource = R.drawable.summary_titile_bg
                        }.lparams(matchParent) {
                            rightToRight = ConstraintSet.PARENT_ID
                            leftToLeft = ConstraintSet.PARENT_ID
                            bottomToBottom = ConstraintSet.PARENT_ID
                            dimensionRatio = "345:50"
                        }

                        // Text block laid over the thumbnail's bottom-left corner, 8dp above its
                        // bottom edge, with title on top and venderText under it.
                        constraintLayout {
                            ViewUtils.applyBackground(this, BorderType.NOBORDER)

                            title = textView {
                                id = View.generateViewId()
                                text = ""
                                textColorResource = R.color.ldnWhite
                                textSize = DisplayUtil.scaledTextSize(20f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(matchParent) {
                                leftMargin = DisplayUtil.dpToPx(16)
                                topToTop = ConstraintSet.PARENT_ID
                                leftToLeft = ConstraintSet.PARENT_ID
                                constrainedWidth = true
                            }

                            venderText = textView {
                                textColorResource = R.color.ldnWhite
                                text = ""
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(matchParent) {
                                // Needs title to already hold its generated id, which is why title
                                // is built first and given id = View.generateViewId().
                                topToBottom = title.id
                                leftMargin = DisplayUtil.dpToPx(16)
                                bottomToBottom = ConstraintSet.PARENT_ID
                                leftToLeft = ConstraintSet.PARENT_ID
                                constrainedWidth = true
                            }
                        }.lparams(matchParent) {
                            bottomMargin = DisplayUtil.dpToPx(8)
                            leftToLeft = thumbnail.id
                            bottomToBottom = thumbnail.id
                        }
                    }.lparams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.MATCH_CONSTRAINT) {
                        // Both sizes are MATCH_CONSTRAINT, so the 3:2 ratio derives the height
                        // from the width; the width is capped at 428dp, giving about 285dp of
                        // height at the cap, and on wider cards the area stops growing and sits
                        // centred between its left and right constraints.
                        matchConstraintMaxWidth = DisplayUtil.dpToPx(428)
                        dimensionRatio = "3:2"
                        topToTop = ConstraintSet.PARENT_ID
                        leftToLeft = ConstraintSet.PARENT_ID
                        rightToRight = ConstraintSet.PARENT_ID
                    }

                    // Row block: five tappable entries, each a bold title line over a source line,
                    // with 0.5dp grey dividers between them.
                    verticalLayout {
                        orientation = LinearLayout.VERTICAL

                        verticalLayout {
                            row1Layout = this
                            orientation = LinearLayout.VERTICAL

                            // Opens entry 1, the first text row; rows 2 to 5 repeat this with
                            // indexes 2 to 5, so the list must hold at least six entries or the
                            // tap throws IndexOutOfBoundsException.
                            onClick {
                                rows?.get(1)?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it,position,true,vender)
                                }
                            }

                            articleTitleText1 = textView {
                                text = ""
                                textColorResource = R.color.colorLightBlack
                                textSize = DisplayUtil.scaledTextSize(16f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                            blogTitleText1 = textView {
                                text = ""
                                textColorResource = R.color.ldnArticleSource
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                        }.lparams(matchParent) {
                            // The first row is 50dp high, while the other four rows are 60dp.
                            height = DisplayUtil.dpToPx(50)
                        }

                        // Hairline divider; floatDpToPx(0.5f) converts the half-dp height to
                        // pixels.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(matchParent, DisplayUtil.floatDpToPx(0.5f)) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }

                        verticalLayout {
                            row2Layout = this
                            orientation = LinearLayout.VERTICAL

                            onClick {
                                rows?.get(2)?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it,position,true,vender)
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL

                            articleTitleText2 = textView {
                                text = ""
                                textColorResource = R.color.colorLightBlack
                                textSize = DisplayUtil.scaledTextSize(16f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                            blogTitleText2 = textView {
                                text = ""
                                textColorResource = R.color.ldnArticleSource
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                        }.lparams(matchParent) {
                            height = DisplayUtil.dpToPx(60)
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(matchParent, DisplayUtil.floatDpToPx(0.5f)) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }

                        verticalLayout {
                            row3Layout = this
                            orientation = LinearLayout.VERTICAL

                            onClick {
                                rows?.get(3)?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it,position,true,vender)
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL

                            articleTitleText3 = textView {
                                text = ""
                                textColorResource = R.color.colorLightBlack
                                textSize = DisplayUtil.scaledTextSize(16f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                            blogTitleText3 = textView {
                                text = ""
                                textColorResource = R.color.ldnArticleSource
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                        }.lparams(matchParent) {
                            height = DisplayUtil.dpToPx(60)
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(matchParent, DisplayUtil.floatDpToPx(0.5f)) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }

                        verticalLayout {
                            row4Layout = this
                            orientation = LinearLayout.VERTICAL

                            onClick {
                                rows?.get(4)?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it,position,true,vender)
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL

                            articleTitleText4 = textView {
                                text = ""
                                textColorResource = R.color.colorLightBlack
                                textSize = DisplayUtil.scaledTextSize(16f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                            blogTitleText4 = textView {
                                text = ""
                                textColorResource = R.color.ldnArticleSource
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                        }.lparams(matchParent) {
                            height = DisplayUtil.dpToPx(60)
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(matchParent, DisplayUtil.floatDpToPx(0.5f)) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }

                        verticalLayout {
                            row5Layout = this
                            orientation = LinearLayout.VERTICAL

                            onClick {
                                rows?.get(5)?.let {
                                    position = it[9].toInt()
                                    listener?.openInAppBrowser(it,position,true,vender)
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL

                            articleTitleText5 = textView {
                                text = ""
                                textColorResource = R.color.colorLightBlack
                                textSize = DisplayUtil.scaledTextSize(16f)
                                typeface = Typeface.DEFAULT_BOLD
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                            blogTitleText5 = textView {
                                text = ""
                                textColorResource = R.color.ldnArticleSource
                                textSize = DisplayUtil.scaledTextSize(14f)
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams {
                                leftMargin = DisplayUtil.dpToPx(16)
                            }
                        }.lparams(matchParent) {
                            height = DisplayUtil.dpToPx(60)
                        }
                    }.lparams(matchParent, wrapContent) {
                        leftToLeft = ConstraintSet.PARENT_ID
                        rightToRight = ConstraintSet.PARENT_ID
                        // Places the rows under the thumbnail area with a 16dp gap, relying on
                        // thumbnailLayout's generated id.
                        topToBottom = thumbnailLayout.id
                        bottomToBottom = ConstraintSet.PARENT_ID
                        topMargin = DisplayUtil.dpToPx(16)
                    }
                }.lparams(matchParent, wrapContent){
                    marginStart = DisplayUtil.dpToPx(16)
                    marginEnd = DisplayUtil.dpToPx(16)
                    bottomMargin = DisplayUtil.dpToPx(16)
                }

                // ImpressionView and ViscumView are added to the outer layout after the card, so
                // they sit below it in the vertical stack.
                impressionView = createImpressionView {

                }
                viscumView = createViscumView {
                }
                // Hands title to viscumView; this must come after title is assigned earlier in
                // this block, since title is lateinit and reading it sooner would throw.
                viscumView?.targetTextView = title
            }
        }
    }

    // Dims every entry whose article is already in the reading history.
    private fun updateArticleAlpha(row:List<List<String>>) {
        // Every alpha is reset to fully opaque first because the same views are reused across bind
        // calls; without this, an entry dimmed for earlier data would stay dimmed for new data.
        title.alpha = 1.0f
        articleTitleText1.alpha = 1.0f
        articleTitleText2.alpha = 1.0f
        articleTitleText3.alpha = 1.0f
        articleTitleText4.alpha = 1.0f
        articleTitleText5.alpha = 1.0f
        venderText.alpha = 1.0f
        blogTitleText1.alpha = 1.0f
        blogTitleText2.alpha = 1.0f
        blogTitleText3.alpha = 1.0f
        blogTitleText4.alpha = 1.0f
        blogTitleText5.alpha = 1.0f
        // Checks every history item against all six entries, so the work grows with history size
        // times six; an entry with no matching id keeps alpha 1.0.
        ApiCache.history.forEach {
            // Each entry's index 1 is parsed as Int for every history item, so a non-numeric id
            // throws NumberFormatException. For example, row[0][1] = "42" and a history article
            // with id 42 set title and venderText to 0.35 alpha. History items whose article is
            // null are skipped.
            if (it.article != null && row[0][1].toInt() == it.article.id) {
                title.alpha = 0.35f
                venderText.alpha = 0.35f
            }
            if (it.article != null && row[1][1].toInt() == it.article.id) {
                articleTitleText1.alpha = 0.35f
                blogTitleText1.alpha = 0.35f
            }
            if (it.article != null && row[2][1].toInt() == it.article.id) {
                articleTitleText2.alpha = 0.35f
                blogTitleText2.alpha = 0.35f
            }
            if (it.article != null && row[3][1].toInt() == it.article.id) {
                articleTitleText3.alpha = 0.35f
                blogTitleText3.alpha = 0.35f
            }
            if (it.article != null && row[4][1].toInt() == it.article.id) {
                articleTitleText4.alpha = 0.35f
                blogTitleText4.alpha = 0.35f
            }
            if (it.article != null && row[5][1].toInt() == it.article.id) {
                articleTitleText5.alpha = 0.35f
                blogTitleText5.alpha = 0.35f
            }
        }
    }

    /**
     * Must be called after createView. Passing null clears rows, so taps do nothing, but the views
     * keep the text, image and alpha from the earlier bind.
     */
    fun bind(row:List<List<String>>?){
        rows = row

        // Reads fixed positions: entries 0 to 5 must exist and each needs at least six strings, or
        // the indexing throws.
        row?.let { row ->
            title.text = row[0][3]
            venderText.text = row[0][2].toSpanned()
            // Index 5 is parsed as HTML and flattened back to a plain string, which drops tags and
            // decodes entities; each entry below does the same.
            val impressionId1 = row[0][5].toSpanned().toString()

            articleTitleText1.text = row[1][3]
            blogTitleText1.text = row[1][2].toSpanned()
            val impressionId2 = row[1][5].toSpanned().toString()

            articleTitleText2.text = row[2][3]
            blogTitleText2.text = row[2][2].toSpanned()
            val impressionId3 = row[2][5].toSpanned().toString()

            articleTitleText3.text = row[3][3]
            blogTitleText3.text = row[3][2].toSpanned()
            val impressionId4 = row[3][5].toSpanned().toString()

            articleTitleText4.text = row[4][3]
            blogTitleText4.text = row[4][2].toSpanned()
            val impressionId5 = row[4][5].toSpanned().toString()

            articleTitleText5.text = row[5][3]
            blogTitleText5.text = row[5][2].toSpanned()
            val impressionId6 = row[5][5].toSpanned().toString()

            // Only the lead entry carries an image; an empty or blank URL goes straight to the
            // placeholder without calling Picasso.load.
            if (!row[0][4].isNullOrBlank()) {
                // Picasso shows blog_dummy_120 if the load fails; the tag lets callers pause or
                // cancel all requests marked PhotoTag as a group.
                Picasso.get().load(row[0][4])
                    .error(R.drawable.blog_dummy_120)
                    .tag("PhotoTag").into(thumbnail, object: Callback {
                        // A loaded photo hides the logo overlay; INVISIBLE keeps the logo's layout
                        // space, so nothing around it shifts.
                        override fun onSuccess() {
                            thumbnailLogo.visibility = View.INVISIBLE
                        }

                        // On failure the placeholder image shows, with the logo overlay drawn on
                        // top of it.
                        override fun onError(e: Exception?) {
                            thumbnailLogo.visibility = View.VISIBLE
                        }
                    })
            } else {
                // Cancels any load still pending on this ImageView from an earlier bind, so an
                // older image cannot arrive later and replace the placeholder.
                Picasso.get().cancelRequest(thumbnail)
                thumbnail.imageResource = R.drawable.blog_dummy_120
                thumbnailLogo.visibility = View.VISIBLE
            }
            // Runs last so the alpha matches the entries just bound.
            updateArticleAlpha(row)
        }
    }

}
