/*
 * Builds one row of the popular-blog search list with Anko: a 50dp round icon over a tinted oval
 * backdrop, the blog title, and a follow toggle button. createView must run first, because it
 * assigns the lateinit views that bindBlogs and updateFollowButton write to. bindBlogs stores the
 * Blogs item, derives the follow state from followFlag, and loads the placeholder or the remote
 * icon through Picasso. For a remote icon it passes a BlogIconCallback holding this cell. Row taps
 * go to the BlogsListener and button taps to the BlogListener, and both read the last bound item.
 */
package com.linecorp.livedoornews.app.search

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
import org.jetbrains.anko.padding
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SearchPopularBlogCell(
    val listener: BlogListener?,
    val callback: BlogsListener?
) : AnkoComponent<Context> {
    /**
     * These are internal rather than private so that BlogIconCallback can show the backdrop and
     * reload the icon after an error.
     */
    internal lateinit var backgroundBlogIcon: ConstraintLayout
    internal lateinit var iconImageView: ImageView
    lateinit var followButton: TextView
    private lateinit var nameTextView: TextView
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var outerLayout: ConstraintLayout

    /**
     * This holds the last item passed to bindBlogs; it is null until then, so a row tap does
     * nothing.
     */
    private var blogs: Blogs? = null
    /**
     * This is true when the bound followFlag equals 1; the button tap reads it and requests the
     * opposite state.
     */
    private var following: Boolean = false
    var position = 0

    val isFollowing : Boolean
        get() = following

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        constraintLayout {
            rootLayout = this
            lparams(matchParent, wrapContent)
            backgroundResource = R.drawable.ripple_bg

            constraintLayout {
                id = View.generateViewId()
                onClick { blogs?.let { callback?.onBlogsItemSelected(it, position) } }

                // circular backdrop shown behind the placeholder icon
                backgroundBlogIcon = constraintLayout {
                    background = ShapeDrawable(OvalShape()).apply {
                        paint.color = resources.getColor(R.color.blog_icon_background, context.theme)
                        paint.style = Paint.Style.FILL
                        paint.strokeWidth = 10f
                    }
                }.lparams(wrapContent, wrapContent) {
                    // The fixed 50dp sizes override the wrapContent arguments. Backdrop and icon
                    // share the same constraints, so they stack exactly and the icon, added later,
                    // draws on top.
                    height = DisplayHelper.intDpToPx(50)
                    width = DisplayHelper.intDpToPx(50)
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                iconImageView = imageView {
                    id = View.generateViewId()
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    backgroundResource = R.drawable.bg_cell
                    padding = dip(2)
                    // This oval stroke replaces the bg_cell background set just above. With
                    // clipToOutline, the image draws inside the circle.
                    background = ShapeDrawable(OvalShape()).apply {
                        paint.color = AppResources.getColor(R.color.ldnBorderGray)
                        paint.style = Paint.Style.STROKE
                        paint.strokeWidth = 10f
                    }
                    clipToOutline = true
                }.lparams(wrapContent, wrapContent) {
                    height = DisplayHelper.intDpToPx(50)
                    width = DisplayHelper.intDpToPx(50)
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                followButton = textView {
                    id = View.generateViewId()
                    backgroundResource = R.drawable.bg_side_rounded_blue
                    typeface = Typeface.DEFAULT_BOLD
                    textColorResource = R.color.ldnWhite
                    textSize = DisplayHelper.dpToSp(14f)
                    // Padding is 8dp on all sides, then the sides are widened to 16dp;
                    // updateFollowButton later resets left and right to 16dp or 23dp.
                    padding = DisplayHelper.intDpToPx(8)
                    leftPadding = DisplayHelper.intDpToPx(16)
                    rightPadding = DisplayHelper.intDpToPx(16)
                    // Sends a Blog built from the bound item, with the title defaulting to empty,
                    // plus the opposite of the current follow state. Before any bind, the id and
                    // flag are null.
                    onClick { listener?.onBlogFollowed(
                        Blog(blogs?.blogId, blogs?.blogTitle ?: "", blogs?.followFlag, ""), !isFollowing) }
                    text = ""
                }.lparams(wrapContent, wrapContent) {
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = iconImageView.id
                    bottomToBottom = iconImageView.id
                    setMarginEnd(context.dip(8))
                }

                nameTextView = textView {
                    id = View.generateViewId()
                    textSize = DisplayHelper.dpToSp(14f)
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 2
                    text = ""
                }.lparams(matchConstraint, wrapContent) {
                    startToEnd = iconImageView.id
                    // The matchConstraint width lets the title fill the gap between icon and
                    // button, so a long title wraps to two lines and then ellipsizes instead of
                    // overlapping the button.
                    endToStart = followButton.id
                    topToTop = iconImageView.id
                    bottomToBottom = iconImageView.id
                    setMarginStart(context.dip(8))
                }

                backgroundResource = R.drawable.bg_cell
                padding = DisplayHelper.intDpToPx(16)
            }.also {
                outerLayout = it
            }.lparams(matchParent, wrapContent)
        }
    }

    /**
     * Call this after createView. A null argument clears the title, shows the not-following button
     * state and loads the placeholder icon.
     */
    fun bindBlogs(blogs: Blogs?) {
        this.blogs = blogs
        nameTextView.text = blogs?.blogTitle
        // A followFlag of 1 means followed and gives follow=false; any other value, null included,
        // gives true and the not-following style.
        updateFollowButton(blogs?.followFlag != 1)

        // The corner radius equals the 50dp icon size, so the corners meet and the image comes out
        // round; a margin of 0 keeps it edge to edge.
        val transform = RoundedCornersTransformation(DisplayHelper.intDpToPx(50), 0)
        if (blogs?.blogIcon.isNullOrBlank()) {
            iconImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            backgroundBlogIcon.visibility = View.VISIBLE
            Picasso.get().load(R.drawable.blog_dummy_120)
                .transform(transform)
                .into(iconImageView)
        } else {
            // Real icons fill the circle with CENTER_CROP. INVISIBLE hides the backdrop but keeps
            // its space, so the icon stays in place.
            iconImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            backgroundBlogIcon.visibility = View.INVISIBLE
            // Resizing to 50dp before the transform keeps the rounding matched to the displayed
            // size. The callback restores the placeholder state if the load fails.
            Picasso.get().load(blogs?.blogIcon)
                .resize(DisplayHelper.intDpToPx(50), DisplayHelper.intDpToPx(50))
                .transform(transform)
                .into(iconImageView, BlogIconCallback(iconImageView, this, transform))
        }
    }

    /**
     * follow=false marks the cell as following and applies the bordered style,
     * search_button_follow text and 16dp side padding. follow=true applies the filled blue style,
     * search_button_unfollow text and 23dp padding.
     */
    private fun updateFollowButton(follow: Boolean) {
        val padding: Int
        if (!follow) {
            following = true
            followButton.setBackgroundResource(R.drawable.bg_side_rounded_border)
            followButton.textColorResource = R.color.ldnBlue
            followButton.text = AppResources.getString(R.string.search_button_follow)
            padding = 16
        } else {
            following = false
            followButton.setBackgroundResource(R.drawable.bg_side_rounded_blue)
            followButton.textColorResource = R.color.ldnWhite
            followButton.text = AppResources.getString(R.string.search_button_unfollow)
            padding = 23
        }
        followButton.leftPadding = DisplayHelper.intDpToPx(padding)
        followButton.rightPadding = DisplayHelper.intDpToPx(padding)
    }
}
