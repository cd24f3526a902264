/*
 * Builds the search-categories screen in code with the Anko DSL and keeps handles to the views the
 * owning activity needs. The layout is a vertical stack: an app bar holding a toolbar with a title
 * text view between two 1 dp border lines, then a swipe-refresh container holding two overlapping
 * progress bars above a RecyclerView, then a layer holding a hidden reload button and a hidden
 * disconnected-network banner. The lateinit fields are assigned only while createView runs, so
 * reading them earlier throws. Scroll events and reload taps are passed back to the owning
 * SearchCategoriesActivity.
 */
package com.linecorp.livedoornews.app.search.categories

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DrawableUtils

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SearchCategoriesUI : AnkoComponent<SearchCategoriesActivity> {

    lateinit var refresher: SuppressDualSwipeRefresh
    lateinit var recycler: RecyclerView
    /**
     * Shared by the recycler and its scroll listener; it is assigned inside the recyclerView block
     * before the listener is added, so the listener can always read it.
     */
    lateinit var lm: LinearLayoutManager
    lateinit var toolbar: Toolbar
    /**
     * Indeterminate bar that starts GONE and is tinted after it is created.
     */
    lateinit var beforeProgress: ProgressBar
    /**
     * Determinate bar that starts visible and full, with progress 100 of max 100.
     */
    lateinit var levelProgress: ProgressBar
    lateinit var category: TextView
    /**
     * Starts GONE, like the network banner below.
     */
    lateinit var reloadButton: Button
    lateinit var network: TextView

    override fun createView(ui: AnkoContext<SearchCategoriesActivity>): LinearLayout {
        return with(ui) {
            verticalLayout {
                appBarLayout {
                    // Logs each time createView builds the app bar, so it appears once per layout
                    // inflation.
                    Timber.d("SearchCategoriesUI call ui")
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = matchParent, height = DisplayHelper.converter.dp(1)) {
                        // Top hairline: 1 dp tall with a 1 dp top margin, so it takes 2 dp of
                        // vertical space.
                        gravity = Gravity.TOP
                        topMargin = DisplayHelper.converter.dp(1)
                    }
                    toolbar = toolbar {
                        backgroundColorResource = R.color.ldnWhite
                        linearLayout {
                            category = textView {
                                textColorResource = R.color.colorSearchWord
                                textSize = DisplayHelper.converter.sp(20.0f)
                            }.lparams(
                                width = wrapContent, height = wrapContent) {
                                // The init block runs after the constructor arguments, so the
                                // final width is matchParent, not wrapContent; the same applies to
                                // the two lparams calls below.
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            width = matchParent
                            height = wrapContent
                        }
                    }.lparams(width = wrapContent,
                            height = wrapContent) {
                        width = matchParent
                        height = wrapContent
                    }
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = matchParent, height = DisplayHelper.converter.dp(1)) {
                        gravity = Gravity.BOTTOM
                    }
                }.lparams(width = matchParent,
                        height = wrapContent) {
                    gravity = Gravity.CENTER
                }

                refresher = suppressDualSwipeRefresh {
                    // Sets the colour of the pull-to-refresh spinner only, not the progress bars.
                    setColorSchemeColors(AppResources.getColor(R.color.ldnBlue))
                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        frameLayout {
                            beforeProgress = horizontalProgressBar {
                                isIndeterminate = true
                                visibility = View.GONE
                            }.lparams(width = matchParent, height = matchParent) {
                                // The margins and the container height below come from integer
                                // resources read as dp values, so the bar's drawn height is the
                                // container height minus both margins.
                                topMargin = DisplayHelper.converter.dp(
                                        AppResources.getInteger(R.integer.progress_bar_margin_top))
                                bottomMargin = DisplayHelper.converter.dp(
                                        AppResources.getInteger(R.integer.progress_bar_margin_bottom))
                            }
                            // Called after the assignment above, so beforeProgress is already set
                            // when its drawable is tinted.
                            DrawableUtils.tint(beforeProgress.indeterminateDrawable,
                                    AppResources.getColor(R.color.progressColor))
                            // Added second to the same FrameLayout, so it is drawn over
                            // beforeProgress wherever the two overlap.
                            levelProgress = horizontalProgressBar {
                                visibility = View.VISIBLE
                                max = 100
                                progress = 100
                                progressDrawable = AppResources.getDrawable(
                                        ui.ctx, R.drawable.custom_progress)
                            }.lparams(width = matchParent, height = matchParent)
                        }.lparams(width = matchParent,
                                height = DisplayHelper.converter.dp(
                                        AppResources.getInteger(R.integer.progress_bar_height))
                        )
                        recycler = recyclerView {
                            lm = LinearLayoutManager(ui.ctx)
                            layoutManager = lm
                            addOnScrollListener(object :
                                    RecyclerView.OnScrollListener() {
                                override fun onScrolled(recyclerView : RecyclerView,
                                                        dx : Int,
                                                        dy : Int) {
                                    super.onScrolled(recyclerView ,dx ,dy)
                                    // Gives RecyclerView.NO_POSITION (-1) when no item is fully
                                    // visible, for example with an empty list. That value goes to
                                    // the owner unchanged.
                                    val lastItemPosition = lm.findLastCompletelyVisibleItemPosition()
                                    ui.owner.updateLastVisiblePosition(lastItemPosition)
                                }
                            })
                        }
                    }
                }

                // Runs after the refresher block, so recycler is already assigned when the tracker
                // wraps it.
                val impressionTracker = ImpressionTracker(recycler)
                // Set through the class name, so this screen tag is shared by all trackers rather
                // than held by this instance.
                ImpressionTracker.nowScreen = "search_category"
                impressionTracker.attachScrollListener()
                // Last child of the vertical layout and matchParent in both directions. It holds
                // the centred reload button and the banner pinned to its bottom edge.
                relativeLayout {
                    val refreshText = AppResources.getString(R.string.search_button_page_refresh)
                    reloadButton = button {
                        textColorResource = R.color.ldnBlue
                        visibility = View.GONE
                        backgroundColor = Color.WHITE
                        // The three zero arguments mean no drawable at the start, top or bottom.
                        // The reload icon goes at the end side, which follows layout direction.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0, 0, R.drawable.reload, 0)
                        text = refreshText

                        // The anko coroutines onClick runs this handler as a coroutine on the UI
                        // thread.
                        onClick {
                            ui.owner.onReloadButtonClicked()
                        }
                    }.lparams(width = DisplayHelper.converter.dp(223),
                            height = DisplayHelper.converter.dp(40)) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }


                    network = textView {
                        text = AppResources.getString(
                                R.string.information_disconnect_internet)
                        textColorResource=R.color.ldnWhite
                        backgroundResource=R.color.ldnToastBgStatus
                        gravity=Gravity.CENTER_VERTICAL
                        visibility=View.GONE
                        // The 28 dp start padding, together with the vertical centring above,
                        // places the text inside the 48 dp banner.
                        leftPadding = DisplayHelper.converter.dp(28)
                    }.lparams(width = matchParent,
                            height = DisplayHelper.converter.dp(48)) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }.lparams(width = matchParent,
                        height = matchParent)
            }
        }
    }

    // Creates a SuppressDualSwipeRefresh, configures it and adds it to this parent
    private fun ViewManager.suppressDualSwipeRefresh(configure : SuppressDualSwipeRefresh.() -> Unit) : SuppressDualSwipeRefresh {
        // theme = 0 applies no theme override, so the view is built with the parent's context.
        // ankoView runs configure and then adds the view to this ViewManager before returning it,
        // which is why the refresher's children exist once the call returns.
        return ankoView({ SuppressDualSwipeRefresh(it) }, theme = 0, init = configure)
    }
}
