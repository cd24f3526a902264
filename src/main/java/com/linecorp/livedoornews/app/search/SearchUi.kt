/*
 * Builds the search screen's view tree for SearchFragment2 with the Anko DSL: an app bar with a
 * toolbar and a restyled SearchView, a suggestion list that starts hidden, and a coordinator area.
 * That area holds a pull-to-refresh wrapping two stacked progress bars and the results list, plus
 * a dimming overlay and an offline banner. createView assigns every lateinit field as it builds,
 * so callers may read them only after createView has run. An earlier read throws
 * UninitializedPropertyAccessException.
 */
package com.linecorp.livedoornews.app.search

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DrawableUtils
import com.linecorp.livedoornews.utils.AppResources

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.searchView
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

import timber.log.Timber

class SearchUi : AnkoComponent<SearchFragment2> {
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var refresher: SuppressDualSwipeRefresh

    lateinit var toolbar: Toolbar
    lateinit var search: SearchView
    /**
     * Assigned from inside a view block in the relative layout, not from the view that block
     * returns.
     */
    lateinit var hideView: View
    lateinit var network: TextView
    lateinit var suggestRecyclerView: RecyclerView
    lateinit var beforeProgress: ProgressBar
    lateinit var levelProgress: ProgressBar
    lateinit var recycler: RecyclerView

    /**
     * Returns a new drawable on each call: a rectangle with a 16 dp corner radius, converted to
     * pixels, filled with the border gray.
     */
    private fun createRoundedBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DisplayHelper.converter.dpToPx(16).toFloat()
            setColor(AppResources.getColor(R.color.ldnBorderGray))
        }
    }

    /**
     * Lets SuppressDualSwipeRefresh nest in the DSL like a built-in view: ankoView builds it with
     * the parent's context, runs init on it and adds it to the receiving ViewManager; theme 0
     * applies no theme wrapper.
     */
    private fun ViewManager.createRefresher(init: SuppressDualSwipeRefresh.() -> Unit): SuppressDualSwipeRefresh {
        return ankoView({ SuppressDualSwipeRefresh(it) }, theme = 0, init = init)
    }

    override fun createView(ui: AnkoContext<SearchFragment2>) = with(ui) {
        verticalLayout {
            // isInEditMode is true in the IDE layout preview; there the whole app bar is skipped,
            // so toolbar and search stay unassigned.
            if (!isInEditMode) {
                appBarLayout {
                    collapsingToolbarLayout {
                        Timber.d("SearchUI call ui")
                        // Qualified with this@SearchUi so the value goes into the class field.
                        this@SearchUi.toolbar = toolbar {
                            backgroundColorResource = R.color.ldnWhite
                            search = searchView(theme = R.style.LDNSearchView) {
                                setBackground(createRoundedBackground())
                                // Keeps the query field expanded instead of collapsing to a search
                                // icon.
                                setIconifiedByDefault(false)
                                queryHint = AppResources.getString(R.string.search_hint_keyword)
                                val color = ContextCompat.getColor(context, R.color.ldnDeepDarkGray)
                                // search_src_text, search_plate, search_edit_frame and
                                // search_mag_icon are ids from the appcompat SearchView layout;
                                // the hint color and a 16 sp size, converted to pixels and set in
                                // pixel units, go on its text field.
                                val textView = findViewById<EditText>(R.id.search_src_text)
                                textView.setHintTextColor(color)
                                textView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    DisplayHelper.converter.spToPx(16f)
                                )

                                val plate = findViewById<View>(R.id.search_plate)
                                // Hides the plate so the rounded
                                // background shows through.
                                plate.setBackgroundColor(Color.TRANSPARENT)

                                val editFrame = findViewById<LinearLayout>(R.id.search_edit_frame)
                                // The edit frame's existing params object is changed in place; the
                                // -8 dp left margin pulls the text field toward the magnifier
                                // icon.
                                val params = editFrame.layoutParams as LinearLayout.LayoutParams
                                params.leftMargin =
                                    DisplayHelper.converter.dpToPx(-8)

                                val magIcon = findViewById<ImageView>(R.id.search_mag_icon)
                                magIcon.setColorFilter(
                                    ContextCompat.getColor(context, R.color.ldnDeepDarkGray)
                                )

                                // Clears the SearchView's own padding so its content sits directly
                                // on the rounded background.
                                setPadding(0, 0, 0, 0)
                            }.lparams(width = matchParent) {
                                gravity = Gravity.START
                                topMargin = DisplayHelper.converter.dpToPx(1)
                                leftMargin = 0
                                rightMargin = DisplayHelper.converter.dpToPx(16)
                            }
                            // Reaches the query text view through SearchView's internal child layout
                            try {
                                // Walks the SearchView children by fixed index (plate, submit
                                // area, edit frame, text view). Any missing child or unexpected
                                // type fails the cast and lands in the catch. Because this runs
                                // after the block above, the size set here replaces the earlier 16
                                // sp on any view both reach.
                                val mSearchPlate = search.getChildAt(0) as LinearLayout
                                val mSubmitArea = mSearchPlate.getChildAt(2) as LinearLayout
                                val mEditFrame = mSubmitArea.getChildAt(1) as LinearLayout
                                val mSearchSrcTextView = mEditFrame.getChildAt(0) as AutoCompleteTextView
                                // The textSize setter reads its value in sp units.
                                mSearchSrcTextView.textSize = DisplayHelper.converter.toTextSize(AppResources.getInteger(R.integer.search_text_size))
                            } catch (e: Exception) {
                                // A failed walk is only logged, so the screen still builds with
                                // the earlier text size.
                                Timber.e("SearchUI error: %s", e.message)
                            }
                        }.lparams {
                            width = matchParent
                            // Toolbar height comes from an integer resource read as dp.
                            height = DisplayHelper.converter.dpToPx(
                                AppResources.getInteger(R.integer.tool_bar_height)
                            )
                        }
                        // Two 1 dp border lines are placed at the top and bottom of the collapsing
                        // layout through their gravity.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.converter.dpToPx(1)
                            gravity = Gravity.TOP
                        }
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.converter.dpToPx(1)
                            gravity = Gravity.BOTTOM
                        }
                    }.lparams {
                        width = matchParent
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED or
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    }
                }
            }
            suggestRecyclerView = recyclerView {
                // A span count of 1 lays results out as a single column.
                layoutManager = GridLayoutManager(ui.ctx, 1)
                backgroundResource = R.color.colorScreenBack
                // Starts GONE so the frame below gets the space; once visible, its matchParent
                // height fills the vertical layout.
                visibility = View.GONE
                bringToFront()
            }.lparams(width = matchParent, height = matchParent)

            frameLayout {
                coordinatorLayout {
                    // Keeps a reference to the coordinator for callers of this component.
                    this@SearchUi.coordinatorLayout = this

                    // The refresh spinner is tinted ldnBlue; its single child is the vertical
                    // layout below.
                    refresher = createRefresher {
                        setColorSchemeColors(AppResources.getColor(R.color.ldnBlue))
                        linearLayout {
                            orientation = LinearLayout.VERTICAL
                            frameLayout {
                                // The indeterminate bar starts hidden; its top and bottom margins
                                // come from integer resources read as dp.
                                beforeProgress =
                                    horizontalProgressBar {
                                        isIndeterminate = true
                                        visibility = View.GONE
                                    }.lparams(width = matchParent, height = matchParent) {
                                        topMargin = DisplayHelper.converter.dpToPx(
                                            AppResources.getInteger(R.integer.progress_bar_margin_top)
                                        )
                                        bottomMargin = DisplayHelper.converter.dpToPx(
                                            AppResources.getInteger(R.integer.progress_bar_margin_bottom)
                                        )
                                    }

                                // The indeterminate drawable is passed to DrawableUtils.tint with
                                // progressColor after the bar is created, since the drawable
                                // exists only then.
                                val beforeDrawable = beforeProgress.indeterminateDrawable
                                DrawableUtils.tint(
                                    beforeDrawable,
                                    AppResources.getColor(R.color.progressColor)
                                )

                                // With max and progress both 100, this bar shows as full when
                                // first drawn. It shares the frame with beforeProgress, and being
                                // added second it draws above it. The frame's height is
                                // progress_bar_height in dp.
                                levelProgress = horizontalProgressBar {
                                    visibility = View.VISIBLE
                                    max = 100
                                    progress = 100
                                    progressDrawable =
                                        AppResources.getDrawable(
                                            ui.ctx,
                                            R.drawable.custom_progress
                                        )
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(
                                width = matchParent,
                                height = DisplayHelper.converter.dpToPx(
                                    AppResources.getInteger(R.integer.progress_bar_height)
                                )
                            )
                            // The results list sits below the progress frame inside the
                            // refresher's layout.
                            recycler = recyclerView {
                                layoutManager = GridLayoutManager(ui.ctx, 1)
                                backgroundResource = R.color.colorScreenBack
                            }
                        }
                    }

                    // As the coordinator's second child, this relative layout is laid over the
                    // refresher.
                    relativeLayout {
                        // The overlay is created separately and added to the relative layout directly
                        view {
                            hideView = View(context)
                            hideView.backgroundResource = R.color.ldnSearchHideGray
                            // Half-transparent gray, hidden at first; at match_parent it covers
                            // the whole relative layout when shown.
                            hideView.alpha = 0.5f
                            hideView.visibility = View.GONE
                            hideView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            this@relativeLayout.addView(hideView)
                        }
                        // An offline banner, 48 dp tall, pinned to the bottom with 28 dp
                        // horizontal padding and hidden at first; added after the overlay, it
                        // draws above it.
                        network = textView {
                            text = AppResources.getString(R.string.information_disconnect_internet)
                            textColorResource = R.color.ldnWhite
                            backgroundResource = R.color.ldnToastBgStatus
                            gravity = Gravity.CENTER_VERTICAL
                            visibility = View.GONE
                            setPadding(DisplayHelper.converter.dpToPx(28), 0, DisplayHelper.converter.dpToPx(28), 0)
                        }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(48)) {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    }
                }
            }
        }
    }
}
