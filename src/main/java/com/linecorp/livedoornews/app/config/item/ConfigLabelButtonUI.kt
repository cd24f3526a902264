/*
 * Builds a settings row with a single-line label on the left, a text button on the right and a
 * smaller secondary text underneath, all inside one vertical layout. createView assigns the view
 * fields, so setLabel and direct use of labelStr or btn only work after it has run. A button click
 * sends whatever action setEventType last stored to the owning ConfigActivity's handleItemAction.
 */
package com.linecorp.livedoornews.app.config.item

import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.ConfigAction
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConfigLabelButtonUI : AnkoComponent<ConfigActivity> {

    override fun createView(ui: AnkoContext<ConfigActivity>): LinearLayout = with(ui) {

        verticalLayout {
            // Fixed 42dp-high horizontal strip holding the label and the button.
            linearLayout {
                orientation = LinearLayout.HORIZONTAL
                label = textView {
                    textColorResource = R.color.colorLightBlack
                    backgroundColorResource = R.color.ldnWhite
                    textSize = DisplayHelper.scaleTextSize(16f)
                    maxLines = 1
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }.lparams {
                    // A zero width with weight 1 gives the label all the width the wrap-content
                    // button leaves over, so a long label is cut to one line instead of pushing
                    // the button off the row.
                    width = 0
                    height = matchParent
                    weight = 1f
                    marginStart = DisplayHelper.dpToPx(16)
                }
                // The button caption is the same string resource for every row; only the label and
                // the action differ.
                val s = AppResources.getString(R.string.config_button_text)
                btn = button {
                    textColorResource = R.color.ldnBlue
                    padding = 0
                    textSize = DisplayHelper.scaleTextSize(16f)
                    allCaps = false
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    // eventType is read when the click happens, not when the view is built, so a
                    // click before setEventType throws because the lateinit field is still unset.
                    onClick {
                        owner.handleItemAction(eventType)
                    }
                    text = s
                }.lparams {
                    width = wrapContent
                    height = matchParent
                }
            }.lparams(matchParent, DisplayHelper.dpToPx(42))
            // Secondary description line; callers set its text directly through this public field.
            labelStr = textView {
                textColorResource = R.color.colorMorePaleText
                backgroundColorResource = R.color.ldnWhite
                textSize = DisplayHelper.scaleTextSize(14f)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }.lparams {
                width = matchParent
                height = wrapContent
                marginStart = DisplayHelper.dpToPx(16)
                marginEnd = DisplayHelper.dpToPx(16)
                bottomMargin = DisplayHelper.dpToPx(8)
            }
        }
    }

    /**
     * Assigned inside createView; reading it earlier throws.
     */
    private lateinit var label: TextView
    lateinit var labelStr: TextView
    private lateinit var eventType: ConfigAction
    lateinit var btn: Button

    fun setEventType(value: ConfigAction) {
        eventType = value
    }

    fun setLabel(value: String) {
        label.text = value
    }
}
