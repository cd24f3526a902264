/*
 * Builds a rounded tag chip for a blog: an outer row holding a padded frame with a small state
 * icon and a bold title. createView must run before bind, because bind and applyFollowState write
 * to lateinit views. bind stores the Blogs item and paints it, and the click handlers read that
 * stored item.
 */
package com.linecorp.livedoornews.common.recycler.cell.flextag

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.utils.DisplayHelper

import app.list.listener.BlogListener
import app.list.listener.BlogsListener

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class FlexBlogTagCellUI : AnkoComponent<Context> {
    /**
     * Item from the last bind, read by both click handlers, so binding null makes later taps do
     * nothing.
     */
    var blogs: Blogs? = null
        private set
    var followListener: BlogListener? = null
    var tagListener: BlogsListener? = null
    /**
     * Set by the caller and only forwarded to tagListener on title taps; bind never updates it.
     */
    var position: Int = 0

    /**
     * Followed gives a bordered frame, blue text and a check icon; not followed restores the
     * filled blue frame, white text and plus icon that createView starts with.
     */
    private fun applyFollowState(isFollow: Boolean) {
        val frameBg = if (isFollow) R.drawable.bg_side_rounded_border else R.drawable.bg_side_rounded_blue
        val textColor = if (isFollow) R.color.ldnBlue else R.color.ldnWhite
        val iconRes = if (isFollow) R.drawable.blue_check else R.drawable.white_plus

        contentFrame.backgroundResource = frameBg
        keywordText.textColorResource = textColor
        stateIcon.imageResource = iconRes
    }

    /**
     * Assigned inside createView, so reading it before the view is built throws.
     */
    lateinit var rootLayout: LinearLayout
    private lateinit var contentFrame: LinearLayout
    private lateinit var stateIcon: ImageView
    private lateinit var keywordText: TextView

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        linearLayout {
            rootLayout = this

            contentFrame = linearLayout {
                backgroundResource = R.drawable.bg_side_rounded_blue
                // All sides get 8dp first, then the next two lines widen left and right to 12dp;
                // reversing the order would leave 8dp everywhere.
                padding = DisplayHelper.dpToPx(8)
                leftPadding = DisplayHelper.dpToPx(12)
                rightPadding = DisplayHelper.dpToPx(12)

                // Follow Icon Button
                stateIcon = imageView {
                    onClick {
                        // Builds a Blog with a null title turned into an empty string and passes
                        // isFollow as the current state; the icon is not repainted here.
                        blogs?.let { blogData ->
                            val blog = Blog(blogData.blogId, blogData.blogTitle ?: "",
                                blogData.followFlag, "")
                            followListener?.onBlogFollowed(blog, blogData.isFollow)
                        }
                    }
                    imageResource = R.drawable.white_plus
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }.lparams(width = DisplayHelper.dpToPx(16), height = matchParent)

                // Keyword Text
                keywordText = textView {
                    typeface = Typeface.DEFAULT_BOLD
                    textColorResource = R.color.ldnWhite
                    textSize = DisplayHelper.scaledTextSize(12f)
                    onClick {
                        blogs?.let { tagListener?.onBlogsItemSelected(it, position) }
                    }
                }.lparams {
                    leftMargin = DisplayHelper.dpToPx(4)
                }

            }.lparams {
                margin = DisplayHelper.dpToPx(4)
            }
        }
    }

    /**
     * A null item is stored, but text and colors change only for non-null items, so the previous
     * look stays on screen.
     */
    fun bind(blog: Blogs?) {
        blogs = blog

        blog?.let {
            keywordText.text = it.blogTitle
            // Only a followFlag of 1 counts as followed; 0, 2 or any other value shows the
            // not-followed style.
            applyFollowState(it.followFlag == 1)
        }
    }
}
