/*
 * Builds one channel row with Anko: a header with the channel icon and name, a subscribe toggle on
 * the right, and a horizontal snapping carousel of articles below. The caller must assign adapter
 * before createView, because createView hands it to the RecyclerView, and must set channelListener
 * before the user taps anything. bind fills the name, toggle style, icon and article items, and
 * stores the channel that both click handlers read. position and subscribed are caller-owned
 * values that are forwarded unchanged to the listener.
 */
package com.linecorp.livedoornews.app.library.channel.cell

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.common.recycler.cell.SpacingItemDecoration
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.ChannelArticleSet
import com.linecorp.livedoornews.utils.DisplayHelper.dpToPx
import com.linecorp.livedoornews.utils.DisplayHelper.spToPx
import com.linecorp.livedoornews.utils.setPreviewText
import com.linecorp.livedoornews.utils.ViewUtils.styleToggleButton
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChannelCellUI : AnkoComponent<Context> {

    /**
     * Read only inside the click handlers, so it has to be set before the first tap, not before
     * createView.
     */
    lateinit var channelListener: ChannelCell.ChannelManageListener
    lateinit var recyclerView: RecyclerView
    /**
     * Must be assigned before createView, since the RecyclerView setup reads it; otherwise the
     * lateinit access throws.
     */
    lateinit var adapter: ArticleFeedAdapter

    private lateinit var _subscribe: ToggleButton
    private lateinit var _icon: ImageButton
    private lateinit var _name: TextView

    /**
     * Nothing in this class changes it; the caller keeps it current so listener callbacks report
     * the right row.
     */
    var position = 0
    /**
     * Nothing in this class writes it; it is forwarded as the last argument of
     * onSubscriptionToggled.
     */
    var subscribed = false
    /**
     * Assigned only in bind, so a click on the header or toggle before the first bind throws on
     * the uninitialized lateinit.
     */
    private lateinit var _channel: Channel

    override fun createView(ui: AnkoContext<Context>): LinearLayout {
        // Shared by the header row and its RelativeLayout, so both are exactly 54dp tall.
        val layoutHeight = dpToPx(54)

        val frameLayout = ui.verticalLayout {
            leftPadding = dpToPx(12)
            rightPadding = dpToPx(10)
            backgroundResource = R.drawable.bg_cell

            relativeLayout {

                linearLayout {
                    horizontalPadding = dpToPx(16)
                    // Reads _channel and position at click time, so it reports whatever the last
                    // bind and caller assignment left.
                    onClick { channelListener.onChannelSelected(_channel, position, 6) }

                    imageButton {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        backgroundColor = 0
                        backgroundResource = R.drawable.imagebutton_border

                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            gravity = Gravity.CENTER
                            width = wrapContent
                            height = wrapContent
                        }
                    }.let { _icon = it }

                    textView {
                        setPreviewText("チャンネル名")
                        textColorResource = R.color.ldnTextDefault
                        textSize = spToPx(13f)
                        typeface  = Typeface.DEFAULT_BOLD
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            height = wrapContent
                            leftMargin = dpToPx(6)
                        }
                    }.let { _name = it }
                }.lparams {
                    width = wrapContent
                    height = layoutHeight
                    alignParentLeft()
                    centerVertically()
                }

                toggleButton {

                    textOn = ui.ctx.getString(R.string.channel_subscribed)
                    textOff = ui.ctx.getString(R.string.channel_unsubscribed)
                    backgroundResource = R.drawable.btn_subscribe
                    textSize = spToPx(13f)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    padding = 0

                    // The status passed here comes from the channel stored by bind, not from the
                    // toggle's current checked state.
                    onClick { channelListener.onSubscriptionToggled(_channel, position, _channel.status.subscribed, subscribed)}
                    // Restyles on every checked-state change, whether it comes from a tap or from
                    // code.
                    onCheckedChange { buttonView, isChecked ->  styleToggleButton(this@toggleButton, isChecked)}

                }.lparams {
                    width = dpToPx(76)
                    height = dpToPx(28)
                    alignParentRight()
                    centerVertically()
                    rightMargin = dpToPx(16)
                }.let { _subscribe = it }

            }.lparams {
                width = matchParent
                height = layoutHeight
            }

            recyclerView {
                layoutManager = LinearLayoutManager(ui.ctx, LinearLayoutManager.HORIZONTAL, false)
                adapter = this@ChannelCellUI.adapter
                addItemDecoration(SpacingItemDecoration(dpToPx(16), dpToPx(16)))
                // Makes a fling settle with one article snapped into place instead of stopping
                // mid-item.
                LinearSnapHelper().attachToRecyclerView(this)

            }.lparams {
                width = matchParent
                height = wrapContent
            }.let { recyclerView = it }

        }

        return frameLayout
    }

    fun bind(channelDetail: ChannelArticleSet) {
        // When articles is null, setItems is skipped, so the adapter keeps the items it already
        // held.
        channelDetail.articles?.let {
            adapter.setItems(it)
        }

        _name.text = channelDetail.channels.name

        // Toggle appearance follows the channel's stored status, not the subscribed field.
        styleToggleButton(_subscribe, channelDetail.channels.status.subscribed)

        _channel = channelDetail.channels

        // The icon is resized to a 34dp square and rounded with a 17dp radius, half the side, so
        // it draws as a circle; noFade shows it without Picasso's crossfade.
        Picasso.get().load(channelDetail.channels.iconUrl)
                .resize(dpToPx(34), dpToPx(34))
                .noFade()
                .transform(RoundedCornersTransformation(dpToPx(17), 0))
                .into(_icon)
    }


}
