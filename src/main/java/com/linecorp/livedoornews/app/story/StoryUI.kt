/*
 * Builds the full-screen story viewer with Anko: a ViewPager under a page-dot indicator row and a
 * close button, plus a dimmed two-step tutorial overlay stacked above them. Touch input on the
 * overlay drives the tutorial. While tutorialState is 0, any finger release calls advanceTutorial,
 * which swaps the tap hint for the swipe hints. After that, a left swipe or a short tap calls
 * openStoryPage, which hides the overlay, shows the pager, logs which gesture was used and asks
 * the owning StoryActivity to refresh its first page. createView must run before anything reads
 * the lateinit views, including attachPagerToIndicator.
 */
package com.linecorp.livedoornews.app.story

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * The lateinit views below are assigned inside createView, so they can be read only after the
 * component has been built for an AnkoContext.
 */
class StoryUI : AnkoComponent<StoryActivity> {

    /**
     * Read only as an argument to the AnalyticsLogger calls, so a null story is simply passed
     * through to the logging.
     */
    private var story: Story? = null
    /**
     *  チュートリアルの段階. 0: タップの説明, 1: スワイプの説明
     */
    private var tutorialState = 0

    fun setStory(story: Story?) {
        this.story = story
    }

    /**
     * Touches both pageIndicator and viewPager, so it must be called after createView; before
     * that, the lateinit access throws UninitializedPropertyAccessException.
     */
    fun attachPagerToIndicator() {
        pageIndicator.attachToPager(viewPager)
    }

    lateinit var rootFrame: FrameLayout
    lateinit var pageIndicator: ScrollingPagerIndicator
    lateinit var closeButton: ImageView
    lateinit var viewPager: ViewPager

    lateinit var tutorialPage: LinearLayout
    lateinit var tutorialLayerFrame: FrameLayout
    lateinit var tutorialLayer1: ConstraintLayout
    lateinit var tutorialLayer2: LinearLayout

    /**
     * A true direction means the overlay was closed by a left swipe and false means by a tap. Both
     * events are logged with the current tutorialState. From the touch listener this is always 1,
     * because state 0 is routed to advanceTutorial instead.
     */
    private fun openStoryPage(direction: Boolean, mainUi: AnkoContext<StoryActivity>?): Unit {
        tutorialLayerFrame.visibility = View.GONE
        tutorialPage.visibility = View.GONE

        viewPager.visibility = View.VISIBLE

        if (direction) {
            AnalyticsLogger.EventTracker.trackStoryTutorialSwipe(story, tutorialState)
        } else {
            AnalyticsLogger.EventTracker.tapStoryTutorial(story, tutorialState)
        }

        // Both safe calls skip the refresh when no context or owner is present. The touch listener
        // always passes the non-null ui.
        mainUi?.owner?.refreshFirstPage()
    }

    /**
     * The tap event is logged while tutorialState still holds 0, and the state is set to 1 before
     * the screen event. Swapping these lines would record both events under the same step.
     */
    private fun advanceTutorial(): Unit {
        tutorialLayer1.visibility = View.GONE
        tutorialLayer2.visibility = View.VISIBLE

        AnalyticsLogger.EventTracker.tapStoryTutorial(story, tutorialState)
        tutorialState = 1
        AnalyticsLogger.ScreenEvents.trackStoryTutorial(story, tutorialState)
    }

    override fun createView(ui: AnkoContext<StoryActivity>) = with(ui) {
        verticalLayout {
            relativeLayout {
                backgroundResource = R.color.colorLightBlack

                // FrameLayout draws later children over earlier ones, so the order below stacks
                // the pager at the bottom, then tutorialPage, the indicator row and the close
                // button, with tutorialLayerFrame on top covering all of them when visible.
                frameLayout {
                    rootFrame = this
                    // A generated id avoids collisions with resource ids and with the ids
                    // generated for other views here.
                    id = View.generateViewId()

                    // Uses the fixed resource id R.id.ViewPager instead of a generated one.
                    viewPager = viewPager { id = R.id.ViewPager }

                    tutorialPage = linearLayout {
                        this.visibility = View.GONE
                        id = View.generateViewId()
                    }.lparams(width = matchParent, height = matchParent)

                    linearLayout {
                        this.gravity = Gravity.CENTER
                        pageIndicator = scrollingPagerIndicator {
                            setSelectedDotColor(AppResources.getColor(R.color.story_indicator_dot_selected))
                            setDotColor(AppResources.getColor(R.color.story_indicator_dot))
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            this.gravity = Gravity.CENTER_VERTICAL
                        }.lparams(width = wrapContent, height = matchParent) {
                            this.gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.story_header_height)))

                    imageView {
                        closeButton = this
                        imageResource = R.drawable.close_button
                    }.lparams(width = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.story_small_button_size)), height = wrapContent) {
                        this.gravity = Gravity.TOP or Gravity.END
                        topMargin = DisplayHelper.dpToPx(16)
                        rightMargin = DisplayHelper.dpToPx(23)
                    }

                    frameLayout {
                        tutorialLayerFrame = this
                        this.visibility = View.GONE

                        // 空のクリックリスナーでタッチを受け止める
                        onClick { }

                        // Runs before the frame's own touch handling. Because the empty click
                        // listener makes the frame clickable, returning false still lets that
                        // handling accept the DOWN event, so the matching UP reaches this listener
                        // too.
                        setOnTouchListener(object : View.OnTouchListener {
                            // Compared against raw MotionEvent x values, so the distance is in
                            // pixels.
                            private val threshold = 100
                            private var downX = 0f
                            private var downY = 0f
                            private var upX = 0f
                            private var upY = 0f

                            override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
                                if (motionEvent != null) {
                                    when (motionEvent.getAction()) {
                                        MotionEvent.ACTION_DOWN -> {
                                            downX = motionEvent.x
                                            downY = motionEvent.y
                                        }
                                        MotionEvent.ACTION_UP -> {
                                            // In step 0 any release advances the tutorial, whether
                                            // the finger tapped or dragged, and no distance is
                                            // measured.
                                            if (tutorialState == 0) {
                                                advanceTutorial()
                                            } else {
                                                upX = motionEvent.x
                                                upY = motionEvent.y

                                                // The value is positive when the finger moved left.
                                                // Example: down at x=500 and up at x=350 gives
                                                // deltaX 150, which is over 100, so it counts as a
                                                // left swipe. Up at x=560 instead gives -60, which
                                                // is within the threshold, so it counts as a tap.
                                                val deltaX = downX - upX
                                                // When the distance is over the threshold but the
                                                // finger moved right (deltaX negative), neither
                                                // branch runs and the overlay stays up.
                                                if (Math.abs(deltaX) > threshold) {
                                                    // left or right
                                                    val swipedLeft = deltaX > 0
                                                    if (swipedLeft) {
                                                        // Only this path returns true, consuming the UP
                                                        // event before the frame's click handling sees it.
                                                        openStoryPage(true, mainUi = ui)
                                                        return true
                                                    }
                                                } else {
                                                    openStoryPage(false, mainUi = ui)
                                                }
                                            }
                                        }
                                    }
                                }

                                // Returning false hands the event on to the frame's default
                                // handling, which, being clickable, still consumes it, so touches
                                // do not reach the pager underneath.
                                return false
                            }
                        })

                        // Step 0 overlay, shown from the start inside the frame. It is a
                        // translucent black layer holding a centered tap image with two lines of
                        // text below it.
                        constraintLayout {
                            tutorialLayer1 = this

                            backgroundColor = Color.BLACK
                            // The alpha applies to the whole layer, so the image and text are
                            // translucent along with the black background.
                            this.alpha = 0.7f

                            val tapImage = imageView {
                                this.id = View.generateViewId()

                                this.imageResource = R.drawable.tutorial_tap
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // A constraint value of 0 is ConstraintLayout's parent id, so
                                // these four lines center the image both ways in the layer.
                                topToTop = 0
                                bottomToBottom = 0
                                rightToRight = 0
                                leftToLeft = 0
                            }

                            verticalLayout {

                                textView {
                                    this.id = View.generateViewId()

                                    text = AppResources.getString(R.string.story_tutorial_tap1)
                                    // Every tutorial text uses the same story_tutorial_text_size
                                    // integer resource, passed through DisplayHelper.toTextSize.
                                    textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                    textColor = AppResources.getColor(R.color.ldnWhite)

                                    typeface = Typeface.DEFAULT_BOLD
                                }

                                textView {
                                    this.id = View.generateViewId()

                                    text = AppResources.getString(R.string.story_tutorial_tap2)
                                    textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                    textColor = AppResources.getColor(R.color.ldnWhite)

                                    typeface = Typeface.DEFAULT_BOLD
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // Anchors the text block to the image's generated id. Without the
                                // id assignment above, this reference could not resolve.
                                topToBottom = tapImage.id
                                rightToRight = 0
                                leftToLeft = 0
                            }


                        }.lparams(width = matchParent, height = matchParent)

                        // Step 1 overlay, hidden until advanceTutorial shows it. It splits the
                        // screen into two equal halves: the swipe-left hint on top and the
                        // swipe-up hint below.
                        verticalLayout {
                            tutorialLayer2 = this

                            backgroundColor = Color.BLACK
                            this.alpha = 0.7f

                            this.visibility = View.GONE

                            constraintLayout {
                                val swipeLeftImage = imageView {
                                    this.id = View.generateViewId()

                                    imageResource = R.drawable.tutorial_swipe_left

                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topToTop = 0
                                    bottomToBottom = 0
                                    rightToRight = 0
                                    leftToLeft = 0
                                }

                                verticalLayout {
                                    textView {
                                        id = View.generateViewId()

                                        text = AppResources.getString(R.string.story_tutorial_swipe_left1)
                                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                        textColor = AppResources.getColor(R.color.ldnWhite)

                                        typeface = Typeface.DEFAULT_BOLD
                                    }

                                    textView {
                                        this.id = View.generateViewId()

                                        text = AppResources.getString(R.string.story_tutorial_swipe_left2)
                                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                        textColor = AppResources.getColor(R.color.ldnWhite)

                                        typeface = Typeface.DEFAULT_BOLD
                                    }
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topToBottom = swipeLeftImage.id
                                    rightToRight = 0
                                    leftToLeft = 0
                                }
                            }.lparams(width = matchParent, height = 0) {
                                weight = 1f
                            }

                            constraintLayout {
                                val swipeUpImage = imageView {
                                    this.id = View.generateViewId()

                                    imageResource = R.drawable.tutorial_swipe_up
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topToTop = 0
                                    bottomToBottom = 0
                                    rightToRight = 0
                                    leftToLeft = 0
                                }

                                verticalLayout {
                                    textView {
                                        this.id = View.generateViewId()
                                        text = AppResources.getString(R.string.story_tutorial_swipe_top1)
                                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                        textColor = AppResources.getColor(R.color.ldnWhite)

                                        typeface = Typeface.DEFAULT_BOLD
                                    }

                                    textView {
                                        this.id = View.generateViewId()
                                        text = AppResources.getString(R.string.story_tutorial_swipe_top2)
                                        textSize = DisplayHelper.toTextSize(AppResources.getInteger(R.integer.story_tutorial_text_size))
                                        textColor = AppResources.getColor(R.color.ldnWhite)

                                        typeface = Typeface.DEFAULT_BOLD
                                    }
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topToBottom = swipeUpImage.id
                                    rightToRight = 0
                                    leftToLeft = 0
                                }

                            }.lparams(width = matchParent, height = 0) {
                                weight = 1f
                            }
                        }.lparams(width = matchParent, height = matchParent)

                    }.lparams(width = matchParent, height = matchParent)


                }.lparams(width = matchParent, height = matchParent)

            }
        }
    }

    /**
     * ankoView builds the indicator from the parent's context, adds it to this ViewManager and
     * runs init on it. Theme 0 means no theme wrapper is applied.
     */
    private fun ViewManager.scrollingPagerIndicator(init: ScrollingPagerIndicator.() -> Unit): ScrollingPagerIndicator {
        return ankoView({ ScrollingPagerIndicator(it) }, theme = 0, init = init)
    }

}
