/*
 * Builds a settings row that holds one full-width button inside a linear layout, with left-aligned
 * text on a white background. Each tap is passed to the owning ConfigActivity's handleItemAction
 * with the stored eventType. createView must run before setButtonText, and setEventType must be
 * called before the first tap.
 */
package com.linecorp.livedoornews.app.config.item

import android.view.Gravity
import android.widget.Button
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.ConfigAction
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource

class ConfigButtonUI: AnkoComponent<ConfigActivity> {
    private lateinit var btn: Button
    /**
     * This is read only when the button is tapped, not while the view is built, so setEventType
     * may come after createView. A tap before any setEventType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eventType: ConfigAction

    override fun createView(ui: AnkoContext<ConfigActivity>) = with(ui) {
        linearLayout {
            button {
                onClick {
                    ui.owner.handleItemAction(eventType)
                }
                padding = DisplayHelper.dp(16)
                backgroundColorResource = R.color.ldnWhite
                textColorResource = R.color.colorLightBlack
                textSize = DisplayHelper.sp(16f)
                gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                isAllCaps = false
            }.lparams(width = matchParent, height = DisplayHelper.dp(AppResources.getInteger(R.integer.setting_ui_height))).apply {
                // Keeps the button for setButtonText, which fails if it is called before
                // createView has run.
                btn = this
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
