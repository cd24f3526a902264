/*
 * Builds a settings block with a fixed-size button, drawn with the button_shape drawable and white
 * text, centred in a 120 dp tall area. A 1 dp border line sits at the bottom of the enclosing
 * relative layout. Tapping the button passes the eventType given by setEventType to the owner's
 * handleItemAction. setButtonText works only after createView has stored the button.
 */
package com.linecorp.livedoornews.app.config.item

import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.RelativeLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.ConfigAction
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ConfigCurrentLocationUI: AnkoComponent<ConfigActivity> {
    private lateinit var btn: Button
    private lateinit var eventType: ConfigAction

    override fun createView(ui: AnkoContext<ConfigActivity>) = with(ui) {
        relativeLayout {
            linearLayout {
                frameLayout {
                    button {
                        onClick {
                            ui.owner.handleItemAction(eventType)
                        }
                        padding = DisplayHelper.dp(16)
                        backgroundResource = R.drawable.button_shape
                        textColor = Color.WHITE
                        textSize = DisplayHelper.sp(16f)
                        // Clearing the state list animator removes the platform button's press and
                        // elevation animations, so the button stays flat on its drawable
                        // background.
                        stateListAnimator = null
                        gravity = Gravity.CENTER
                    }.lparams(width = DisplayHelper.dp(176), height = DisplayHelper.dp(40)) {
                        // This is layout gravity within the 120 dp frame, which centres the 176 by
                        // 40 dp button both horizontally and vertically.
                        gravity = Gravity.CENTER
                    }.apply {
                        btn = this
                    }
                }.lparams(width = matchParent, height = DisplayHelper.dp(120))

            }.lparams(width = matchParent, height = DisplayHelper.dp(120))
            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams(width = wrapContent, height = wrapContent) {
                width = matchParent
                height = DisplayHelper.dp(1)
                // Without this rule the divider would be placed at the top-left, like the linear
                // layout; aligning it to the parent's bottom puts it along the lower edge of the
                // block.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
    }

    fun setEventType(value: ConfigAction) {
        eventType = value
    }

    fun setButtonText(value: String) {
        btn.text = value
    }
}
