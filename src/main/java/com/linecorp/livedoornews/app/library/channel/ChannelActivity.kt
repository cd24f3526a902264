/*
 * Shows either the articles of subscribed channels or a list of recommended channels, depending on
 * the boolean "subscribed" intent extra, and handles the article actions raised from that list.
 * onCreate reads the extra, builds a ChannelAdapter that calls back into this activity, inflates
 * ChannelPageUi and starts loadChannels. The chosen HTTP loader replaces the adapter's items from
 * its callback. Action methods toggle favorite or bookmark state through ArticleStore and show a
 * toast, open an article or web view, or drop items from the adapter.
 */
package com.linecorp.livedoornews.app.library.channel

import android.content.Intent
import android.os.Bundle
import app.actiondialog.ArticleClickListener
import app.list.listener.FeatureArticleActions
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.library.channel.ChannelAdapter.ChannelItem
import com.linecorp.livedoornews.app.library.channel.ChannelAdapter.InitialLabelItem
import com.linecorp.livedoornews.app.library.channel.ChannelAdapter.LabelItem
import com.linecorp.livedoornews.app.library.channel.ChannelAdapter.ListItem
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ChannelArticleSet
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetRecommends
import com.linecorp.livedoornews.data.httpGetSubscribed
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ArticleStore
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * 关注的媒体/推荐媒体 列表页面
 */
class ChannelActivity : LDNSubActivity(), FeatureArticleActions, ArticleClickListener {
    /**
     * Set from the intent extra in onCreate; loadChannels uses it to pick which of the two loaders
     * runs.
     */
    private var subscribedOnly = false
    /**
     * Assigned only after the extras check in onCreate; the HTTP callbacks and every action method
     * below read it.
     */
    private lateinit var adapter: ChannelAdapter
    private lateinit var activityName: String

    /**
     * A stateless singleton implementing the function type, so loadChannels can pass a callback
     * that ignores the channel sets ArticleStore returns.
     */
    private object NoOpArticleSetsCallback : (List<ChannelArticleSet>) -> Unit {
        override fun invoke(channelArticleSets: List<ChannelArticleSet>) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras at all, the activity returns here without setting content, building the
        // adapter or loading anything.
        if (intent.extras == null) {
            return
        }
        // getBoolean supplies false when the key is missing, and the elvis supplies false if
        // extras became null, so the flag is never null.
        subscribedOnly = intent.extras?.getBoolean("subscribed", false) ?: false
        activityName = if (subscribedOnly) "recommend_channels" else "subscribed_channels"
        adapter = ChannelAdapter(this, this)
        with(adapter) {
            isLoading = subscribedOnly
            navigationSource = activityName
            navigationSource = if (isLoading) "recommend_channels" else "subscribed_channels"
        }
        listener = this
        val ui = ChannelPageUi()
        // Anko builds ChannelPageUi's view tree and installs it as this activity's content view.
        ui.setContentView(this)
        with(ui.recyclerView) {
            setAdapter(this@ChannelActivity.adapter)
        }
        with(ui) {
            title = AppResources.getString(R.string.library_channel)
            // The title is set before the toolbar becomes the support action bar, and the
            // home-as-up button is enabled on that bar afterwards.
            setSupportActionBar(toolbar)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadChannels()
    }

    private fun loadChannels() {
        ArticleStore.loadChannels(this, NoOpArticleSetsCallback)

        if (subscribedOnly) {
            loadRecommendedChannels()
        } else {
            loadSubscribedChannels()
        }
    }

    private fun loadSubscribedChannels() {
        // The list holds only ArticleItem entries with no label rows, unlike the recommended list.
        val items = mutableListOf<ListItem>()
        httpGetSubscribed { _, _, result ->
            val (channels, error) = result
            if (channels != null) {
                // mapNotNull drops every entry that ArticleUtils.toArticle turns into null, so
                // three entries with one unconvertible give two rows.
                items.addAll(channels.articlesUnder.mapNotNull { ArticleUtils.toArticle(it.article) }.map { ChannelAdapter.ArticleItem(it) })
                // When channels is null the adapter is left untouched and keeps its previous
                // items.
                adapter.setItems(items)
            }
            if (error != null) {
                error.printStackTrace()
                SnackbarUtil.showToast(this, getString(R.string.error_fail_get_articles), 0)
            }
        }
    }


    private fun loadRecommendedChannels() {
        var items = ArrayList<ListItem>()
        // Both label rows are added before the request, so they head the list whatever the result.
        items.add(InitialLabelItem())
        items.add(LabelItem(getString(R.string.channel_recommended)))
        httpGetRecommends { _, _, result ->
            result.success {
                // Flattens each recommendation's channelDetail list; groups of 3 and 2 channels
                // give 5 ChannelItems after the 2 labels, 7 rows in all.
                items.addAll(it.flatMap { it.channelDetail }.map { ChannelItem(it) })
            }
            result.failure {
                it.printStackTrace()
                SnackbarUtil.showToast(this, getString(R.string.error_fail_get_chanel_list), 0)
            }
            // Runs on success and on failure, so a failed request still shows the two label rows.
            adapter.setItems(items)
        }
    }

    /**
     * 收藏事件
     */
    override fun favoriteArticle(article: Article, vender: Vender?, articlePosition: Int, fromActivity: Int) {
        val messageStringId: String
        // A null status counts as not favourited, so the call adds the favorite.
        if (article.status?.isFavourited ?: false) {
            ArticleStore.removeFavorite(article, this)
            messageStringId = getString(R.string.information_delete_favorite)
        } else {
            ArticleStore.addFavorite(article, vender, this)
            messageStringId = getString(R.string.information_add_favorite)
        }
        SnackbarUtil.showToast(this, messageStringId, 0)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, articlePosition: Int, fromActivity: Int) {
        val messageStringId: String
        if (feature.status.isFavourited) {
            ArticleStore.removeFavorite(feature, this)
            messageStringId = getString(R.string.information_delete_favorite)
        } else {
            ArticleStore.addFavorite(feature, vender, this)
            messageStringId = getString(R.string.information_add_favorite)
        }
        SnackbarUtil.showToast(this, messageStringId, 0)
    }

    /**
     * 点击事件
     */
    override fun openArticle(article: Article, articlePosition: Int, isFeatured: Boolean, vender: Vender?, extra: String?, fromActivity: Int) {
        // Built on the application context; articlePosition and isFeatured play no part in the
        // intent.
        val articleIntent = Intent(applicationContext, ArticleActivity::class.java)
        articleIntent.putExtra("KEY_ACTIVITY_FROM", fromActivity)
        ArticleIntents.putArticleExtrasNoStack(articleIntent, article, vender, extra)
        startActivity(articleIntent)
    }

    override fun openInAppBrowser(item: Any, articlePosition: Int, isFeatured: Boolean, vender: Vender?) {
        if (item is Article) {
            // Only Article items open the web view, with their shareURL as the "url" extra; any
            // other item type is ignored.
            startActivity<CommonWebViewActivity>("url" to item.shareURL)
        }
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, articlePosition: Int, fromActivity: Int) {
        val messageStringId: String
        // As with favorites, a null status counts as not bookmarked and leads to addBookmark.
        if (article.status?.isBookmarked ?: false) {
            ArticleStore.removeBookmark(article, this)
            messageStringId = getString(R.string.information_delete_bookmark)
        } else {
            ArticleStore.addBookmark(article, vender, this)
            messageStringId = getString(R.string.information_add_bookmark)
        }
        SnackbarUtil.showToast(this, messageStringId, 0)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, articlePosition: Int, fromActivity: Int) {
        val messageStringId: String
        if (feature.status.isBookmarked) {
            ArticleStore.removeBookmark(feature, this)
            messageStringId = getString(R.string.information_delete_bookmark)
        } else {
            ArticleStore.addBookmark(feature, vender, this)
            messageStringId = getString(R.string.information_add_bookmark)
        }
        SnackbarUtil.showToast(this, messageStringId, 0)
    }

    /**
     * Clears favorite and bookmark before recording the id as not interested, then removes the
     * article from the adapter so the list changes without a reload.
     */
    override fun hideArticle(article: Article, articlePosition: Int, fromActivity: Int) {
        ArticleStore.removeFavorite(article, this)
        ArticleStore.removeBookmark(article, this)
        ArticleStore.addNotInterested(article.id, this)

        adapter.removeArticle(article)
    }

    /**
     * Does the same as hideArticle, for a Feature, keyed by feature.id.
     */
    override fun hideFeature(feature: Feature, articlePosition: Int, fromActivity: Int) {
        ArticleStore.removeFavorite(feature, this)
        ArticleStore.removeBookmark(feature, this)
        ArticleStore.addNotInterested(feature.id, this)

        adapter.removeFeature(feature)
    }

    /**
     * A click only removes the article from the adapter; it neither opens the article nor writes
     * anything to ArticleStore.
     */
    override fun onArticleClicked(article: Article) {
        adapter.removeArticle(article)
    }

    override fun onFeatureClicked(feature: Feature) {
        adapter.removeFeature(feature)
    }
}
