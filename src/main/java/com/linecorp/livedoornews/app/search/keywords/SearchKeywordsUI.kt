/*
 * Builds the search-keywords screen in code with Anko and keeps references to the views the
 * activity changes later. The vertical root holds, in order, an app bar with a restyled
 * SearchView, a full-size loading overlay, a hidden suggestion list, a hidden not-found panel, and
 * a frame holding the keyword result list with its own network banner. Every lateinit field is
 * filled only while createView runs, so the owner must call it before touching any field. In
 * layout-editor preview, toolbar and search stay unset. The result list's layout manager reports
 * finished downward scrolls back to the owning activity.
 */
package com.linecorp.livedoornews.app.search.keywords

import timber.log.Timber
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
import android.widget.RelativeLayout.CENTER_IN_PARENT
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.searchView
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Holds no state besides the view references below, and each createView call overwrites them with
 * the newest views.
 */
class SearchKeywordsUI : AnkoComponent<SearchKeywordsActivity> {

    /**
     * Main keyword result list. Its layout manager is lm, and an ImpressionTracker is attached to
     * it.
     */
    lateinit var recycler: RecyclerView
    lateinit var suggestRecyclerView: RecyclerView
    lateinit var notFoundLayout: RelativeLayout
    lateinit var notFoundTextView: TextView
    /**
     * notFoundNetwork and network are identical disconnect banners. One sits inside the not-found
     * panel and the other over the result list, and both start GONE.
     */
    lateinit var notFoundNetwork: TextView
    lateinit var loadingView: RelativeLayout
    lateinit var network: TextView
    /**
     * Ends up holding only the overlay built last, inside the result frame. The similar overlay in
     * notFoundLayout is assigned here first and then replaced.
     */
    lateinit var hideView: View
    lateinit var toolbar: Toolbar
    lateinit var search: SearchView
    /**
     * The same instance installed as recycler's layout manager, including the scroll-reporting
     * overrides.
     */
    lateinit var lm: LinearLayoutManager

    /**
     * Returns a fresh drawable on each call, filled with the border gray and rounded by 16dp
     * converted to pixels, so no two views share one background object.
     */
    private fun createBackground(): GradientDrawable {
        val id = 0
        val gd = GradientDrawable()
        gd.shape = id
        gd.cornerRadius = DisplayHelper.dpToPx(16).toFloat()
        gd.setColor(AppResources.getColor(R.color.ldnBorderGray))
        return gd
    }

    override fun createView(ui: AnkoContext<SearchKeywordsActivity>): LinearLayout {
        return with(ui) {
            verticalLayout {
                backgroundColorResource = R.color.ldnWhite

                // The app bar is skipped in layout-editor preview, which leaves toolbar and search
                // uninitialized there.
                if (!isInEditMode) {
                    appBarLayout {

                        Timber.d("SearchKeywordsUI call ui")

                        // divider of header
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = matchParent, height = DisplayHelper.dpToPx(1)) {
                            gravity = Gravity.TOP
                            // A 1dp line pushed down by a 1dp top margin at the top of the app
                            // bar.
                            topMargin = DisplayHelper.dpToPx(1)
                        }

                        toolbar = toolbar {
                            backgroundColorResource = R.color.ldnWhite

                            linearLayout {
                                isFocusableInTouchMode = true

                                search = searchView(R.style.LDNSearchView) {
                                    background = createBackground()
                                    // Keeps the query field expanded instead of collapsing to an
                                    // icon.
                                    setIconifiedByDefault(false)
                                    queryHint = AppResources.getString(R.string.search_hint_keyword)

                                    // settings for icon mag
                                    val searchIcon = find<ImageView>(
                                        androidx.appcompat.R.id.search_mag_icon
                                    )
                                    // The magnifier icon is blanked and removed from layout, and
                                    // its left margin is zeroed further down so the text starts at
                                    // the plate's edge.
                                    searchIcon.setImageDrawable(null)
                                    searchIcon.visibility = View.GONE

                                    // settings for text
                                    val color = ContextCompat.getColor(context, R.color.ldnDeepDarkGray)
                                    val txt =
                                        find<EditText>(androidx.appcompat.R.id.search_src_text)
                                    txt.setHintTextColor(color)
                                    // The size is given in raw pixels, already converted from
                                    // 16dp, so the user's font scale does not change it.
                                    txt.setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX,
                                        DisplayHelper.dpToPxFloat(16f)
                                    )

                                    // settings for icon close
                                    val closeBtn = find<ImageView>(
                                        androidx.appcompat.R.id.search_close_btn
                                    )
                                    // The cast is nullable because the icon may have no layout
                                    // params, and the margin change below is skipped in that case.
                                    val searchLP = searchIcon.layoutParams as LinearLayout.LayoutParams?

                                    closeBtn.setImageDrawable(null)

                                    // settings for plate
                                    val searchPlate = this.findViewById<LinearLayout>(
                                        androidx.appcompat.R.id.search_plate
                                    )
                                    // Removes the plate's own background so only the rounded gray
                                    // from createBackground shows.
                                    searchPlate.backgroundDrawable = null

                                    if (searchLP != null) {
                                        // remove margin when icon mag gone
                                        searchLP.leftMargin = 0
                                    }

                                    setPadding(0, 0, 0, 0)
                                }.lparams(width = matchParent, height = wrapContent) {
                                    gravity = Gravity.START
                                    leftMargin = 0
                                    // Only the right side gets a 16dp gap inside the toolbar.
                                    rightMargin = dip(16)
                                }
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent)

                        // divider of footer
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = matchParent, height = DisplayHelper.dpToPx(1)) {
                            gravity = Gravity.BOTTOM
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }

                // The loading overlay fills the parent height, so the views after it in this
                // column are pushed below it while it is visible.
                loadingView = relativeLayout {
                    progressBar {}.lparams(
                        width = wrapContent,
                        height = wrapContent
                    ) { addRule(CENTER_IN_PARENT) }

                }.lparams(width = matchParent, height = matchParent)

                suggestRecyclerView =
                    recyclerView {
                        // A one-column grid, which lays items out like a vertical list.
                        layoutManager = GridLayoutManager(ctx, 1)
                        backgroundResource = R.color.colorScreenBack
                        // Starts hidden, so the suggestion list only takes space once made
                        // visible.
                        visibility = View.GONE
                        bringToFront()
                    }.lparams(width = matchParent, height = matchParent)

                // for not found views
                notFoundLayout = relativeLayout {
                    visibility = View.GONE

                    // Text Not Found
                    notFoundTextView = textView {
                        // Adds 10dp between lines and leaves the multiplier at 1.
                        setLineSpacing(dip(10).toFloat(), 1f)
                        gravity = Gravity.CENTER
                    }.lparams(width = wrapContent, height = wrapContent) {
                        addRule(CENTER_IN_PARENT)
                    }

                    // Layout hide
                    view {
                        // Inside view { } the receiver is a plain View that cannot hold children,
                        // so addView below resolves to the enclosing RelativeLayout. The overlay
                        // therefore becomes a sibling of this empty view.
                        hideView = View(context)
                        hideView.backgroundResource = R.color.ldnSearchHideGray
                        hideView.alpha = 0.5f
                        hideView.visibility = View.GONE
                        hideView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        addView(hideView)
                    }

                    // Text No Network
                    notFoundNetwork = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        // Uses 28dp of horizontal padding and none vertically. The text is
                        // centered vertically within the 48dp bar.
                        setPadding(DisplayHelper.dpToPx(28), 0, DisplayHelper.dpToPx(28), 0)
                    }.lparams(
                        width = matchParent,
                        height = DisplayHelper.dpToPx(48)
                    ) { addRule(ALIGN_PARENT_BOTTOM) }
                }.lparams(width = matchParent, height = matchParent)

                // Stacks the result list and the banner layer in the same area.
                frameLayout {

                    recycler = recyclerView {

                        // Both counters live in this closure and are shared by the two overrides
                        // below.
                        var lastScrollState = 0
                        var scrollDistance = 0

                        lm = object : LinearLayoutManager(ctx) {
                            override fun onScrollStateChanged(state: Int) {
                                super.onScrollStateChanged(state)

                                // Repeated notifications of the same state are ignored, so the
                                // distance is only checked on a real change to idle.
                                if (lastScrollState == state) {
                                    return
                                }
                                lastScrollState = state
                                when (state) {
                                    RecyclerView.SCROLL_STATE_IDLE -> {
                                        // Reports only when the net movement since the last idle
                                        // is downward. Dragging 120px down and then flinging 20px
                                        // back gives 100 and reports, while a net of -30 reports
                                        // nothing. Either way the counter resets for the next
                                        // gesture.
                                        if (scrollDistance > 0) {
                                            (ui.owner as SearchKeywordsActivity).onScrollEnded(
                                                findLastCompletelyVisibleItemPosition()
                                            )
                                        }
                                        scrollDistance = 0
                                    }
                                    else -> {
                                        // do nothing
                                    }
                                }
                            }

                            override fun scrollVerticallyBy(
                                dy: Int,
                                recycler: RecyclerView.Recycler?,
                                state: RecyclerView.State?
                            ): Int {
                                // Adds the requested dy, not the amount super actually scrolled,
                                // so pushes past the list's end still count toward the total.
                                scrollDistance += dy
                                return super.scrollVerticallyBy(dy, recycler, state)
                            }
                        }
                        layoutManager = lm
                    }

                    ImpressionTracker(recycler).apply {
                        // The screen name is set through the class before the scroll listener is
                        // attached.
                        ImpressionTracker.nowScreen = "search_keyword"
                        attachScrollListener()
                    }

                    // Drawn above the list because it is added to the frame after it.
                    relativeLayout {

                        // Layout hide
                        view {
                            // Reassigning here replaces the reference to the earlier overlay in
                            // notFoundLayout.
                            hideView = View(context)
                            hideView.backgroundResource = R.color.ldnSearchHideGray
                            hideView.alpha = 0.5f
                            hideView.visibility = View.GONE
                            hideView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            addView(hideView)
                        }

                        // Text No Network
                        network = textView {
                            text = AppResources.getString(R.string.information_disconnect_internet)
                            textColorResource = R.color.ldnWhite
                            backgroundResource = R.color.ldnToastBgStatus
                            gravity = Gravity.CENTER_VERTICAL
                            visibility = View.GONE
                            // Same banner as notFoundNetwork, pinned to the bottom of this layer
                            // over the result list.
                            setPadding(DisplayHelper.dpToPx(28), 0, DisplayHelper.dpToPx(28), 0)
                        }.lparams(
                            width = matchParent,
                            height = DisplayHelper.dpToPx(48)
                        ) { addRule(ALIGN_PARENT_BOTTOM) }
                    }
                }
            }
        }
    }
}
