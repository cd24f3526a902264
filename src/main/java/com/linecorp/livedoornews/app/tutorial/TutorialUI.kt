/*
 * Builds the tutorial screen's view tree with Anko. A full-screen ViewPager sits underneath, and
 * stacked over it is a vertical layout: a gradient strip above a white panel. The panel holds four
 * page indicators, a skip button, a main button and a terms notice that starts invisible.
 * createView assigns every lateinit field, so reading any of them before it runs throws. Button
 * clicks go to the owning TutorialActivity, and the pager consumes every touch so that only code
 * can change pages.
 */
package com.linecorp.livedoornews.app.tutorial

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * Tutorial
 */
class TutorialUI : AnkoComponent<TutorialActivity> {

    //region Field
    lateinit var pager : ViewPager
    /**
     * The row that holds the indicator dots, assigned in createView.
     */
    lateinit var pagerLayout : LinearLayout
    lateinit var mSkipBtn : Button
    lateinit var mBtn : Button
    lateinit var usageText : TextView
    /**
     * Spacers around the two buttons; blankLeft has zero height, so it adds only horizontal space.
     */
    lateinit var blankLeft : View
    lateinit var blankCenter : View
    lateinit var blankRight : View

    /**
     * createView fills this with exactly four views in left-to-right order: index 0 starts with
     * the selected drawable and the rest with the default one. The list is never cleared, so a
     * second createView call would append four more.
     */
    val indicators : MutableList<View> = ArrayList()
    //endregion

    val linkSpan = TutorialLinkSpan()

    /** The main button: "receive" on the first pages, "end" on the last. */
    val button: Button
        get() = mBtn

    /**
     * Backed by a lateinit field, so reading it before createView throws.
     */
    val skipButton: Button
        get() = mSkipBtn

    /**
     * The suppression is needed because the pager's touch listener consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun createView(ui : AnkoContext<TutorialActivity>) : FrameLayout = with(ui) {
        (frameLayout {
            viewPager {
                id = R.id.tutorial_pager
                // consumeTouch returns true for every event, so the pager never receives drags and
                // the user cannot swipe between pages.
                setOnTouchListener { v: View, event: MotionEvent -> consumeTouch(v, event) }
            }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                pager = this
            }
            verticalLayout {
                relativeLayout {
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        // FIT_XY stretches the gradient to fill the full width and the 25-unit
                        // converted height, and the rule below pins it to the bottom of the area
                        // above the white panel.
                        setImageResource(R.drawable.turorial_bg_gradation)
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayHelper.converter.toPx(25)) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                verticalLayout {
                    backgroundColorResource = R.color.ldnWhite
                    linearLayout {
                        // generateViewId returns an id that is unique at runtime, so no id
                        // resource is needed.
                        id = View.generateViewId()
                        gravity = Gravity.CENTER
                        // Each indicator is 20 converted units wide and wraps its content in
                        // height, so its height comes from the drawable.
                        indicators.add(view { backgroundResource = R.drawable.pager_indicator_selected }.lparams(DisplayHelper.converter.toPx(20), ViewGroup.LayoutParams.WRAP_CONTENT))
                        indicators.add(view { backgroundResource = R.drawable.pager_indicator_default }.lparams(DisplayHelper.converter.toPx(20), ViewGroup.LayoutParams.WRAP_CONTENT))
                        indicators.add(view { backgroundResource = R.drawable.pager_indicator_default }.lparams(DisplayHelper.converter.toPx(20), ViewGroup.LayoutParams.WRAP_CONTENT))
                        indicators.add(view { backgroundResource = R.drawable.pager_indicator_default }.lparams(DisplayHelper.converter.toPx(20), ViewGroup.LayoutParams.WRAP_CONTENT))
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                        gravity = Gravity.CENTER
                        weight = 1f
                    }.apply {
                        pagerLayout = this
                    }
                    linearLayout {
                        gravity = Gravity.CENTER
                        // With zero height, this spacer only pushes the skip button 30dp in from
                        // the left edge.
                        blankLeft = view().lparams(dip(30), 0)
                        mSkipBtn = button {
                            background = GradientDrawable().apply {
                                cornerRadius = DisplayHelper.converter.toPxFloat(40)
                                setColor(AppResources.getColor(R.color.tutorial_skip))
                            }
                            id = View.generateViewId()
                            textResource = R.string.tutorial_skip
                            textColorResource = R.color.ldnWhite
                            gravity = Gravity.CENTER
                            this.textSize = DisplayHelper.converter.toTextSize(14f)
                            // Anko's coroutine onClick runs the handler in a coroutine on the UI
                            // thread.
                            onClick { ui.owner.onSkipClicked() }
                        }.lparams(0, DisplayHelper.converter.toPx(40), 1f) {
                            gravity = Gravity.CENTER
                        }
                        blankCenter = view().lparams(dip(30), dip(40))
                        mBtn = button {
                            background = GradientDrawable().apply {
                                cornerRadius = DisplayHelper.converter.toPxFloat(40)
                                setColor(AppResources.getColor(R.color.tutorial_blue))
                            }
                            id = View.generateViewId()
                            textResource = R.string.tutorial_receive
                            textColorResource = R.color.ldnWhite
                            gravity = Gravity.CENTER

                            this.textSize = DisplayHelper.converter.toTextSize(14f)
                            onClick { ui.owner.onReceiveClicked() }
                        }.lparams(0, DisplayHelper.converter.toPx(40), 1f) {
                            gravity = Gravity.CENTER
                        }
                        blankRight = view().lparams(dip(30), dip(40))
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                        gravity = Gravity.CENTER
                        weight = 1f
                    }

                    usageText = textView {
                        val color = ForegroundColorSpan(ContextCompat.getColor(context, R.color.tutorial_blue))
                        val usage = "※本アプリを利用することにより、\nCookieの使用などを含む、利用規約に同意するものとします。"
                        val builder = SpannableStringBuilder(usage).apply {
                            // SpannableStringBuilder has no movementMethod, so inside this apply
                            // block the name resolves to the TextView's property.
                            // LinkMovementMethod lets the clickable span receive taps.
                            movementMethod = LinkMovementMethod.getInstance()
                            // Both spans cover the half-open range [32, 36), four characters.
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
                            // the span.
                            setSpan(color, 32, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(linkSpan, 32, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            ForegroundColorSpan(R.color.tutorial_blue)
                        }
                        // Line spacing adds 2 converted pixels and also multiplies the line height
                        // by 1.3.
                        setLineSpacing(DisplayHelper.converter.toPx(2).toFloat(), 1.3f)
                        gravity = Gravity.START
                        textSize = DisplayHelper.converter.toTextSize(10f)
                        textColorResource = R.color.tutorial_agree_text
                        text = builder
                        gravity = Gravity.CENTER
                        // INVISIBLE, unlike GONE, keeps the view's weighted slot, so the other
                        // rows do not shift when it is later shown.
                        visibility = View.INVISIBLE
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                        gravity = Gravity.CENTER
                        weight = 1f
                    }
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                    weight = 4f
                }
            }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }

    /**
     * Ignores both arguments and returns true, which marks the event as handled so the pager never
     * processes it.
     */
    private fun consumeTouch(view : View, event : MotionEvent): Boolean {
        return true //スクロールを押下したときに反映されないようにする
    }
}
