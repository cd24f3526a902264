/*
 * Builds the tab preview screen with Anko: a coordinator layout holding a vertical column with an
 * app bar (a toolbar with a title and an add label, between one-pixel border lines), then a
 * relative layout with an empty preview container and a hidden bottom banner. createView stores
 * its views in lateinit fields, so title, updateAddState and the isAdded check work only after it
 * has run. The activity supplies topicId and tabPosition through the setters and registers a
 * listener. Tapping the add label only reports the requested state to that listener, and the label
 * repaints only when updateAddState is called.
 */
package com.linecorp.livedoornews.app.config.tabpreview

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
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
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class TabPreviewUI : AnkoComponent<TabPreviewActivity> {
    /**
     * Callback for taps on the add label; the argument is the inverse of the stored added flag at
     * the time of the tap.
     */
    interface AddStateListener {
        fun onAddStateChanged(add: Boolean)
    }

    /**
     * Both default to 0, so before the setters run, the first-tab rule in isAdded matches only if
     * the topic_id_today resource is also 0 and the title equals the main tab name.
     */
    private var topicId = 0
    private var tabPosition = 0
    var listener: AddStateListener? = null
    /**
     * Raw state from the last updateAddState call; isAdded may override it for display, but the
     * click handler reads this value directly.
     */
    private var added = false

    /**
     * Stores the flag, then paints through isAdded, so tab 0 showing today's main topic gets the
     * added colour and text even when add is false.
     */
    fun updateAddState(add: Boolean) {
        added = add
        if (isAdded) {
            titleAdd.textColorResource = R.color.ldnArticleSource
            titleAdd.text = "追加済み"
        } else {
            titleAdd.textColorResource = R.color.ldnBlue
            titleAdd.text = "追加する"
        }
    }

    // The first tab showing today's main topic always counts as added
    private val isAdded: Boolean
        get() = if (tabPosition == 0 && topicId == AppResources.getInteger(R.integer.topic_id_today) && title == AppResources.getString(R.string.tab_name_main)) true else added

    lateinit var root: View
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var preview: View
    private lateinit var _title: TextView
    private lateinit var titleAdd: TextView
    lateinit var network: TextView

    /**
     * Backed by the toolbar's title view, so reading it before createView throws; isAdded compares
     * this text with the main tab name.
     */
    var title: String
        get() = _title.text.toString()
        set(value) {
            _title.text = value
        }

    override fun createView(ui: AnkoContext<TabPreviewActivity>): CoordinatorLayout = with(ui) {
        coordinatorLayout {
            coordinatorLayout = this
            verticalLayout {
                root = this
                backgroundColorResource = R.color.colorScreenBack

                // In edit mode the whole app bar is skipped, leaving toolbar, _title and titleAdd
                // uninitialized, so title and updateAddState would throw there.
                if (!isInEditMode) {
                    appBarLayout {
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            topMargin = DisplayHelper.dp(1).toInt()
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.dp(1).toInt()
                        }

                        toolbar = toolbar {
                            _title = textView {
                                // Placeholder title only; the real title is written through the
                                // title property.
                                setPreviewText(this, AppResources.getString(R.string.sample_page_title))
                                textSize = DisplayHelper.sp(20f)
                                typeface = Typeface.DEFAULT_BOLD
                                backgroundColorResource = R.color.ldnWhite
                                textColorResource = R.color.ldnBlackGray
                            }.lparams(wrapContent, wrapContent)
                            titleAdd = textView {
                                onClick {
                                    // Only notifies the listener; the label's text and colour stay
                                    // as they are until updateAddState runs.
                                    listener?.onAddStateChanged(!added)
                                }
                                textSize = DisplayHelper.sp(20f)
                                typeface = Typeface.DEFAULT_BOLD
                                backgroundColorResource = R.color.ldnWhite
                                textColorResource = R.color.ldnBlue
                                // Initial look matches what updateAddState(false) sets outside the
                                // first-tab rule.
                                text = "追加する"
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.RIGHT
                                marginEnd = DisplayHelper.dp(8).toInt()
                            }
                        }.lparams(matchParent, wrapContent)

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dp(1).toInt()
                        }
                    }.lparams(matchParent, wrapContent)
                }

                relativeLayout {
                    preview = linearLayout {
                        // Gives the code-built container a unique runtime id, since it has none
                        // from XML.
                        id = View.generateViewId()
                    }.lparams(width = matchParent)

                    // Offline banner, hidden by default and pinned to the bottom of the relative
                    // layout over the preview, 48 dip tall.
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        horizontalPadding = dip(28)
                    }.lparams(matchParent, dip(48)) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }
            }
        }
    }

    /**
     * isAdded reads this at paint time, so call it before updateAddState for the first-tab rule to
     * take effect.
     */
    fun setTopicId(id: Int) {
        topicId = id
    }

    /**
     * Only position 0 matters to isAdded; any other value leaves the added flag unchanged for
     * display.
     */
    fun setTabPosition(position: Int) {
        tabPosition = position
    }
}
