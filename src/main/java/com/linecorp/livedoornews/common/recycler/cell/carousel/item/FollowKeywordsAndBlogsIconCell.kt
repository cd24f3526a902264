/*
 * Builds one carousel item with Anko: a 62dp circular thumbnail over an oval placeholder backdrop,
 * a small badge dot at its top-end corner, and a one-line bold title below. After createView has
 * built the views, the owner calls bindBlog or bindKeyword, which store the item, set the title
 * and badge, and start a Picasso load whose failure callback (BlogIconCallback or
 * KeywordIconCallback) reaches back into the public thumbnail and backgroundBlogIcon views.
 * position, showBadge and the listeners are plain fields the owner sets; the click handler reads
 * them and the stored items at tap time.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.event.EventBus
import app.event.ReadEvent
import app.list.listener.BlogItemListener
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordItemData
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FollowKeywordsAndBlogsIconCell : AnkoComponent<Context> {
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var contentContainer: ConstraintLayout
    private lateinit var thumbnailFrame: ConstraintLayout
    /**
     * Public so BlogIconCallback can show it again when a remote icon fails; the bind methods
     * switch it between VISIBLE and INVISIBLE, so it keeps its space in the frame.
     */
    lateinit var backgroundBlogIcon: ConstraintLayout
    lateinit var thumbnail: ImageView
    private lateinit var title: TextView
    private lateinit var badge: ConstraintLayout

    /**
     * Index passed back to the listeners on click; it is read at tap time, so it must match the
     * currently bound item.
     */
    var position = 0

    /**
     * Read only inside the bind methods, so it has to be set before binding to take effect.
     */
    var showBadge: Boolean = false

    private var keywordItem: KeywordItemData? = null

    private var blogItem: BlogItemData? = null

    var blogListener: BlogItemListener? = null

    var keywordListener: KeywordListener? = null

    /**
     * Returns true when the timestamp lies within one week of now, in either direction; a blank
     * string is rejected before any parsing.
     */
    private fun isRecent(strDate: String): Boolean {
        if (strDate.isBlank()) {
            return false
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        // A string that doesn't match the pattern parses to null, so from becomes 0 and the gap
        // spans decades, which makes the item not recent.
        val from = sdf.parse(strDate, ParsePosition(0))?.time ?: 0L

        val now = System.currentTimeMillis()

        // abs lets a timestamp up to a week in the future count as recent too.
        val diffTime = Math.abs(now - from)
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, which fits in an Int; an update three days ago
        // gives 259,200,000 and returns true.
        val oneWeekTime = 7 * 24 * 1000 * 60 * 60

        return diffTime <= oneWeekTime
    }

    override fun createView(ui: AnkoContext<Context>): ConstraintLayout = with(ui) {
        constraintLayout {
            rootLayout = this
            backgroundResource = R.drawable.ripple_bg
            verticalLayout {
                onClick {
                    // Built whatever kind of item is bound; for a blog-only cell it holds id 0 and
                    // an empty keyword, and only the keyword branch uses it.
                    val keyword = Keyword(keywordItem?.id ?: 0, keywordItem?.keyword ?: "", true)

                    // Runs only when a blog item with a non-null id is bound. bindBlog doesn't
                    // clear keywordItem and bindKeyword doesn't clear blogItem, so a cell bound to
                    // both kinds can run both branches.
                    blogItem?.let {
                        it.id?.let {
                            blogItem?.let {
                                blogListener?.onBlogItemMoved(it, position, true)
                            }
                        }
                    }

                    keywordItem?.let {
                        it.id?.let {
                            keywordItem?.let {
                                // Posts a read-state change for the keyword before asking the
                                // listener to move to it, passing the "follow" source string.
                                EventBus.post(
                                    ReadEvent(
                                        ReadEvent.Kind.CHANGE_READ,
                                        it
                                    )
                                )
                            }
                            keywordListener?.onClickMoveKeyword(
                                keyword,
                                position,
                                "follow"
                            )
                        }
                    }
                }
                contentContainer = constraintLayout {
                    // Generated ids let sibling views constrain to these layouts; the title's
                    // topToBottom depends on thumbnailFrame having one.
                    id = View.generateViewId()

                    thumbnailFrame = constraintLayout {
                        id = View.generateViewId()

                        // Added first, so the thumbnail and badge added after it draw on top of
                        // it.
                        backgroundBlogIcon = constraintLayout {
                            background = ShapeDrawable(OvalShape()).apply {
                                paint.color = resources.getColor(
                                    R.color.blog_icon_background,
                                    context.theme
                                )
                                paint.style = Paint.Style.FILL
                                paint.strokeWidth = 10f
                            }
                        }.lparams(
                            width = wrapContent, height = wrapContent
                        ) {
                            height = DisplayHelper.converter.dpToPx(62)
                            width = DisplayHelper.converter.dpToPx(62)
                            // 0 is ConstraintLayout's parent id, so this pins the backdrop to the
                            // frame's top-start corner.
                            startToStart = 0
                            topToTop = 0
                        }

                        thumbnail = imageView {
                            id = View.generateViewId()

                            adjustViewBounds = true
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            backgroundResource = R.drawable.bg_cell

                            val padding = dip(2)
                            setPadding(padding, padding, padding, padding)

                            // use dull border to make rectangular image not look jagged.
                            background = ShapeDrawable(OvalShape()).apply {
                                paint.color = AppResources.getColor(R.color.ldnBorderGray)
                                paint.style = Paint.Style.STROKE
                                paint.strokeWidth = 10f
                            }
                            // Clips the image to the outline of the oval background set just
                            // above, which replaces bg_cell, so the thumbnail draws as a circle.
                            clipToOutline = true
                        }.lparams(width = wrapContent, height = wrapContent) {
                            height = DisplayHelper.converter.dpToPx(62)
                            width = DisplayHelper.converter.dpToPx(62)
                        }

                        // A 15dp white circle holding a 12dp blue dot inset by 2dp, pinned to the
                        // frame's top-end corner; the bind methods set it to GONE unless the item
                        // is recent and showBadge is true.
                        badge = constraintLayout {
                            visibility = ConstraintLayout.VISIBLE
                            backgroundColorResource = R.color.ldnWhite
                            backgroundResource = R.drawable.bg_circle_white
                            view {
                                backgroundResource = R.drawable.bg_circle_blue
                            }.lparams(
                                width = DisplayHelper.converter.dpToPx(12),
                                height = DisplayHelper.converter.dpToPx(12)
                            ) {
                                topToTop = 0
                                endToEnd = 0
                                margin = DisplayHelper.converter.dpToPx(2)
                            }
                        }.lparams(
                            width = DisplayHelper.converter.dpToPx(15),
                            height = DisplayHelper.converter.dpToPx(15)
                        ) {
                            topToTop = 0
                            endToEnd = 0
                            margin = DisplayHelper.converter.dpToPx(2)
                        }
                    }.lparams(
                        width = wrapContent, height = wrapContent
                    ) {
                        width = DisplayHelper.converter.dpToPx(62)
                        height = DisplayHelper.converter.dpToPx(62)
                        margin = DisplayHelper.converter.dpToPx(5)
                    }

                    title = textView {
                        maxLines = 1
                        gravity = Gravity.CENTER
                        textSize = DisplayHelper.converter.scaleTextSize(11f)
                        typeface = Typeface.DEFAULT_BOLD
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER
                    }.lparams {
                        width = DisplayHelper.converter.dpToPx(62)
                        height = wrapContent
                        // Places the title directly under the 62dp frame and matches its width, so
                        // a long title is ellipsized at the icon's width.
                        topToBottom = thumbnailFrame.id
                    }
                }.lparams(width = wrapContent, height = wrapContent) {
                    leftMargin = DisplayHelper.converter.dpToPx(5)
                    rightMargin = DisplayHelper.converter.dpToPx(5)
                    topMargin = DisplayHelper.converter.dpToPx(0)
                }
            }.lparams(width = wrapContent, height = wrapContent)
        }
    }

    /**
     * Must run after createView, since it writes lateinit views. A null item is still stored, but
     * the views keep whatever the previous bind showed.
     */
    fun bindBlog(item: BlogItemData?) {
        blogItem = item

        blogItem?.let {
            title.text = it.title

            // A null updateDatetime becomes an empty string, which isRecent rejects at once, so
            // the badge is hidden.
            badge.visibility = if (isRecent(it.updateDatetime ?: "") && showBadge) {
                ConstraintLayout.VISIBLE
            } else {
                ConstraintLayout.GONE
            }
            // For the icon resized to 62dp, a 62dp corner radius exceeds half the side, so the
            // corners meet as a circle.
            val transform = RoundedCornersTransformation(DisplayHelper.converter.dpToPx(62), 0)

            it.blogIcon?.let {
                if (!it.isBlank()) {
                    // Remote icon path: crop to fill the circle and hide the oval backdrop; if the
                    // load fails, BlogIconCallback restores CENTER_INSIDE, the backdrop and the
                    // dummy image.
                    thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP

                    backgroundBlogIcon.visibility = ConstraintLayout.INVISIBLE

                    Picasso.get().load(
                        blogItem!!.blogIcon
                    ).apply {
                        resize(
                            DisplayHelper.converter.dpToPx(62),
                            DisplayHelper.converter.dpToPx(62)
                        )
                        transform(transform)
                    }.into(
                        thumbnail,
                        BlogIconCallback(
                            thumbnail,
                            this,
                            transform
                        )
                    )

                    // Skips the placeholder below, which is reached only when blogIcon is null or
                    // blank.
                    return
                }
            }

            // Placeholder path: the dummy image is centered over the visible oval backdrop rather
            // than filling the circle.
            thumbnail.scaleType = ImageView.ScaleType.CENTER_INSIDE

            backgroundBlogIcon.visibility = ConstraintLayout.VISIBLE

            Picasso.get().load(R.drawable.blog_dummy_120)
                .apply {
                    transform(transform)
                }
                .into(thumbnail)
        }
    }

    /**
     * Same contract as bindBlog, for keyword items.
     */
    fun bindKeyword(item: KeywordItemData?) {
        keywordItem = item

        keywordItem?.let {
            badge.visibility =
                if (isRecent(it.updateDatetime ?: "") && showBadge) {
                    ConstraintLayout.VISIBLE
                } else {
                    ConstraintLayout.GONE
                }

            title.text = keywordItem!!.keyword

            // Keyword cells hide the oval backdrop on both the remote and the placeholder path,
            // and KeywordIconCallback leaves it hidden.
            backgroundBlogIcon.visibility = ConstraintLayout.INVISIBLE

            val transform = RoundedCornersTransformation(DisplayHelper.converter.dpToPx(62), 0)

            keywordItem!!.keywordIcon?.let {
                if (!it.isBlank()) {
                    // FIT_XY is enough here because Picasso has already resized and center-cropped
                    // the bitmap to exactly 62dp square.
                    thumbnail.scaleType = ImageView.ScaleType.FIT_XY

                    Picasso.get().load(keywordItem!!.keywordIcon).apply {
                        resize(
                            DisplayHelper.converter.dpToPx(62),
                            DisplayHelper.converter.dpToPx(62)
                        )
                        centerCrop()
                        transform(transform)
                    }.into(
                        thumbnail,
                        KeywordIconCallback(
                            thumbnail,
                            transform,
                            this
                        )
                    )

                    // Skips the placeholder below, which is reached only when keywordIcon is null
                    // or blank.
                    return
                }
            }

            thumbnail.scaleType = ImageView.ScaleType.FIT_XY

            Picasso.get()
                .load(R.drawable.dummy_sqare)
                .apply {
                    resize(
                        DisplayHelper.converter.dpToPx(62),
                        DisplayHelper.converter.dpToPx(62)
                    )
                    centerCrop()
                    transform(transform)
                }.into(thumbnail)
        }
    }
}
