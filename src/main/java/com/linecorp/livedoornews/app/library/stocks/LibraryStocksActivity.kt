/*
 * Base screen for the library's history lists. Subclasses supply the title, row layout, category
 * keyword and a refreshContent loader, and this class wires them into an ArticleOutlineAdapter
 * shown in a RecyclerView. Clicking an article or feature sends a history-delete request. On
 * success the item is removed from the adapter and from ArticleStore, and the list is reloaded
 * through refreshContent. An event-bus subscription made in onCreate finishes the screen when an
 * ArticlePositionEvent for ARTICLE arrives, and onDestroy disposes it.
 */
package com.linecorp.livedoornews.app.library.stocks

import timber.log.Timber
import android.os.Bundle
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import app.actiondialog.ArticleClickListener
import app.article.outline.ArticleOutlineAdapter
import com.linecorp.livedoornews.app.base.LDNSubActivity
import app.event.ArticlePositionEvent
import app.event.EventBus
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.httpGetHistoryDelete
import com.linecorp.livedoornews.utils.ArticleStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.setContentView

abstract class LibraryStocksActivity : LDNSubActivity(), ArticleClickListener {
    abstract val titleResId: Int

    abstract val categoryName: String

    /**
     * Called once from onCreate and again after every successful history delete, so it runs many
     * times over the life of the screen.
     */
    abstract fun refreshContent()

    abstract val itemLayoutId: Int

    lateinit var ui: LibraryStocksActivityUi

    lateinit var adapter: ArticleOutlineAdapter

    private var disposables: CompositeDisposable? = null

    var isSelectionMode = false

    /** Set by the screens as their list refreshes and as it may load more. */
    var isRefreshable = false

    var isLoadable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isSelectionMode is passed by value, so changing the field after onCreate does not reach
        // this adapter.
        adapter = ArticleOutlineAdapter(this, itemLayoutId, this, isSelectionMode)

        adapter.searchKeyword = categoryName

        listener = this
        commentsEnabled = false

        ui = LibraryStocksActivityUi()
        ui.setContentView(this)
        ui.setTitle(getString(titleResId))
        ui.recycler.adapter = adapter
        // With no view cache and a pool limit of 0 for view type 0, rows of that type are never
        // kept for reuse and get a new holder when they scroll back in.
        ui.recycler.setItemViewCacheSize(0)
        ui.recycler.recycledViewPool.setMaxRecycledViews(0, 0)

        // Runs after recycler.adapter is set, so the adapter it fills is already the one on
        // screen.
        refreshContent()

        setSupportActionBar(ui.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // event bus
        subscribeEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    /**
     * Clears earlier subscriptions, creates the composite on first use, and observes
     * ArticlePositionEvent on the main thread; stream errors are only logged.
     */
    private fun subscribeEventBus() {
        disposables?.dispose()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        disposables?.add(EventBus.ofType(ArticlePositionEvent::class.java)
            .hide()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e -> this.onEventBusError(e) }
            .subscribe { onEventBusEvent(it) })
    }

    private fun onEventBusError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * Only the ARTICLE position closes this screen; every other position is ignored.
     */
    private fun onEventBusEvent(event: ArticlePositionEvent) {
        when (event.position) {
            ArticlePositionEvent.Position.ARTICLE -> finish()
            else -> {}
        }
    }

    /**
     * The article id is the target and its vender id is the client, or null without a vender. The
     * adapter, ArticleStore and list change only on success; a failure just prints the stack trace
     * and leaves the row in place.
     */
    override fun onArticleClicked(article: Article) {
        val localUserId = MainActivity.userId
        val targetUserId = article.id
        val targetClientId = article.vender?.id

        httpGetHistoryDelete(localUserId, targetClientId, targetUserId, article.type) { _, _, result ->
            result.success {
                adapter.removeArticle(article)
                ArticleStore.removeArticleHistory(article, this)
                refreshContent()
            }
            result.failure { it.printStackTrace() }
        }
    }

    /**
     * Same flow as onArticleClicked, but it removes the feature from the adapter and from the
     * feature history.
     */
    override fun onFeatureClicked(feature: Feature) {
        val localUserId = MainActivity.userId
        val targetUserId = feature.id
        val targetClientId = feature.vender?.id

        httpGetHistoryDelete(localUserId, targetClientId, targetUserId, feature.type) { _, _, result ->
            result.success {
                adapter.removeFeature(feature)
                ArticleStore.removeFeatureHistory(feature, this)
                refreshContent()
            }
            result.failure { it.printStackTrace() }
        }
    }
}
