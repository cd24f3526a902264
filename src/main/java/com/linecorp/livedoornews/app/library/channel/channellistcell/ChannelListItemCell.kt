/*
 * Builds one channel icon button and binds a Channel to it. createView must run before setChannel,
 * because setChannel loads the icon into the button that createView captures. Both setChannel and
 * listener must be set before a tap, which reports the bound channel and position to the listener.
 */
package com.linecorp.livedoornews.app.library.channel.channellistcell

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageButton
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick

class ChannelListItemCell(adapter: ChannelListAdapter) : AnkoComponent<Context> {

    /**
     * This is set only by setChannel, so a tap before the first setChannel throws because the
     * lateinit is still unset.
     */
    private lateinit var _channel: Channel

    /**
     * This is passed unchanged to onChannelSelected and stays 0 unless the owner assigns it.
     */
    var position: Int = 0

    lateinit var listener: ChannelCell.ChannelManageListener

    private lateinit var image: ImageButton

    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        ui.ctx
        return with(ui) {
            frameLayout {
                linearLayout {
                    imageButton {
                        backgroundColor = Color.TRANSPARENT
                        backgroundResource = R.drawable.imagebutton_border
                        // The 1.2 scale enlarges the drawn button around its center without
                        // changing its laid-out size.
                        scaleX = 1.2f
                        scaleY = 1.2f
                        padding = DisplayHelper.dpToPx(12)
                        this.onClick {
                            listener.onChannelSelected(_channel, position, 6)
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }.also {
                        image = it
                    }
                }
            }
        }
    }

    private lateinit var transformer: RoundedCornersTransformation
    fun setChannel(value: Channel) {
        // The transformation is rebuilt on each bind, with a corner radius of 20dp converted to
        // pixels and a margin of zero.
        transformer = RoundedCornersTransformation(DisplayHelper.dpToPx(20), 0)
        this._channel = value
        // A null or empty iconUrl skips loading and clears whatever image a reused cell showed
        // before.
        if (!value.iconUrl.isNullOrEmpty()) {
            Picasso.get().load(value.iconUrl).let {
                // The icon is decoded at 40 by 40 dp; centerCrop needs this target size and fills
                // it by cropping the longer side before the corners are rounded.
                it.resize(DisplayHelper.dpToPx(40), DisplayHelper.dpToPx(40))
                it.centerCrop()
                it.transform(transformer)
                it.into(image)
            }
        } else {
            // Cancelling first stops an earlier load still in flight for this reused button from
            // landing after the image is cleared.
            Picasso.get().cancelRequest(image)
            image.setImageDrawable(null)
        }
    }

}
