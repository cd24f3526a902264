/*
 * Shows the user's favorited articles and features as a list that is rebuilt from the article
 * store on every resume, refresh and return to connectivity. Taps open an article or feature
 * screen with request code 9998 or a web view, and each open is logged to analytics. Unfavoriting
 * marks the item, removes it from the adapter and the store, then reloads the whole list. An
 * event-bus subscription, made in onStart and cleared in onDestroy, passes ADD_TEXT article
 * updates to the adapter on the main thread. The network banner follows the app-wide online flag,
 * and that flag is updated by the online and offline callbacks registered in onResume.
 */
package com.linecorp.livedoornews.app.library.stocks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.ui.feedback.SnackbarUtil
import app.article.outline.ArticleOutlineAdapter
import app.article.outline.ArticleOutlineAdapter.CellItem
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.TextUtility
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class LibraryFavoritedActivity : LibraryStocksActivity() {

    /**
     * Replaced with a new list on each load rather than cleared, so the list handed to the adapter
     * earlier is left as it was.
     */
    private var articleList = ArrayList<CellItem>()
    /**
     * Stays null until the first onStart; subscribeEventBus creates it lazily and reuses it
     * afterwards.
     */
    private var disposables: CompositeDisposable? = null

    override val categoryName: String get() {
        return "favorite"
    }

    override val itemLayoutId: Int get() {
        return 3
    }

    override val titleResId: Int get() {
        return R.string.library_favorite
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume so onOnline and onOffline below receive connectivity changes
        // while this screen is in front.
        LivedoorNews.networkChecker.setListener(this)

        // The banner is hidden only when both the app-wide flag and the system check report a
        // connection; if either says offline, it is shown.
        if (LivedoorNews.isOnline()) {
            ui.network.visibility = if (ApiConfig.isNetworkAvailable(applicationContext)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            ui.network.visibility = View.VISIBLE
        }

        AnalyticsLogger.ScreenEvents.trackFavorite()

        // Reloading on every resume picks up favorites that were changed on other screens while
        // this one was in the background.
        loadFavorites()

        LivedoorNews.onActivityResumed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request codes 9999 and 9998 reset the impression screen to "favorite" and restart
        // tracking; results for other request codes go only to the superclass.
        if (requestCode == 9999 || requestCode == 9998) {
            ImpressionTracker.helper.onScreenChanged("favorite")
            ImpressionTracker.helper.sendRestartIfNeeded()
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribing again on each start does not stack listeners, because subscribeEventBus
        // clears earlier subscriptions first.
        subscribeEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Subscriptions survive onStop and are released only here, so events can still reach the
        // adapter while the activity is stopped.
        disposables?.clear()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    /**
     * Rebuilds the list from the store instead of patching it, so the adapter matches the stored
     * favorites after any change.
     */
    override fun refreshContent() {
        isRefreshable = false
        isLoadable = true
        loadFavorites()
    }

    override fun openArticle(article: Article, index: Int, isAd: Boolean, vender: Vender?, impressionId: String?, from: Int) {
        val intent = Intent(applicationContext, ArticleActivity::class.java)
        intent.putExtra("KEY_ACTIVITY_FROM", from)
        ArticleIntents.putArticleExtrasNoStack(intent, article, vender, impressionId)
        intent.putExtra("KEY_ACTIVITY_FROM", 3)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Opened for a result so that onActivityResult sees request code 9998 and restarts
        // impression tracking when the user comes back.
        startActivityForResult(intent, 9998)

        AnalyticsLogger.EventTracker.trackFavoriteArticleTap(article.id, index, AppResources.getString(R.string.key_article))
    }

    override fun openFeature(feature: Feature, index: Int, vender: Vender?, activityFrom: Int, impressionId: String?) {
        val intent = Intent(applicationContext, FeatureActivity::class.java)
        intent.putExtra("KEY_ACTIVITY_FROM", activityFrom)
        intent.putExtra("debugType", impressionId)
        ArticleIntents.putFeatureExtrasNoStack(intent, feature, vender)
        intent.putExtra("KEY_ACTIVITY_FROM", 3)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, 9998)

        AnalyticsLogger.EventTracker.trackFavoriteArticleTap(feature.id, index, AppResources.getString(R.string.key_feature))
    }

    /**
     * Only Article and Feature items are handled; an item of any other type opens nothing and logs
     * nothing.
     */
    override fun openInAppBrowser(item: Any, index: Int, isAd: Boolean, vender: Vender?) {
        when (item) {
            is Article -> {
                startActivity<CommonWebViewActivity>("url" to item.shareURL)
                AnalyticsLogger.EventTracker.trackFavoriteArticleTap(item.id, index, AppResources.getString(R.string.key_article))
            }
            is Feature -> {
                startActivity<CommonWebViewActivity>("url" to item.shareURL)
                AnalyticsLogger.EventTracker.trackFavoriteArticleTap(item.id, index, AppResources.getString(R.string.key_feature))
            }
        }

    }

    /**
     * On this screen the favorite action can only remove, so the item is unmarked rather than
     * toggled.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, index: Int, from: Int) {
        try {
            // The status is nullable for articles; when it is null the unmarking is skipped but
            // the removal below still runs.
            article.status?.isFavourited = false
            val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (view != null) {
                val snackText = getString(R.string.information_delete_favorite)
                SnackbarUtil.show(this, view, snackText)
            }
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_library", false, "favorite", null, index, article.debugType, article, null, vender, null, null)
            // The item leaves the adapter before the store is updated and the list reloaded, so it
            // disappears from view at once.
            adapter.removeArticle(article)
            ApiCache.removeFavoriteArticle(article, this)
            refreshContent()
        } catch (e: Exception) {
            e.printStackTrace()
            val snackView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (snackView != null) {
                val snackText = getString(R.string.error_fail_delete_favorite)
                SnackbarUtil.show(this, snackView, snackText)
            }
        }
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, index: Int, from: Int) {
        try {
            // Unlike the article path, the feature status is non-null here, so the flag is always
            // cleared.
            feature.status.isFavourited = false
            val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (view != null) {
                val snackText = getString(R.string.information_delete_favorite)
                SnackbarUtil.show(this, view, snackText)
            }
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_library", false, "favorite", null, index, feature.debugType, null, feature, vender, null, null)
            adapter.removeFeature(feature)
            ApiCache.removeFavoriteFeature(feature, this)
            refreshContent()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            val snackView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (snackView != null) {
                val snackText = getString(R.string.error_fail_delete_favorite)
                SnackbarUtil.show(this, snackView, snackText)
            }
        }

    }

    /**
     * Besides hiding the banner and setting the flag, this reloads favorites so the list catches
     * up once connectivity returns.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        val snackView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        if (snackView != null) {
            val snacktext = getString(R.string.information_connect_internet)
            SnackbarUtil.show(this, snackView, snacktext)
        }
        loadFavorites()
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE

        LivedoorNews.setOnline(false)
    }

    /**
     * The store hands the saved entries to the callback, which builds adapter cells, swaps them in
     * and toggles the empty-state view.
     */
    private fun loadFavorites() {
        ApiCache.loadFavorites(this) { list ->
            articleList = ArrayList()
            // Iterating in reverse shows the last stored entry first: a stored list of A, B and C
            // becomes the cells C, B and A.
            for (articles in list.reversed()) {
                // entries without an article or a feature are skipped
                if (articles.article != null || articles.feature != null) {
                    TextUtility.instance.fillArticleTitles(articles, HomeFragment.readIds)
                    // The entry's debug type is set from the article and then from the feature, so
                    // an entry holding both ends up with "feature".
                    if (articles.article != null) {
                        articles.debugType = "article"

                        articles.article?.let {
                            it.type = "news"
                        }
                    }
                    if (articles.feature != null) {
                        articles.debugType = "feature"
                        articles.feature?.let {
                            it.type = "news"
                        }
                    }
                    // The entry's vender is copied only onto its article; a feature-only entry
                    // leaves it on the entry.
                    if (articles.vender != null) {
                        articles.article?.let {
                            it.vender = articles.vender
                        }
                    }
                    articleList.add(ArticleOutlineAdapter.createItem(articles))
                }
            }
            // The adapter gets the new list even when it is empty, so removed cells do not linger
            // behind the empty view.
            adapter.setItems(articleList)
            if (articleList.isEmpty()) {
                ui.emptyView.visibility = View.VISIBLE
                ui.emptyText.text = getString(R.string.error_nothing_favorite)
                ui.emptyImageView.imageResource = R.drawable.dog_sleep
            } else {
                ui.emptyView.visibility = View.GONE
            }
            // Runs after every load, so a layout listener is added again each time the list is
            // rebuilt.
            ImpressionTracker.helper.addLayoutListenerForToolbar(this@LibraryFavoritedActivity, ui.recycler, ui.toolbar)
        }
    }

    private fun subscribeEventBus() {
        // Clearing first means a second onStart never leaves two live subscriptions delivering the
        // same event.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(
                EventBus.ofType(ArticleUpdateEvent::class.java)
                        .serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            Timber.d("ViscumEvent LibraryFavoritedActivity event: %s", event.event)
                            // Every other event kind is logged and then ignored on this screen.
                            if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
                                // An adapter failure on one event is only logged, so the
                                // subscription stays active for later events.
                                try {
                                    adapter.applyViscumEvent(event)
                                } catch (e: Exception) {
                                    Timber.d("fail ui change %s", e.message)
                                }
                            }
                        })
    }

}
