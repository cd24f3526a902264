/*
 * Builds one row of a follow list with Anko and binds it to either a blog or a keyword item.
 * createView must run first, because it assigns the lateinit views that the bind methods and the
 * load callbacks use. bindBlogItem or bindKeywordItem then stores the item, shows its name and
 * derives the follow-button look from isUnFollow through updateFollowState. They also load the
 * icon with Picasso and fall back to a placeholder drawable through the nested callbacks when a
 * load fails. Taps on the row and on the follow button turn the stored item into Blogs, Blog or
 * Keyword objects and hand them, with position, to whichever listeners are set.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.KeywordListener

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordItemData
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class FollowCell : AnkoComponent<Context> {
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var outerLayout: ConstraintLayout
    /**
     * Filled oval drawn behind the icon at the same 50dp size. Placeholder icons leave it visible;
     * a real blog icon and every keyword bind hide it. The callbacks show it again on load
     * failure.
     */
    private lateinit var backgroundBlogIcon: ConstraintLayout
    private lateinit var iconImageView: ImageView
    private lateinit var nameTextView: TextView
    /**
     * Public so the owner can reach the button directly; it is only valid after createView has
     * run.
     */
    lateinit var followButton: TextView

    /**
     * All three listeners are optional; every call uses a safe call, so an unset listener silently
     * drops the event.
     */
    var blogListener: BlogListener? = null
    var blogFollowListener: BlogsListener? = null
    var keywordListener: KeywordListener? = null


    /**
     * Each bind method replaces only its own item. A cell that was given both a blog and a keyword
     * keeps both and notifies both paths on a row tap.
     */
    private var blogItem: BlogItemData? = null
    private var keywordItem: KeywordItemData? = null
    /**
     * Forwarded unchanged to every listener call, so the owner must set it before the row can be
     * tapped.
     */
    var position = 0
    /**
     * Changes only inside updateFollowState, so it reflects the state of the last bind, not button
     * taps.
     */
    var followed = false
        private set

    /**
     * The argument is true when the item's isUnFollow is true or null. That gives followed = false
     * and the blue filled style with the search_button_unfollow text and 23dp vertical padding.
     * Example: isUnFollow = false passes false, sets followed = true and applies the bordered
     * blue-text style with the search_button_follow text and 16dp padding.
     */
    private fun updateFollowState(follow: Boolean) {
        followed  = !follow
        if (!follow) {
            followButton.backgroundResource = R.drawable.bg_side_rounded_border
            followButton.textColorResource = R.color.ldnBlue
            followButton.text = AppResources.getString(R.string.search_button_follow)
            followButton.topPadding = DisplayHelper.converter.intDpToPx(16)
            followButton.bottomPadding = DisplayHelper.converter.intDpToPx(16)
        } else {
            followButton.backgroundResource = R.drawable.bg_side_rounded_blue
            followButton.textColorResource = R.color.ldnWhite
            followButton.text = AppResources.getString(R.string.search_button_unfollow)
            followButton.topPadding = DisplayHelper.converter.intDpToPx(23)
            followButton.bottomPadding = DisplayHelper.converter.intDpToPx(23)
        }
    }

    /**
     * Children are created in dependency order: the icon and the follow button get their generated
     * ids before the name view's constraints refer to them, and the lateinit fields are assigned
     * inside each builder block.
     */
    override fun createView(ui: AnkoContext<Context>): ConstraintLayout = with(ui) {
        constraintLayout {
            lparams(matchParent, wrapContent)
            backgroundResource = R.drawable.ripple_bg

            rootLayout = this
            outerLayout = constraintLayout {
                id = View.generateViewId()
                backgroundResource = R.drawable.bg_cell
                padding = DisplayHelper.converter.intDpToPx(16)
                // Icon size in dp, shared by the oval background and the image view; the bind
                // methods use the same 50dp for resizing.
                val size = 50


                // A row tap sends the stored item to the listeners for moving to its screen,
                // separate from the follow button's toggle.
                onClick {
                    // セルタップ時の処理
                    val blogs = Blogs(
                        blogId = blogItem?.id,
                        blogTitle = blogItem?.title,
                        blogIcon = blogItem?.blogIcon,
                        followFlag = (if (blogItem?.isUnFollow == false) 1 else 0),
                        isFollow = followed
                    )

                    // With no keyword bound, isUnFollow ?: true yields true, so isFollow is false.
                    // Only an explicit isUnFollow = false gives true.
                    val keyword = Keyword(
                        keywordId = keywordItem?.id,
                        keyword = keywordItem?.keyword ?: "",
                        isFollow = !(keywordItem?.isUnFollow ?: true)
                    )
                    // Both objects are built on every tap, but each listener is called only when
                    // its kind of item has been bound.
                    if (blogItem != null) {
                        blogFollowListener?.onBlogsItemSelected(blogs, position)
                    }
                    if (keywordItem != null) {
                        keywordListener?.onClickMoveKeyword(keyword, position, "follow")
                    }
                }

                // Declared before the image view so it is drawn underneath it. Both are pinned to
                // the same start, top and bottom edges.
                constraintLayout {
                    val gradientDrawable = ShapeDrawable(OvalShape())
                    gradientDrawable.paint.color = resources.getColor(R.color.blog_icon_background, context.theme)
                    gradientDrawable.paint.style = Paint.Style.FILL
                    gradientDrawable.paint.strokeWidth = 10f

                    background = gradientDrawable

                    backgroundBlogIcon = this
                }.lparams {
                    width = DisplayHelper.converter.intDpToPx(size)
                    height = DisplayHelper.converter.intDpToPx(size)
                    startToStart = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                }

                // Given an id because the follow button and the name view are constrained to it.
                imageView {
                    this.id = View.generateViewId()

                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                    backgroundResource = R.drawable.bg_cell
                    setPadding(dip(2), dip(2), dip(2), dip(2))

                    val gradientDrawable = ShapeDrawable(OvalShape())

                    gradientDrawable.paint.color = AppResources.getColor(R.color.ldnBorderGray)

                    // stroke
                    gradientDrawable.paint.style = Paint.Style.STROKE
                    gradientDrawable.paint.strokeWidth = 10f

                    background = gradientDrawable
                    // The oval ShapeDrawable background supplies the view outline, so clipping
                    // crops the loaded picture to a circle.
                    clipToOutline = true

                    iconImageView = this
                }.lparams {
                    width = DisplayHelper.converter.intDpToPx(size)
                    height = DisplayHelper.converter.intDpToPx(size)
                    startToStart = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                }

                // Starts in the followed look with empty text; the real look and text come from
                // updateFollowState when an item is bound.
                textView {
                    this.id = View.generateViewId()

                    backgroundResource = R.drawable.bg_side_rounded_blue
                    typeface = Typeface.DEFAULT_BOLD

                    textColorResource = R.color.ldnWhite
                    textSize = DisplayHelper.converter.dpToSp(14f)
                    padding = DisplayHelper.converter.intDpToPx(8)

                    topPadding = DisplayHelper.converter.intDpToPx(16)
                    bottomPadding = DisplayHelper.converter.intDpToPx(16)

                    // The button does not change its own look; the listeners receive the requested
                    // state and the owner must rebind to show it.
                    onClick {
                        // フォロー状態の切り替えをリスナーへ通知
                        val blog = Blog(
                            blogId = blogItem?.id,
                            title = blogItem?.title ?: "",
                            followFlag = (if (blogItem?.isUnFollow == false) 1 else 0),
                            updateDatetime = blogItem?.updateDatetime ?: ""
                        )

                        val keyword = Keyword(
                            keywordId = keywordItem?.id,
                            keyword = keywordItem?.keyword ?: "",
                            isFollow = followed
                        )
                        // Both listeners fire on every button tap whether a blog or a keyword is
                        // bound. A missing item is sent with a null id and empty strings, and the
                        // requested state is the inverse of followed.
                        blogListener?.onBlogBookmarked(blog, !followed, position)
                        keywordListener?.onKeywordFollowChanged(keyword, !followed, position)
                    }
                    text = ""
                    followButton = this
                }.lparams(wrapContent, wrapContent) {
                    endToEnd =  PARENT_ID
                    topToTop = iconImageView.id
                    bottomToBottom = iconImageView.id
                    marginEnd = dip(8)
                }

                textView {
                    this.id = View.generateViewId()

                    textSize = DisplayHelper.converter.dpToSp(14f)
                    // ellipsize
                    ellipsize = TextUtils.TruncateAt.END
                    // Long names are cut to two lines with an ellipsis at the end.
                    maxLines = 2
                    text = ""

                    nameTextView = this
                }.lparams(matchConstraint, wrapContent) {
                    startToEnd = iconImageView.id
                    endToStart = followButton.id
                    topToTop = iconImageView.id
                    bottomToBottom = iconImageView.id
                    marginStart = dip(8)
                }
            }.lparams(matchParent, wrapContent)
        }
    }

    /**
     * Requires createView to have run. A null item shows no name and the unfollowed button look,
     * then loads the placeholder.
     */
    fun bindBlogItem(blogItem: BlogItemData?) {
        this.blogItem = blogItem

        nameTextView?.text = blogItem?.title
        updateFollowState(blogItem?.isUnFollow != false)

        // The 50dp corner radius matches the 50dp icon size, giving strongly rounded corners; a
        // margin of 0 keeps the image edge-to-edge.
        val blogIconImageTransform = RoundedCornersTransformation(DisplayHelper.converter.intDpToPx(50), 0)
        val blogIcon = blogItem?.blogIcon
        // Null or blank URLs skip the network load. The placeholder keeps its own size under
        // CENTER_INSIDE, with the oval background visible around it.
        if (blogIcon == null || blogIcon.isBlank()) {
            iconImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            backgroundBlogIcon?.visibility = View.VISIBLE
            Picasso.get().load(R.drawable.blog_dummy_120).apply {
                transform(blogIconImageTransform)
            }.into(iconImageView)
        } else {
            iconImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            backgroundBlogIcon?.visibility = View.INVISIBLE
            // A real icon is resized to 50dp and center-cropped to fill the circle; the oval
            // background is hidden because the picture covers it.
            val base = Picasso.get().load(blogItem?.blogIcon).apply {
                resize(DisplayHelper.converter.intDpToPx(50), DisplayHelper.converter.intDpToPx(50))
                transform(blogIconImageTransform)
            }
            base.into(
                iconImageView,
                BlogIconLoadCallback(
                    iconImageView,
                    this,
                    blogIconImageTransform
                )
            )
        }
    }

    /**
     * Requires createView to have run. backgroundBlogIcon is read without a safe call, so an
     * earlier bind would throw on the uninitialised property.
     */
    fun bindKeywordItem(keywordItem: KeywordItemData?) {
        this.keywordItem = keywordItem

        nameTextView?.text = keywordItem?.keyword
        updateFollowState(keywordItem?.isUnFollow != false)

        // Hidden on every keyword bind, including placeholder ones; only a failed load shows it
        // again.
        backgroundBlogIcon.visibility = View.INVISIBLE

        val keywordImageTransform = RoundedCornersTransformation(DisplayHelper.converter.intDpToPx(50), 0)
        val keywordIcon = keywordItem?.keywordIcon
        if (keywordIcon == null || keywordIcon.isBlank()) {
            iconImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val base = Picasso.get().load(R.drawable.dummy_sqare).apply {
                resize(DisplayHelper.converter.intDpToPx(50), DisplayHelper.converter.intDpToPx(50))
                // Only shrinks the image when it is larger than 50dp; a smaller picture keeps its
                // own size.
                onlyScaleDown()
                transform(keywordImageTransform)
            }
            base.into(iconImageView)
        } else {
            iconImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            val base = Picasso.get().load(keywordItem?.keywordIcon).apply {
                resize(DisplayHelper.converter.intDpToPx(50), DisplayHelper.converter.intDpToPx(50))
                onlyScaleDown()
                transform(keywordImageTransform)
            }
            base.into(
                iconImageView,
                KeywordIconLoadCallback(
                    iconImageView,
                    this,
                    keywordImageTransform
                )
            )
        }
    }

    /**
     * Nested rather than inner, so it reaches the cell's private views through the cell reference
     * it is given.
     */
    class KeywordIconLoadCallback(
        private val iconImageView: ImageView,
        private val cell: FollowCell,
        private val transform: RoundedCornersTransformation
    ) : Callback {
        /**
         * Nothing to adjust on success; the scale type and background set before the load remain.
         */
        override fun onSuccess() {}

        /**
         * Falls back to the keyword placeholder with CENTER_INSIDE and turns the oval background
         * back on, reusing the same resize and rounded-corner transform as a normal keyword load.
         */
        override fun onError(e: Exception?) {
            iconImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            cell.backgroundBlogIcon.visibility = View.VISIBLE
            Picasso.get().load(R.drawable.dummy_sqare).apply {
                resize(DisplayHelper.converter.intDpToPx(50), DisplayHelper.converter.intDpToPx(50))
                onlyScaleDown()
                transform(transform)
            }.into(cell.iconImageView)
        }
    }

    /**
     * Same fallback pattern as the keyword callback, but for blog icons.
     */
    class BlogIconLoadCallback(
        private val iconImageView: ImageView,
        private val cell: FollowCell,
        private val transform: RoundedCornersTransformation
    ) : Callback {
        override fun onSuccess() {}

        /**
         * Loads the blog placeholder without resizing, matching the no-icon path in bindBlogItem,
         * and shows the oval background behind it.
         */
        override fun onError(e: Exception?) {
            iconImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            cell.backgroundBlogIcon.visibility = View.VISIBLE
            Picasso.get().load(R.drawable.blog_dummy_120).apply {
                transform(transform)
            }.into(cell.iconImageView)
        }
    }
}
