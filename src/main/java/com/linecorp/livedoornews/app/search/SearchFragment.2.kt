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
import com.linecorp.livedoornews.utils.ScrollTracker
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
import news.client.ui.home.cell.HomeCellAdapter
import app.home.cell.HomeCellItem
import news.client.ui.home.log.event.ProgressLog
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import java.util.Date

class SearchFragment : Fragment(), FeatureArticleActions,
    NetworkChecker.NetworkListener,
    KeywordListener,
    BlogListener,
    BlogsListener,
    BlogItemListener,
    UpdateCallback {

    private lateinit var adapter: HomeCellAdapter
    private lateinit var keywordBoxAdapter: KeywordsCarouselAdapter
    private lateinit var blogBoxAdapter: BlogsCarouselAdapter
    lateinit var ui: FollowKeywordAndBlogUI
    /**
     * A null cursor means the first page. Both cursors are reset together with the end flags.
     */
    private var keywordCursor: Int? = null
    private var articleCursor: Int? = null
    private var keywordsEnd = false
    private var articlesEnd = false
    private var keywordArticles: KeywordAndBlogArticleContent? = null
    private var keywordsAndBlogs: KeywordsAndBlogsContent? = null
    /**
     * Milliseconds, from Date().time, of the last request sent by fetchKeywordArticles.
     */
    private var lastFetchTime = 0L
    private var disposables: CompositeDisposable? = null
    private var followDirty = false
    private var badgePrefs: SharedPreferences? = null
    /**
     * Set by loadMoreIfNeeded and cleared by resetSearchState. While it is set,
     * fetchKeywordArticles is throttled.
     */
    private var isScrollPending = false
    private var cells = mutableListOf<HomeCellItem>()
    private var isFirstLoad = true
    /**
     * Topic keywords and ranking blogs that fill the carousels when nothing is followed.
     */
    private var followedKeywordsView: List<Keyword> = emptyList()
    private var blogs: List<Blogs> = emptyList()

    private fun logEventBusError(it: Throwable) = Timber.d("rx event bus error : %s", it.message)
    private val keywordBoxItems = mutableListOf<KeywordsCarouselAdapter.Item>()
    private val blogBoxItems = mutableListOf<BlogsCarouselAdapter.Item>()

    /**
     *外部クラスからのフォロー一覧更新
     */
    companion object {
        // Lives in the companion object, so every instance shares it.
        private var refreshRequired = false
        fun setRefreshRequired(required: Boolean) {
            refreshRequired = required
        }
    }

    /**
     * CLICK only resubmits the current cells so the list redraws. Any exception is caught here and
     * does not propagate.
     */
    private fun onClickEvent(clickEvent: ClickEvent?) {
        try {
            when (clickEvent?.action) {
                ClickEvent.Action.CLICK -> {
                    adapter.setCells(cells)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Timber.d("fail mainActivity %s", e.message)
        }
    }

    private fun onProgressEvent(event: ProgressEvent) {
        DataRefresher.handleProgressEvent(event, ProgressEvent.Place.SEARCH, ui.progressView, ui.levelProgress)
    }

    /**
     * Read from FollowUtils at construction and again before each full reload.
     */
    private var followedKeywords: List<Keyword> = FollowUtils.getFollowing().keywords.toMutableList()

    private fun showFirstFollowDialogIfNeeded() {
        // The dialog is attempted at most once. The flag defaults to true and is cleared after the
        // first attempt, even when no fragment manager is available.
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
     * True when neither the article id nor the feature id matches any loaded content, and also
     * while keywordArticles is null. Null ids never match.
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

    private fun checkHomeCache() {
        if (!LivedoorNews.isConnected()) {
            return
        }
        Timber.d("home check start")

        val sharedPreferences = context?.getSharedPreferences(AppResources.getString(R.string.home_pref_time), Context.MODE_PRIVATE)

        val lastUpdate = sharedPreferences?.getLong(AppResources.getString(R.string.home_last_update), 0)

        // A missing context leaves lastUpdate null, which counts as not outdated.
        val isOutdatedFeature = lastUpdate?.let { DateUtils.isElapsed(it, 30) } ?: false

        if (isOutdatedFeature) {
            // The reload button appears only when there is followed content to reload.
            if (!keywordsAndBlogs?.contents.isNullOrEmpty()) {
                ui.reloadButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removes badge entries whose blog or keyword id is missing from the latest content; entries
     * for ids still present are kept. Keys are selected by the substring "blog" or "keyword".
     */
    private fun removeStaleBlogAndKeywordPrefs(item: KeywordsAndBlogsContent) {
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
     * Adapters are emptied before the rebuild so old cells and carousel items never show alongside
     * new ones. finishRefresh runs even if the rebuild throws.
     */
    private fun clearAndRebuildFollowBoxes() {
        try {
            cells.clear()
            adapter.setCells(cells)
            keywordBoxItems.clear()
            blogBoxItems.clear()
            keywordBoxAdapter.setItems(keywordBoxItems)
            blogBoxAdapter.setItems(blogBoxItems)

            buildSearchResults()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    private fun isExcludedVender(item: KeywordAndBlogArticles): Boolean {
        val excludedVenderIds = ArticleUtils.getExcludedVenderIds()
        return excludedVenderIds.contains(item.articles.vender?.id)
    }

    /**
     * The refresh indicator stops even if printing the trace throws. Nothing is retried.
     */
    private fun handleFuelError(exception: FuelError) {
        try {
            exception.printStackTrace()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    private fun buildSearchResults() {
        val middleNum = AppResources.getInteger(R.integer.progress_before_search)
        val endNum = AppResources.getInteger(R.integer.progress_waiting_search)
        DataRefresher.startProgress(ProgressEvent.Place.SEARCH, middleNum, endNum)
        context?.let {
            ApiCache.loadFollowCache(it) { }
        }
        if (keywordsAndBlogs?.contents.isNullOrEmpty()) {
            // With no followed content, the carousels show the topic keywords and ranking blogs
            // loaded by fetchTopicKeywords and fetchRankingBlogs.
            for (keyword in followedKeywordsView) {
                keywordBoxItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
            }
            for (blog in blogs) {
                blogBoxItems.add(BlogsCarouselAdapter.BlogsCellItem(blog))
            }
            keywordBoxAdapter.setItems(keywordBoxItems)
            blogBoxAdapter.setItems(blogBoxItems)
            ui.switchContents(true)
            ScreenEvents.sendNoFollowView()
        } else {
            keywordsAndBlogs?.let {
                cells.add(FollowKeywordsAndBlogsSummaryCellItem(it))
            }
            // num counts only articles actually added. adNum numbers the ad cells 0, 1, 2 and so
            // on.
            var adNum = 0
            var num = 1

            keywordArticles?.contents?.forEach { item ->

                val validFeatureTitle = item.articles.article?.title.isNullOrBlank()
                // Items with both a blank article title and a blank feature title are skipped. The
                // rest are kept only if neither the article id nor the vender is excluded.
                val validArticleId = !ArticleUtils.getExcludedIds().contains(item.articles.article?.id)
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
                    if (num > 1) {
                        // True at num 4, 7, 10 and so on, so 7 articles get ads numbered 0, 1 and
                        // 2.
                        if ((num - 1) % 3 == 0) {
                            cells.add(GoogleADFollowCellItem(adNum))
                            adNum++
                        }
                    }
                    num++
                }
            }
            adapter.setCells(cells)
            ui.switchContents(false)
            ScreenEvents.sendFollowView()
        }

        // Runs after either branch, so progress always ends once results are built.
        DataRefresher.endProgress(ProgressLog.ResultType.NONE, ProgressEvent.Place.SEARCH, AppResources.getInteger(R.integer.progress_end_search))
        ui.refresher.finishRefresh()
        ui.coverLayout.visibility = View.GONE
    }

    private fun renderFollowList() {
        // Clears previous content. The finally block hides the refresh, cover and progress views
        // even if clearing throws.
        try {
            cells.clear()
            adapter.setCells(cells)
            keywordBoxItems.clear()
            blogBoxItems.clear()
            keywordBoxAdapter.setItems(keywordBoxItems)
            blogBoxAdapter.setItems(blogBoxItems)
        } finally {
            ui.refresher.finishRefresh()
            ui.coverLayout.visibility = View.GONE
            ui.levelProgress.visibility = View.GONE
        }

        context?.let { ApiCache.loadFollowCache(it) { } }
        val myKeywordsAndBlogs = context?.let { ApiCache.getKeywordsAndBlogs(it) }

        // Only the first cached entry is used. Without cached contents, the carousels are filled
        // from the cached followed keywords and blogs instead.
        if (myKeywordsAndBlogs?.isNotEmpty() == true && myKeywordsAndBlogs[0].contents.isNotEmpty()) {
            val myKeywordAndBlogArticles = context?.let { ApiCache.getKeywordAndBlogArticles(it) }

            cells.add(FollowKeywordsAndBlogsSummaryCellItem(myKeywordsAndBlogs[0]))

            var num = 1

            myKeywordAndBlogArticles?.contents?.forEach { item ->
                val validFeatureTitle = item.articles.article?.title.isNullOrBlank()
                val invalidArticleId = !ArticleUtils.getExcludedIds().contains(item.articles.article?.id)
                // Kept only with a non-blank article title and a non-excluded article id, so
                // feature-only items are not shown here. Every ad cell here uses index 0.
                if (!validFeatureTitle && invalidArticleId) {
                    cells.add(FollowedKeywordAndBlogArticlesCellItem(item))

                    // an ad cell follows the second article and then every third one
                    if (num == 2) {
                        cells.add(GoogleADFollowCellItem(0))
                    }
                    if (num > 2) {
                        // True at num 5, 8, 11 and so on.
                        if ((num - 2) % 3 == 0) {
                            cells.add(GoogleADFollowCellItem(0))
                        }
                    }
                    num++
                }
            }

            adapter.setCells(cells)
            ui.switchContents(false)
        } else {
            val myFollowedKeywords = context?.let { ApiCache.getFollowedKeywords(it) }
            val myFollowedBlogs = context?.let { ApiCache.getFollowedBlogs(it) }

            myFollowedKeywords?.forEach { keyword ->
                keywordBoxItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
            }
            myFollowedBlogs?.forEach { blog ->
                blogBoxItems.add(BlogsCarouselAdapter.BlogsCellItem(blog))
            }

            keywordBoxAdapter.setItems(keywordBoxItems)
            blogBoxAdapter.setItems(blogBoxItems)

            ui.switchContents(true)
        }
    }

    private fun fetchKeywordArticles(keywords: List<Keyword>) {
        val keywordIds = mutableListOf<Int>()
        // When both end flags are set, only the loading footer is removed and no request is sent.
        if (keywordsEnd && articlesEnd) {
            adapter.removeLoadingFooter()
            return
        }

        for (items in keywords) {
            val tempKeywordIds = items.keywordId
            // Keywords with a null keywordId are left out of the request.
            tempKeywordIds?.toInt()?.let { keywordIds.add(it) }
        }

        val now = Date().time
        // Scroll-triggered fetches (isScrollPending set) are limited to one per 1000 ms, and any
        // other fetch always goes through. lastFetchTime changes only when a request is actually
        // sent.
        if (now - lastFetchTime > 1 * 1000 || !isScrollPending) {
            lastFetchTime = now
            httpGetFollowBlogAndKeywordArticles(MainActivity.getUserToken(), keywordIds, articleCursor, keywordCursor) { _, _, result ->
                result.success { content ->
                    keywordArticles = content
                    // Each page replaces keywordArticles rather than appending to it, and all
                    // cells are rebuilt from it.
                    clearAndRebuildFollowBoxes()
                }
                result.failure { handleFuelError(it) }
            }
        }
    }

    private fun fetchKeywordsAndBlogs(keywords: List<Keyword>) {
        // Cleared at the start of each full load. Follow changes made in this fragment set it
        // again, so their own follow events don't start a second reload.
        followDirty = false
        val keywordIds = mutableListOf<Int>()
        keywords.forEach {
            val tempKeywordIds = it.keywordId
            tempKeywordIds?.toInt()?.let { keywordId -> keywordIds.add(keywordId) }
        }

        httpGetBlogsAndKeywordsLatestIcon(MainActivity.getUserToken(), keywordIds) { _, _, result ->
            result.success { content ->
                keywordsAndBlogs = content
                removeStaleBlogAndKeywordPrefs(content)
                // With no followed content, fall back to topic keywords and then ranking blogs,
                // which fill the carousels.
                if (content.contents.isEmpty()) {
                    fetchTopicKeywords()
                } else {
                    fetchKeywordArticles(keywords)
                }
            }
            result.failure { handleFuelError(it) }
        }
    }

    private fun fetchTopicKeywords() {
        httpGetTopicKeywords(MainActivity.getUserToken(), null) { _, _, result ->
            result.success { items ->
                followedKeywordsView = items.keywords
                fetchRankingBlogs()
            }
            result.failure { handleFuelError(it) }
        }
    }

    private fun fetchRankingBlogs() {
        httpGetRankingBlog(MainActivity.getUserToken()) { _, _, result ->
            result.success { ranking ->
                blogs = ranking.blogs
                clearAndRebuildFollowBoxes()
            }
            result.failure { handleFuelError(it) }
        }
    }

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

    private fun onFollowEvent(followEvent: FollowEvent?) {
        when (followEvent?.kind) {
            FollowEvent.Kind.CHANGED_FOLLOW -> {
                // Skipped while followDirty is set, as it is right after onKeywordFollowClick or
                // onBlogFollowClick changed a follow here.
                if (!followDirty) {
                    resetSearchState()
                }
                followEvent.keyword?.let { keyword ->
                    for (target in this.keywordBoxItems) {
                        if (target is KeywordsCarouselAdapter.KeywordCellItem) {
                            if (target.keyword.keywordId == keyword.keywordId) {
                                target.keyword.isFollow = keyword.isFollow
                            }
                        }
                    }
                    keywordBoxAdapter.setItems(keywordBoxItems)
                }
                followEvent.blog?.let { blog ->
                    var isGrant = false
                    val tempBlogs: List<BlogsCarouselAdapter.Item> = blogBoxItems
                    tempBlogs.forEach {
                        if (it is BlogsCarouselAdapter.BlogsCellItem) {
                            if (blog.blogId == it.blogs.blogId && !isGrant) {
                                if (!blog.isFollow) {
                                    it.blogs.followFlag = 1
                                } else {
                                    it.blogs.followFlag = 0
                                }
                                isGrant = true
                            }
                        }
                    }
                    blogBoxAdapter.setItems(blogBoxItems)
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

    private fun onReadEvent(readEvent: ReadEvent?) {
        when (readEvent?.kind) {
            ReadEvent.Kind.CHANGE_READ -> {
                // badgePrefs is assigned only here, so removeStaleBlogAndKeywordPrefs has nothing
                // to prune until a read event has arrived. Entries are keyed "blog<id>" and
                // "keyword<id>" and hold the item's updateDatetime.
                badgePrefs = context?.getSharedPreferences("key_is_show_follow_tab_badge", Context.MODE_PRIVATE)
                val blogItem = readEvent.blogItemData
                blogItem?.let {
                    badgePrefs?.edit()?.putString("blog${it.id}", it.updateDatetime)?.apply()
                    adapter.setCells(cells)
                }
                val keywordItem = readEvent.keywordItemData
                keywordItem?.let {
                    badgePrefs?.edit()?.putString("keyword${it.id}", it.updateDatetime)?.apply()
                    adapter.setCells(cells)
                }
            }
            else -> {
            }
        }
    }

    private fun onMainViewEvent(mainViewEvent: MainViewEvent?) {
        when (mainViewEvent?.kind) {
            // Always reloads, whatever followDirty is, and hides the button shown by
            // checkHomeCache.
            MainViewEvent.Kind.REFRESH_ADAPTOR -> {
                ui.reloadButton.visibility = View.GONE
                resetSearchState()
            }
            else -> {
            }
        }
    }

    override fun onFollowListClick() {
        requireActivity().startActivity<FollowedItemsDisplayActivity>()
        EventTracker.sendFollowListClick()
    }

    override fun onArticleShareFromScene(article: Article, vender: Vender?, scene: String, position: Int) {
        (activity as LDNActivity).setSnackView(ui.coordinatorLayout)
        (activity as LDNActivity).onArticleShare(article, vender, position, 56)
    }

    override fun onFeatureClick(feature: Feature, position: Int, vender: Vender?, isFollow: Int, keywordName: String?) {
        feature.shareURL = feature.contentURL
        (activity as LDNActivity).onFeatureClick(feature, position, vender, isFollow)

        context?.let { context ->
            ApiCache.saveReadFeature(feature, vender, context, keywordName)
        }

        adapter.setCells(cells)
    }

    override fun onKeywordClick(keyword: Keyword, position: Int, type: String) {
        if (isFirstLoad) {
            val intent = Intent(context, KeywordArticlesActivity::class.java).apply {
                putExtra(AppResources.getString(R.string.key_keyword), keyword)
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivityForResult(intent, targetRequestCode)

            when (type) {
                "noFollow" -> EventTracker.sendNoFollowKeywordClick(keyword.keywordId, keyword.keyword, position)
                "follow" -> EventTracker.sendFollowKeywordClick(keyword.keywordId, keyword.keyword, position)
                else -> EventTracker.sendKeywordClick(keyword.keywordId, keyword.keyword, position)
            }
        }
    }

    override fun onKeywordFollowClick(keyword: Keyword, isRegistered: Boolean) {
        // Rebuilds the followed list. With isRegistered, the first entry matching keywordId is
        // dropped and later duplicates stay. Without it, an existing match is kept; otherwise the
        // keyword is appended with isFollow set. For example, [A, B] with B registered gives [A],
        // and [A] with C unregistered gives [A, C].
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

        // Keeps the follow state of the no-follow carousel keywords in step with this change.
        for (items in followedKeywordsView) {
            if (items.keywordId == keyword.keywordId) {
                items.isFollow = !isRegistered
            }
        }
        // Also drops any entry whose isFollow is false.
        this.followedKeywords = followedKeywords.filter {
            it.isFollow
        }.toMutableList()

        FollowUtils.updateFollowingKeywords(this.followedKeywords)

        // Must be set before the post below, because onFollowEvent reloads only while followDirty
        // is false.
        this.followDirty = true
        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))
        if (isRegistered) {
            EventTracker.sendKeywordUnfollow(keyword.keywordId, keyword.keyword)
        } else {
            EventTracker.sendKeywordFollow(keyword.keywordId, keyword.keyword)
        }
    }

    override fun onRankingBlogClick(item: Blogs, position: Int) {
        requireActivity().startActivity<BlogArticlesActivity>("blog_id" to item.blogId)
        EventTracker.sendRankingBlogClick(item.blogId, item.blogTitle, position)
    }

    override fun onBlogArticleClick(item: Any, position: Int, isFollow: Boolean, vender: Vender?) {
        val articles = item as? KeywordAndBlogArticles
        val articlesFollow = articles?.articles
        // The passed vender is overwritten with the blog's id and title before it goes into the
        // web view extras.
        vender?.id = articles?.blog?.id
        articles?.blog?.let { blog ->
            EventTracker.sendBlogArticleClick(blog.id, blog.title, articlesFollow?.article?.contentURL, articlesFollow?.article?.title, position)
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

        // The id falls back to 0 when the article has none.
        val kArticle = Article(
                articlesFollow?.article?.id ?: 0,
                articlesFollow?.article?.title,
                "",
                articlesFollow?.article?.thumbURL,
                null,
                articlesFollow?.article?.contentURL)
        val kVender = Vender(articles?.blog?.id, articles?.blog?.title, null, null)

        context?.let {
            ApiCache.saveReadArticle(kArticle, kVender, it, null)
        }

        adapter.setCells(this.cells)
        if (isFollow && articlesFollow != null) {
            articlesFollow.article?.let {
                EventTracker.sendArticleClick(it, position, "")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Timber.d("#call search MAIN")
        val (ui, view) = createView()
        this.ui = ui
        ui.hideView.setOnTouchListener { _, _ ->
            ui.hideView.visibility = View.GONE
            false
        }

        ui.refresher.setOnRefreshListener {
            // Resets paging and re-reads the followed keywords so the pull starts again from the
            // first page.
            if (ui.refresher.isRefreshStarted()) {
                ui.refresher.startRefresh()
                articlesEnd = false
                keywordsEnd = false
                articleCursor = null
                keywordCursor = null

                followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()

                fetchKeywordsAndBlogs(followedKeywords)
            }
        }

        // Adapters must exist before subscribeEvents and the first fetch, because event handlers
        // and fetch callbacks use them. requireContext() here ensures context is non-null, so both
        // carousel adapters get set.
        adapter = HomeCellAdapter(requireContext(), 5, this, this, this, this)
        context?.let { keywordBoxAdapter = KeywordsCarouselAdapter(it, this) }
        context?.let { blogBoxAdapter = BlogsCarouselAdapter(it, this, this) }
        ui.recycler.adapter = adapter
        ui.keywordBox.adapter = keywordBoxAdapter
        ui.rankingBlogBox.adapter = blogBoxAdapter

        subscribeEvents()

        AdGoogleCellHomeFollowUI.loadAllAds(context, ProgressEvent.Place.FOLLOW)
        ScreenEvents.sendSearchView()
        followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()
        fetchKeywordsAndBlogs(followedKeywords)

        return view
    }

    private fun createView(): Pair<FollowKeywordAndBlogUI, View> {
        val ui = FollowKeywordAndBlogUI()
        val view = ui.createView(AnkoContext.create(requireActivity(), this))
        return Pair(ui, view)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            LivedoorNews.stopNetworkCheck()
        } else {
            LivedoorNews.getNetworkChecker().setListener(this)

            if (MainActivity.getFragment() == this) {
                ScrollTracker.track(ui.recycler, true, ScreenType.NOTIFICATION, ClickTargetType.FOLLOW_SCROLL)
            }
            // A null context counts as offline. The banner hides only when both checks report a
            // connection.
            val network = context?.let { isNetworkAvailable(it) } ?: false
            if (LivedoorNews.isConnected() && network) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }

            ScreenEvents.sendSearchView()
            LivedoorNews.startNetworkCheck()
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.stopNetworkCheck()
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.getNetworkChecker().setListener(this)
        val network = context?.let { isNetworkAvailable(it) } ?: false
        if (LivedoorNews.isConnected() && network) {
            ui.network.visibility = View.GONE
        } else {
            ui.network.visibility = View.VISIBLE
            // When offline, the list is rendered from ApiCache instead of the network.
            renderFollowList()
        }
        if (refreshRequired) {
            refreshRequired = false
        }
        checkHomeCache()
        LivedoorNews.startNetworkCheck()
    }

    private fun showFirstFollowDialog(fm: FragmentManager) {
        val dialog = CustomDialog.newInstance("first_follow_dialog")
        dialog.isCancelable = false
        dialog.show(fm, "")
        Timber.d("ダイアログを表示しました。")
    }

    private fun resetSearchState() {
        keywordsEnd = false
        articlesEnd = false
        // Clearing it lifts the 1-second throttle in fetchKeywordArticles, so this reload is
        // always sent.
        isScrollPending = false
        followedKeywords = FollowUtils.getFollowing().keywords.toMutableList()
        articleCursor = null
        keywordCursor = null
        ui.recycler.scrollToPosition(0)
        fetchKeywordsAndBlogs(followedKeywords)
    }

    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setConnected(false)
        renderFollowList()
    }

    override fun onConnected() {
        // No reload happens on reconnect. Content stays as rendered until a refresh or a follow
        // change.
        ui.network.visibility = View.GONE
        LivedoorNews.setConnected(true)
        SnackbarUtil.showSnackbar(ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
    }

    fun loadMoreIfNeeded(limit: Int) {
        val contents = keywordArticles?.contents ?: return
        val filteredContents = contents.filter {
            !((it.articles.article?.title == null && it.articles.feature == null) || isExcludedVender(it))
        }

        val contentSize = filteredContents.size
        if (contentSize == 0) {
            return
        }
        // Equals the article count plus the ad cells buildSearchResults inserts after article 1
        // and then after every third one. For example, 6 articles give (24 + 2) / 3 = 8, which is
        // 6 articles and 2 ads. More content is requested once limit reaches that count.
        val hasMoreContent = (contentSize * 4 + 2) / 3 <= limit
        if (hasMoreContent && !(keywordsEnd && articlesEnd)) {
            // Puts the fetch below under the 1-second throttle. The footer is added through post,
            // after this call returns.
            isScrollPending = true
            ui.recycler.post { adapter.addLoadingFooter() }
            ui.recycler.scrollToPosition(adapter.itemCount - 1)
            fetchKeywordArticles(this.followedKeywords)
        }
    }

    override fun onArticleHide(article: Article, position: Int, isFollow: Int) {
        val id = article.id
        ApiCache.hideArticle(id, requireContext())
    }

    override fun onBlogClick(blog: BlogItemData, position: Int, isFollow: Boolean) {
        EventBus.post(ReadEvent(ReadEvent.Kind.CHANGE_READ, blog))
        requireActivity().startActivity<BlogArticlesActivity>("blog_id" to blog.id)
        if (isFollow) {
            EventTracker.sendFollowBlogClick(blog.id, blog.title, position)
        } else {
            EventTracker.sendNoFollowBlogClick(blog.id, blog.title, position)
        }
    }

    override fun onKeywordArticleClick(article: Article, position: Int, isFollow: Boolean, vender: Vender?, debugType: String, isFollowPosition: Int, keywordItem: KeywordItem) {
        article.shareURL = article.contentURL
        (activity as LDNActivity).onArticleClick(article, position, isFollow, vender, followPosition = isFollowPosition)

        context?.let { context ->
            ApiCache.saveReadArticle(article, vender, context, debugType)
        }

        adapter.setCells(cells)

        EventTracker.sendKeywordArticleClick(article.id, article.title, vender?.id, vender?.name, article.categoryId, keywordItem.keywordId, keywordItem.keyword, position)
    }

    override fun onBlogFollowClick(blog: Blog, isUnFollow: Boolean) {
        val blogCells: MutableList<BlogsCarouselAdapter.BlogsCellItem> = mutableListOf()
        for (target in this.blogBoxItems) {
            if ((target is BlogsCarouselAdapter.BlogsCellItem)) {
                blogCells.add(target)
            }
        }
        for ((index, item) in blogCells.withIndex()) {
            ApiCache.getNotificationSettings()
            // A null blogId returns before any request is sent.
            val blogId = blog.blogId ?: return
            val userToken = MainActivity.getUserToken()
            if (!isUnFollow) {
                httpGetBlogFollowRegister(userToken, blogId) { _, _, result ->
                    result.success {
                        // Success sets followDirty, so later follow events don't reload until the
                        // next full load clears it.
                        followDirty = true
                        if (item.blogs.blogId == blogId) {
                            item.blogs.followFlag = 1
                        }
                        blogBoxAdapter.setItems(blogBoxItems)
                        // The first-follow dialog is considered only after a successful register,
                        // never after a delete.
                        showFirstFollowDialogIfNeeded()
                    }
                    result.failure { handleFuelError(it) }
                }
            } else {
                httpGetBlogFollowDelete(userToken, blogId) { _, _, result ->
                    result.success {
                        followDirty = true
                        if (item.blogs.blogId == blogId) {
                            item.blogs.followFlag = 0
                        }
                        blogBoxAdapter.setItems(blogBoxItems)
                    }
                    result.failure { handleFuelError(it) }
                }
            }
        }
    }

    /**
     * The host activity must be an LDNActivity; the cast throws otherwise.
     */
    override fun onArticleShare(article: Article, vender: Vender?, position: Int, from: Int) {
        (activity as LDNActivity).setSnackView(ui.coordinatorLayout)
        (activity as LDNActivity).onArticleShare(article, vender, position, 56)
    }

    override fun onArticleMenu(article: Article, vender: Vender?, position: Int, from: Int) {
        (activity as LDNActivity).setSnackView(ui.coordinatorLayout)
        (activity as LDNActivity).onArticleMenu(article, vender, position, 56)
    }
}
