/*
 * Builds the keyword screen's view tree with the Anko DSL: a bordered app bar whose toolbar holds
 * an ellipsized title and a follow label, above a container for the article fragment with an
 * offline banner pinned to its bottom. createView stores the views the activity later reaches
 * through public lateinit fields, so it must run before any of them are read. A tap on the follow
 * label hands the keyword and the current follow flag to the listener; the activity's listener
 * then calls updateFollowState to swap the label and store the new flag.
 */
package com.linecorp.livedoornews.app.keyword

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.list.listener.KeywordListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Keyword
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
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class KeywordArticlesUi(val keyword: Keyword) : AnkoComponent<KeywordArticlesActivity> {

    /**
     * Only updateFollowState changes follow, so this reads false until the activity passes the
     * keyword's stored state.
     */
    val isFollow: Boolean get() = follow
    private var follow = false

    var listener: KeywordListener? = null

    private lateinit var _title: TextView
    private lateinit var titleAdd: TextView
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var preview: View
    lateinit var network: TextView
    lateinit var container: View

    override fun createView(ui: AnkoContext<KeywordArticlesActivity>): CoordinatorLayout = with(ui) {
        coordinatorLayout {
            // Assigned through the qualified name because inside this block coordinatorLayout
            // resolves to the DSL builder; the activity uses this layout as the snackbar anchor.
            this@KeywordArticlesUi.coordinatorLayout = this
            container = verticalLayout {
                backgroundColorResource = R.color.colorScreenBack
                // The app bar, and with it toolbar, _title and titleAdd, is built only outside
                // layout-editor mode, so setTitle, updateFollowState and the activity's toolbar
                // setup need a normal runtime context.
                if (!isInEditMode) {
                    appBarLayout {
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            topMargin = DisplayHelper.converter.dpToPx(1)
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.converter.dpToPx(1)
                        }
                        toolbar = toolbar {
                            linearLayout {
                                _title = textView {
                                    // Placeholder title; the activity replaces it through setTitle
                                    // right after setContentView.
                                    setPreviewText(this, AppResources.getString(R.string.sample_page_title))
                                    textSize = DisplayHelper.converter.scaleTextSize(18f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    backgroundColorResource = R.color.ldnWhite
                                    textColorResource = R.color.ldnBlackGray
                                    maxLines = 1
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1f
                                }
                                titleAdd = textView {
                                    onClick {
                                        // Passes the flag as it was before the tap; this label
                                        // never changes follow itself.
                                        listener?.onKeywordNotifyChanged(keyword, isFollow)
                                    }
                                    textSize = DisplayHelper.converter.scaleTextSize(18f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    backgroundColorResource = R.color.ldnWhite
                                    textColorResource = R.color.ldnBlue
                                    text = "フォローする"
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.END
                                    marginEnd = DisplayHelper.converter.dpToPx(8)
                                }
                            }.lparams(matchParent, wrapContent)
                        }.lparams(matchParent, wrapContent)

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(1))
                    }.lparams(matchParent, wrapContent)
                }

                relativeLayout {
                    preview = linearLayout {
                        // A generated id lets the activity's fragment transaction add the fragment
                        // to this container by id.
                        id = View.generateViewId()
                    }.lparams(width = matchParent, height = wrapContent)

                    // Hidden at first; the activity toggles it, and alignParentBottom lays it over
                    // the bottom 48dp of the article area.
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        horizontalPadding = dip(28)
                    }.lparams(width = matchParent, height = context.dip(48)) {
                        alignParentBottom()
                    }
                }
            }
        }
    }

    fun setTitle(value: String) {
        _title.text = value
    }

    /**
     * Keeps follow in step with the label: true shows the unfollow text in the source color, false
     * the follow text in blue, matching the initial label.
     */
    fun updateFollowState(isFollow: Boolean) {
        follow = isFollow
        if (isFollow) {
            titleAdd.textColorResource = R.color.ldnArticleSource
            titleAdd.text = "フォロー解除"
        } else {
            titleAdd.textColorResource = R.color.ldnBlue
            titleAdd.text = "フォローする"
        }
    }
}
