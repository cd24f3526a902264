/*
 * Shows one channel's article list and lets the user subscribe to or unsubscribe from that
 * channel. onCreate reads the Channel from the launching intent, builds ChannelDetailUI and sets
 * this activity as the subscribe button's listener, then loads the list with bindChannel. Loading
 * calls httpGet, keeps only converted entries that carry an article or a feature, and hands them
 * to the adapter; a pull to refresh runs the same load again. Taps on list items come back through
 * the open* callbacks, which start the article, feature or web view screens, and subscription
 * toggles go to ArticleStore.
 */
package com.linecorp.livedoornews.app.library.channel.detail

import android.content.Intent
import android.os.Bundle
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ScreenType
import com.linecorp.livedoornews.utils.ViewUtils
import app.article.outline.ArticleOutlineAdapter
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class ChannelDetailActivity : LDNSubActivity(), ChannelCell.ChannelManageListener {

    /** アダプターに渡すキー */
    private val listKey: String = "channel"

    private lateinit var ui: ChannelDetailUI

    private lateinit var adapter: ArticleOutlineAdapter

    /** 番組 */
    private lateinit var channel: Channel

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Everything below needs the serialized channel, so with no extras onCreate stops after
        // the base setup.
        if (intent.extras == null) return

        // The extra under "channel" must be a Channel; the non-null cast throws if it is missing
        // or has another type.
        channel = intent.extras?.getSerializable("channel") as Channel

        // The adapter gets the fixed "channel" key from listKey through searchKeyword.
        adapter = ArticleOutlineAdapter(this, 7, this).apply {
            this.searchKeyword = listKey
        }

        ui = ChannelDetailUI()
        // channel is set on the UI before setContentView, because createView's click handler reads
        // it.
        ui.channel = channel
        ui.setContentView(this)

        // The button exists only after setContentView has built the view tree; its first style
        // comes from the channel's subscribed flag.
        ViewUtils.styleToggleButton(ui.subscribeButton, ui.channel.status.subscribed)

        // The click handler reads channelListener only when clicked, so assigning it after the
        // views are built still works.
        ui.channelListener = this

        ui.recycler.adapter = adapter

        ui.refresher.apply {
            setOnRefreshListener {
                refreshChannel(ui)
            }
        }

        bindChannel(channel)

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // 解析用parameter
        val params = ScreenType.CHANNEL.getParams()
        params["channel_id"] = channel.id.toString()

    }

    private fun bindChannel(channel: Channel) {
        // The request is keyed by the current user id and the channel id as a string.
        httpGet(MainActivity.userId, channel.id.toString()) { _, _, result ->
            result.success { contents ->
                adapter.setItems(contents.articlesUnder.map { ArticleUtils.convertUnder(it) }
                        .filter { it.article != null || it.feature != null }
                        .map { ArticleOutlineAdapter.createItem(it.apply { debugType = if (feature != null) "feature" else "article" }) })
            }
            result.failure { it.printStackTrace() }
            // This runs after both the success and failure branches, so the refresh spinner also
            // stops when the request fails.
            ui.refresher.stopRefresh()
        }
    }

    /**
     * スワイプによる更新時の処理
     */
    private fun refreshChannel(ui: ChannelDetailUI) {
        // Reloads only while getEnabled is true, and calls checkEnable before the request starts.
        if (ui.refresher.getEnabled()) {
            ui.refresher.checkEnable()
            bindChannel(channel)
        }
    }

    /**
     * 番組のsubscribe・解除を開始
     */
    override fun onSubscriptionToggled(channel: Channel, position: Int, subscribed: Boolean, fromToggle: Boolean) {
        // subscribed is the channel's current state: a subscribed channel is removed from
        // ArticleStore, otherwise it is added.
        if (subscribed) {
            ArticleStore.removeChannel(channel, this)
        } else {
            ArticleStore.addChannel(channel, this)
        }
    }

    override fun onChannelSelected(channel: Channel, position: Int, extra: Int) {
    }

    override fun openArticle(article: Article, position: Int, isStory: Boolean, vender: Vender?, debugType: String?, fromActivity: Int) {
        // The caller's fromActivity goes on as KEY_ACTIVITY_FROM, and ArticleIntents adds the
        // article, vender and debugType extras.
        val newIntent = Intent(applicationContext, ArticleActivity::class.java).apply {
            putExtra("KEY_ACTIVITY_FROM", fromActivity)
            ArticleIntents.putArticleExtrasNoStack(this, article, vender, debugType)
        }
        startActivity(newIntent)
    }

    override fun openFeature(feature: Feature, position: Int, vender: Vender?, fromActivity: Int, debugType: String?) {
        val newIntent = Intent(applicationContext, FeatureActivity::class.java).apply {
            putExtra("KEY_ACTIVITY_FROM", fromActivity)
            // debugType is put here directly, because putFeatureExtrasNoStack is given only the
            // feature and vender.
            putExtra("debugType", debugType)
            ArticleIntents.putFeatureExtrasNoStack(this, feature, vender)
        }
        startActivity(newIntent)
    }

    override fun openInAppBrowser(item: Any, position: Int, fromTouch: Boolean, vender: Vender?) {
        // Only Article and Feature items open the web view, each with its shareURL under "url";
        // any other item does nothing.
        if (item is Article) {
            startActivity<CommonWebViewActivity>("url" to item.shareURL)
        } else if (item is Feature) {
            startActivity<CommonWebViewActivity>("url" to item.shareURL)
        }
    }
}
