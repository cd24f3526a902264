/*
 * Builds the edit-tab screen with Anko: a header with two tabs sits above two stacked lists, and a
 * hidden network-error banner overlays them. Tapping a tab recolors both tab labels and
 * underlines, shows one list and hides the other, logs an analytics event and then tells the
 * optional listener. Each view is stored in a lateinit field while createContent runs, so these
 * fields must not be read before the content is built. The first state matches the add tab: its
 * colors are the selected ones and its list is the visible one.
 */
package com.linecorp.livedoornews.app.config.edittab

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.ToolbarComponent
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class EditTabUI : ToolbarComponent<EditTabActivity>() {

    /**
     * Holds the outer white vertical layout, assigned as soon as the builder creates it.
     */
    lateinit var root: View

    /**
     * Sort list, shown only while the sort tab is selected; it starts as GONE.
     */
    lateinit var recycler: RecyclerView

    /**
     * Add list, visible at first and hidden when the sort tab is chosen.
     */
    lateinit var addRecycler: RecyclerView

    /**
     * Error banner created as GONE; nothing in this class changes its visibility after creation.
     */
    lateinit var network: TextView

    /**
     * May stay null, in which case tab clicks still switch the UI but notify nobody.
     */
    var listener: EditTabUI.EditTabListener? = null

    /**
     * A selected tab has progressColor text and border; an unselected one has colorLightBlack text
     * and a white border, which vanishes on the white background.
     */
    private lateinit var addTabText: TextView
    private lateinit var addTabBorder: View
    private lateinit var sortTabText: TextView
    private lateinit var sortTabBorder: View

    /**
     * Delegates to the private extension so the DSL runs with the ViewManager as receiver.
     */
    override fun createContent(manager: ViewManager, ui: AnkoContext<out EditTabActivity>): View = manager.createContent(ui)

    private fun ViewManager.createContent(ui: AnkoContext<out EditTabActivity>): LinearLayout {
        return verticalLayout {
            backgroundResource = R.color.ldnWhite
            root = this

            //Tab
            linearLayout {

                //Add Tab
                verticalLayout {
                    backgroundResource = R.drawable.ripple_bg
                    // This handler reads sortTabText and sortTabBorder, which are assigned later
                    // in the builder; that works because a click can only arrive after the whole
                    // tree exists.
                    onClick {
                        sortTabText.textColorResource = R.color.colorLightBlack
                        sortTabBorder.backgroundResource = R.color.ldnWhite
                        addTabText.textColorResource = R.color.progressColor
                        addTabBorder.backgroundResource = R.color.progressColor
                        recycler.visibility = View.GONE
                        addRecycler.visibility = View.VISIBLE
                        // The add tab logs through EventTracker, while the sort tab logs a screen
                        // event through ScreenEvents.
                        AnalyticsLogger.EventTracker.trackAddTabClick()
                        listener?.onAddTabSelected()
                    }
                    addTabText = textView {
                        textSize = DisplayHelper.converter.scaleTextSize(20.0f)
                        text = AppResources.getString(R.string.sort_tab_add)
                        textColorResource = R.color.progressColor
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                    }.lparams {
                        width = matchParent
                        // The label takes the toolbar height minus the 6-pixel border, so label
                        // and border together fill the header row; a 168 px toolbar gives a 162 px
                        // label. The 6 is in raw pixels, not dp.
                        height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height)) - 6
                    }
                    addTabBorder = view {
                        backgroundResource = R.color.progressColor
                    }.lparams {
                        width = matchParent
                        height = 6
                    }
                }.lparams {
                    // A zero width with weight 1 on both tabs splits the row into equal halves.
                    width = 0
                    weight = 1.0f
                    height = matchParent
                }

                //Sort Tab
                verticalLayout {
                    backgroundResource = R.drawable.ripple_bg
                    onClick {
                        addTabText.textColorResource = R.color.colorLightBlack
                        addTabBorder.backgroundResource = R.color.ldnWhite
                        sortTabText.textColorResource = R.color.progressColor
                        sortTabBorder.backgroundResource = R.color.progressColor
                        addRecycler.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                        AnalyticsLogger.ScreenEvents.trackEditTab()
                        listener?.onSortTabSelected()
                    }
                    sortTabText = textView {
                        textSize = DisplayHelper.converter.scaleTextSize(20.0f)
                        text = AppResources.getString(R.string.sort_tab_del)
                        textColorResource = R.color.colorLightBlack
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height)) - 6
                    }
                    sortTabBorder = view {
                        backgroundResource = R.color.ldnWhite
                    }.lparams {
                        width = matchParent
                        height = 6
                    }
                }.lparams {
                    width = 0
                    weight = 1.0f
                    height = matchParent
                }
            }.lparams {
                width = matchParent
                height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.tool_bar_height))
            }

            //List
            relativeLayout {
                backgroundColorResource = R.color.ldnWhite

                //Recycler layout
                frameLayout {
                    // Both lists fill the same FrameLayout area, so the visibility swaps in the
                    // click handlers decide which one is seen.
                    addRecycler = recyclerView {
                        // A span count of 1 makes the grid lay items out as a single column.
                        layoutManager = GridLayoutManager(ui.ctx, 1)
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                    recycler = recyclerView {
                        layoutManager = GridLayoutManager(ui.ctx, 1)
                        visibility = View.GONE
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }

                //Network error view
                network = textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    horizontalPadding = context.dip(28)
                }.lparams {
                    width = matchParent
                    height = context.dip(48)
                    alignParentBottom()
                }
            }
        }
    }

    /**
     * Its callbacks fire after the colors, list visibility and analytics for the new tab have been
     * updated.
     */
    interface EditTabListener {
        fun onAddTabSelected()
        fun onSortTabSelected()
    }
}
