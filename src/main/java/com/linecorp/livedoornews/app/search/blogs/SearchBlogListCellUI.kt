/*
 * Builds the blog search results screen with the Anko DSL. It has a toolbar with a back arrow and
 * a centered keyword title, a full-screen loading spinner, and a list layered under a dimming
 * overlay and an offline banner. The created views are stored in lateinit fields, so the owning
 * activity can read them only after createView has run; reading one earlier throws. Scrolling
 * reports the last completely visible item to the activity's onLastVisiblePositionChanged on every
 * scroll step, and once more when a net downward scroll comes to rest.
 */
package com.linecorp.livedoornews.app.search.blogs

import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The owner type gives access to the activity's finish and onLastVisiblePositionChanged through
 * ui.owner.
 */
class SearchBlogListCellUI : AnkoComponent<SearchBlogListActivity> {
    lateinit var toolbar: Toolbar
    lateinit var keywordText: TextView
    lateinit var network: TextView
    lateinit var loadingView: RelativeLayout
    lateinit var recycler: RecyclerView
    lateinit var lm: LinearLayoutManager
    lateinit var hideView: View
    private val textSizeDp = 16f

    override fun createView(ui: AnkoContext<SearchBlogListActivity>): LinearLayout {
        return ui.verticalLayout {
            backgroundColorResource = R.color.ldnWhite
            appBarLayout {
                // A 1dp border line pinned to the top of the app bar, with a 1dp top margin.
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams {
                    gravity = Gravity.TOP
                    topMargin = DisplayHelper.dpToPx(1)
                    width = matchParent
                    height = DisplayHelper.dpToPx(1)
                }
                toolbar = toolbar {
                    backgroundColorResource = R.color.ldnWhite
                    setNavigationIcon(R.drawable.ic_action_arrow_back)
                    // The back arrow closes the hosting activity instead of going through fragment
                    // or back-stack handling.
                    setNavigationOnClickListener {
                        ui.owner.finish()
                    }
                    linearLayout {
                        keywordText = textView {
                            text = ""
                            textSize = DisplayHelper.toTextSize(textSizeDp)
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = matchParent, height = wrapContent) {
                            // Offset by the navigation icon width so the title stays centered
                            val navigationIcon = ResourcesCompat.getDrawable(
                                context.resources,
                                R.drawable.ic_action_arrow_back,
                                null
                            ) as BitmapDrawable
                            // The margin is the bitmap's pixel width. The `as` cast throws
                            // ClassCastException unless the arrow resource inflates to a
                            // BitmapDrawable.
                            rightMargin = navigationIcon.bitmap.width
                        }
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent)
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams {
                    gravity = Gravity.BOTTOM
                    topMargin = DisplayHelper.dpToPx(1)
                    width = matchParent
                    height = DisplayHelper.dpToPx(1)
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.CENTER
            }
            // This layout has match-parent height inside the vertical layout, so it claims all the
            // remaining space. The list frame below only gets room once this view is hidden or
            // removed.
            loadingView = relativeLayout {
                progressBar().lparams(wrapContent, wrapContent) {
                    centerInParent()
                }
            }.lparams(matchParent, matchParent)
            frameLayout {
                recycler = recyclerView {
                    // These locals are captured by the layout manager below. They keep their
                    // values across gestures for the life of this list.
                    var previousState = 0
                    var accumulateY = 0
                    lm = object : LinearLayoutManager(ui.ctx) {
                        override fun onScrollStateChanged(state: Int) {
                            super.onScrollStateChanged(state)
                            // Repeated notifications of the same state are ignored, so only real
                            // transitions reach the idle check.
                            if (previousState != state) {
                                previousState = state
                                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                                    // accumulateY sums the requested dy values of a gesture. For
                                    // example, steps of 30, 50 and -20 total 60, so the position
                                    // is reported. A net upward scroll of -40 reports nothing. The
                                    // sum is reset at every idle.
                                    if (accumulateY > 0) {
                                        ui.owner.onLastVisiblePositionChanged(findLastCompletelyVisibleItemPosition())
                                    }
                                    accumulateY = 0
                                }
                            }
                        }

                        override fun scrollVerticallyBy(
                            dy: Int,
                            recycler: RecyclerView.Recycler?,
                            state: RecyclerView.State?
                        ): Int {
                            // This adds the requested dy, not the amount actually consumed. A
                            // fling against the end of the list still counts as downward movement.
                            accumulateY += dy
                            return super.scrollVerticallyBy(dy, recycler, state)
                        }
                    }
                    layoutManager = lm
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // This fires on every scroll step in both directions, on top of the
                            // idle report. The value is RecyclerView.NO_POSITION (-1) when no item
                            // is fully visible.
                            ui.owner.onLastVisiblePositionChanged(lm.findLastCompletelyVisibleItemPosition())
                        }
                    })
                }
                val impressionTracker = ImpressionTracker(recycler)
                // nowScreen is set on the class rather than the instance, so the value is shared.
                // It is assigned before the scroll listener is attached.
                ImpressionTracker.nowScreen = "search_keyword"
                impressionTracker.attachScrollListener()
                relativeLayout {
                    // The enclosing view call adds an empty view of its own. The overlay that is
                    // actually kept in hideView is built inside it.
                    view {
                        // Dimming overlay over the list, hidden by default
                        hideView = View(context)
                        hideView.backgroundResource = R.color.ldnSearchHideGray
                        hideView.alpha = 0.5f
                        // The overlay starts out gone. The activity shows it through hideView to
                        // dim the list at half opacity.
                        hideView.visibility = View.GONE
                        hideView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // View has no addView, so this call resolves to the enclosing
                        // RelativeLayout. That makes the overlay a full-size child of that layout.
                        addView(hideView)
                    }
                    // The RelativeLayout is added to the FrameLayout after the list, so this 48dp
                    // banner is drawn on top of the list, pinned to its bottom. It stays gone
                    // until the activity shows it.
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        horizontalPadding = DisplayHelper.dpToPx(28)
                    }.lparams(matchParent, DisplayHelper.dpToPx(48)) {
                        alignParentBottom()
                    }
                }
            }
        }
    }
}
