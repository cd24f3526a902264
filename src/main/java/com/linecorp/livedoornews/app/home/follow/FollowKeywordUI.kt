/*
 * Builds the follow-keyword screen's view tree with the Anko DSL and keeps references to its key
 * views for FollowKeywordFragment. createView must run first, because it assigns the lateinit
 * fields, and switchContents reads noFollowLayout and contentFrame, so an earlier call throws
 * UninitializedPropertyAccessException. The layout puts a progress strip above a swipe-refresh
 * container. That container holds a frame with a loading cover, the main list and an empty-state
 * panel with two flexbox grids. Scrolling the main list reports the last fully visible position to
 * the fragment, and switchContents chooses between the list and the empty panel.
 */
package com.linecorp.livedoornews.app.home.follow

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DrawableUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Anko component whose fields are only valid after createView has built the views they point to.
 */
class FollowKeywordUI: AnkoComponent<FollowKeywordFragment> {
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var refresher: SuppressDualSwipeRefresh
    lateinit var contentFrame: RelativeLayout
    lateinit var recycler: RecyclerView
    lateinit var noFollowLayout: LinearLayout
    lateinit var keywordBox: RecyclerView
    lateinit var rankingBlogBox: RecyclerView
    lateinit var coverLayout: LinearLayout
    lateinit var lm: LinearLayoutManager
    lateinit var beforeProgress: ProgressBar
    lateinit var levelProgress: ProgressBar


    /**
     * Exposes SuppressDualSwipeRefresh as a DSL builder through ankoView. Theme 0 applies no theme
     * wrapper, and init configures the view before it is added to the receiving ViewManager.
     */
    private fun ViewManager.createRefresher(init: SuppressDualSwipeRefresh.() -> Unit): SuppressDualSwipeRefresh
        = ankoView({SuppressDualSwipeRefresh(it)}, theme = 0, init = init)
    /**
     * with(ui) makes the AnkoContext the receiver, so the outer CoordinatorLayout built here
     * becomes the returned root view.
     */
    override fun createView(ui: AnkoContext<FollowKeywordFragment>): View =with(ui) {
        coordinatorLayout {
            // The label is needed because a bare this here is the new CoordinatorLayout, which is
            // then stored in the field of the same name.
            this@FollowKeywordUI.coordinatorLayout = this
            linearLayout {
                orientation = LinearLayout.VERTICAL

                // Both bars sit in one FrameLayout, so they overlap in a single strip whose height
                // comes from progress_bar_height converted from dp to px.
                frameLayout {
                    beforeProgress = progressBar {
                        isIndeterminate = true
                        // Starts GONE, so only levelProgress shows until other code changes this
                        // visibility.
                        visibility = ProgressBar.GONE
                    }.lparams(width = matchParent, height = matchParent) {
                        topMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.progress_bar_margin_top))
                        bottomMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.progress_bar_margin_bottom))
                    }
                    // Tinting runs after the bar is built, because the indeterminate drawable
                    // comes from the created ProgressBar.
                    DrawableUtils.tint(beforeProgress.indeterminateDrawable, AppResources.getColor(R.color.progressColor))
                    levelProgress = progressBar {
                        visibility = ProgressBar.VISIBLE    
                        // max and progress are both 100, so the bar draws completely filled with
                        // the custom_progress drawable.
                        max = 100
                        progress = 100
                        progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.custom_progress)
                    }.lparams(width = matchParent, height = matchParent)               
                }.lparams(width = matchParent, height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.progress_bar_height)))

                refresher = createRefresher {
                    // Sets the colour of the pull-to-refresh spinner.
                    setColorSchemeColors(AppResources.getColor(R.color.ldnBlue))
                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        frameLayout {
                            backgroundColorResource = R.color.ldnWhite

                            // The cover centres an indeterminate spinner and is visible from the
                            // start. Its init block overrides the wrap_content arguments with
                            // match_parent, so it fills the whole frame.
                            coverLayout = linearLayout {
                                gravity = Gravity.CENTER
                                progressBar()
                            }.lparams(width = wrapContent, height = wrapContent) {
                                width = matchParent
                                height = matchParent
                            }
                            // Starts GONE, and only switchContents makes it visible.
                            contentFrame = relativeLayout {
                                visibility = View.GONE
                                recycler = recyclerView {
                                    // The manager is kept in the lm field so the scroll listener
                                    // below can query item positions.
                                    lm = LinearLayoutManager(ui.ctx)
                                    layoutManager = lm
                                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                            super.onScrolled(recyclerView, dx, dy)
                                            // Gives -1 (RecyclerView.NO_POSITION) when no item is
                                            // fully on screen, for example a row taller than the
                                            // list, and that value is passed on unchanged.
                                            val lastChildPosition = lm.findLastCompletelyVisibleItemPosition()
                                            // ui.owner is the FollowKeywordFragment, which gets
                                            // the index on every scroll event, including small
                                            // ones.
                                            ui.owner.onPositionChanged(lastChildPosition)
                                        }
                                    })
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = matchParent, height = matchParent)
                    
                                // Shares the frame with contentFrame and also starts GONE. After
                                // switchContents, exactly one of the two is visible.
                                noFollowLayout = linearLayout{
                                    orientation = LinearLayout.VERTICAL
                                    visibility = View.GONE
                                    padding = 0
                                    gravity = Gravity.CENTER_HORIZONTAL
                                    imageView {
                                        setImageResource(R.drawable.shovel_doafumi)
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                    }.lparams(matchParent, DisplayHelper.dpToPx(95)) {
                                        topMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                    }
                                    textView {
                                        gravity = Gravity.CENTER
                                        typeface = Typeface.DEFAULT_BOLD
                                        textSize = DisplayHelper.toTextSize(14F)
                                        textColorResource = R.color.home_topic_sub_text
                                        text = AppResources.getString(R.string.unfollow_display_text)
                                    }.lparams(matchParent, wrapContent) {
                                        // margin sets all four sides, and left and right are then
                                        // reset to 0, so only top and bottom spacing remain.
                                        margin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                        leftMargin = 0
                                        rightMargin = 0
                                    }
                                    rankingBlogBox = recyclerView {
                                        // This anonymous FlexboxLayoutManager turns off vertical
                                        // scrolling, so the grid does not scroll by itself. With
                                        // wrap_content height, its wrapped rows make the panel
                                        // taller instead.
                                        layoutManager = object: FlexboxLayoutManager(ui.ctx) {
                                            override fun canScrollVertically(): Boolean {
                                                return false
                                            }
                                        }.apply {
                                            // ROW with WRAP places items left to right and starts
                                            // a new row when the width runs out. STRETCH gives the
                                            // items in one row the same height.
                                            flexDirection = FlexDirection.ROW
                                            flexWrap = FlexWrap.WRAP
                                            justifyContent = JustifyContent.FLEX_START
                                            alignItems = AlignItems.STRETCH
                                        }
                                    }.lparams(width = matchParent, height = wrapContent)
                                    // Uses the same flexbox setup as rankingBlogBox and adds the
                                    // same top and bottom margins as the text above.
                                    keywordBox = recyclerView {
                                        layoutManager = object: FlexboxLayoutManager(ui.ctx) {
                                            override fun canScrollVertically(): Boolean {
                                                return false
                                            }
                                        }.apply {
                                            flexDirection = FlexDirection.ROW
                                            flexWrap = FlexWrap.WRAP
                                            justifyContent = JustifyContent.FLEX_START
                                            alignItems = AlignItems.STRETCH
                                        }
                                    }.lparams(width = matchParent, height = wrapContent) {
                                        margin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                        leftMargin = 0
                                        rightMargin = 0
                                    }
                            }.lparams(width = matchParent, height = wrapContent) {
                                // Start and end margins both use element_wise_margin_left, so the
                                // panel is inset on both sides, with right-to-left layouts taken
                                // into account.
                                setMarginStart(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.element_wise_margin_left)))
                                setMarginEnd(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.element_wise_margin_left)))
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            width = matchParent
                            height = matchParent
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        width = matchParent
                        height = matchParent
                    }
                    // The tracker is created only after recycler has been assigned inside this
                    // block. onScreenChanged is called on ImpressionTracker itself with the home
                    // key string.
                    val tracker = ImpressionTracker(recycler)
                    ImpressionTracker.onScreenChanged(AppResources.getString(R.string.key_home))
                    tracker.attachScrollListener()
                }.lparams(width = matchParent, height = matchParent)
            }.lparams {
                // ScrollingViewBehavior places this column relative to an AppBarLayout in the same
                // CoordinatorLayout.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }


    // ユーザーのフォローのkeywordの有無で表示の切替を行う
    fun switchContents(isEmptyFollow:Boolean){

        // The coroutine runs on the main dispatcher, so the views are changed on the UI thread
        // whatever thread calls this. The switch happens after a 100 ms delay, and each call
        // starts its own coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            // For example, true shows the empty-state panel and hides the list, and false does the
            // reverse. coverLayout is never changed here.
            if(isEmptyFollow){
                noFollowLayout.visibility = View.VISIBLE
                contentFrame.visibility = View.GONE
            }else{
                contentFrame.visibility = View.VISIBLE
                noFollowLayout.visibility = View.GONE
            }
        }
    }

}
