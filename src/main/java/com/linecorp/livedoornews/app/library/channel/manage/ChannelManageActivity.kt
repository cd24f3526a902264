/*
 * Shows every channel from the server with its subscription state and lets the user change it. The
 * fetched groups are flattened into one channel list, and each channel is marked subscribed when
 * its id appears among the saved channels before the list goes to the adapter. Toggles from the
 * cells come back through onSubscriptionToggled, which saves the change, and row taps open the
 * detail screen.
 */
package com.linecorp.livedoornews.app.library.channel.manage

import android.content.Intent
import android.os.Bundle

import app.ui.feedback.SnackbarUtil

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache

import org.jetbrains.anko.setContentView

/**
 * Activity presenting a list of all available channels from which the user can
 * subscribe/unsubscribe
 */
class ChannelManageActivity : LDNSubActivity(), ChannelCell.ChannelManageListener {

    private lateinit var adapter: ChannelManageAdapter

    private fun fetchChannelList() {
        httpGet { request, response, result ->
            // Each toggle starts from the subscriptions saved in channel.json.
            result.success { details ->
                ApiCache.loadChannels(this) { saved ->
                    adapter.setItems(details.flatMap { it.channelDetail }.map { it.channels }
                            .onEach { channel -> channel.status.subscribed = saved.any { it.channels.id == channel.id } })
                }
            }
            // On failure the stack trace is logged and a toast is shown, and the list is left as
            // it was.
            result.failure { e ->
                e.printStackTrace()
                val err = getString(R.string.error_fail_get_chanel_list)
                SnackbarUtil.showToast(this, err, 0)
            }
        }
    }

    /**
     * Reads adapter, so onCreate must assign it before calling this.
     */
    private fun initRecyclerView(): ChannelManageUi {
        val ui = ChannelManageUi().apply {
            setContentView(this@ChannelManageActivity)
            with(recyclerView) {
                this.adapter = this@ChannelManageActivity.adapter
            }
        }
        return ui
    }

    override fun onSubscriptionToggled(
            channel: Channel, position: Int, subscribed: Boolean, fromUser: Boolean) {
        // A true subscribed flag leads to removeChannel and false to addChannel. removeChannel
        // leaves the shown channel as it was, so its flag is cleared here for the next tap.
        if (subscribed) ApiCache.removeChannel(channel, this).also { channel.status.subscribed = false }
        else ApiCache.addChannel(channel, this)
    }

    /**
     * Opens the detail screen for the channel; with FLAG_ACTIVITY_SINGLE_TOP, an instance already
     * on top of the task gets the intent in onNewIntent instead of a new one being started.
     */
    override fun onChannelSelected(channel: Channel, position: Int, from: Int) {
        val intent = Intent(this, ChannelDetailActivity::class.java)
        intent.putExtra("channel", channel)
        intent.putExtra("KEY_ACTIVITY_FROM", from)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter comes first because both initRecyclerView and the fetch callback use it.
        adapter = ChannelManageAdapter(this, this)
        val ui = initRecyclerView()
        ui.title = getString(R.string.channel_register_title)
        fetchChannelList()

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
