/*
 * Builds one channel row as an Anko view: a circular icon, a bold name and a subscribe toggle, and
 * forwards row taps and toggle taps to an optional ChannelManageListener. createView keeps
 * references to the icon, name and toggle, so it must run before loadIcon, setName or
 * setSubscribed touch them. setChannel must be called before either tap, because both callbacks
 * read the lateinit channel. The position field is passed on with the toggle callback, so the
 * caller updates it when the row is bound.
 */
package com.linecorp.livedoornews.app.search

import jp.wasabeef.picasso.transformations.CropCircleTransformation
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewImage
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class SingleChannelCellUI(val listener: ChannelCell.ChannelManageListener? = null) : AnkoComponent<Context> {

    private lateinit var _name: TextView
    private lateinit var _icon: ImageView
    private lateinit var _subscribe: ToggleButton
    /**
     * Captured in createView only so that loadIcon can convert dp to pixels later.
     */
    private lateinit var context: Context
    /**
     * Lateinit: a row or toggle tap before setChannel throws UninitializedPropertyAccessException.
     */
    private lateinit var _channel: Channel

    /**
     * Reported back in onSubscriptionToggled; it stays 0 unless the caller sets it.
     */
    var position: Int = 0

    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        this@SingleChannelCellUI.context = ctx
        // created but never applied
        RoundedCornersTransformation(ctx.dip(15), 0)
        verticalLayout {
            linearLayout {
                backgroundResource = R.drawable.bg_cell
                backgroundColor = Color.WHITE
                horizontalPadding = DisplayHelper.converter.dpToPx(16)
                // In dp, 12 top plus the 40 icon plus 12 bottom equals the 64 row height set on
                // this layout.
                verticalPadding = DisplayHelper.converter.dpToPx(12)

                onClick {
                    listener?.let {
                        it.onChannelSelected(_channel, 0, 6)
                    }
                }

                _icon = imageView {
                    setPreviewImage(R.color.ldnBlue)
                }.lparams {
                    gravity = Gravity.CENTER
                    // icon size matches the 40×40dp image loaded by loadIcon
                    width = DisplayHelper.converter.dpToPx(40)
                    height = DisplayHelper.converter.dpToPx(40)
                }

                _name = textView {
                    setPreviewText("チャンネル名")
                    textColorResource = R.color.ldnTextDefault
                    textSize = DisplayHelper.converter.scaleTextSize(15F)
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams {
                    // Weight 1 makes the name take whatever width is left between the icon and the
                    // fixed 76dp toggle.
                    weight = 1F
                    height = wrapContent
                    leftMargin = DisplayHelper.converter.dpToPx(16)
                    gravity = Gravity.CENTER_VERTICAL
                }

                _subscribe = toggleButton {
                    setTextOn(ui.ctx.getString(R.string.channel_subscribed))
                    setTextOff(ui.ctx.getString(R.string.channel_unsubscribed))
                    backgroundResource = R.drawable.btn_subscribe
                    textSize = DisplayHelper.converter.scaleTextSize(13F)
                    // Text sits at the start, so the leftPadding set in the checked-change handler
                    // decides its horizontal position.
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    setPadding(0, 0, 0, 0)

                    // Also runs when setSubscribed changes the state, not only on user taps.
                    // Checked gives gray, 12sp, regular text 27dp in; unchecked gives blue, 13sp,
                    // bold text 32dp in.
                    onCheckedChange { _, isChecked ->
                        textColorResource = if (isChecked) R.color.ldnDeepDarkGray else R.color.ldnBlue
                        leftPadding = dip(if (isChecked) 27 else 32)
                        textSize = if (isChecked) 12F else 13F
                        typeface = if (isChecked) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
                    }

                    // ToggleButton flips its checked state before click listeners run, so
                    // isChecked here is the new state.
                    onClick {
                        listener?.let {
                            it.onSubscriptionToggled(_channel, position, _subscribe.isChecked)
                        }
                    }
                }.lparams(DisplayHelper.converter.dpToPx(76), DisplayHelper.converter.dpToPx(28)) {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }.lparams(matchParent, DisplayHelper.converter.dpToPx(64))
        }
    }

    fun setChannel(value: Channel) {
        _channel = value
    }

    fun loadIcon(url: String?) {
        // The image is resized to a 40dp square and center-cropped, then cut to a circle, and the
        // result replaces the placeholder set in createView.
        Picasso.get().load(url).resize(context.dip(40), context.dip(40)).centerCrop().transform(CropCircleTransformation()).into(_icon)
    }

    fun setName(value: String) {
        _name.text = value
    }

    fun setSubscribed(subscribed: Boolean) {
        // When this changes the current state, the checked-change handler restyles the button to
        // match.
        _subscribe.isChecked = subscribed
    }
}
