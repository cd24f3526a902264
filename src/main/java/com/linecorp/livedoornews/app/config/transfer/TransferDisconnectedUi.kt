/*
 * Builds, in code, the view shown when no transfer is connected: a vertical stack of a bold green
 * caption, a detail text and a fixed-size green button. The button calls back into its owning
 * ConfigTransferActivity, which replaces the current fragment with the connected one, so this
 * component can only be owned by that activity.
 */
package com.linecorp.livedoornews.app.config.transfer

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class TransferDisconnectedUi : AnkoComponent<ConfigTransferActivity> {
    override fun createView(ui: AnkoContext<ConfigTransferActivity>): LinearLayout = with(ui) {
        verticalLayout {
            textView {
                topPadding = DisplayHelper.converter.dpToPx(47)
                gravity = Gravity.CENTER_HORIZONTAL
                textColorResource = R.color.LineGreen
                textSize = DisplayHelper.converter.scaleTextSize(18F)
                typeface = Typeface.DEFAULT_BOLD
                setText(R.string.config_transfer_caption)
            }.lparams(width = matchParent, height = wrapContent)

            textView {
                topPadding = DisplayHelper.converter.dpToPx(19)
                gravity = Gravity.CENTER_HORIZONTAL
                textSize = DisplayHelper.converter.scaleTextSize(16F)
                // Adds dip(13) pixels of extra space between lines, while the multiplier 1.0 keeps
                // the normal line height.
                setLineSpacing(dip(13).toFloat(), 1.0F)
                setText(R.string.config_transfer_detail)
            }.lparams(width = matchParent, height = wrapContent)

            button {
                textSize = DisplayHelper.converter.scaleTextSize(14F)
                textColor = Color.WHITE
                backgroundColorResource = R.color.LineGreen

                onClick {
                    // ui.owner is the activity this component was created for; the click swaps
                    // that activity's container to the connected fragment.
                    ui.owner.showTransferFragment()
                }

                setText(R.string.config_transfer_button)
            }.lparams(DisplayHelper.converter.dpToPx(250), DisplayHelper.converter.dpToPx(48)) {
                topMargin = DisplayHelper.converter.dpToPx(53)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
