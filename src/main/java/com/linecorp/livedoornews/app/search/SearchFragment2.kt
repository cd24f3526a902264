/*
 * Builds the search tab and routes its taps: one list shows trend keywords and categories, a
 * second list shows suggestions for the typed text, and a tapped row opens the matching screen.
 * onCreateView wires the listeners, fills trends and categories from the cache through showItems,
 * then calls fetchRecommend, whose success overwrites both fields, writes them back to the cache
 * and rebuilds the list. Each text change runs loadSuggestions, which refills the shared
 * suggestItems list. Both adapters report taps back to this fragment, and onResume and
 * onHiddenChanged register it with the app's network checker so onConnected and onDisconnected can
 * toggle the offline banner.
 */
package com.linecorp.livedoornews.app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.list.listener.KeywordListener
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.search.categories.SearchCategoriesActivity
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
import com.linecorp.livedoornews.data.Category
import com.linecorp.livedoornews.data.Suggestions
import com.linecorp.livedoornews.data.Trend
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.data.loadCache
import com.linecorp.livedoornews.data.loadCacheTrend
import com.linecorp.livedoornews.data.saveCache
import com.linecorp.livedoornews.data.saveCacheTrend
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.isNetworkAvailable
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * The search tab: trend keywords and categories from /search/recommends (kept in the cache for
 * offline use), and a suggestion list under the search field while text is typed.
 */
class SearchFragment2 : Fragment(), SearchItemListener, KeywordListener, NetworkChecker.NetworkListener {

    /**
     * Set in onCreateView; every other method reads views through it, so none of them works before
     * that call.
     */
    lateinit var ui: SearchUi
    private lateinit var adapter: SearchAdapter
    private lateinit var suggestAdapter: SearchAdapter
    /**
     * showItems reads both fields, so a cache load or a server reply that updates one of them
     * rebuilds the whole list.
     */
    private var trends: List<Trend> = emptyList()
    private var categories: List<Category> = emptyList()
    /**
     * The one list given to suggestAdapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private val suggestItems = mutableListOf<CellItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("#call search home")
        ui = SearchUi()
        val view = ui.createView(AnkoContext.create(requireActivity(), this))

        // Both adapters take this fragment as both listeners, so taps on suggestion, keyword and
        // category rows all come back to the methods below.
        adapter = SearchAdapter(requireContext(), this, this)
        suggestAdapter = SearchAdapter(requireContext(), this, this)
        ui.recycler.adapter = adapter
        ui.suggestRecyclerView.adapter = suggestAdapter

        ui.refresher.setOnRefreshListener { fetchRecommend() }

        // Touching the overlay hides it and takes focus from the search field; returning false
        // leaves the touch unconsumed.
        ui.hideView.setOnTouchListener { _, _ ->
            ui.hideView.visibility = View.GONE
            ui.search.clearFocus()
            false
        }

        // The overlay is visible exactly while the field has focus, so a touch outside the field
        // clears focus through the listener above.
        ui.search.setOnQueryTextFocusChangeListener { _, hasFocus ->
            ui.hideView.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        ui.search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // An empty field hides the suggestions and forgets the last ones.
                if (newText.isNullOrEmpty()) {
                    ui.suggestRecyclerView.visibility = View.GONE
                    suggestItems.clear()
                    suggestAdapter.setItems(suggestItems)
                } else {
                    loadSuggestions(newText)
                    ui.suggestRecyclerView.visibility = View.VISIBLE
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!query.isNullOrEmpty()) {
                    // Position -1 with isKeywordSearch true marks typed text, so
                    // onSearchItemTapped logs tapSearchKeyword and not a trend tap.
                    onSearchItemTapped(query, -1, true)
                    ui.search.clearFocus()
                }
                return false
            }
        })

        // The cached lists show at once; the request then replaces them.
        loadCacheTrend { trends = it; showItems() }
        loadCache { categories = it; showItems() }
        fetchRecommend()

        return view
    }

    private fun fetchRecommend() {
        // The spinner is hidden again in the callback after both success and failure, since those
        // lines sit outside both blocks.
        ui.beforeProgress.visibility = View.VISIBLE
        httpGet { _, _, result ->
            result.success { recommend ->
                trends = recommend.trends
                categories = recommend.categories
                // The cache is only written on success, so a failed request keeps the last good
                // lists both on screen and in the cache.
                saveCacheTrend(recommend.trends)
                saveCache(recommend.categories)
                showItems()
            }
            result.failure { error ->
                error.printStackTrace()
                SnackbarUtil.show(this, ui.coordinatorLayout, AppResources.getString(R.string.error_fail_get_keyword))
            }
            ui.beforeProgress.visibility = View.GONE
            ui.refresher.isRefreshing = false
        }
        // Offline, httpGet calls no handler back, so the pull indicator stops here.
        if (context?.let { isNetworkAvailable(it) } != true) {
            ui.refresher.isRefreshing = false
        }
    }

    /**
     * Builds a label and its rows for each non-empty list, then a blank row; for example, 2 trends
     * and no categories give a label, 2 keyword rows and the blank row, 4 rows in all, while two
     * empty lists leave only the blank row.
     */
    private fun showItems() {
        val items = mutableListOf<CellItem>()
        if (trends.isNotEmpty()) {
            items.add(LabelCellItem(AppResources.getString(R.string.search_label_trend)))
            trends.forEach { items.add(KeywordCellItem(it.title, it.thumbUrl)) }
        }
        if (categories.isNotEmpty()) {
            items.add(LabelCellItem(AppResources.getString(R.string.search_label_category)))
            categories.forEach { items.add(CategoryCellItem(it.title, it.id)) }
        }
        items.add(BlankCellItem())
        adapter.setItems(items)
    }

    private fun loadSuggestions(query: String) {
        // Each text change starts its own request, so replies for earlier text can arrive after
        // newer ones.
        httpGet(query) { _, _, result ->
            result.success { suggestion ->
                // A reply for text that is no longer in the field is dropped.
                if (ui.search.query.toString() == query) {
                    suggestItems.clear()
                    suggestion.keywords.forEach { suggestItems.add(SuggestCellItem(it)) }
                    suggestAdapter.setItems(suggestItems)
                }
            }
            // A failure is only logged, and the suggestions already shown stay.
            result.failure { error -> error.printStackTrace() }
        }
    }

    override fun onSuggestionTapped(suggestion: Suggestions, position: Int, isNotAddSearchHistory: Boolean) {
        val blogId = suggestion.blogId
        // A suggestion that carries a blog id opens that blog's articles; any other opens a
        // keyword search for its text.
        if (blogId != null) {
            requireActivity().startActivity<BlogArticlesActivity>("blog_id" to blogId)
        } else {
            requireActivity().startActivity<SearchKeywordsActivity>("keyword" to suggestion.keyword)
        }
        ui.suggestRecyclerView.visibility = View.GONE
        AnalyticsLogger.EventTracker.trackSuggestionKeywordTap(suggestion.keyword, position)
    }

    override fun onSearchItemTapped(keyword: String, position: Int, isKeywordSearch: Boolean) {
        // isKeywordSearch only picks the analytics event; the screen opened is the same keyword
        // search either way.
        requireActivity().startActivity<SearchKeywordsActivity>("keyword" to keyword)
        ui.suggestRecyclerView.visibility = View.GONE
        if (isKeywordSearch) {
            AnalyticsLogger.EventTracker.tapSearchKeyword(keyword)
        } else {
            AnalyticsLogger.EventTracker.trackTrendKeywordTap(keyword, position)
        }
    }

    override fun onCategoryTapped(title: String, id: String, position: Int) {
        // The extra is a Category built from the tapped id and title, which
        // SearchCategoriesActivity reads back as a Serializable.
        requireActivity().startActivity<SearchCategoriesActivity>("category" to Category(id, title))
        AnalyticsLogger.EventTracker.tapSearchCategory(id, title, position)
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is only hidden and shown again gets onHiddenChanged rather than
        // onResume, so both paths register the listener and refresh the banner.
        LivedoorNews.networkChecker.setListener(this)
        showNetworkState()
        AnalyticsLogger.ScreenEvents.trackSearch()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            LivedoorNews.networkChecker.setListener(this)
            showNetworkState()
            AnalyticsLogger.ScreenEvents.trackSearch()
        }
    }

    private fun showNetworkState() {
        // A missing context counts as offline, so the banner shows.
        val network = context?.let { isNetworkAvailable(it) } ?: false
        ui.network.visibility = if (network) View.GONE else View.VISIBLE
    }

    override fun onConnected() {
        ui.network.visibility = View.GONE
        // Reconnecting also sets the app-wide online flag and shows a snackbar; disconnecting only
        // shows the banner and clears the flag.
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(this, ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
    }

    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }
}
