/*
 * Shows the user's read-later bookmarks, both articles and features, as one list built on
 * LibraryStocksActivity. loadBookmarks pulls every bookmark from ArticleStore, marks the ones
 * ArticleUtils reports as read, orders the cells by their position field and hands them to the
 * adapter, switching to an empty view when there are none. Opening an item records it as opened,
 * adds it to bookmark history and logs analytics; the screens started with request code 9998
 * trigger a reload in onActivityResult. Removing a bookmark updates the adapter and the store,
 * then reloads everything. Event bus subscriptions made in onStart and disposed in onDestroy keep
 * read flags and text updates in sync.
 */
package com.linecorp.livedoornews.app.library.stocks

import timber.log.Timber
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.article.outline.ArticleOutlineAdapter
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.news.ui.screen.home.top.HomeFragment
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TextUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

/**
 * Read-later screen; bookmarkArticle and bookmarkFeature here delete a bookmark rather than add
 * one.
 */
class LibraryBookmarkActivity : LibraryStocksActivity() {

    override val itemLayoutId: Int = 2
    override val titleResId: Int = R.string.library_bookmark

    /**
     * This holds the same list last passed to adapter.setItems. The ArticleListEvent handler
     * flips flags on these objects in place and then hands the list back to the adapter.
     */
    private var items: List<ArticleOutlineAdapter.CellItem> = listOf<ArticleOutlineAdapter.CellItem>().toMutableList()
    /**
     * Created fresh by subscribeEvents on every onStart and disposed only in onDestroy, so
     * subscriptions stay live while the activity is stopped.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Same key that the analytics calls below pass as a literal.
     */
    override val categoryName: String = "read_later"

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    /**
     * The snackbar is anchored to the first child of the content frame; if there is none, no
     * message is shown but the bookmarks still reload.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        findViewById<View>(android.R.id.content)?.let { contentView ->
            (contentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                val alert = getString(R.string.information_connect_internet)
                SnackbarUtil.show(this, view, alert)
            }
        }
        loadBookmarks()
    }

    /**
     * Sets the base class flags and rebuilds the whole list from the store.
     */
    override fun refreshContent() {
        isRefreshable = true
        isLoadable = false
        loadBookmarks()
    }

    /**
     * Unbookmarks an article: clears its in-memory flag, confirms with a snackbar, logs the tap,
     * drops the cell, deletes the stored bookmark and reloads. If any step throws, a failure
     * snackbar is shown and steps already done are not reverted, for example the cleared flag.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, status: Int, page: Int) {
        try {
            article.status?.let { s ->
                s.isBookmarked = false
            }
            findViewById<View>(android.R.id.content)?.let { contentView ->
                (contentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                    val alertMsg = getString(R.string.information_delete_bookmark)
                    SnackbarUtil.show(this, view, alertMsg)
                }
            }
            // Article is passed in the article slot and null in the feature slot; bookmarkFeature
            // mirrors this the other way round.
            AnalyticsLogger.EventTracker.trackTapEvent(
                "tap_library",
                false,
                "read_later",
                0,
                status,
                article.debugType,
                article,
                null,
                vender,
                null,
                null
            )
            // お気に入りの削除
            adapter.removeArticle(article)
            // The cell is removed from the adapter before the store delete, and refreshContent
            // then rebuilds the list from the store.
            ArticleStore.removeBookmark(article, this)
            refreshContent()
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<View>(android.R.id.content)?.let { contentView ->
                (contentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                    val alertMsg = getString(R.string.error_fail_delete_read_after)
                    SnackbarUtil.show(this, view, alertMsg)
                }
            }
        }
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, status: Int, page: Int) {
        try {
            // Unlike Article.status, Feature.status is used without a null check here.
            feature.status.isBookmarked = false
            findViewById<View>(android.R.id.content)?.let { contentView ->
                (contentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                    val alertMsg = getString(R.string.information_delete_bookmark)
                    SnackbarUtil.show(this, view, alertMsg)
                }
            }
            AnalyticsLogger.EventTracker.trackTapEvent(
                "tap_library",
                false,
                "read_later",
                0,
                status,
                feature.debugType,
                null,
                feature,
                vender,
                null,
                null
            )
            // お気に入りの削除
            adapter.removeFeature(feature)
            ArticleStore.removeBookmark(feature, this)
            refreshContent()
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<View>(android.R.id.content)?.let { contentView ->
                (contentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                    val alertMsg = getString(R.string.error_fail_delete_read_after)
                    SnackbarUtil.show(this, view, alertMsg)
                }
            }
        }
    }

    override fun openFeature(
        feature: Feature,
        status: Int,
        vender: Vender?,
        page: Int,
        debugType: String?
    ) {
        val intent = Intent(applicationContext, FeatureActivity::class.java)
        // debugType goes on as its own extra here, while openArticle passes it through
        // ArticleIntents instead.
        ArticleIntents.putFeatureExtrasNoStack(intent, feature, vender)
        intent.putExtra("KEY_ACTIVITY_FROM", 2)
        intent.putExtra("debugType", debugType)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 9998 makes onActivityResult call sendRestartIfNeeded as well as reload.
        startActivityForResult(intent, 9998)
        // Opened state and history are recorded right after the launch call, whatever the started
        // screen does.
        ArticleStore.markAsOpened(feature, this@LibraryBookmarkActivity)
        ArticleStore.addBookmarkHistory(feature, vender, applicationContext, debugType)
        AnalyticsLogger.EventTracker.trackReadLaterArticle(
            feature.id,
            status,
            AppResources.getString(R.string.key_feature)
        )
    }

    override fun openArticle(
        article: Article,
        status: Int,
        removable: Boolean,
        vender: Vender?,
        debugType: String?,
        page: Int
    ) {
        val i = Intent(applicationContext, ArticleActivity::class.java)
        ArticleIntents.putArticleExtrasNoStack(i, article, vender, debugType)
        i.putExtra("KEY_ACTIVITY_FROM", 2)
        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Same request code as openFeature, so returning from either screen takes the same
        // onActivityResult path.
        startActivityForResult(i, 9998)
        ArticleStore.markAsOpened(article, this@LibraryBookmarkActivity)
        ArticleStore.addBookmarkHistory(article, vender, applicationContext, debugType)
        AnalyticsLogger.EventTracker.trackReadLaterArticle(
            article.id,
            status,
            AppResources.getString(R.string.key_article)
        )
    }

    /**
     * 読み込み後の処理
     */
    private fun loadBookmarks() {
        // The callback receives all stored bookmarks. The first pass only updates read state:
        // entries already flagged read are skipped, and the rest are asked of
        // ArticleUtils.isAlreadyRead. Read entries are not removed from the display; every entry
        // still reaches the second pass.
        ArticleStore.loadBookmarks(this) {
            // Replaces the previous list before rebuilding.
            items = ArrayList()
            val activity = this
            for (articles in it) {
                // すでに開いたクリップは除外する
                if (articles.article?.alreadyRead == true ||
                    articles.feature?.alreadyRead == true) {
                    continue
                }
                if (ArticleUtils.isAlreadyRead(articles)) {
                    articles.article?.alreadyRead = true
                    articles.feature?.alreadyRead = true

                    // Passes the article if present, otherwise the feature.
                    ArticleStore.markAsOpened(articles.article ?: articles.feature, activity, true)
                }
            }

            // ソートと表示
            val sorted: MutableMap<Int, ArticleOutlineAdapter.CellItem> = mutableMapOf()

            // Cells are keyed by position, so two entries with the same position leave only the
            // later one. An entry holding both an article and a feature writes two keys, and its
            // debugType ends as "feature".
            for (articles in it) {
                articles.article?.let { article ->
                    TextUtility.instance.fillArticleTitles(articles, HomeFragment.readIds)
                    articles.debugType = "article"
                    article.type = "news"
                    // An existing article vender is kept when the wrapper has none; features never
                    // get the wrapper's vender.
                    if (articles.vender != null) {
                        article.vender = articles.vender
                    }
                    sorted[article.position] = ArticleOutlineAdapter.createItem(articles)
                }

                articles.feature?.let { feature ->
                    TextUtility.instance.fillArticleTitles(articles, HomeFragment.readIds)
                    articles.debugType = "feature"
                    feature.type = "news"
                    sorted[feature.position] = ArticleOutlineAdapter.createItem(articles)
                }
            }

            // Ascending key order: positions 3, 1, 2 come out as 1, 2, 3.
            val sortedByPosition = sorted.toSortedMap()
            // This same list object is what the ArticleListEvent handler later mutates and passes
            // back.
            items = sortedByPosition.values.toMutableList()
            adapter.setItems(items)

            if (items.isEmpty()) {
                ui.emptyView.visibility = View.VISIBLE
                ui.emptyText.text = getString(R.string.error_nothing_bookmark)
                ui.emptyImageView.imageResource = R.drawable.dog_sleep
            } else {
                ui.emptyView.visibility = View.GONE
            }
            ImpressionTracker.helper.addLayoutListenerForToolbar(this, ui.recycler, ui.toolbar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so it is already true while the base class's onCreate runs.
        isSelectionMode = true
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity on the shared network checker on every resume.
        LivedoorNews.networkChecker.setListener(this)
        // The banner shows when either the app-wide flag says offline or the device reports no
        // network.
        if (!LivedoorNews.isOnline()) {
            ui.network.visibility = View.VISIBLE
        } else if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ui.network.visibility = View.VISIBLE
        } else {
            ui.network.visibility = View.GONE
        }

        AnalyticsLogger.ScreenEvents.trackReadLater()
        // Reloads on each resume; onActivityResult also reloads, so returning from an opened item
        // loads twice.
        loadBookmarks()
        LivedoorNews.onActivityResumed()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    override fun onStart() {
        super.onStart()
        subscribeEvents()
    }

    /**
     * イベントのsubscribe
     */
    private fun subscribeEvents() {
        // Disposing first keeps a second onStart from adding duplicate handlers.
        disposables?.dispose()
        disposables = CompositeDisposable()
        disposables?.add(
            EventBus.ofType(ArticleUpdateEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
                .subscribe { articleUpdateEvent ->
                    Timber.d(
                        "ViscumEvent LibraryBookmarkActivity event: %s",
                        articleUpdateEvent.event
                    )
                    // Only ADD_TEXT events reach the adapter. An exception thrown inside subscribe
                    // would end the subscription, so it is caught and logged.
                    if (articleUpdateEvent.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
                        try {
                            adapter.applyViscumEvent(articleUpdateEvent)
                        } catch (e: Exception) {
                            Timber.d("fail ui change %s", e.message)
                        }
                    }
                }
        )

        // アイテムの状態変更
        disposables?.add(
            EventBus.ofType(ArticleListEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
                .subscribe { event ->
                    val flag = event.event == ArticleListEvent.Kind.ADD

                    val articles = event.article
                    // Article id wins over feature id, and 0 means neither is present. A cell
                    // holding article 7 and feature 42 matches only events whose resolved id is 7.
                    val id = articles.article?.id ?: (articles.feature?.id ?: 0)

                    // Events with no id are ignored.
                    if (id != 0) {
                        var updated = false
                        for (item in items) {
                            val article = item.content
                            if (article is ArticlesNew) {
                                val getId =
                                    article.article?.id ?: (article.feature?.id ?: 0)
                                if (getId == id) {
                                    article.article?.alreadyRead = flag
                                    article.feature?.alreadyRead = flag
                                    updated = true
                                }
                            }
                        }
                        // The list is handed back to the adapter only when at least one cell
                        // matched.
                        if (updated) {
                            adapter.setItems(items)
                        }
                    }
                }
        )
    }

    override fun openInAppBrowser(item: Any, status: Int, removable: Boolean, vender: Vender?) {
        var id = 0
        var type = ""
        // The URL opened is the item's shareURL. The initial id and type are overwritten in both
        // branches; other item types return before analytics are logged.
        when (item) {
            is Article -> {
                this.startActivity<CommonWebViewActivity>("url" to item.shareURL)
                ArticleStore.markAsOpened(item, this@LibraryBookmarkActivity)
                ArticleStore.addBookmarkHistory(item, vender, applicationContext, item.debugType)

                id = item.id
                type = AppResources.getString(R.string.key_article)
            }
            is Feature -> {
                this.startActivity<CommonWebViewActivity>("url" to item.shareURL)
                ArticleStore.markAsOpened(item, this@LibraryBookmarkActivity)
                ArticleStore.addBookmarkHistory(item, vender, applicationContext, item.debugType)

                id = item.id
                type = AppResources.getString(R.string.key_feature)
            }
            else -> return
        }

        AnalyticsLogger.EventTracker.trackReadLaterArticle(id, status, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs on every returning result, whatever the request code, and is followed by a full
        // reload.
        ImpressionTracker.helper.onScreenChanged("read_later")
        loadBookmarks()

        // This class itself only starts activities with 9998; 9999 is also accepted here.
        if (requestCode == 9999 || requestCode == 9998) {
            ImpressionTracker.helper.sendRestartIfNeeded()
        }
    }
}
