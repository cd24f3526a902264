/*
 * Shows the follow/search tab: when the user follows keywords or blogs it lists their latest
 * articles with ad cells between them, and otherwise it offers carousels of topic keywords and
 * ranking blogs to follow. Loading is a chain of HTTP callbacks: fetchKeywordsAndBlogs leads
 * either to fetchKeywordArticles, or to fetchTopicKeywords and then fetchRankingBlogs. A
 * successful chain ends by clearing and rebuilding the cells in buildSearchResults, while offline
 * rendering rebuilds the same views from ApiCache in renderFollowList. Page cursors, end flags,
 * followDirty and isScrollPending are shared between these steps and the event-bus handlers, which
 * can restart the chain through resetSearchState. Follow taps update carousel cells in place, keep
 * push-topic notification settings in step and post FollowEvents.
 */
package com.linecorp.livedoornews.app.search

import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity
import com.linecorp.livedoornews.app.keyword.KeywordArticlesActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.AdGoogleCellHomeFollowUI
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordAndBlogArticleContent
import com.linecorp.livedoornews.data.KeywordAndBlogArticles
import com.linecorp.livedoornews.data.KeywordItem
import com.linecorp.livedoornews.data.KeywordsAndBlogsContent
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.data.httpGetBlogsAndKeywordsLatestIcon
import com.linecorp.livedoornews.data.httpGetFollowBlogAndKeywordArticles
import com.linecorp.livedoornews.data.httpGetRankingBlog
import com.linecorp.livedoornews.data.httpGetTopicKeywords
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ClickTargetType
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.ScreenType
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.isNetworkAvailable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.article.outline.BlogsCarouselAdapter
import app.article.outline.KeywordsCarouselAdapter
import app.list.listener.BlogItemListener
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import app.list.listener.UpdateCallback
import app.event.ClickEvent
import app.event.EventBus
import app.event.FollowEvent
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.event.ReadEvent
import app.actiondialog.CustomDialog
import app.ui.feedback.SnackbarUtil
import app.home.cell.FollowKeywordsAndBlogsSummaryCellItem
import app.home.cell.FollowedKeywordAndBlogArticlesCellItem
import app.home.cell.GoogleADFollowCellItem
import app.home.common.HomeAdapter
import app.home.cell.HomeCellItem
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import java.util.Date
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.data.BlogFollowDelete
import com.linecorp.livedoornews.data.BlogFollowRegister
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.RankingBlogs
import com.linecorp.livedoornews.utils.AnalyticsLogger

/**
 * Acts as the listener for its own adapters: HomeAdapter and both carousel adapters receive this
 * fragment for taps, follow toggles and the follow-all callback, so interactions in the list route
 * back through the overrides below.
 */
class SearchFragment : Fragment(), FeatureArticleActions,
    NetworkChecker.NetworkListener,
    KeywordListener,
    BlogListener,
    BlogsListener,
    BlogItemListener,
    UpdateCallback {

    /**
     * Created in onCreateView; methods that call updateItems, addLoading or hideLoading on it
     * assume onCreateView has already run.
     */
    private lateinit var adapter: HomeAdapter
    private lateinit var keywordBoxAdapter: KeywordsCarouselAdapter
    private lateinit var blogBoxAdapter: BlogsCarouselAdapter
    /**
     * Assigned in onCreateView from createView; the refresher, recycler, network banner and cover
     * views used by the handlers below are all reached through it.
     */
    lateinit var ui: FollowKeywordAndBlogUI
    /**
     * Offsets sent with the next article request. Null means start from the first page; each
     * KeywordArticlesSuccess copies them from the response, and a null offset there marks that
     * side as finished.
     */
    private var keywordCursor: Int? = null
    private var articleCursor: Int? = null
    /**
     * Set when a response has no further keyword or blog offset; once both are true,
     * fetchKeywordArticles only hides the loading row and loadMoreIfNeeded stops asking.
     */
    private var keywordsEnd = false
    private var articlesEnd = false
    /**
     * Last article page set; later pages are merged into it, and isNewArticle compares incoming
     * items against it.
     */
    private var keywordArticles: KeywordAndBlogArticleContent? = null
    /**
     * Followed keywords and blogs from the last icon request; null or empty contents select the
     * recommendation carousels in buildSearchResults and keep the reload button hidden in
     * checkHomeCache.
     */
    private var keywordsAndBlogs: KeywordsAndBlogsContent? = null
    /**
     * Epoch milliseconds of the last article request, used to limit scroll-triggered loads to one
     * per second.
     */
    private var lastFetchTime = 0L
    private var disposables: CompositeDisposable? = null
    /**
     * True after this fragment changes a follow itself; onFollowEvent skips its reload while it is
     * set, and fetchKeywordsAndBlogs clears it.
     */
    private var followDirty = false
    /**
     * Assigned only in onReadEvent; while it is null, removeStaleBlogAndKeywordPrefs removes
     * nothing.
     */
    private var badgePrefs: SharedPreferences? = null
    /**
     * Set by loadMoreIfNeeded and cleared by resetSearchState; it selects append mode in
     * KeywordArticlesSuccess and turns on the fetch throttle.
     */
    private var isScrollPending = false
    /**
     * Backing list handed to HomeAdapter; the builders only append to it, so it is cleared before
     * each rebuild.
     */
    private var cells = mutableListOf<HomeCellItem>()
    /**
     * Starts true; onClickMoveKeyword opens the keyword screen only while it is true.
     */
    private var isFirstLoad = true
    /**
     * Topic keywords from the last topic request, shown in the keyword carousel when nothing is
     * followed.
     */
    private var followedKeywordsView: List<Keyword> = emptyList()
    /**
     * Ranking blogs from the last ranking request, shown in the blog carousel in that same case.
     */
    private var blogs: List<Blogs> = emptyList()

    /**
     * Error logger shared by every event-bus subscription in subscribeEvents.
     */
    private fun logEventBusError(it: Throwable) = Timber.d("rx event bus error : %s", it.message)
    /**
     * Carousel contents; they are cleared and refilled on each rebuild, and the follow handlers
     * mutate their cells in place before resubmitting them.
     */
    private val keywordBoxItems = mutableListOf<KeywordsCarouselAdapter.KeywordsCarouselItem>()
    private val blogBoxItems = mutableListOf<BlogsCarouselAdapter.BlogsCarouselItem>()

    /**
     *外部クラスからのフォロー一覧更新
     */
    companion object {
        // Lives in the companion, so a single value is shared by all instances; onResume resets it
        // to false.
        private var refreshRequired = false
        fun setRefreshRequired(required: Boolean) {
            refreshRequired = required
        }
    }

    /**
     * On a CLICK event the current cells are resubmitted unchanged so rows can redraw; any
     * exception, for example one thrown before adapter is initialized, is logged rather than
     * thrown.
     */
    private fun onClickEvent(clickEvent: ClickEvent?) {
        try {
            when (clickEvent?.type) {
                ClickEvent.Action.CLICK -> {
                    adapter.updateItems(cells)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Timber.d("fail mainActivity %s", e.message)
        }
    }

    private fun onProgressEvent(event: ProgressEvent) {
        // Forwards progress to DataRefresher for the SEARCH place, together with this screen's two
        // progress views.
        DataRefresher.update(event, ProgressEvent.Place.SEARCH, ui.beforeProgress, ui.levelProgress)
    }

    /**
     * Snapshot of followed keywords taken at construction; it is reread from FollowUtils on
     * pull-to-refresh, in onCreateView and in resetSearchState, and replaced locally by
     * onKeywordNotifyChanged.
     */
    private var followedKeywords: List<Keyword> = FollowUtils.getFollowing().keywords.toMutableList()

    /**
     * Shows the first-follow dialog at most once: the flag defaults to true and is written false
     * on the first call even when no fragment manager is available, so later calls do nothing.
     */
    private fun showFirstFollowDialogIfNeeded() {
        val sharedPreferences = requireActivity().getSharedPreferences("key_first_follow", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val fm = activity?.supportFragmentManager
        val hasFollow = sharedPreferences.getBoolean("key_first_follow", true)
        if (hasFollow) {
            if (fm != null) {
                showFirstFollowDialog(fm)
            }
            editor.putBoolean("key_first_follow", false)
            editor.apply()
        }
    }

    /**
     * Returns false if any stored content shares the item's article id or its feature id; null ids
     * never match, and with no stored page every item counts as new. Example: with stored article
     * ids 5 and 9, an incoming article 9 returns false.
     */
    private fun isNewArticle(item: KeywordAndBlogArticles): Boolean {
        val articleId = item.articles.article?.id
        val featureId = item.articles.feature?.id

        keywordArticles?.contents?.forEach {
            if (articleId != null) {
                if (articleId == it.articles.article?.id) {
                    return false
                }
            }
            if (featureId != null) {
                if (featureId == it.articles.feature?.id) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Does nothing while offline. Otherwise it reads the last home update time and shows the
     * reload button when DateUtils reports 30 minutes passed and followed content is present; this
     * method never hides the button, onMainViewEvent does that.
     */
    private fun checkHomeCache() {
        if (!LivedoorNews.isOnline()) {
            return
        }
        Timber.d("home check start")

        val sharedPreferences = context?.getSharedPreferences(AppResources.getString(R.string.home_pref_time), Context.MODE_PRIVATE)

        // With no preferences object the time is null, the data counts as not outdated, and the
        // button is left as it is.
        val lastUpdate = sharedPreferences?.getLong(AppResources.getString(R.string.home_last_update), 0)

        val isOutdatedFeature = lastUpdate?.let { DateUtils.isPassingMinutes(it, 30) } ?: false

        if (isOutdatedFeature) {
            if (!keywordsAndBlogs?.contents.isNullOrEmpty()) {
                ui.reloadButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Drops read-badge entries for blogs and keywords that are no longer followed: entries whose
     * keys contain "blog" or "keyword" are copied, those named by the response are struck from the
     * copies, and whatever remains is removed. Example: entries blog3 and blog7 with only blog 3
     * in the response keep blog3 and remove blog7.
     */
    private fun removeStaleBlogAndKeywordPrefs(item: KeywordsAndBlogsContent) {
        // Copies are taken so entries can be struck out while the stored preferences stay
        // untouched until the removals below.
        val blogPrefs = badgePrefs?.all?.filterKeys { it.contains("blog") }?.toMutableMap()
        val keywordPrefs = badgePrefs?.all?.filterKeys { it.contains("keyword") }?.toMutableMap()

        item.contents.forEach {
            if (blogPrefs?.containsKey("blog${it.blog.id}") == true) {
                blogPrefs.remove("blog${it.blog.id}")
            }
            if (keywordPrefs?.containsKey("keyword${it.keyword.id}") == true) {
                keywordPrefs.remove("keyword${it.keyword.id}")
            }
        }

        blogPrefs?.let {
            if (it.isNotEmpty()) {
                // Keys are copied to a list first; each removal is its own edit and apply.
                it.keys.toList().forEach { key ->
                    badgePrefs?.edit()?.remove(key)?.apply()
                }
            }
        }

        keywordPrefs?.let {
            if (it.isNotEmpty()) {
                it.keys.toList().forEach { key ->
                    badgePrefs?.edit()?.remove(key)?.apply()
                }
            }
        }
    }

    /**
     * Clears cells and both carousels before building, because buildSearchResults only appends and
     * would otherwise duplicate rows. The finally stops the pull-to-refresh spinner even if the
     * build throws.
     */
    private fun clearAndRebuildFollowBoxes() {
        try {
            cells.clear()
            adapter.updateItems(cells)
            keywordBoxItems.clear()
            blogBoxItems.clear()
            keywordBoxAdapter.updateItems(keywordBoxItems)
            blogBoxAdapter.updateItems(blogBoxItems)

            buildSearchResults()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * True when the item's vender id is in ArticleUtils.excludedVenderIds.
     */
    private fun isExcludedVender(item: KeywordAndBlogArticles): Boolean {
        val excludedVenderIds = ArticleUtils.excludedVenderIds
        return excludedVenderIds.contains(item.articles.vender?.id)
    }

    /**
     * Prints the failure and, through finally, stops the refresh spinner in every case; no other
     * state is rolled back.
     */
    private fun handleFuelError(exception: FuelError) {
        try {
            exception.printStackTrace()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Builds the list from fetched state. Without followed content it fills the carousels from
     * topic keywords and ranking blogs and shows them; otherwise it adds a summary cell, then
     * filtered article cells with ad cells between them. Progress is started here and ended at the
     * bottom, where the cover layout is also hidden.
     */
    private fun buildSearchResults() {
        val middleNum = AppResources.getInteger(R.integer.progress_before_search)
        val endNum = AppResources.getInteger(R.integer.progress_waiting_search)
        DataRefresher.fetch(ProgressEvent.Place.SEARCH, middleNum, endNum)
        context?.let {
            // Refreshes ArticleUtils.notInterestedIds through ListIdConsumer.
            ApiCache.loadNotInterested(it, ListIdConsumer)
        }
        if (keywordsAndBlogs?.contents.isNullOrEmpty()) {
            for (keyword in followedKeywordsView) {
                keywordBoxItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
            }
            for (blog in blogs) {
                blogBoxItems.add(BlogsCarouselAdapter.BlogsCellItem(blog))
            }
            keywordBoxAdapter.updateItems(keywordBoxItems)
            blogBoxAdapter.updateItems(blogBoxItems)
            ui.switchContents(true)
            ScreenEvents.trackFollowDefault()
        } else {
            keywordsAndBlogs?.let {
                // The summary cell comes first, so article cells start at adapter position 1.
                cells.add(FollowKeywordsAndBlogsSummaryCellItem(it, ""))
            }
            // adNum numbers the ad cells in the order they are added; num counts the article cells
            // actually added, starting at 1.
            var adNum = 0
            var num = 1

            keywordArticles?.contents?.forEach { item ->

                val validFeatureTitle = item.articles.article?.title.isNullOrBlank()
                val validArticleId = !ArticleUtils.excludedIds.contains(item.articles.article?.id)
                val validArticleTitle = item.articles.feature?.title.isNullOrBlank()

                if (validFeatureTitle && validArticleTitle) {
                    return@forEach
                } else if (validArticleId && !isExcludedVender(item)) {
                    cells.add(FollowedKeywordAndBlogArticlesCellItem(item))

                    // an ad cell follows the first article and then every third one
                    if (num == 1) {
                        cells.add(GoogleADFollowCellItem(adNum))
                        adNum++
                    }
                    // Trace: article 1 gets ad 0, article 4 gets ad 1 since (4 - 1) % 3 == 0, and
                    // article 7 gets ad 2; articles 2, 3, 5 and 6 get none.
                    if (num > 1) {
                        if ((num - 1) % 3 == 0) {
                            cells.add(GoogleADFollowCellItem(adNum))
                            adNum++
                        }
                    }
                    num++
                }
            }
            adapter.updateItems(cells)
            ui.switchContents(false)
            ScreenEvents.trackFollow()
        }

        // Ends the progress, stops the spinner and hides the cover, whichever branch ran.
        DataRefresher.end(null, ProgressEvent.Place.SEARCH, AppResources.getInteger(R.integer.progress_end_search))
        ui.refresher.finishRefresh()
        ui.coverLayout.visibility = View.GONE
    }

    /**
     * Offline rendering from ApiCache. The lists are emptied and the progress views hidden first;
     * then the same two layouts as buildSearchResults are rebuilt from cached data instead of the
     * fetched fields.
     */
    private fun renderFollowList() {
        try {
            cells.clear()
            adapter.updateItems(cells)
            keywordBoxItems.clear()
            blogBoxItems.clear()
            keywordBoxAdapter.updateItems(keywordBoxItems)
            blogBoxAdapter.updateItems(blogBoxItems)
        } finally {
            ui.refresher.finishRefresh()
            ui.coverLayout.visibility = View.GONE
            ui.levelProgress.visibility = View.GONE
        }

        // Refreshes ArticleUtils.notInterestedIds through ListIdConsumerAlt.
        context?.let { ApiCache.loadNotInterested(it, ListIdConsumerAlt) }
        val myKeywordsAndBlogs = context?.let { ApiCache.getKeywordsAndBlogs(it) }

        // Only the first cached keywords-and-blogs entry is used, and only when it has contents;
        // otherwise the carousels show the cached followed keywords and ranking blogs.
        if (myKeywordsAndBlogs?.isNotEmpty() == true && myKeywordsAndBlogs[0].contents.isNotEmpty()) {
            val myKeywordAndBlogArticles = context?.let { ApiCache.getKeywordAndBlogArticles(it) }

            cells.add(FollowKeywordsAndBlogsSummaryCellItem(myKeywordsAndBlogs[0], ""))

            var num = 1

            myKeywordAndBlogArticles?.contents?.forEach { item ->
                val validFeatureTitle = item.articles.article?.title.isNullOrBlank()
                val invalidArticleId = !ArticleUtils.excludedIds.contains(item.articles.article?.id)
                if (!validFeatureTitle && invalidArticleId) {
                    cells.add(FollowedKeywordAndBlogArticlesCellItem(item))

                    // an ad cell follows the second article and then every third one
                    if (num == 2) {
                        cells.add(GoogleADFollowCellItem(0))
                    }
                    // Trace: articles 2, 5 and 8 are each followed by an ad, since (5 - 2) % 3 ==
                    // 0; every ad cell here gets index 0.
                    if (num > 2) {
                        if ((num - 2) % 3 == 0) {
                            cells.add(GoogleADFollowCellItem(0))
                        }
                    }
                    num++
                }
            }

            adapter.updateItems(cells)
            ui.switchContents(false)
        } else {
            val myFollowedKeywords = context?.let { ApiCache.getFollowedKeywords(it) }
            val myFollowedBlogs = context?.let { ApiCache.loadRankingBlogs(it) }

            myFollowedKeywords?.forEach { keyword ->
                keywordBoxItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
            }
            myFollowedBlogs?.forEach { blog ->
                blogBoxItems.add(BlogsCarouselAdapter.BlogsCellItem(blog))
            }

            keywordBoxAdapter.updateItems(keywordBoxItems)
            blogBoxAdapter.updateItems(blogBoxItems)

            ui.switchContents(true)
        }
    }

    /**
     * Requests the next article page for the given keywords plus followed blogs, passing the
     * current cursors. When both sides have ended it only hides the loading row. Null keyword ids
     * are skipped.
     */
    private fun fetchKeywordArticles(keywords: List<Keyword>) {
        val keywordIds = mutableListOf<Int>()
        if (keywordsEnd && articlesEnd) {
            adapter.hideLoading()
            return
        }

        for (items in keywords) {
            val tempKeywordIds = items.keywordId
            tempKeywordIds?.toInt()?.let { keywordIds.add(it) }
        }

        val now = Date().time
        // Requests not made in scroll mode always go out; in scroll mode more than 1000 ms must
        // have passed since the last request. Example: scroll requests at 10000 and 10500 ms send
        // only the first, because 500 is not above 1000.
        if (now - lastFetchTime > 1 * 1000 || !isScrollPending) {
            lastFetchTime = now
            // Success merges or replaces the page in KeywordArticlesSuccess; failure only stops
            // the spinner.
            httpGetFollowBlogAndKeywordArticles(MainActivity.userId, keywordIds, articleCursor, keywordCursor) { _, _, result ->
                result.success(KeywordArticlesSuccess(this))
                result.failure(KeywordArticlesError(this))
            }
        }
    }

    /**
     * Head of the loading chain. It clears followDirty, then asks for the latest icons of followed
     * keywords and blogs; KeywordsBlogsSuccess picks the next request from the answer.
     */
    private fun fetchKeywordsAndBlogs(keywords: List<Keyword>) {
        followDirty = false
        val keywordIds = mutableListOf<Int>()
        keywords.forEach {
            val tempKeywordIds = it.keywordId
            tempKeywordIds?.toInt()?.let { keywordId -> keywordIds.add(keywordId) }
        }

        httpGetBlogsAndKeywordsLatestIcon(MainActivity.userId, keywordIds) { _, _, result ->
            result.success(KeywordsBlogsSuccess(this, keywords))
            result.failure(KeywordsBlogsError(this))
        }
    }

    /**
     * Recommended keyword list, fetched when nothing is followed; its success continues with
     * fetchRankingBlogs.
     */
    private fun fetchTopicKeywords() {
        httpGetTopicKeywords(MainActivity.userId, null) { _, _, result ->
            result.success(KeywordItemsSuccess(this))
            result.failure(KeywordItemsError(this))
        }
    }

    /**
     * Last request on the no-follow path; its success rebuilds the screen.
     */
    private fun fetchRankingBlogs() {
        httpGetRankingBlog(MainActivity.userId) { _, _, result ->
            result.success(RankingBlogsSuccess(this))
            result.failure(RankingBlogsError(this))
        }
    }

    /**
     * Clearing first drops any earlier subscriptions, so a repeated call does not deliver each
     * event twice. Each stream is serialized and observed on the main thread because the handlers
     * touch views; errors are only logged.
     */
    private fun subscribeEvents() {
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(EventBus.listen(ProgressEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onProgressEvent(it) })

        disposables?.add(EventBus.listen(FollowEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onFollowEvent(it) })

        disposables?.add(EventBus.listen(ReadEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onReadEvent(it) })

        disposables?.add(EventBus.listen(MainViewEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onMainViewEvent(it) })

        disposables?.add(EventBus.listen(ClickEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onClickEvent(it) })
    }

    /**
     * A CHANGED_FOLLOW or CHANGED_FOLLOW_LIST event reloads from the first page unless followDirty
     * is set. For a keyword, every carousel cell with the same keywordId takes its isFollow; for a
     * blog, only the first matching cell gets followFlag 1 when the event blog's isFollow is
     * false, and 0 otherwise.
     */
    private fun onFollowEvent(followEvent: FollowEvent?) {
        when (followEvent?.event) {
            FollowEvent.Kind.CHANGED_FOLLOW -> {
                if (!followDirty) {
                    resetSearchState()
                }
                followEvent.keyword?.let { keyword ->
                    for (target in this.keywordBoxItems) {
                        if (target is KeywordsCarouselAdapter.KeywordCellItem) {
                            if (target.content.keywordId == keyword.keywordId) {
                                target.content.isFollow = keyword.isFollow
                            }
                        }
                    }
                    keywordBoxAdapter.updateItems(keywordBoxItems)
                }
                followEvent.blog?.let { blog ->
                    var isGrant = false
                    val tempBlogs: List<BlogsCarouselAdapter.BlogsCarouselItem> = blogBoxItems
                    tempBlogs.forEach {
                        if (it is BlogsCarouselAdapter.BlogsCellItem) {
                            if (blog.blogId == it.content.blogId && !isGrant) {
                                if (!blog.isFollow) {
                                    it.content.followFlag = 1
                                } else {
                                    it.content.followFlag = 0
                                }
                                isGrant = true
                            }
                        }
                    }
                    blogBoxAdapter.updateItems(blogBoxItems)
                }
            }
            FollowEvent.Kind.CHANGED_FOLLOW_LIST -> {
                if (!followDirty) {
                    resetSearchState()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Records a read blog or keyword by storing its updateDatetime under "blog<id>" or
     * "keyword<id>", then resubmits cells so badges can redraw. It also assigns badgePrefs, which
     * removeStaleBlogAndKeywordPrefs depends on.
     */
    private fun onReadEvent(readEvent: ReadEvent?) {
        when (readEvent?.event) {
            ReadEvent.Kind.CHANGE_READ -> {
                badgePrefs = context?.getSharedPreferences("key_is_show_follow_tab_badge", Context.MODE_PRIVATE)
                val blogItem = readEvent.blog
                blogItem?.let {
                    badgePrefs?.edit()?.putString("blog${it.id}", it.updateDatetime)?.apply()
                    adapter.updateItems(cells)
                }
                val keywordItem = readEvent.keyword
                keywordItem?.let {
                    badgePrefs?.edit()?.putString("keyword${it.id}", it.updateDatetime)?.apply()
                    adapter.updateItems(cells)
                }
            }
            else -> {
            }
        }
    }

    /**
     * A REFRESH_ADAPTOR event hides the reload button and reloads from the first page.
     */
    private fun onMainViewEvent(mainViewEvent: MainViewEvent?) {
        when (mainViewEvent?.event) {
            MainViewEvent.Kind.REFRESH_ADAPTOR -> {
                ui.reloadButton.visibility = View.GONE
                resetSearchState()
            }
            else -> {
            }
        }
    }

    /**
     * Follow-all tap: opens the followed items screen and logs the tap.
     */
    override fun onUpdate() {
        requireActivity().startActivity<FollowedItemsDisplayActivity>()
        EventTracker.tapFollowAll()
    }

    /**
     * Points the host activity's snackbar at this screen's coordinator layout, then delegates; the
     * host must be an LDNActivity or the cast throws.
     */
    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, position: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).sendArticleEvent(article, vender, scene, position)
    }

    /**
     * shareURL is copied from contentURL before delegating; the feature is then saved as read and
     * cells are resubmitted so the read state can show.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, isFollow: Int, keywordName: String?) {
        feature.shareURL = feature.contentURL
        (activity as LDNActivity).openFeature(feature, position, vender, isFollow, keywordName)

        context?.let { context ->
            ApiCache.saveReadFeature(feature, vender, context, keywordName)
        }

        adapter.updateItems(cells)
    }

    /**
     * Acts only while isFirstLoad is true: opens the keyword screen as single-top and logs by
     * origin, with "noFollow" logged as a follow-button tap, "follow" as an icon tap, and anything
     * else as an article-list icon tap.
     */
    override fun onClickMoveKeyword(keyword: Keyword, position: Int, type: String) {
        if (isFirstLoad) {
            val intent = Intent(context, KeywordArticlesActivity::class.java).apply {
                putExtra(AppResources.getString(R.string.key_keyword), keyword)
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivityForResult(intent, targetRequestCode)

            when (type) {
                "noFollow" -> EventTracker.trackFollowKeywordButton(keyword.keywordId, keyword.keyword, position)
                "follow" -> EventTracker.trackFollowKeywordIcon(keyword.keywordId, keyword.keyword, position)
                else -> EventTracker.trackArticleListKeywordIcon(keyword.keywordId, keyword.keyword, position)
            }
        }
    }

    /**
     * isRegistered is the state before the tap: true means unfollow, false means follow. On
     * unfollow every entry with the keyword's id is left out; on follow the first match is kept,
     * or, when there is none, the keyword is appended with isFollow set true. The result keeps
     * only entries whose isFollow is true and is saved through FollowUtils.
     */
    override fun onKeywordNotifyChanged(keyword: Keyword, isRegistered: Boolean) {
        val followedKeywords = mutableListOf<Keyword>()
        var isGranted = false
        for (items in this.followedKeywords) {
            if (!isGranted) {
                if (items.keywordId == keyword.keywordId) {
                    if (!isRegistered) {
                        followedKeywords.add(items)
                        isGranted = true
                    }
                } else {
                    followedKeywords.add(items)
                }
            } else {
                followedKeywords.add(items)
            }
        }
        if (!isGranted && !isRegistered) {
            keyword.isFollow = true
            followedKeywords.add(keyword)
        }

        // Matching topic keywords in the carousel source list take the new state, so a follow sets
        // their isFollow to true.
        for (items in followedKeywordsView) {
            if (items.keywordId == keyword.keywordId) {
                items.isFollow = !isRegistered
            }
        }
        this.followedKeywords = followedKeywords.filter {
            it.isFollow
        }.toMutableList()

        FollowUtils.updateFollowingKeywords(this.followedKeywords)

        // Marks the change as local before posting, so the FollowEvent this fragment receives does
        // not refetch unless a fetch clears the flag in between.
        this.followDirty = true
        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))
        if (isRegistered) {
            EventTracker.logUnfollowDefaultKeyword(keyword.keywordId, keyword.keyword)
        } else {
            EventTracker.logFollowDefaultKeyword(keyword.keywordId, keyword.keyword)
        }
    }

    /**
     * Opens the blog screen for the tapped ranking blog by its blogId and logs a follow-button
     * tap.
     */
    override fun onBlogsItemSelected(item: Blogs, position: Int) {
        requireActivity().startActivity<BlogArticlesActivity>("blog_id" to item.blogId)
        EventTracker.trackFollowBlogButton(item.blogId, item.blogTitle, position)
    }

    /**
     * item is expected to be a KeywordAndBlogArticles; any other type leaves every derived value
     * null, and the read record then gets id 0. The passed vender is overwritten in place with the
     * blog's id and title before the web view opens with the article's URL and details.
     */
    override fun openInAppBrowser(item: Any, position: Int, isFollow: Boolean, vender: Vender?) {
        val articles = item as? KeywordAndBlogArticles
        val articlesFollow = articles?.articles
        vender?.id = articles?.blog?.id
        articles?.blog?.let { blog ->
            EventTracker.trackBlogArticle(blog.id, blog.title, articlesFollow?.article?.contentURL, articlesFollow?.article?.title)
        }
        vender?.name = articles?.blog?.title
        context?.let {
            requireActivity().startActivity<CommonWebViewActivity>(
                    "url" to articlesFollow?.article?.contentURL,
                    "webViewBlogId" to vender?.id,
                    "webViewBlogArticleId" to articlesFollow?.article?.id,
                    "webViewBlogArticleTitle" to articlesFollow?.article?.title,
                    "webViewBlogArticleImageUrl" to articlesFollow?.article?.thumbURL)
        }

        // A read record is built from the article and saved with the blog as its vender; cells are
        // then resubmitted so the item can show as read.
        val readArticle = Article(
                articlesFollow?.article?.id ?: 0,
                articlesFollow?.article?.title,
                "",
                articlesFollow?.article?.thumbURL,
                null,
                articlesFollow?.article?.contentURL)
        val readVender = Vender(articles?.blog?.id, articles?.blog?.title, null, null)

        context?.let {
            ApiCache.saveReadArticle(readArticle, readVender, it, null)
        }

        adapter.updateItems(this.cells)
        if (isFollow && articlesFollow != null) {
            articlesFollow.article?.let {
                EventTracker.logArticleTap(it, position, "")
            }
        }
    }

    /**
     * Order matters: ui is created first because the adapters and listeners use its views, the
     * adapters are attached before subscribeEvents because the handlers call them, and only then
     * does the first fetchKeywordsAndBlogs start the loading chain.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Timber.d("#call search MAIN")
        val (ui, view) = createView()
        this.ui = ui
        // Any touch hides the overlay and returns false, so the touch still reaches the views
        // below.
        ui.hideView.setOnTouchListener { _, _ ->
            ui.hideView.visibility = View.GONE
            false
        }

        ui.refresher.setOnRefreshListener {
            // Pull-to-refresh resets the cursors and end flags so the next article response is
            // treated as a fresh first page, rereads the followed keywords and restarts the chain.
            if (ui.refresher.canRefresh()) {
                ui.refresher.startRefresh()
                articlesEnd = false
                keywordsEnd = false
                articleCursor = null
                keywordCursor = null

                followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()

                fetchKeywordsAndBlogs(followedKeywords)
            }
        }

        adapter = HomeAdapter(requireContext(), 5, this, keywordListener = this, blogListener = this, blogItemListener = this, updateCallback = this)
        context?.let { keywordBoxAdapter = KeywordsCarouselAdapter(it, this) }
        context?.let { blogBoxAdapter = BlogsCarouselAdapter(it, this, this) }
        ui.recycler.adapter = adapter
        ui.keywordBox.adapter = keywordBoxAdapter
        ui.rankingBlogBox.adapter = blogBoxAdapter

        subscribeEvents()

        AdGoogleCellHomeFollowUI.loadAllAds(context, ProgressEvent.Place.FOLLOW)
        ScreenEvents.trackSearch()
        followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()
        fetchKeywordsAndBlogs(followedKeywords)

        return view
    }

    private fun createView(): Pair<FollowKeywordAndBlogUI, View> {
        val ui = FollowKeywordAndBlogUI()
        val view = ui.createView(AnkoContext.create(requireActivity(), this))
        return Pair(ui, view)
    }

    /**
     * Drops all event-bus subscriptions; clear leaves the container reusable.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When hidden, network polling stops. When shown, the fragment rebinds as network listener,
     * scrolls to top and logs if it is MainActivity's current tab, sets the offline banner from
     * both the app flag and the device check, logs the screen and restarts polling.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            LivedoorNews.stopNetworkCheck()
        } else {
            LivedoorNews.networkChecker.setListener(this)

            if ((activity as? MainActivity)?.currentFragment == this) {
                LogUtils.scrollToTopAndTrack(ui.recycler, true, ScreenType.NOTIFICATION, ClickTargetType.FOLLOW_SCROLL)
            }
            val network = context?.let { isNetworkAvailable(it) } ?: false
            if (LivedoorNews.isOnline() && network) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }

            ScreenEvents.trackSearch()
            LivedoorNews.startNetworkCheck()
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.stopNetworkCheck()
    }

    /**
     * When either the app flag or the device check reports offline, the banner shows and the list
     * is rebuilt from cache. refreshRequired is reset with no other effect here, and then the
     * stale-data check runs.
     */
    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        val network = context?.let { isNetworkAvailable(it) } ?: false
        if (LivedoorNews.isOnline() && network) {
            ui.network.visibility = View.GONE
        } else {
            ui.network.visibility = View.VISIBLE
            renderFollowList()
        }
        if (refreshRequired) {
            refreshRequired = false
        }
        checkHomeCache()
        LivedoorNews.startNetworkCheck()
    }

    /**
     * Non-cancelable, so the user must act on the dialog to close it.
     */
    private fun showFirstFollowDialog(fm: FragmentManager) {
        val dialog = CustomDialog.newInstance("first_follow_dialog")
        dialog.isCancelable = false
        dialog.show(fm, "")
        Timber.d("ダイアログを表示しました。")
    }

    /**
     * Full reload from the first page: clears the end flags, cursors and scroll mode, rereads the
     * followed keywords, scrolls to top and restarts the loading chain.
     */
    private fun resetSearchState() {
        keywordsEnd = false
        articlesEnd = false
        isScrollPending = false
        followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()
        articleCursor = null
        keywordCursor = null
        ui.recycler.scrollToPosition(0)
        fetchKeywordsAndBlogs(followedKeywords)
    }

    /**
     * Marks the app offline and switches to the cached rendering.
     */
    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        renderFollowList()
    }

    /**
     * Marks the app online and shows a snackbar; the list is not reloaded here.
     */
    override fun onConnected() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.showSnackbar(ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
    }

    /**
     * Requests another page when limit reaches the value derived from the shown article count.
     * Items with neither an article title nor a feature, and items with an excluded vender, are
     * not counted. Example: 6 counted items give (24 + 2) / 3 = 8, so a limit of 8 or more loads
     * more. Nothing happens when there is no page yet, no counted item, or both sides have
     * finished.
     */
    fun loadMoreIfNeeded(limit: Int) {
        val contents = keywordArticles?.contents ?: return
        val filteredContents = contents.filter {
            !((it.articles.article?.title == null && it.articles.feature == null) || isExcludedVender(it))
        }

        val contentSize = filteredContents.size
        if (contentSize == 0) {
            return
        }
        val hasMoreContent = (contentSize * 4 + 2) / 3 <= limit
        if (hasMoreContent && !(keywordsEnd && articlesEnd)) {
            // Enters scroll mode so the response is appended, queues the loading row for after the
            // current frame, and scrolls to the current last position.
            isScrollPending = true
            ui.recycler.post { adapter.addLoading() }
            ui.recycler.scrollToPosition(adapter.itemCount - 1)
            fetchKeywordArticles(this.followedKeywords)
        }
    }

    /**
     * Records the id as hidden through ApiCache; the list is not rebuilt here.
     */
    override fun hideArticle(article: Article, position: Int, isFollow: Int) {
        val id = article.id
        ApiCache.hideArticle(id, requireContext())
    }

    /**
     * Posts a CHANGE_READ event for the blog, which this fragment's own onReadEvent also receives,
     * before opening the blog screen; which tap is logged depends on isFollow.
     */
    override fun onBlogItemMoved(blog: BlogItemData, position: Int, isFollow: Boolean) {
        EventBus.post(ReadEvent(ReadEvent.Kind.CHANGE_READ, blog))
        requireActivity().startActivity<BlogArticlesActivity>("blog_id" to blog.id)
        if (isFollow) {
            EventTracker.trackFollowBlogIcon(blog.id, blog.title, position)
        } else {
            EventTracker.trackFollowBlogButton(blog.id, blog.title, position)
        }
    }

    /**
     * shareURL is copied from contentURL before delegating; the article is then saved as read
     * under debugType, cells are resubmitted and the tap is logged with its keyword.
     */
    override fun openArticleFromKeyword(article: Article, position: Int, isFollow: Boolean, vender: Vender?, debugType: String, isFollowPosition: Int, keywordItem: KeywordItem) {
        article.shareURL = article.contentURL
        (activity as LDNActivity).openArticleFromKeyword(article, position, isFollow, vender, debugType, isFollowPosition, keywordItem)

        context?.let { context ->
            ApiCache.saveReadArticle(article, vender, context, debugType)
        }

        adapter.updateItems(cells)

        EventTracker.trackFollowArticle(article.id, article.title, vender?.id, vender?.name, article.categoryId, keywordItem.keywordId, keywordItem.keyword, position)
    }

    /**
     * Collects the blog cells of the carousel and, for the cell matching the tapped blog, sends a
     * follow or unfollow request; isUnFollow selects delete over register. The notification
     * settings list is copied at tap time and handed to the callback, which edits and saves that
     * copy.
     */
    override fun onBlogFollowed(blog: Blog, isUnFollow: Boolean) {
        val blogCells: MutableList<BlogsCarouselAdapter.BlogsCellItem> = mutableListOf()
        for (target in this.blogBoxItems) {
            if ((target is BlogsCarouselAdapter.BlogsCellItem)) {
                blogCells.add(target)
            }
        }
        for ((index, item) in blogCells.withIndex()) {
            // Only the cell of the tapped blog sends a request.
            if (item.content.blogId != blog.blogId) continue
            // The callbacks below keep the saved notification settings and the push topic in step.
            val settings = ApiCache.getNotificationSettings().toMutableList()
            // A null blogId ends the whole method, not just this cell.
            val blogId = blog.blogId ?: return
            val userToken = MainActivity.userId
            if (!isUnFollow) {
                httpGetBlogFollowRegister(userToken, blogId) { request, response, result ->
                    FollowRegisterCallback(settings, item, blog, this@SearchFragment).invoke(request, response, result)
                    result.success {
                        followDirty = true
                        if (item.content.blogId == blogId) {
                            item.content.followFlag = 1
                        }
                        blogBoxAdapter.updateItems(blogBoxItems)
                        showFirstFollowDialogIfNeeded()
                    }
                    // On failure only the spinner stops; the cell keeps its old state.
                    result.failure { handleFuelError(it) }
                }
            } else {
                httpGetBlogFollowDelete(userToken, blogId) { request, response, result ->
                    FollowDeleteCallback(settings, item, blog, this@SearchFragment).invoke(request, response, result)
                    result.success {
                        followDirty = true
                        if (item.content.blogId == blogId) {
                            item.content.followFlag = 0
                        }
                        blogBoxAdapter.updateItems(blogBoxItems)
                    }
                    result.failure { handleFuelError(it) }
                }
            }
        }
    }

    /**
     * Delegates bookmarking to the host after pointing its snackbar at this screen.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, from: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).bookmarkArticle(article, vender, position, 56)
    }

    /**
     * Delegates favoriting to the host after pointing its snackbar at this screen.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, position: Int, from: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).favoriteArticle(article, vender, position, 56)
    }


    /**
     * Stores the ranking blogs in the fragment and the cache, then rebuilds the screen; this ends
     * the no-follow chain.
     */
    internal class RankingBlogsSuccess(private val fragment: SearchFragment): (RankingBlogs)->Unit {
        override fun invoke(blogItems: RankingBlogs) {
            fragment.blogs = blogItems.blogs
            val context = fragment.context
            if (context != null) {
                ApiCache.saveRankingBlogs(blogItems.blogs.toMutableList(), context)
            }
            fragment.clearAndRebuildFollowBoxes()
        }
    }

    internal class RankingBlogsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.handleFuelError(err)
        }
    }

    /**
     * Stores the topic keywords for the carousel and the cache, then continues the chain with the
     * ranking request.
     */
    internal class KeywordItemsSuccess(private val fragment: SearchFragment): (KeywordItems)->Unit {
        override fun invoke(keywords: KeywordItems) {
            fragment.followedKeywordsView = keywords.keywords
            val context = fragment.context
            if (context != null) {
                ApiCache.saveTopicKeywords(keywords.keywords, context)
            }
            fragment.fetchRankingBlogs()
        }
    }

    internal class KeywordItemsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.handleFuelError(err)
        }
    }

    /**
     * Keeps the response, caches it and prunes stale badge entries, then branches: empty contents
     * lead to the topic and ranking requests, anything else to the article request for kwds, or
     * for an empty list when kwds is null.
     */
    internal class KeywordsBlogsSuccess(private val fragment: SearchFragment,
                                        private val kwds: List<Keyword>?): (KeywordsAndBlogsContent)->Unit {
        override fun invoke(followBlogs: KeywordsAndBlogsContent) {
            fragment.keywordsAndBlogs = followBlogs

            val context = fragment.context
            if (context != null) {
                ApiCache.saveKeywordAndBlogIconFollowed(followBlogs, context)
            }

            fragment.removeStaleBlogAndKeywordPrefs(followBlogs)

            if (followBlogs.contents.isEmpty()) {
                fragment.fetchTopicKeywords()
            } else {
                fragment.fetchKeywordArticles(kwds ?: emptyList())
            }
        }
    }

    internal class KeywordsBlogsError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.handleFuelError(err)
        }
    }

    /**
     * isRefresh is judged from the cursors before this response updates them: both null or not
     * above zero means a first page. Example: cursors null and null give a refresh, which replaces
     * keywordArticles and caches it; a blog cursor of 20 during a scroll load appends.
     */
    internal class KeywordArticlesSuccess(private val fragment: SearchFragment): (KeywordAndBlogArticleContent)->Unit {
        override fun invoke(keywordContentArticles: KeywordAndBlogArticleContent) {
            val isRefresh = (fragment.articleCursor ?: 0) <= 0 && (fragment.keywordCursor ?: 0) <= 0
            // Appended pages keep only contents not shown yet (isNewArticle) and are never
            // cached. If keywordArticles is null they are dropped.
            if (!isRefresh && fragment.isScrollPending) {
                for (content in keywordContentArticles.contents) {
                    if (fragment.isNewArticle(content)) {
                        fragment.keywordArticles?.let { it.contents = it.contents + content }
                    }
                }
            } else {
                fragment.keywordArticles = keywordContentArticles
                val context = fragment.context
                if (context != null) {
                    ApiCache.saveKeywordAndBlogArticles(keywordContentArticles, context)
                }
            }
            // The new offsets replace the old ones; a null offset marks that side finished, so
            // loadMoreIfNeeded stops asking once both are null.
            fragment.articleCursor = keywordContentArticles.blogOffset
            fragment.keywordCursor = keywordContentArticles.keywordOffset

            //次ページに進めない時は読み込み完了
            if (fragment.keywordCursor == null) {
                fragment.keywordsEnd = true
            }
            if (fragment.articleCursor == null) {
                fragment.articlesEnd = true
            }

            // Every successful response rebuilds the whole list from keywordArticles.
            fragment.clearAndRebuildFollowBoxes()
        }
    }

    internal class KeywordArticlesError(private val fragment: SearchFragment): (FuelError)->Unit {
        override fun invoke(err: FuelError) {
            fragment.handleFuelError(err)
        }
    }

    /**
     * Runs on the unfollow response. A response with a non-blank blogId removes the blog's
     * push-topic setting if present, unsubscribes from that topic and saves the list; the cell and
     * blog then get isFollow false, followDirty is set and a CHANGED_FOLLOW event is posted. Any
     * other response only has its message logged.
     */
    internal class FollowDeleteCallback(private val list: MutableList<NotificationSetting>,
                                        private val item: BlogsCarouselAdapter.BlogsCellItem,
                                        private val blog: Blog,
                                        private val fragment: SearchFragment): (Request, Response, Result<BlogFollowDelete, FuelError>)->Unit {
        override fun invoke(request: Request, response: Response, result: Result<BlogFollowDelete, FuelError>) {
            result.success { content ->
                val blogId = content.blogId
                if (blogId != null && !blogId.toString().isBlank()) {
                    // The topic name is the push-topic prefix resource followed by the cell's
                    // blogId.
                    var setting = list.find { element -> element.topic == AppResources.getString(R.string.key_push_topic_blog) + item.content.blogId }
                    if (setting != null) {
                        list.remove(setting)
                        val fMessaging = FirebaseMessaging.getInstance()
                        fMessaging.unsubscribeFromTopic(setting.topic)
                        val context = fragment.context
                        if (context != null) {
                            ApiCache.saveNotificationSettings(context, list)
                        }
                        Timber.d("update Notification Setting unsubscribeFromTopic : %s", setting.topic)
                    }
                    item.content.isFollow = false
                    blog.isFollow = false
                    val followEvent = FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, Blog(blog.blogId, blog.title, blog.followFlag, "", true))
                    fragment.followDirty = true
                    EventBus.post(followEvent)

                    AnalyticsLogger.EventTracker.tapUnfollowDefault(blog.blogId, blog.title)

                } else {
                    Timber.d("update Follow Setting subscribeToTopic : %s", content.message)
                }
            }
            result.failure { error -> error.printStackTrace() }
        }
    }

    /**
     * Register counterpart: when no setting exists for the topic, one is added with notifications
     * on and saved, provided the cell has a title, and the topic is then subscribed even when no
     * setting could be made. The flags, followDirty and the event follow as in
     * FollowDeleteCallback, plus a carousel refresh.
     */
    internal class FollowRegisterCallback(private val list: MutableList<NotificationSetting>,
                                          private val item: BlogsCarouselAdapter.BlogsCellItem,
                                          private val blog: Blog,
                                          private val fragment: SearchFragment): (Request, Response, Result<BlogFollowRegister, FuelError>)->Unit {
        override fun invoke(request: Request, response: Response, result: Result<BlogFollowRegister, FuelError>) {
            result.success { content ->
                val blogId = content.blogId
                if (blogId != null && !blogId.toString().isBlank()) {
                    var setting = list.find { element -> element.topic == AppResources.getString(R.string.key_push_topic_blog) + item.content.blogId }
                    if (setting == null) {
                        // 通知フラグがtrueの状態で登録
                        val topicName = AppResources.getString(R.string.key_push_topic_blog) + item.content.blogId
                        setting = item.content.blogTitle?.let { NotificationSetting(topicName, true, it) }
                        if (setting != null) {
                            list.add(setting)
                            val context = fragment.context
                            if (context != null) {
                                ApiCache.saveNotificationSettings(context, list)
                            }
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                        Timber.d("update Notification Setting subscribeToTopic : %s", topicName)
                    }
                    item.content.isFollow = true
                    blog.isFollow = true
                    val followEvent = FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, Blog(blog.blogId, blog.title, blog.followFlag, "", false))
                    fragment.followDirty = true
                    EventBus.post(followEvent)
                    fragment.blogBoxAdapter.updateItems(fragment.blogBoxItems)

                    AnalyticsLogger.EventTracker.tapFollowDefault(blog.blogId, blog.title)
                } else {
                    Timber.d("update Follow Setting subscribeToTopic : %s", content.message)
                }
            }
            result.failure { error -> error.printStackTrace() }
        }
    }

    /**
     * Stores the not-interested ids delivered by ApiCache into ArticleUtils; ListIdConsumerAlt
     * does the same.
     */
    internal object ListIdConsumer: (List<Int>)->Unit {
        override fun invoke(ids: List<Int>) {
            ArticleUtils.notInterestedIds = ids
        }
    }

    internal object ListIdConsumerAlt: (List<Int>)->Unit {
        override fun invoke(ids: List<Int>) {
            ArticleUtils.notInterestedIds = ids
        }
    }
}
