/*
 * Builds the search screen's follow view in code with Anko and exposes its child views as fields
 * so the owning SearchFragment can drive them. Every lateinit field is assigned only inside
 * createView, so createView must run before any field is read or switchContents is called. The
 * coordinator layout stacks three layers in order: a swipe-refresh column with the progress bars,
 * loading cover and content, then a floating reload button, then a dim overlay with an offline
 * banner. Scrolling the follow list reports positions back to the owner's loadMoreIfNeeded, and
 * tapping reload posts a REFRESH_ADAPTOR event on EventBus. switchContents later makes either the
 * follow list or the empty-state view visible.
 */
package com.linecorp.livedoornews.app.search

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DrawableUtils
import app.event.MainViewEvent
import app.event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FollowKeywordAndBlogUI : AnkoComponent<SearchFragment> {
    /**
     * Wraps only the progress frame, the loading cover and the content frame; the reload button
     * and the overlay sit outside it, so a pull gesture never involves them.
     */
    lateinit var refresher: SuppressDualSwipeRefresh
    lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Indeterminate bar that starts GONE and shares a frame with levelProgress; only its
     * visibility tells the two apart on screen.
     */
    lateinit var beforeProgress: ProgressBar
    /**
     * Empty-state view (image, message and two flexbox lists); it starts GONE until switchContents
     * selects it.
     */
    lateinit var noFollowLayout: LinearLayout
    /**
     * Header plus follow list; it starts GONE, and switchContents makes exactly one of this and
     * noFollowLayout visible per call.
     */
    lateinit var followLayout: LinearLayout
    /**
     * White, centered spinner that starts visible and takes the height left under the progress
     * frame; nothing in this class hides it.
     */
    lateinit var coverLayout: LinearLayout
    lateinit var recycler: RecyclerView
    /**
     * Created by hand inside a placeholder view rather than by an Anko builder, so it is a sibling
     * of that placeholder in the overlay RelativeLayout.
     */
    lateinit var hideView: View
    private lateinit var toolbar: Toolbar
    private lateinit var titleText: TextView
    /**
     * Determinate bar that starts VISIBLE and full, at 100 of a maximum of 100.
     */
    lateinit var levelProgress: ProgressBar
    /**
     * Holds a GridLayoutManager with a span count of 1, which lays out a single column; the
     * declared type works because GridLayoutManager extends LinearLayoutManager.
     */
    lateinit var lm: LinearLayoutManager
    /**
     * Floating pill at the bottom of the screen that starts GONE; this class only wires its click.
     */
    lateinit var reloadButton: LinearLayout
    /**
     * Offline banner that starts GONE, pinned to the bottom of the overlay layer.
     */
    lateinit var network: TextView
    /**
     * Flexbox grid in the empty state; it is laid out like keywordBox but has no vertical margins.
     */
    lateinit var rankingBlogBox: RecyclerView
    lateinit var keywordBox: RecyclerView

    /**
     * Runs inside with(ui) so that each Anko builder adds its view to the current parent and
     * ui.ctx or ui.owner can be reached. Children of the coordinator are added in drawing order,
     * so later layers (the reload frame, then the overlay) draw above the refresher. The returned
     * root is the outer vertical layout with a white background.
     */
    override fun createView(ui: AnkoContext<SearchFragment>): LinearLayout = with(ui) {

        verticalLayout {
            backgroundResource = R.color.ldnWhite

            frameLayout {
                coordinatorLayout {
                    // The qualified this is needed because inside the builder a bare
                    // coordinatorLayout would resolve to the Anko builder function, not to this
                    // field.
                    this@FollowKeywordAndBlogUI.coordinatorLayout = this

                    // Uses the private ViewManager extension defined below, since Anko has no
                    // builder for this custom view.
                    refresher = suppressDualSwipeRefresh {
                        setColorSchemeColors(AppResources.getColor(R.color.ldnBlue))
                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            frameLayout {
                                // Fills the fixed-height frame between its top and bottom margins,
                                // which come from integer dp resources converted to pixels.
                                beforeProgress = horizontalProgressBar {
                                    isIndeterminate = true
                                    visibility = View.GONE
                                }.lparams(matchParent, matchParent) {
                                    topMargin =
                                        DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.progress_bar_margin_top))
                                    bottomMargin =
                                        DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.progress_bar_margin_bottom))
                                }
                                // The tint goes on the indeterminate drawable after the bar
                                // exists, because that drawable is created with the bar.
                                DrawableUtils.tint(
                                    beforeProgress.indeterminateDrawable,
                                    AppResources.getColor(R.color.progressColor)
                                )
                                // Added after beforeProgress, so it draws on top of it in the same
                                // FrameLayout.
                                levelProgress = horizontalProgressBar {
                                    visibility = View.VISIBLE
                                    max = 100
                                    progress = 100
                                    progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.custom_progress)
                                }.lparams(matchParent, matchParent)

                            }.lparams(matchParent, DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.progress_bar_height)))

                            // The child progressBar() keeps its default size and is centered by
                            // this layout's CENTER gravity.
                            coverLayout = verticalLayout {
                                backgroundResource = R.color.ldnWhite
                                gravity = Gravity.CENTER

                                progressBar()
                            }.lparams {
                                height = matchParent
                                width = matchParent
                            }

                            frameLayout {
                                backgroundColorResource = R.color.ldnWhite

                                // Header with 1 px gray borders above and below the toolbar,
                                // followed by the follow list; both sit in one vertical layout.
                                followLayout = verticalLayout {
                                    visibility = View.GONE
                                    appBarLayout {
                                        view {
                                            backgroundResource = R.color.ldnBorderGray
                                        }.lparams {
                                            gravity = Gravity.TOP
                                            width = matchParent
                                            // A height of intDpToPx(1) makes the border one
                                            // density-independent pixel thick at any screen
                                            // density.
                                            height = DisplayHelper.converter.intDpToPx(1)
                                        }
                                        toolbar = toolbar {
                                            backgroundColorResource = R.color.ldnWhite
                                            // The title is a TextView set inside the toolbar
                                            // instead of the toolbar's own title, which lets its
                                            // size, weight and gravity be set here.
                                            titleText = textView {
                                                textSize = DisplayHelper.converter.dpToSp(20f)
                                                text = AppResources.getString(R.string.follow_screen_title)
                                                typeface = Typeface.DEFAULT_BOLD
                                                textColorResource = R.color.ldnTextDefault
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.lparams {
                                                width = matchParent
                                                height = wrapContent
                                            }
                                        }.lparams {
                                            width = matchParent
                                            height = wrapContent
                                            gravity = 2

                                            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                                        }
                                        view {
                                            backgroundResource = R.color.ldnBorderGray
                                        }.lparams {
                                            gravity = Gravity.BOTTOM
                                            width = matchParent
                                            height = DisplayHelper.converter.intDpToPx(1)
                                        }
                                    }.lparams(matchParent, wrapContent)
                                    recycler = recyclerView {
                                        // With one span, each item takes the full width, giving a
                                        // plain vertical list.
                                        lm = GridLayoutManager(ui.ctx, 1)
                                        layoutManager = lm
                                        // onScrolled passes the index of the last fully visible
                                        // item to the owner on every scroll callback. For example,
                                        // with rows 0 to 9 fully on screen it passes 9; when no
                                        // row is fully visible,
                                        // findLastCompletelyVisibleItemPosition returns
                                        // RecyclerView.NO_POSITION (-1), which is passed on
                                        // unchanged.
                                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                                super.onScrolled(recyclerView, dx, dy)
                                                val lastPosition = lm.findLastCompletelyVisibleItemPosition()
                                                ui.owner.loadMoreIfNeeded(lastPosition)
                                            }
                                        })
                                    }.lparams(matchParent, wrapContent)

                                }.lparams(matchParent, matchParent)
                                // Its content is centered horizontally; the marginStart set on it
                                // below shifts the whole block from the start edge.
                                noFollowLayout = verticalLayout {
                                    visibility = View.GONE
                                    bottomPadding = 0
                                    gravity = Gravity.CENTER_HORIZONTAL

                                    imageView {
                                        setImageResource(R.drawable.shovel_doafumi)
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                    }.lparams(matchParent, DisplayHelper.converter.intDpToPx(95)) {
                                        topMargin =
                                            DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                    }
                                    textView {
                                        gravity = Gravity.CENTER
                                        typeface = Typeface.DEFAULT_BOLD
                                        textSize = DisplayHelper.converter.dpToSp(14f)
                                        textColorResource = R.color.home_topic_sub_text
                                        text = AppResources.getString(R.string.unfollow_display_text)
                                    }.lparams(matchParent, wrapContent) {
                                        // margin sets all four sides, and the next two lines reset
                                        // left and right to 0. Only top and bottom keep the
                                        // resource value, so with a value of 8 dp the text gets 8
                                        // dp above and below and none at the sides.
                                        margin =
                                            DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                        leftMargin = 0
                                        rightMargin = 0
                                    }
                                    rankingBlogBox = recyclerView {
                                        // The anonymous subclass returns false from
                                        // canScrollVertically, so this list never scrolls on its
                                        // own; with wrapContent height it grows to show every
                                        // item. ROW with WRAP places items left to right and
                                        // starts a new line when the row is full, and FLEX_START
                                        // packs each line toward the start.
                                        layoutManager = object : FlexboxLayoutManager(ui.ctx) {
                                            override fun canScrollVertically(): Boolean {
                                                return false
                                            }
                                        }.apply {
                                            flexDirection = FlexDirection.ROW
                                            flexWrap = FlexWrap.WRAP
                                            justifyContent = JustifyContent.FLEX_START
                                            alignItems = AlignItems.STRETCH
                                        }
                                    }.lparams(matchParent, wrapContent)
                                    keywordBox = recyclerView {
                                        // Same non-scrolling wrapping flexbox setup as
                                        // rankingBlogBox, so keyword items flow into as many rows
                                        // as they need.
                                        layoutManager = object : FlexboxLayoutManager(ui.ctx) {
                                            override fun canScrollVertically(): Boolean {
                                                return false
                                            }
                                        }.apply {
                                            flexDirection = FlexDirection.ROW
                                            flexWrap = FlexWrap.WRAP
                                            justifyContent = JustifyContent.FLEX_START
                                            alignItems = AlignItems.STRETCH
                                        }
                                    }.lparams(matchParent, wrapContent) {
                                        // As with the message text, only the top and bottom
                                        // margins keep the resource value, because left and right
                                        // are reset to 0.
                                        margin =
                                            DisplayHelper.converter.intDpToPx(AppResources.getInteger(R.integer.element_wise_margin_top))
                                        leftMargin = 0
                                        rightMargin = 0
                                    }
                                }.lparams(matchParent, matchParent) {
                                    marginStart = DisplayHelper.converter.intDpToPx(
                                        AppResources.getInteger(R.integer.element_wise_margin_left)
                                    )
                                }
                            }.lparams(matchParent, matchParent)
                        }
                    }

                    // Full-width frame pinned to the bottom of the coordinator by gravity BOTTOM
                    // and lifted by a margin from resources; the button inside is centered
                    // horizontally.
                    frameLayout {
                        reloadButton = linearLayout {
                            // The resource holds dp, so it is converted to pixels and then to
                            // Float, because View.elevation is a Float.
                            elevation = DisplayHelper.converter.intDpToPx(
                                AppResources.getInteger(R.integer.refresh_button_elevation)
                            ).toFloat()
                            visibility = View.GONE
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundDrawable = AppResources.getDrawable(ui.ctx, R.drawable.rounded_corners_blue)

                            textView {
                                text = AppResources.getString(R.string.home_refresh_button)
                                textColorResource = R.color.ldnWhite
                                textSize = DisplayHelper.converter.dpToSp(
                                    AppResources.getInteger(R.integer.refresh_button_text_size).toFloat()
                                )
                                typeface = Typeface.DEFAULT_BOLD
                            }.lparams {
                                // Only the text's left margin is set, while the icon gets the same
                                // value on all four sides; together they give the pill even side
                                // padding.
                                leftMargin = DisplayHelper.converter.intDpToPx(
                                    AppResources.getInteger(R.integer.refresh_button_padding_side)
                                )
                            }

                            imageView {
                                imageResource = R.drawable.reload_white
                            }.lparams {
                                margin = DisplayHelper.converter.intDpToPx(
                                    AppResources.getInteger(R.integer.refresh_button_padding_side)
                                )
                            }

                            // The click posts REFRESH_ADAPTOR on EventBus; it does not change the
                            // button's own visibility, so whatever handles the event decides
                            // whether to hide it.
                            onClick {
                                EventBus.post(
                                    MainViewEvent(
                                        MainViewEvent.Kind
                                            .REFRESH_ADAPTOR
                                    )
                                )
                            }
                        }.lparams {
                            width = wrapContent
                            height = wrapContent
                            gravity = Gravity.CENTER_HORIZONTAL
                        }

                    }.lparams(width = matchParent) {

                        bottomMargin = DisplayHelper.converter.intDpToPx(
                            AppResources.getInteger(R.integer.refresh_button_margin_bottom)
                        )
                        gravity = Gravity.BOTTOM
                    }

                    // Added last among the coordinator's children, so the overlay and the banner
                    // draw above both the content and the reload button.
                    relativeLayout {
                        view {
                            // the overlay is a separate view built from this placeholder's context
                            hideView = View(context)
                            hideView.backgroundResource = R.color.ldnSearchHideGray
                            hideView.alpha = 0.5f
                            hideView.visibility = View.GONE
                            // The layout params are set by hand because no Anko lparams call
                            // applies to a view created with its constructor.
                            hideView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // The explicit label is required because inside view { } the receiver
                            // is the placeholder View, which has no addView.
                            this@relativeLayout.addView(hideView)
                        }

                        network = textView {
                            text = AppResources.getString(R.string.information_disconnect_internet)
                            textColorResource = R.color.ldnWhite
                            backgroundResource = R.color.ldnToastBgStatus
                            gravity = Gravity.CENTER_VERTICAL
                            visibility = View.GONE
                            leftPadding = DisplayHelper.converter.intDpToPx(28)
                            rightPadding = DisplayHelper.converter.intDpToPx(28)
                        }.lparams(matchParent, DisplayHelper.converter.intDpToPx(48)) {
                            // ALIGN_PARENT_BOTTOM pins the 48 dp banner to the bottom of the
                            // overlay layer, so it covers the area where the reload button sits
                            // when both are visible.
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    }
                }
            }
        }
    }

    // Anko builder for SuppressDualSwipeRefresh
    private fun ViewManager.suppressDualSwipeRefresh(init: SuppressDualSwipeRefresh.() -> Unit): SuppressDualSwipeRefresh =
        ankoView({ SuppressDualSwipeRefresh(it) }, theme = 0, init = init)

    /**
     * Launches on the main dispatcher and waits 100 ms before swapping, so the change lands after
     * the call returns and not immediately. Calls are not cancelled or merged; each applies its
     * own swap after its own delay. If createView has not run yet, reading the lateinit fields
     * throws inside the coroutine.
     */
    fun switchContents(isEmptyFollow: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            // The if expression yields the layout to hide, and the trailing .visibility =
            // View.GONE applies to it. For example, isEmptyFollow = true shows noFollowLayout and
            // hides followLayout, while false does the reverse.
            if (isEmptyFollow) {
                noFollowLayout.visibility = View.VISIBLE
                followLayout
            } else {
                followLayout.visibility = View.VISIBLE
                noFollowLayout
            }.visibility = View.GONE
        }
    }

}
