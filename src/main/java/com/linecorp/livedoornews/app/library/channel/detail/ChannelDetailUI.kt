/*
 * Builds the channel detail screen with Anko. The screen is a vertical layout that holds, outside
 * edit mode, an app bar with a toolbar (thumbnail and subscribe toggle) and a 1dp divider, then a
 * swipe-refresh container around a one-column RecyclerView. createView stores the views it creates
 * in lateinit fields, so ChannelDetailActivity can attach the adapter, the refresh listener and
 * the action bar after setContentView. The caller must assign channel and channelListener before
 * the button is clicked. A click sends the channel's stored subscribed flag to the listener, while
 * a change of the checked state only restyles the button.
 */
package com.linecorp.livedoornews.app.library.channel.detail

import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ViewUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class ChannelDetailUI : AnkoComponent<ChannelDetailActivity> {

    /** 引っ張って更新 */
    lateinit var refresher: SuppressDualSwipeRefresh

    /** 記事一覧 */
    lateinit var recycler: RecyclerView

    /** ツールバー */
    lateinit var toolbar: Toolbar

    /** サムネイル */
    private lateinit var thumbnail: ImageView

    /** 登録ボタン */
    lateinit var subscribeButton: ToggleButton

    /** 番組リスナー */
    lateinit var channelListener: ChannelCell.ChannelManageListener

    /**
     * Lets the layout code below create a SuppressDualSwipeRefresh in the same way as the built-in
     * builders: the view is added to the enclosing ViewManager and init runs on it.
     */
    private fun ViewManager.suppressDualSwipeRefresh(init: SuppressDualSwipeRefresh.() -> Unit): SuppressDualSwipeRefresh {
        return ankoView({ SuppressDualSwipeRefresh(it) }, theme = 0, init = init)
    }

    /** 番組 */
    lateinit var channel: Channel

    override fun createView(ui: AnkoContext<ChannelDetailActivity>): LinearLayout = with(ui) {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColorResource = R.color.colorScreenBack

            // In the layout editor's edit mode the app bar is skipped, so toolbar, thumbnail and
            // subscribeButton stay unset there.
            if (!this.isInEditMode) {
                //エディットモードが通る場合があるから注意
                appBarLayout {
                    toolbar = toolbar {

                        backgroundColorResource = R.color.ldnWhite
                        // The title is cleared so no text title shows in the toolbar.
                        title = ""

                        thumbnail = imageView {
                            backgroundColorResource = R.color.ldnWhite
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }

                        subscribeButton = toggleButton {
                            textOn = ui.ctx.getString(R.string.channel_subscribed)
                            textOff = ui.ctx.getString(R.string.channel_unsubscribed)
                            backgroundResource = R.drawable.btn_subscribe
                            // 13 is converted by DisplayHelper's text-size converter before it is
                            // used as the size.
                            textSize = DisplayHelper.converter.toTextSize(13.0f)
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            setPadding(0, 0, 0, 0)

                            // The click does not read isChecked. It passes
                            // channel.status.subscribed, which the activity treats as the state
                            // before the toggle, with NO_POSITION because the button is not in a
                            // list.
                            onClick {
                                channelListener.onSubscriptionToggled(channel, RecyclerView.NO_POSITION, channel.status.subscribed)
                            }

                            // Each change of the checked state restyles the button through the
                            // same helper that the activity uses for the first style.
                            onCheckedChange { _, isChecked ->
                                ViewUtils.styleToggleButton(this@toggleButton, isChecked)
                            }

                        }.lparams(DisplayHelper.converter.dpToPx(76), DisplayHelper.converter.dpToPx(28)) {
                            // The 76×28dp button sits at the toolbar's end, 10dp in from the
                            // right.
                            gravity = Gravity.END
                            rightMargin = DisplayHelper.converter.dpToPx(10)
                        }
                    }.lparams(matchParent, wrapContent)

                    // A 1dp full-width line under the toolbar, drawn with the border gray color.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        width = matchParent
                        height = DisplayHelper.converter.dpToPx(1)
                    }
                }.lparams(matchParent, wrapContent)
            }
            //記事一覧
            linearLayout {
                // The recycler is created inside the refresher, so pulling the list down triggers
                // the activity's refresh listener.
                refresher = suppressDualSwipeRefresh {
                    recycler = recyclerView {
                        // A GridLayoutManager with a span count of 1 lays the items out in a
                        // single column.
                        layoutManager = GridLayoutManager(ui.ctx, 1)
                    }
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent)

        }
    }
}
