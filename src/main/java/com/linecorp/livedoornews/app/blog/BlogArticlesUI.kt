/*
 * Builds the blog articles screen as an Anko view tree: a coordinator layout wrapping a vertical
 * column with an app bar and a preview area. The app bar holds border lines and a toolbar with a
 * bold title and a follow/unfollow label; the preview area holds an empty container and a hidden
 * offline banner. createView must run before blog or following is set, because their setters write
 * into views it creates. Taps on the label go to presenter with the current blog and following
 * flag.
 */
package com.linecorp.livedoornews.app.blog

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.list.listener.BlogListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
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

class BlogArticlesUI : AnkoComponent<BlogArticlesActivity> {
    /**
     * Receives follow-label taps; while null, taps do nothing.
     */
    var presenter: BlogListener? = null
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var contentView: View
    lateinit var preview: View
    lateinit var network: TextView
    private lateinit var _title: TextView
    private lateinit var titleAdd: TextView

    /**
     * Setting this before createView throws, since titleAdd and _title are lateinit. A null blog
     * or a null or blank title hides the follow label; any other title shows it.
     */
    var blog: Blog? = null
        set (value) {
            val title = value?.title
            titleAdd.visibility = if (title.isNullOrBlank() || value == null) View.GONE else View.VISIBLE
            field = value
            _title.text = value?.title
        }

    /**
     * Only restyles the label and does not call presenter. true shows the unfollow text in the
     * source colour; false restores the blue follow text that createView sets first.
     */
    var following: Boolean = false
        set(value) {
            field = value
            if (value) {
                titleAdd.textColorResource = R.color.ldnArticleSource
                titleAdd.text = AppResources.getString(R.string.blog_unfollow_button)
            } else {
                titleAdd.textColorResource = R.color.ldnBlue
                titleAdd.text = AppResources.getString(R.string.blog_follow_button)
            }
        }

    override fun createView(ui: AnkoContext<BlogArticlesActivity>): CoordinatorLayout = with(ui) {
        coordinatorLayout {
            coordinatorLayout = this
            verticalLayout {
                contentView = this
                backgroundResource = R.color.colorScreenBack
                // In the layout editor preview the whole app bar is skipped, so toolbar, _title
                // and titleAdd stay unassigned there.
                if (!isInEditMode) {
                    // appbar
                    appBarLayout {
                        // A 1dp border line drawn 1dp below the app bar's top edge.
                        view {
                            backgroundColorResource = R.color.ldnBorderGray
                        }.lparams {
                            topMargin = DisplayHelper.dpToPx(1)
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                        }
                        toolbar = toolbar{
                            linearLayout {
                                // Zero width plus weight 1 gives the title all width the label
                                // leaves, and one ellipsized line keeps a long title from pushing
                                // the label off the bar.
                                _title = textView {
                                    setPreviewText(AppResources.getString(R.string.sample_page_title))
                                    textSize = DisplayHelper.scaleTextSize(18f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    backgroundResource = R.color.ldnWhite
                                    textColorResource = R.color.ldnBlackGray
                                    maxLines = 1
                                    ellipsize = TextUtils.TruncateAt.END
                                    gravity = Gravity.CENTER
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                }
                                titleAdd = textView {
                                    onClick {
                                        // Passes the following value as it stands before the tap;
                                        // deciding the new state is up to presenter, and a null
                                        // blog skips the call.
                                        presenter?.onBlogFollowed(blog ?: return@onClick, following)
                                    }
                                    textSize = DisplayHelper.scaleTextSize(18f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    backgroundResource = R.color.ldnWhite
                                    textColorResource = R.color.ldnBlue
                                    text = AppResources.getString(R.string.blog_follow_button)
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.END
                                    marginEnd = DisplayHelper.dpToPx(8)
                                }
                            }.lparams(matchParent, wrapContent)
                        }.lparams(matchParent, wrapContent)
                        view {
                            backgroundColorResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                        }
                    }.lparams(matchParent, wrapContent)
                }

                // previewContainer
                relativeLayout {
                    // A generated id lets this container be found or targeted at runtime without
                    // clashing with other view ids.
                    val previewLayout = linearLayout {
                        id = View.generateViewId()
                    }.lparams(matchParent)
                    preview = previewLayout

                    // Starts hidden; when shown it is a 48dp bar with 28dp side padding, pinned to
                    // the bottom of the relative layout and drawn over the preview container.
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundColorResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        setPadding(dip(28), 0, dip(28), 0)
                    }.lparams(matchParent, dip(48)) {
                        alignParentBottom()
                    }
                }
            }
        }
    }
}
