/*
 * Builds a story title page with Anko: a coordinator layout holding one vertical column with a
 * progress bar, a date label and a frame of title rows. Touches on the column are reported to the
 * owning fragment, and a long enough downward swipe triggers its back action instead of the
 * touch-up callback. After createView has run, the fragment fills the page through setDate,
 * setTitle and setStoryType. The lateinit views are assigned only inside createView, so every
 * setter depends on it having run. setStoryType sets the olympicMode flag that setTitle reads, so
 * the first title line gets the medal block only if setStoryType was called first.
 */
package com.linecorp.livedoornews.app.story.digest

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import kotlin.math.abs

class TitlePageUi : AnkoComponent<StoryProgressFragment> {
    /**
     * Root view: it receives the story-type background and also serves as the temporary parent for
     * rows built by the two create helpers.
     */
    private lateinit var coordinatorLayout : CoordinatorLayout
    /**
     * Public so the fragment can drive it; its range is 0 to 100, starting empty.
     */
    lateinit var levelProgress: ProgressBar
    private lateinit var titleFrame : LinearLayout
    private lateinit var dateText : TextView
    /**
     * Only ever set to true, by setStoryType, and never reset on this instance.
     */
    private var olympicMode: Boolean = false

    override fun createView(ui: AnkoContext<StoryProgressFragment>) = with(ui) {
        coordinatorLayout {
            coordinatorLayout = this
            verticalLayout (){

                // empty handler: the layout is clickable without an action
                onClick { }

                setOnTouchListener(object : View.OnTouchListener {
                    // Compared directly against MotionEvent coordinates, which are in pixels, so
                    // it is not converted from dp like the layout sizes.
                    private val swipeThreshold = 100
                    private var downX = 0f
                    private var downY = 0f
                    private var upX = 0f
                    private var upY = 0f

                    // Returns false except for the swipe-back case, so the column's own click
                    // handling still receives the events.
                    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                        if (event != null) {
                            when (event.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    downX = event.x
                                    downY = event.y
                                    ui.owner.onTouchDown()
                                }
                                MotionEvent.ACTION_UP -> {
                                    upX = event.x
                                    upY = event.y

                                    // Negative when the finger moved down; for example, downY 200
                                    // and upY 350 give -150, whose magnitude exceeds 100, so back
                                    // is triggered. An upward move of the same size gives +150 and
                                    // falls through to onTouchUp.
                                    val deltaY = downY - upY

                                    // a long enough downward swipe goes back
                                    if (abs(deltaY) > swipeThreshold && deltaY < 0) {
                                        ui.owner.onBackClicked()
                                        // Consuming the up event here means onTouchUp is not
                                        // called for a swipe back.
                                        return true
                                    }
                                    ui.owner.onTouchUp()
                                }
                            }
                        }
                        return false
                    }
                })

                frameLayout {
                    levelProgress = horizontalProgressBar {
                        isIndeterminate = false
                        max = 100
                        progress = 0
                        progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.story_tutorial_progress)
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    // Height comes from an integer resource read as dp and converted to pixels.
                    height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.progress_bar_height))
                }

                // Shown only once setDate parses a date successfully.
                dateText = textView {
                    padding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.story_text_padding));
                    backgroundResource = R.drawable.bg_rounded_blue_button
                    textColor = AppResources.getColor(R.color.ldnWhite)
                    textSize = DisplayHelper.converter.scaledTextSize(AppResources.getInteger(R.integer.story_text_size).toFloat()).toFloat()
                }.lparams {
                    width = wrapContent
                    height = wrapContent
                    topMargin = DisplayHelper.converter.dpToPx(100)
                }

                // Left empty here; setTitle fills it with one row per title line.
                titleFrame = verticalLayout {

                }.lparams {
                    width = matchParent
                    height = wrapContent
                    topMargin = DisplayHelper.converter.dpToPx(26)
                }

            }.lparams {
                // The side padding is 16dp, and the top padding reserves space equal to the story
                // header height resource.
                behavior = AppBarLayout.ScrollingViewBehavior()
                coordinatorLayout.setPadding(DisplayHelper.converter.dpToPx(16), (DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.story_header_height))), DisplayHelper.converter.dpToPx(16), 0)
                width = matchParent;
                height = matchParent;
            }
        }
    }
    /**
     * The new TextView is added to viewManager as a side effect of the Anko builder, so callers
     * must detach it before placing it elsewhere.
     */
    private fun createTitleText(viewManager : ViewManager, titleButton : String) : TextView {
        return with(viewManager) {
            var button = textView() {
                text = titleButton
                gravity = Gravity.CENTER_VERTICAL
                padding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.story_text_padding))
                backgroundResource = R.drawable.bg_rounded_right
                textColor = AppResources.getColor(R.color.ldnTextDefault)
                textSize =DisplayHelper.converter.scaledTextSize(40f).toFloat()
            }
            button
        }
    }
    /**
     * Builds a horizontal row: a top-rounded title text followed by a medal image 70dp wide with a
     * 10dp left margin, bottom-aligned. Like createTitleText, it attaches the row to viewManager.
     */
    private fun createTitleBlock(viewManager : ViewManager, titleButton : String) : LinearLayout {
        return with(viewManager) {
            var linearlayout = linearLayout() {
                textView {
                    text = titleButton
                    gravity = Gravity.CENTER_VERTICAL
                    padding = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.story_text_padding))
                    backgroundResource = R.drawable.bg_rounded_top
                    textColor = AppResources.getColor(R.color.ldnTextDefault)
                    textSize =DisplayHelper.converter.scaledTextSize(40f).toFloat()
                }
                imageView(R.drawable.dog_medal){
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }.lparams {
                    width = DisplayHelper.converter.dpToPx(70)
                    height = matchParent
                    gravity = Gravity.BOTTOM
                    leftMargin = DisplayHelper.converter.dpToPx(10)
                }
            }
            linearlayout
        }
    }

    /**
     * Hides the label first, so a null or unparsable date leaves it hidden rather than showing
     * stale text. The early return only skips to the end when parsing yields null.
     */
    fun setDate(date: String?) {
        dateText.visibility = View.GONE
        date?.let {
            DateUtils.parseDate(date, AppResources.getString(R.string.date_time_format))?.let {
                dateText.text = DateUtils.formatDate(it, AppResources.getString(R.string.date_time_format_day_and_of_week))
                dateText.visibility = View.VISIBLE
            } ?: return

        }
    }

    /**
     * A null title hides the frame but keeps its old rows, because removeAllViews runs only for a
     * non-null title.
     */
    fun setTitle(title: String?) {
        titleFrame.visibility = View.GONE
        title?.let {
            titleFrame.removeAllViews()
            // Splits on both the two-character backslash-n sequence and a real newline. For
            // example, "Tokyo\nNews" becomes two rows: the first with a top-rounded background and
            // the last with a bottom-rounded one.
            val splitedTitles = title.split("\\n", "\n")
            val size = splitedTitles.size
            splitedTitles.forEachIndexed { titleIndex, titleButton ->
                var idx = titleIndex + 1
                if(olympicMode && titleIndex == 0) {

                    // Built under coordinatorLayout and then removed from it, because a view that
                    // still has a parent cannot be added to titleFrame.
                    var titleLinearview = createTitleBlock(coordinatorLayout, titleButton)
                    var childParent = titleLinearview.parent
                    (childParent as ViewGroup).removeView(titleLinearview)
                    titleFrame.addView(titleLinearview)

                } else {
                    var titleTextview = createTitleText(coordinatorLayout, titleButton)
                    var childParent = titleTextview.parent
                    (childParent as ViewGroup).removeView(titleTextview)

                    // A single-line title matches both checks. The bottom background is assigned
                    // second, so it wins.
                    if (titleIndex == 0) {
                        titleTextview.backgroundResource = R.drawable.bg_rounded_top
                    }
                    if (idx == size) {
                        titleTextview.backgroundResource = R.drawable.bg_rounded_bottom
                    }
                    titleFrame.addView(titleTextview)
                }
            }
            // Shown only after all rows are added. An empty title still yields one empty row.
            titleFrame.visibility = View.VISIBLE
        }
    }

    /**
     * The type is compared against string resources in order, and the first match picks the
     * background. A null or unknown type leaves the current background unchanged. Only the olympic
     * type changes olympicMode.
     */
    fun setStoryType(storyType : String?) {
        val typeColorId = when(storyType) {
            AppResources.getString(R.string.story_type_morning) -> { R.drawable.morning_bg }
            AppResources.getString(R.string.story_type_noon) -> { R.drawable.noon_bg }
            AppResources.getString(R.string.story_type_night) -> { R.drawable.night_bg }
            AppResources.getString(R.string.story_type_olympic) -> { olympicMode = true; R.drawable.olympic_bg }
            AppResources.getString(R.string.story_type_government) -> { R.drawable.story_bg_government }
            AppResources.getString(R.string.story_type_entertainment) -> { R.drawable.story_bg_entertainment }
            AppResources.getString(R.string.story_type_sports) -> { R.drawable.story_bg_sports }
            AppResources.getString(R.string.story_type_world) -> { R.drawable.story_bg_world }
            AppResources.getString(R.string.story_type_economy) -> { R.drawable.story_bg_economy }
             else -> { null }
        }
        typeColorId?.let {
            coordinatorLayout.backgroundResource = it
        }
    }
}
