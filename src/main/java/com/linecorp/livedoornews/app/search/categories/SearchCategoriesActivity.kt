/*
 * Shows the article list of one category and loads it page by page. onCreate reads the category,
 * builds the views and loads the page at offset 0; updateLastVisiblePosition asks for the page at
 * the stored offset once the last row is visible, and reload, from pull to refresh or the reload
 * button, clears everything and starts over. loadArticles, its httpGet callback and addContents
 * share items, offset, isLoading and loadGeneration: isLoading stops a second page request while
 * one is open, and loadGeneration lets a reply sent before a reload be ignored.
 */
package com.linecorp.livedoornews.app.search.categories

import android.os.Bundle
import android.view.View
import app.article.outline.ArticleOutlineAdapter
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Category
import com.linecorp.livedoornews.data.Contents
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.isNetworkAvailable
import org.jetbrains.anko.setContentView
import timber.log.Timber

/**
 * Articles of one category (the Serializable "category" extra) from /articles, paged by the
 * offset the server returns.
 */
class SearchCategoriesActivity : LDNSubActivity() {

    private lateinit var ui: SearchCategoriesUI
    private lateinit var adapter: ArticleOutlineAdapter
    private lateinit var category: Category
    /**
     * The adapter's whole list; each page appends to it, and it holds a LoadingItem footer only
     * while a later page is loading.
     */
    private val items: MutableList<ArticleOutlineAdapter.CellItem> = mutableListOf()
    /**
     * Offset of the next page; 0 once the server gives none.
     */
    private var offset = 0
    /**
     * Set before a request and cleared in its callback or by reload; updateLastVisiblePosition
     * starts nothing while it is true.
     */
    private var isLoading = false
    /**
     * Each request copies this value and its reply is dropped if it changed; for example, with the
     * page at offset 20 in flight, a pull to refresh moves it from 0 to 1, so the old reply cannot
     * add rows to the fresh list.
     */
    private var loadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras onCreate returns before the category, views and adapter are set up.
        if (intent.extras == null) return
        category = intent.extras?.getSerializable("category") as Category

        adapter = ArticleOutlineAdapter(this, 5, this)
        ui = SearchCategoriesUI()
        ui.setContentView(this)
        ui.category.text = category.title
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.recycler.adapter = adapter

        ui.refresher.setOnRefreshListener { reload() }

        loadArticles(0)
    }

    override fun onResume() {
        super.onResume()
        ui.network.visibility = if (isNetworkAvailable(this)) View.GONE else View.VISIBLE
        AnalyticsLogger.ScreenEvents.trackSearchCategory(category.id, category.title)
    }

    override fun onOnline() {
        ui.network.visibility = View.GONE
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
    }

    private fun reload() {
        ui.reloadButton.visibility = View.GONE
        items.clear()
        offset = 0
        // Bumped before the new request so replies to earlier ones are dropped, and isLoading is
        // cleared by hand because those dropped replies will no longer clear it.
        loadGeneration++
        isLoading = false
        loadArticles(0)
    }

    private fun loadArticles(offsetNumber: Int) {
        // Offline, nothing is requested and isLoading is left as it was.
        if (!isNetworkAvailable(this)) {
            // httpGet calls no handler back while offline.
            ui.refresher.isRefreshing = false
            if (items.isEmpty()) ui.reloadButton.visibility = View.VISIBLE
            return
        }
        isLoading = true
        // A later page shows a footer row under the current list; the first page uses the
        // full-screen progress view instead.
        if (offsetNumber > 0) {
            items.add(ArticleOutlineAdapter.LoadingItem())
            adapter.setItems(items)
        } else {
            ui.beforeProgress.visibility = View.VISIBLE
        }
        val generation = loadGeneration
        httpGet(MainActivity.userId, category.id, offsetNumber) { _, _, result ->
            if (generation != loadGeneration) return@httpGet
            // The footer is removed on both outcomes, before any new rows are added.
            items.removeAll { it is ArticleOutlineAdapter.LoadingItem }
            result.success { contents -> addContents(contents) }
            result.failure { error ->
                error.printStackTrace()
                // A failed later page keeps its rows and leaves offset unchanged, so the next
                // scroll to the end asks for the same page again.
                if (items.isEmpty()) ui.reloadButton.visibility = View.VISIBLE
                SnackbarUtil.show(this, ui.recycler, AppResources.getString(R.string.error_fail_get_search_result))
            }
            adapter.setItems(items)
            ui.beforeProgress.visibility = View.GONE
            ui.refresher.isRefreshing = false
            isLoading = false
        }
    }

    private fun addContents(contents: Contents) {
        // Excluded entries are dropped; an entry with a feature becomes a feature row even if it
        // also has an article, and one with neither adds nothing.
        ArticleUtils.syncUnderStatusList(contents.articlesUnder.toMutableList())
            .filterNot { ArticleUtils.isExcludedUnder(it) }
            .forEach { under ->
                val articles = ArticleUtils.convertUnder(under)
                ArticleUtils.markAlreadyRead(articles)
                if (articles.feature != null) {
                    articles.debugType = "feature"
                    items.add(ArticleOutlineAdapter.FeatureItem(articles))
                } else if (articles.article != null) {
                    articles.debugType = "article"
                    items.add(ArticleOutlineAdapter.ArticleItem(articles))
                }
            }
        // The offset arrives as text: "40" gives 40, while a missing or non-integer value gives 0,
        // which stops paging.
        offset = contents.offset?.toIntOrNull() ?: 0
    }

    /**
     * Called by the UI on every scroll with the last fully visible row; the next page loads when
     * that row is the last one.
     */
    fun updateLastVisiblePosition(position: Int) {
        // With 20 rows, a last visible position of 19 loads the next page, unless a load is open
        // or offset is 0.
        if (!isLoading && offset != 0 && position >= items.size - 1) {
            Timber.d("SearchCategoriesActivity next page offset: %s", offset)
            loadArticles(offset)
        }
    }

    fun onReloadButtonClicked() {
        reload()
    }
}
