/*
 * Shows the user's reading history as a list of article and feature rows, loaded page by page from
 * the server and reloaded on each resume. fetchHistory follows the server's offset chain into
 * historyContents, then buildHistoryItems turns every page into adapter cells, or shows an
 * empty-state view when there are none. The row callbacks open, bookmark or favourite an item:
 * they flip its status flag in place, save the change through ArticleStore, show a snackbar and
 * log analytics. An event-bus subscription made in onStart and cleared in onDestroy passes
 * ADD_TEXT update events to the adapter on the main thread.
 */
package com.linecorp.livedoornews.app.library.stocks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.article.outline.ArticleOutlineAdapter
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.HistoryContent
import com.linecorp.livedoornews.data.Image
import com.linecorp.livedoornews.data.Status
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetHistoryList
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class LibraryHistoryActivity : LibraryStocksActivity() {
    override val titleResId = R.string.library_history
    override val categoryName = "history"
    override val itemLayoutId = 1
    /**
     * Stays true until the first fetchHistory call, so a refreshContent that comes before any
     * fetch does not start one itself.
     */
    private var firstLoad = true
    private var disposables: CompositeDisposable? = null
    /**
     * Offset for the next page request. Null asks for the first page, and it goes back to null
     * when the server sends no further offset or a request fails.
     */
    private var nextOffset: Int? = null
    /**
     * Replaced, not appended to, on each buildHistoryItems call, so it holds the cells for every
     * page currently in historyContents.
     */
    private var articleItems: MutableList<ArticleOutlineAdapter.CellItem> = ArrayList()
    private var selectedIds: MutableList<Int> = ArrayList()
    /**
     * One entry per page received, in arrival order. onResume and refreshContent clear it before a
     * full refetch.
     */
    private var historyContents: MutableList<HistoryContent> = ArrayList()

    /**
     * Rebuilds the whole list from historyContents. Each history entry becomes one cell: an
     * Article when article_type is "article", and a Feature for any other type. An entry without
     * article_id still gives a cell, but its Articles wrapper carries a null article or feature.
     * Example: two pages holding 3 and 2 entries give 5 cells in page order.
     */
    private fun buildHistoryItems() {
        articleItems = ArrayList()
        for (content in historyContents) {
            for (history in content.contents) {
                val articleItem: ArticleOutlineAdapter.CellItem
                // A vender is built for every entry, article or feature, and is passed both into
                // the item and into its Articles wrapper.
                val vender: Vender? = Vender(history.vender_id, history.vender_name, history.vender_image, null)
                // A missing thumbnail URL leaves the image null, so no Image is built without a
                // source.
                val image: Image? = if (history.thumbnailUrl == null) null else Image(history.thumbnailUrl, history.article_title)
                if (history.article_type == "article") {
                    val article: Article? = if (history.article_id != null)
                        // Fields that a history entry does not carry are passed as null, false, 0
                        // or an empty string.
                        Article(history.article_id!!.toInt(), history.article_title, history.article_public_datetime, history.thumbnailUrl, image,
                                history.contentUrl, null, null, false, null, null, null, null, null, null, vender, false, false,
                                0, "", history.type)
                    else null
                    articleItem = ArticleOutlineAdapter.createItem(Articles(article, null, vender, false, false, history.article_type))
                } else {
                    // Every type other than "article" lands here. A missing contentUrl becomes an
                    // empty string, and the feature gets a new Status object.
                    val feature: Feature? =
                            if (history.article_id != null) Feature(history.article_id!!.toInt(), history.featureSeries, history.article_title, null,
                                    history.article_public_datetime, history.thumbnailUrl, history.contentUrl ?: "", "", 0, false, 0, null, null, history.type, Status(false, false), false, false, 0, vender)
                            else null
                    articleItem = ArticleOutlineAdapter.createItem(Articles(null, feature, vender, false, false, history.article_type))
                }
                articleItems.add(articleItem)
            }
        }

        // The adapter receives the full rebuilt list each time, not only the newest page.
        adapter.setItems(articleItems)

        // An empty list after a finished chain means the returned pages held no entries, so the
        // empty view shows the no-history message and image.
        if (articleItems.isEmpty()) {
            ui.emptyView.visibility = View.VISIBLE
            ui.emptyText.text = getString(R.string.error_nothing_history)
            ui.emptyImageView.imageResource = R.drawable.dog_sleep
        } else {
            ui.emptyView.visibility = View.GONE
        }

        // Attaches the impression tracker's layout listener to the recycler and toolbar after
        // every rebuild.
        ImpressionTracker.helper.addLayoutListenerForToolbar(this, ui.recycler, ui.toolbar)
    }

    /**
     * Fetches one page and calls itself with the returned offset until the server sends none.
     * Pages pile up in historyContents, and buildHistoryItems runs once per complete chain. A
     * finished chain leaves nextOffset null, so the next call starts again from the first page. On
     * failure the chain stops, nextOffset is reset and the list keeps its earlier items.
     */
    private fun fetchHistory() {
        // Set false at the start of every call, so from then on refreshContent is allowed to
        // fetch.
        firstLoad = false
        httpGetHistoryList(MainActivity.userId, nextOffset) { _, _, result ->
            result.success { historyInfo ->
                historyContents.add(historyInfo)
                // Example: a first page that returns offset 20 triggers a request with 20. A later
                // page that returns null ends the chain and leaves nextOffset null for the next
                // full load.
                nextOffset = historyInfo.offset
                // keep paging while the server returns a next offset
                if (nextOffset != null) {
                    fetchHistory()
                } else {
                    buildHistoryItems()
                }
            }
            result.failure {
                nextOffset = null
                it.printStackTrace()
            }
        }
    }

    /**
     * Only ADD_TEXT events reach the adapter, and other kinds are only logged. An exception thrown
     * by the adapter update is caught and logged instead of propagating out of the subscriber.
     */
    private fun handleEvent(event: ArticleUpdateEvent) {
        Timber.d("ViscumEvent LibraryHistoryActivity event: %s", event.event)
        if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                adapter.applyViscumEvent(event)
            } catch (e: Exception) {
                Timber.d("fail ui change %s", e.message)
            }
        }
    }

    private fun subscribeEvents() {
        // Clearing first disposes any earlier subscription, so repeated onStart calls keep a
        // single live one. CompositeDisposable.clear leaves the container usable for the add
        // below, unlike dispose.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        // serialize orders emissions that may come from several threads, and observeOn moves
        // delivery to the main thread because handleEvent updates the adapter.
        disposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> onEventBusError(e) }
                .subscribe { event -> handleEvent(event) })
    }

    private fun onEventBusError(t: Throwable) {
        Timber.d("rx event bus error : %s", t.message)
    }

    /**
     * Rebuilds from pages that are already loaded, or fetches again when none are loaded.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        // Snackbars are anchored to the first child of the window's content view. If that view is
        // missing, the message is skipped; the other callbacks use the same lookup.
        val snackView: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        snackView?.let { SnackbarUtil.show(this, it, getString(R.string.information_connect_internet)) }
        if (historyContents.isEmpty()) fetchHistory() else buildHistoryItems()
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    /**
     * Starts the article screen with request code 9998, which onActivityResult checks to resend
     * impressions on return. SINGLE_TOP reuses an ArticleActivity already at the top of the stack.
     */
    override fun openArticle(article: Article, position: Int, hasEviews: Boolean, vender: Vender?, debugType: String?, section: Int) {
        val articleIntent = Intent(applicationContext, ArticleActivity::class.java)
        ArticleIntents.putArticleExtrasNoStack(articleIntent, article, vender, debugType)
        articleIntent.putExtra("KEY_ACTIVITY_FROM", 1)
        articleIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(articleIntent, 9998)
        AnalyticsLogger.EventTracker.logHistoryArticle(article.id, position, AppResources.getString(R.string.key_article))
    }

    /**
     * Does nothing when the article has no status. Otherwise the flag is flipped in memory, then
     * saved, and the snackbar and analytics use the new state. Example: wasBookmarked true sets
     * the flag false, calls removeBookmark, shows the delete message and tracks false.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, section: Int) {
        if (article.status != null) {
            val wasBookmarked = article.status?.isBookmarked ?: false
            if (wasBookmarked) {
                article.status?.isBookmarked = false
                ArticleStore.removeBookmark(article, this)

            } else {
                article.status?.isBookmarked = true
                ArticleStore.addBookmark(article, vender, this)
            }
            val snackView: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            snackView?.let {
                SnackbarUtil.show(this, snackView, if (wasBookmarked)
                    getString(R.string.information_delete_bookmark) else getString(R.string.information_add_bookmark))
            }
            AnalyticsLogger.EventTracker.trackTapEvent("tap_library", !wasBookmarked, "history", null,
                    position, article.debugType, article, null, vender, null, null)
        }
    }

    /**
     * Same flow as bookmarkArticle, applied to the favourite flag and logged through
     * trackFavoriteToggle.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, position: Int, section: Int) {
        if (article.status != null) {
            val wasFavourite = article.status?.isFavourited ?: false
            if (wasFavourite) {
                article.status?.isFavourited = false
                ArticleStore.removeFavorite(article, this)

            } else {
                article.status?.isFavourited = true
                ArticleStore.addFavorite(article, vender, this)
            }
            val snackView: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            snackView?.let {
                SnackbarUtil.show(this, snackView, if (wasFavourite)
                    getString(R.string.information_delete_favorite) else getString(R.string.information_add_favorite))
            }
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_library", !wasFavourite, "history", null,
                    position, article.debugType, article, null, vender, null, null)
        }
    }

    /**
     * Two paths. An Article whose vender code is null or blank opens contentURL with blog extras,
     * is added to history and returns without analytics. Any other Article, or any Feature, opens
     * its shareURL and logs the open. Other item types do nothing. Example: an Article whose
     * vender code is "abc" skips the first branch and opens shareURL.
     */
    override fun openInAppBrowser(item: Any, position: Int, hasEviews: Boolean, vender: Vender?) {
        var resourceKey: Int? = null
        var id: Int? = null
        if (vender?.code.isNullOrBlank() && item !is Feature) {
            val article = item as? Article
            if (article != null) {
                startActivity<CommonWebViewActivity>(
                        "url" to article.contentURL,
                        "webViewBlogId" to vender?.id,
                        "webViewBlogArticleId" to article.id,
                        "webViewBlogArticleTitle" to article.title,
                        "webViewBlogArticleImageUrl" to article.thumbURL,
                        "webViewBlogTitle" to vender?.name
                )
                // This branch writes history itself; the shareURL branches below do not.
                ArticleStore.addHistory(article, vender, this, "")
                return
            }
        }
        if (item is Article) {
            startActivity<CommonWebViewActivity>(
                    "url" to item.shareURL
            )
            id = item.id
            resourceKey = R.string.key_article
        } else if (item is Feature) {
            startActivity<CommonWebViewActivity>(
                    "url" to item.shareURL
            )
            id = item.id
            resourceKey = R.string.key_feature
        } else {
            return
        }

        // Both non-null assertions hold, because each branch that reaches this line sets id and
        // resourceKey.
        AnalyticsLogger.EventTracker.logHistoryArticle(id!!, position, AppResources.getString(resourceKey!!))
    }

    /**
     * Same launch pattern as openArticle, with debugType passed as its own extra.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, section: Int, debugType: String?) {
        val articleIntent = Intent(applicationContext, FeatureActivity::class.java)
        ArticleIntents.putFeatureExtrasNoStack(articleIntent, feature, vender)
        articleIntent.putExtra("debugType", debugType)
        articleIntent.putExtra("KEY_ACTIVITY_FROM", 1)
        articleIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(articleIntent, 9998)
        AnalyticsLogger.EventTracker.logHistoryArticle(feature.id, position, AppResources.getString(R.string.key_feature))
    }

    /**
     * Unlike bookmarkArticle, there is no null check here, because feature.status is read
     * directly.
     */
    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, section: Int) {
        val wasBookmarked = feature.status.isBookmarked
        if (wasBookmarked) {
            feature.status.isBookmarked = false
            ArticleStore.removeBookmark(feature, this)

        } else {
            feature.status.isBookmarked = true
            ArticleStore.addBookmark(feature, vender, this)
        }
        val snackView: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        snackView?.let {
            SnackbarUtil.show(this, snackView, if (wasBookmarked)
                getString(R.string.information_delete_bookmark) else getString(R.string.information_add_bookmark))
        }

        AnalyticsLogger.EventTracker.trackTapEvent("tap_library", !wasBookmarked, "history", null,
                position, feature.debugType, null, feature, vender, null, null)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, section: Int) {
        val wasFavourite = feature.status.isFavourited
        if (wasFavourite) {
            feature.status.isFavourited = false
            ArticleStore.removeFavorite(feature, this)

        } else {
            feature.status.isFavourited = true
            ArticleStore.addFavorite(feature, vender, this)
        }
        val snackView: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        snackView?.let {
            SnackbarUtil.show(this, snackView, if (wasFavourite)
                getString(R.string.information_delete_favorite) else getString(R.string.information_add_favorite))
        }
        AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_library", !wasFavourite, "history", null,
                position, feature.debugType, null, feature, vender, null, null)
    }

    /**
     * Drops loaded pages and refetches starting from nextOffset, which is null after a finished or
     * failed chain. Before the first fetch, it only resets the flags and the selection.
     */
    override fun refreshContent() {
        historyContents.clear()
        if (!firstLoad) {
            fetchHistory()
        }
        isRefreshable = true
        isLoadable = true
        selectedIds.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Returns from the article and feature screens started here (9998), and from 9999,
            // mark history as the current screen again and send impressions.
            requestCode == 9999 || requestCode == 9998 -> {
                ImpressionTracker.helper.onScreenChanged("history")
                ImpressionTracker.helper.sendImpressions()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the event-bus subscription made in onStart.
        disposables?.clear()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.instance.pause()
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        // The offline banner stays visible unless both the app's online flag and the system
        // network check report the device online.
        ui.network.visibility = if (LivedoorNews.isOnline()
            && NetworkUtil.isNetworkAvailable(applicationContext)) View.GONE else View.VISIBLE

        AnalyticsLogger.ScreenEvents.trackHistory()
        LivedoorNews.instance.resume()
        // Every resume drops the loaded pages and fetches the full history again, so entries added
        // while another screen was open appear here.
        historyContents.clear()
        fetchHistory() // 呼びなおす
    }

    override fun onStart() {
        super.onStart()
        subscribeEvents()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The action sheet of a row in history mode: its first action deletes the entry from the
        // history (onArticleClicked / onFeatureClicked).
        likeEnabled = true
        // likeEnabled is assigned before super.onCreate, so it is already true while the base
        // class runs its setup.
        super.onCreate(savedInstanceState)
    }
}
