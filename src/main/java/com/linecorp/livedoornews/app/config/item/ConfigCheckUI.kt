/*
 * Builds a settings row with a check icon inside a tappable frame on the left and a single-line,
 * ellipsized title constrained to its right. A tap on the frame flips the local checked flag and
 * shows or hides the icon. It then writes the flag into the ConfigSwitch given by setEventType.
 * Last, it reports that switch, the optional tag and the current title text to the owner's
 * updateTopicStates. createView must run before setChecked, setTitle or getTitleText, and
 * setEventType must be called before the first tap.
 */
package com.linecorp.livedoornews.app.config.item

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.app.config.ConfigSwitch
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ConfigCheckUI: AnkoComponent<ConfigActivity> {
    private lateinit var titleView: TextView
    private lateinit var checkFrame: FrameLayout
    private lateinit var check: ImageView
    private var checked = false
    private lateinit var eventType: ConfigSwitch
    /**
     * Passed unchanged to updateTopicStates; it stays null when setTag is never called.
     */
    private var tag: Int? = null

    override fun createView(ui: AnkoContext<ConfigActivity>) = with(ui) {
        verticalLayout {
            constraintLayout {
                frameLayout {
                    // The title's leftToRight constraint refers to checkFrame.id, so the frame
                    // needs a generated id; without one that constraint would have no target.
                    id = View.generateViewId()
                    onClick {
                        // Local state and icon are updated first, then eventType.state, and
                        // only after that is the owner notified.
                        checked = !checked
                        // INVISIBLE rather than GONE keeps the icon's space, so the frame's
                        // wrapContent width and the title's position stay the same in both states.
                        check.visibility = if (checked) View.VISIBLE else View.INVISIBLE
                        eventType.state = checked
                        (owner.updateTopicStates(eventType, this@ConfigCheckUI.tag, getTitleText()))
                    }
                    imageView {
                        setImageResource(R.drawable.ic_checked)

                    }.lparams(width = wrapContent, height = wrapContent) {
                        width = wrapContent
                        height = DisplayHelper.dp(AppResources.getInteger(R.integer.tab_sort_icon_size))
                        gravity = Gravity.CENTER
                    }.apply {
                        check = this
                    }
                }.lparams(width = wrapContent, height = matchParent) {
                    topToTop = ConstraintSet.PARENT_ID
                    bottomToBottom = ConstraintSet.PARENT_ID
                    leftToLeft = ConstraintSet.PARENT_ID
                }.apply {
                    checkFrame = this
                }

                textView {
                    id = View.generateViewId()
                    textSize = DisplayHelper.sp(16f)
                    textColorResource = R.color.colorLightBlack
                    backgroundColorResource = R.color.ldnWhite
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(wrapContent, wrapContent) {
                    width = wrapContent
                    height = DisplayHelper.dp(AppResources.getInteger(R.integer.tab_sort_row_height))
                    // Both horizontal ends are constrained, so a bias of 0 pins the title against
                    // the frame instead of centring it. constrainedWidth caps its wrapContent
                    // width to the space between the frame and the parent's right edge, so a long
                    // title ends in an ellipsis rather than running past the row.
                    horizontalBias = 0f
                    constrainedWidth = true
                    topToTop = ConstraintSet.PARENT_ID
                    bottomToBottom = ConstraintSet.PARENT_ID
                    rightToRight = ConstraintSet.PARENT_ID
                    leftToRight = checkFrame.id
                }.apply {
                    titleView = this
                }

            }.lparams(width = matchParent, height = wrapContent) {
                // Replaces the wrapContent height passed to lparams with the fixed settings row
                // height.
                height = DisplayHelper.dp(AppResources.getInteger(R.integer.setting_ui_height))
                rightMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))
                leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.tab_sort_row_right_left_margin))

            }
        }
    }

    /**
     * Read at tap time, so the owner gets the title last given to setTitle.
     */
    fun getTitleText(): String {
        return titleView.text.toString()
    }

    fun setTag(value: Int?) {
        tag = value
    }

    /**
     * Updates local state and icon only. Unlike a tap, it neither sets eventType.state nor
     * notifies the owner.
     */
    fun setChecked(value: Boolean) {
        checked = value
        check.visibility = if (checked) View.VISIBLE else View.INVISIBLE
    }

    fun setEventType(value: ConfigSwitch) {
        eventType = value
    }

    fun setTitle(value: String) {
        titleView.text = value
    }
}
