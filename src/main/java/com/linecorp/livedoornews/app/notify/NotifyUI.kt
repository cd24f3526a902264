/*
 * Builds the notification screen's view tree in code with Anko and keeps references to its views
 * so the owning fragment can drive them. createView must run first: it assigns the view fields and
 * the banner ad view, after which the fragment can call loadAd and setEmptyVisible. A custom
 * layout manager and a scroll listener share three fields to detect a pull past the end of the
 * list, and then ask the fragment to load more. The filter button sends its clicks to the
 * fragment's toggleFilter. A constraint layout pinned to the bottom, over the list, holds the ad
 * banner, an offline notice and an empty coordinator.
 */
package com.linecorp.livedoornews.app.notify

import timber.log.Timber
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DrawableUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Scroll-tracking state lives on the instance and is shared by the layout manager and the listener
 * built in createView, so calling createView twice on one instance would share that state and
 * rebind every view field.
 */
class NotifyUI : AnkoComponent<NotifyFragment> {

    // Unconsumed scroll amounts of the current gesture: the first one seen and the latest one.
    // A positive difference when the list goes idle means the user pulled past the end.
    private var pendingScrollOffset = 0
    private var lastScrollOffset = 0
    /**
     * Set once the first overscroll of the current scroll sequence is stored; only the idle branch
     * of the scroll listener clears it.
     */
    private var scrollOffsetRecorded = false

    /**
     * Assigned inside createAdLayout and null until createView runs, so loadAd does nothing before
     * then.
     */
    private var adView: AdManagerAdView? = null
    /**
     * Built once and reused for every loadAd call.
     */
    private val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
    /**
     * Keeps the banner container whose generated id the offline notice and the coordinator above
     * it constrain to.
     */
    private lateinit var adLayoutBanner: FrameLayout

    /**
     * Each of these is assigned in createView, and reading one earlier throws. toolbar, titleText
     * and notificationFilterButton are assigned only in the app-bar branch, so in an editor
     * preview they stay unassigned.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var adsCoordinatorLayout: CoordinatorLayout
    lateinit var refresher: SuppressDualSwipeRefresh
    lateinit var toolbar: Toolbar
    lateinit var notificationFilterButton: ImageButton
    lateinit var recycler: RecyclerView
    lateinit var titleText: TextView
    lateinit var networkText: TextView
    lateinit var emptyText: TextView
    lateinit var emptyImageView: ImageView
    lateinit var emptyView: RelativeLayout
    lateinit var beforeProgress: ProgressBar
    lateinit var levelProgress: ProgressBar

    // Anko builder for the custom swipe-refresh view
    private fun ViewManager.suppressDualSwipeRefresh(init: SuppressDualSwipeRefresh.() -> Unit): SuppressDualSwipeRefresh =
        ankoView({ SuppressDualSwipeRefresh(it) }, theme = 0, init = init)

    /**
     * Children are added in this order: app bar, refreshable list, bottom overlay. Later children
     * of the coordinator draw on top, so the overlay covers the list.
     */
    override fun createView(ui: AnkoContext<NotifyFragment>): CoordinatorLayout {
        return with(ui) {
            coordinatorLayout {
                // Inside this builder, this refers to the new root coordinator, which is stored
                // for the fragment.
                coordinatorLayout = this

                // isInEditMode is true only in a layout editor preview, where the whole app bar,
                // toolbar included, is left out.
                if (!isInEditMode()) {
                    appBarLayout {
                        collapsingToolbarLayout {
                            toolbar {
                                backgroundColorResource = R.color.ldnWhite

                                relativeLayout {
                                    titleText = textView {
                                        text = ui.ctx.getText(R.string.notify_title)
                                        // The title size passes through the display converter
                                        // rather than being set as a raw value.
                                        textSize = DisplayHelper.converter.scaleTextSize(20f)
                                        textColorResource = R.color.ldnTextDefault
                                        typeface = Typeface.DEFAULT_BOLD
                                    }.lparams {
                                        addRule(RelativeLayout.ALIGN_PARENT_START)
                                        addRule(RelativeLayout.CENTER_VERTICAL)
                                    }

                                    // The button is a square whose side is the toolbar height from
                                    // the integer resource, converted from dp to px, so it fills
                                    // the bar vertically.
                                    notificationFilterButton = imageButton {
                                        setImageResource(R.drawable.notificationfilter)
                                        backgroundColor = Color.TRANSPARENT
                                        onClick {
                                            // The click does no work here; it only calls the
                                            // owning fragment.
                                            ui.owner.toggleFilter()
                                        }
                                    }.lparams(
                                        width = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height)),
                                        height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height))
                                    ) {
                                        addRule(RelativeLayout.ALIGN_PARENT_END)
                                        addRule(RelativeLayout.CENTER_VERTICAL)
                                        marginEnd = DisplayHelper.converter.dpToPx(16)
                                    }
                                }
                            }.lparams(
                                matchParent,
                                DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height))
                            ) {
                                collapseMode = 0
                            }.also {
                                this@NotifyUI.toolbar = it
                            }

                            // Two 1 dp separators are drawn in the collapsing layout: this one 1
                            // dp below the top edge, the next at the bottom edge.
                            view {
                                backgroundResource = R.color.ldnBorderGray
                            }.lparams {
                                topMargin = DisplayHelper.converter.dpToPx(1)
                                gravity = Gravity.TOP
                                width = matchParent
                                height = DisplayHelper.converter.dpToPx(1)
                            }

                            view {
                                backgroundResource = R.color.ldnBorderGray
                            }.lparams {
                                gravity = Gravity.BOTTOM
                                width = matchParent
                                height = DisplayHelper.converter.dpToPx(1)
                            }
                        }.lparams(matchParent) {
                            width = matchParent
                            scrollFlags = -1
                        }
                    }.lparams(matchParent, wrapContent)
                }

                // Holds the refresher and the list; the scrolling behavior set below places it
                // under the app bar.
                linearLayout {
                    refresher = suppressDualSwipeRefresh {

                        // Sets the color of the pull-to-refresh spinner.
                        setColorSchemeColors(AppResources.getColor(R.color.ldnBlue))

                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            frameLayout {
                                // beforeProgress is an indeterminate bar that starts hidden;
                                // levelProgress, added after it, fills the same frame.
                                beforeProgress = horizontalProgressBar {
                                    isIndeterminate = true
                                    visibility = View.GONE
                                }.lparams(width = matchParent, height = matchParent) {
                                    topMargin =
                                        DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.progress_bar_margin_top))
                                    bottomMargin =
                                        DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.progress_bar_margin_bottom))
                                }
                                // The tint goes on the indeterminate drawable after the bar
                                // exists, because that drawable is read from the created view.
                                DrawableUtils.tint(
                                    beforeProgress.indeterminateDrawable,
                                    AppResources.getColor(R.color.progressColor)
                                )
                                // levelProgress starts visible at 100 of 100, so its custom
                                // drawable shows as full until the fragment changes it.
                                levelProgress = horizontalProgressBar {
                                    visibility = View.VISIBLE
                                    max = 100
                                    progress = 100
                                    progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.custom_progress)
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(matchParent, DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.progress_bar_height)))

                            recycler = recyclerView {
                                // The layout manager measures overscroll: super returns how much
                                // of the requested dx it actually consumed, and the rest could not
                                // be scrolled. Example: dx 40 with only 10 px of list left gives
                                // scrolled 10 and overscroll 30. In mid-list all of dx is consumed
                                // and overscroll is 0. Scrolling up at the top gives a negative
                                // overscroll.
                                val lm = object : LinearLayoutManager(ui.ctx) {
                                    override fun scrollVerticallyBy(
                                        dx: Int,
                                        recycler: RecyclerView.Recycler,
                                        state: RecyclerView.State
                                    ): Int {
                                        val scrolled = super.scrollVerticallyBy(dx, recycler, state)
                                        val overscroll = dx - scrolled
                                        // Only the first call after the last idle state sets
                                        // pendingScrollOffset; every call overwrites
                                        // lastScrollOffset.
                                        if (!scrollOffsetRecorded) {
                                            pendingScrollOffset = overscroll
                                            scrollOffsetRecorded = true
                                        }
                                        lastScrollOffset = overscroll;
                                        return scrolled
                                    }
                                }
                                layoutManager = lm
                                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    // The overscroll fields are read here, and here the gesture
                                    // flags on NotifyFragment are maintained.
                                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                        when (newState) {
                                            RecyclerView.SCROLL_STATE_IDLE -> {
                                                // A negative value in either field (a pull above the
                                                // top) skips the check. Example: first overscroll
                                                // 30, last 0 gives offset 30, so a load is
                                                // requested. First 30 and last 30 gives 0, so
                                                // nothing happens.
                                                if (pendingScrollOffset >= 0 && lastScrollOffset >= 0) {
                                                    val offset = pendingScrollOffset - lastScrollOffset
                                                    if (offset > 0) {
                                                        val lastVisibleItemPosition =
                                                            lm.findLastCompletelyVisibleItemPosition()
                                                        // The fragment receives the last completely visible
                                                        // position and decides whether to load; it may be
                                                        // RecyclerView.NO_POSITION if no item is fully
                                                        // visible.
                                                        ui.owner.loadMoreIfNeeded(lastVisibleItemPosition)
                                                    }
                                                }
                                                // Resetting scrollOffsetRecorded here makes the next
                                                // gesture record a fresh first overscroll. The two
                                                // fragment flags are static and cleared on every
                                                // idle.
                                                NotifyFragment.scrollEventRaised = false
                                                NotifyFragment.isScrollDown = false
                                                scrollOffsetRecorded = false
                                            }
                                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                                // Only the start of a user drag raises the flag;
                                                // settling alone does not.
                                                NotifyFragment.scrollEventRaised = true
                                            }
                                        }
                                    }
                                })
                            }.lparams(width = wrapContent, height = matchParent)
                        }.lparams(matchParent, matchParent)
                    }.lparams(matchParent, matchParent)

                }.lparams {
                    // ScrollingViewBehavior lays this content out below the AppBarLayout and moves
                    // it as the app bar collapses.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }

                // The overlay fills the coordinator. The empty view sits under a bottom strip
                // holding the banner, offline notice and coordinator.
                relativeLayout {

                    // Becomes emptyView, which setEmptyVisible shows in place of the list. Its
                    // text and image are centered in a frame filling the overlay.
                    relativeLayout {
                        frameLayout {
                            linearLayout {
                                orientation = LinearLayout.VERTICAL

                                textView {
                                    id = R.id.text
                                    textSize = DisplayHelper.converter.scaleTextSize(14f)
                                    // Adds 10 dp of extra line spacing, converted to px, with a
                                    // multiplier of 1.
                                    setLineSpacing(context.dip(10).toFloat(), 1f)
                                    gravity = Gravity.CENTER
                                }.lparams(width = matchParent, height = wrapContent) {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }.also {
                                    emptyText = it
                                }

                                imageView {
                                    scaleX = 0.9f
                                    scaleY = 0.9f
                                    // These padding values go to setPadding directly, so they are
                                    // in pixels, not dp.
                                    setPadding(0, 80, 0, 0)
                                }.lparams(width = matchParent, height = wrapContent) {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }.also {
                                    emptyImageView = it
                                }
                            }.lparams(
                                width = wrapContent,
                                height = wrapContent
                            ) { gravity = Gravity.CENTER }
                        }.lparams(width = matchParent, height = matchParent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(
                        width = matchParent,
                        height = matchParent
                    ).also {
                        emptyView = it
                    }

                    constraintLayout {
                        frameLayout {
                            // The generated id lets constraint-layout siblings reference this
                            // frame, since Anko views have no id by default.
                            id = View.generateViewId()
                            createAdLayout(this)
                                .lparams {
                                    width = matchParent
                                    height = wrapContent
                                }
                                .lparams {
                                    gravity = Gravity.CENTER
                                }
                        }.lparams(width = matchParent, height = dip(52)) {
                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        }.also {
                            // adLayoutBanner must be assigned here, before the next two views read
                            // its id in their constraints; a later assignment would throw on the
                            // lateinit read.
                            adLayoutBanner = it
                        }

                        // The offline notice is hidden at first and sits directly above the banner
                        // slot; the fragment reaches it through networkText.
                        textView {
                            text = AppResources.getString(R.string.information_disconnect_internet)
                            textColorResource = R.color.ldnWhite
                            backgroundResource = R.color.ldnToastBgStatus
                            gravity = Gravity.CENTER_VERTICAL
                            visibility = View.GONE

                            setPadding(DisplayHelper.converter.dpToPx(28), 0, DisplayHelper.converter.dpToPx(28), 0)
                        }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(48)) {
                            bottomToTop = adLayoutBanner.id
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        }.also {
                            networkText = it
                        }
                        // An empty coordinator, also constrained above the banner slot, exposed as
                        // adsCoordinatorLayout.
                        coordinatorLayout {
                            id = View.generateViewId()
                        }.lparams(width = matchParent, height = wrapContent) {
                            bottomToTop = adLayoutBanner.id
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        }.also {
                            adsCoordinatorLayout = it
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        // The whole bottom strip is aligned to the bottom of the overlay.
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }
            }
        }
    }

    /**
     * Creates the AdManagerAdView, stores it in adView and sets its banner size and ad unit. It
     * returns the outer frame, already added to the given parent by the Anko builder.
     */
    private fun createAdLayout(parent: ViewManager): FrameLayout {
        return with(parent) {
            frameLayout {
                verticalLayout {
                    view {
                        // A plain View has no addView, so this call goes to the enclosing vertical
                        // layout, and the ad view becomes its child.
                        addView(AdManagerAdView(context).also { adView = it })
                        adView?.setAdSizes(AdSize.BANNER)
                        // The ad unit id comes from comparing the flavor string resource with
                        // "production". Any other value, including an empty one, picks the dev
                        // banner unit.
                        adView?.adUnitId =
                            when (AppResources.getString(R.string.flavor_production)) {
                                "production" ->
                                    AppResources.getString(R.string.google_mobile_ads_notify_bottom_banner)
                                else ->
                                    AppResources.getString(R.string.google_mobile_ads_dev_banner)
                            }
                    }.lparams {
                        // In this lparams block descendantFocusability is not a layout-params
                        // property, so it goes to the enclosing vertical layout and keeps focus
                        // from reaching the ad view's children.
                        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
            }
        }
    }

    /**
     * Called from the ad-loaded callback, when the banner has been laid out and its width can be
     * read.
     */
    private fun setAdPadding(adLayout: AdManagerAdView?) {

        Timber.d("ArticleUI setAddPadding width: %s height: %s", adLayout?.width, adLayout?.height)

        // Padding is added only when the loaded ad's width is known (non-zero) and at most 336
        // dp, converted to pixels; a null view or zero width leaves it unpadded.
        if ((adLayout?.width ?: 0) != 0 && (adLayout?.width ?: 0) <= DisplayHelper.converter.dpToPx(336) && adLayout != null) {
            // The same padding, from an integer resource in dp converted to px, goes on all four
            // sides.
            val padding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.ad_banner_padding))
            adLayout.setPadding(padding, padding, padding, padding)
        }
    }


    /**
     * Requests an ad with the shared request and installs a listener that pads the banner once an
     * ad loads. Before createView, adView is null and both calls are skipped.
     */
    fun loadAd() {

        adView?.loadAd(adRequest)
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                setAdPadding(adView)
            }

        }
    }


    /**
     * Shows exactly one of the list and the empty view. Both are lateinit, so this must run after
     * createView.
     */
    fun setEmptyVisible(isVisible: Boolean) {
        if (isVisible) {
            recycler.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recycler.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }
}
