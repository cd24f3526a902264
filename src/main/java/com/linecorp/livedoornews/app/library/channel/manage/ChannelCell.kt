/*
 * Builds one row of the channel list in code, with an icon, a name and a subscribe toggle, and
 * fills it from a channel. createView must run before bind, because bind writes into the views it
 * creates. The listener and a bound channel must both be in place before any tap, since the click
 * handlers read them. Row taps and toggle taps go to a ChannelManageListener, which decides what
 * the subscription change means.
 */
package com.linecorp.livedoornews.app.library.channel.manage

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ViewUtils
import com.linecorp.livedoornews.utils.setPreviewImage
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * A custom cell view for channel list
 */
class ChannelCell : AnkoComponent<Context> {
    /**
     * Set only by bind; the click handlers read it, so a tap before the first bind fails on the
     * uninitialized property.
     */
    private lateinit var channel: Channel
    private lateinit var icon: ImageButton
    private lateinit var name: TextView
    private lateinit var subscribe: ToggleButton

    /**
     * The owner must assign this before the row can be tapped; both click handlers call it.
     */
    lateinit var listener: ChannelManageListener

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        verticalLayout {
            // The orientation is overridden, so icon, name and toggle sit side by side in one row.
            orientation = LinearLayout.HORIZONTAL
            horizontalPadding = DisplayHelper.dpToPx(16)

            // A tap anywhere else on the row reports a selection with the fixed position 0 and the
            // fixed from value 6.
            onClick { listener.onChannelSelected(channel, 0, 6) }

            icon = imageButton {
                setPreviewImage(R.color.ldnBlue)
                padding = 0
                backgroundResource = R.drawable.imagebutton_border
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
                width = wrapContent
                height = wrapContent
            }
            name = textView {
                setPreviewText("チャンネル名")
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(wrapContent, wrapContent) {
                // Zero width with weight 1 gives the name all width left after the icon and the
                // 76dp toggle, and its 64dp height sets the row height.
                width = 0
                height = DisplayHelper.dpToPx(64)
                weight = 1f
            }
            subscribe = toggleButton {
                textOn = ui.ctx.getString(R.string.channel_subscribed)
                textOff = ui.ctx.getString(R.string.channel_unsubscribed)
                backgroundResource = R.drawable.btn_subscribe
                textSize = DisplayHelper.scaleTextSize(13f)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setPadding(0, 0, 0, 0)

                // Passes the state before the tap; the listener picks add or remove from it.
                onClick { listener.onSubscriptionToggled(channel, 0, channel.status.subscribed) }
                // Restyles the toggle whenever its checked state changes, so its look follows each
                // tap.
                onCheckedChange { _, isChecked ->
                    ViewUtils.styleToggleButton(this@toggleButton, isChecked)
                }
            }.lparams(
                    width = DisplayHelper.dpToPx(76),
                    height = DisplayHelper.dpToPx(28)) {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * Stores the channel for the click handlers, then shows its name, styles the toggle from its
     * subscribed flag and loads its icon. The icon is resized to 34dp square and center-cropped,
     * and a corner radius of 17dp, half the side, rounds it into a circle.
     */
    fun bind(channel: Channel) = with(channel) {
        this@ChannelCell.channel = this
        this@ChannelCell.name.text = name
        ViewUtils.styleToggleButton(subscribe, status.subscribed)

        Picasso.get().load(iconUrl)
                .resize(DisplayHelper.dpToPx(34), DisplayHelper.dpToPx(34)).centerCrop()
                .transform(RoundedCornersTransformation(DisplayHelper.dpToPx(17), 0))
                .into(icon)
    }

    interface ChannelManageListener {
        /**
         * A callback for changing the subscription of a channel
         */
        fun onSubscriptionToggled(
                channel: Channel, position: Int, subscribed: Boolean, fromUser: Boolean = false)

        /**
         * A callback triggered when the whole channel cell is clicked i.e. where the detail
         * views should jump in
         */
        fun onChannelSelected(channel: Channel, position: Int, from: Int)
    }

}
