/*
 * Shows the Follow tab of the home pager and builds its list from a chain of network calls. A
 * fetch starts in onFetch, which moves through fetchWithState, fetchExistingKeywords,
 * fetchFollowArticles, fetchFollowKeywords, fetchTopicKeywords and fetchRankingBlogs. Each step
 * starts the next only from its callback, so the steps run strictly in that order, and
 * onFetchFinished and bindItems end the chain. The steps share state held in fields:
 * followedKeywords, pendingKeywordIds, keywordContents, moreCursor, keywordList, blogList and
 * displayItems. Listener callbacks then change that state in place: follow toggles, read marks,
 * article opens and paging requests. Bookmark and favorite actions go to the hosting LDNActivity
 * after the fragment sets its scene, referrer and snack view on it.
 */
package com.linecorp.livedoornews.app.home.follow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.actiondialog.ArticleActionSheet
import app.article.outline.BlogsCarouselAdapter
import app.article.outline.KeywordsCarouselAdapter
import app.event.EventBus
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.FollowEvent
import app.event.IndexFlag
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.HomeAdapter
import app.home.common.item.ArticleRowItem
import app.home.common.item.HomeItem
import app.home.common.item.KeywordAndBlogArticleItem
import app.home.common.KeywordCarouselItem
import app.home.common.item.KeywordsAndBlogsItem
import app.home.common.item.SpaceItem
import app.news.ui.screen.home.top.HomeFragment
import app.list.listener.BlogItemListener
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.KeywordListener
import app.list.listener.UpdateCallback
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.follow.followlist.FollowedItemsDisplayActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesFollow
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogItem
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Image
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordAndBlogArticles
import com.linecorp.livedoornews.data.KeywordContents
import com.linecorp.livedoornews.data.KeywordItem
import com.linecorp.livedoornews.data.KeywordItemData
import com.linecorp.livedoornews.data.KeywordsAndBlogsContent
import com.linecorp.livedoornews.data.KeywordsAndBlogsListData
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.data.httpGetExistsKeywords
import com.linecorp.livedoornews.data.httpGetFollowBlogAndKeywordArticles
import com.linecorp.livedoornews.data.httpGetFollowKeywords
import com.linecorp.livedoornews.data.httpGetRankingBlog
import com.linecorp.livedoornews.data.httpGetTopicKeywords
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.DataRefresher
import timber.log.Timber
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The fragment is its own keyword, blog, blog item, update and blogs listener. It is passed as
 * those listeners to both carousel adapters and to the HomeAdapter, so taps on cells come back
 * into the overrides below.
 */
class FollowKeywordFragment : BaseHomeFragment(),
    KeywordListener,
    BlogListener,
    BlogItemListener,
    UpdateCallback,
    BlogsListener {

    /**
     * Both carousel adapters are lateinit and are created only in onCreateView when a context
     * exists. createContentView reads them, so it throws UninitializedPropertyAccessException if
     * it runs before they are set.
     */
    private lateinit var keywordBoxAdapter: KeywordsCarouselAdapter
    internal lateinit var blogBoxAdapter: BlogsCarouselAdapter

    private lateinit var followKeywordUi: FollowKeywordUI

    /**
     * Filled from FollowUtils once, when the fragment is built. After that it is reloaded only in
     * refreshKeywordsIfNeeded and rebuilt in onKeywordNotifyChanged.
     */
    internal var followedKeywords: List<Keyword> =
        FollowUtils.getFollowData().keywords.toMutableList()
    /**
     * Replaced by the topic keywords response. bindItems turns each entry into a cell of the
     * keyword carousel.
     */
    internal var keywordList: List<Keyword> = emptyList()
    /**
     * Replaced by the ranking blog response. bindItems turns each entry into a cell of the blog
     * carousel.
     */
    internal var blogList: List<Blogs> = emptyList()

    // Display articles to-be-viewed. This is the same as adapter.getItems()
    private var displayItems: MutableList<HomeItem> = mutableListOf()
    /**
     * Backing lists for the two carousels. They are cleared only on PULL_REFRESH and
     * PASSED_REFRESH. On other load types bindItems appends to what they already hold.
     */
    private val keywordBoxItems = mutableListOf<KeywordsCarouselAdapter.KeywordCellItem>()
    internal val blogBoxItems = mutableListOf<BlogsCarouselAdapter.BlogsCellItem>()
    /**
     * Stays false in this class, and onPositionChanged relies on isLoaded() and lastLoadTime for
     * throttling instead.
     */
    internal var isLoadingMore = false
    /**
     * Time in milliseconds of the last onPositionChanged call that met every paging condition. It
     * throttles paging.
     */
    private var lastLoadTime = 0L
    /**
     * Becomes true only after a ranking blog response succeeds. Until then onBlogFollowed ignores
     * every follow toggle.
     */
    internal var canUpdateBlogs: Boolean = false

    private var referrer = ""

    private lateinit var followKeywordView: View
    /**
     * Holds the ids that httpGetExistsKeywords returned for the followed keywords. bindItems shows
     * the recommendation carousels only while this list is empty and at least one keyword is
     * followed.
     */
    internal var pendingKeywordIds: MutableList<Int> = mutableListOf()
    /**
     * Set only by a successful follow articles response. It is reset to null at the start of every
     * fetch.
     */
    internal var keywordContents: KeywordContents? = null
    /**
     * Paging cursor passed to both follow requests. Every non-MORE fetch resets it to null, and
     * onPositionChanged pages only while it is non-null.
     */
    internal var moreCursor: Int? = null
    private val newStoryLabel = AppResources.getString(R.string.story_ui_new)
    /**
     * When this list is not empty, bindItems wraps it in a single KeywordsAndBlogsItem at the top
     * of the list view.
     */
    private var keywordsAndBlogs: MutableList<KeywordsAndBlogsListData> = mutableListOf()


    /**
     * The root view exists only if an activity is attached. Without one, followKeywordView stays
     * unset and the return throws.
     */
    override fun createContentView(): View {
        followKeywordUi = FollowKeywordUI()
        activity?.let {
            followKeywordView = followKeywordUi.createView(
                AnkoContext.create(it, this@FollowKeywordFragment)
            )
        }

        setupRecycler(followKeywordUi.recycler)
        setupRefresher(followKeywordUi.refresher)
        followKeywordUi.keywordBox.adapter = keywordBoxAdapter
        followKeywordUi.rankingBlogBox.adapter = blogBoxAdapter


        return followKeywordView
    }

    /**
     * The adapters must exist before super.onCreateView runs, because that path can reach
     * createContentView, which wires them into the views. If context is null, none of them are
     * created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let { ctx ->
            keywordBoxAdapter = KeywordsCarouselAdapter(ctx, this)
            keywordBoxAdapter.setItemsLabel(tabTitle)
            blogBoxAdapter = BlogsCarouselAdapter(ctx,
                this,
                this,
            )
            blogBoxAdapter.setItemsLabel(tabTitle)
            adapter = HomeAdapter(ctx, tabPosition + 11, this, this.isLoaded(), this, this, this, this)
        }
        val view = super.onCreateView(inflater, container, savedInstanceState)
        logScreenName = AppResources.getString(R.string.screen_name_follow)
        return view
    }

    override fun onResume() {
        super.onResume()
        refreshKeywordsIfNeeded()
    }

    /**
     * isFollowChanged comes from the base class. The keyword list is reloaded from FollowUtils
     * before the pull refresh, so the fetch chain sends the current ids. The flag is cleared
     * afterward, so each change causes only one refresh.
     */
    private fun refreshKeywordsIfNeeded() {
        if (this.isFollowChanged) {
            followedKeywords = FollowUtils.getFollowData().keywords.toMutableList()
            onFetch(HomeFragment.LoadType.PULL_REFRESH)
            this.isFollowChanged = false
        }
    }

    /*==== event handler ====*/
    override fun onPagerParentUnhidden() {
        super.onPagerParentUnhidden()
        this.refreshKeywordsIfNeeded()
    }

    /**
     * A PULL_REFRESH first posts its own MainViewEvent. Without a network, only the failure event
     * and fetchIfRefresh run, and the finally block stops the spinner even if posting the event
     * throws.
     */
    override fun onFetch(fetch: HomeFragment.LoadType) {
        if (fetch == HomeFragment.LoadType.PULL_REFRESH) {
            EventBus.post(MainViewEvent(MainViewEvent.Kind.PULL_REFRESH))
        }

        logRefreshScroll(fetch, followKeywordUi.recycler)
        fetchIfRefreshDelayed(fetch)

        if (this.hasNetwork()) {
            fetchWithState(fetch)
        } else {
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(fetch)
            } finally {
                followKeywordUi.refresher.stopRefresh()
            }

            Timber.d("WARNING %s", "NO NETWORK")
        }
    }

    /**
     * Every load type except MORE starts over from the first page. keywordContents is dropped, so
     * only data from this run can reach bindItems.
     */
    internal fun fetchWithState(fetch: HomeFragment.LoadType) {
        context ?: return
        if (fetch != HomeFragment.LoadType.MORE) {
            moreCursor = null
        }
        keywordContents = null
        fetchExistingKeywords(fetch)
    }

    /**
     * Both outcomes continue to fetchFollowArticles. On failure, pendingKeywordIds keeps the ids
     * from the previous run.
     */
    private fun fetchExistingKeywords(fetch: HomeFragment.LoadType) {
        context ?: return
        val keywordIds = followedKeywords.mapNotNull { it.keywordId }
        httpGetExistsKeywords(MainActivity.userId, keywordIds) { _, _, result ->
            result.success { existingIds ->
                pendingKeywordIds.clear()
                pendingKeywordIds.addAll(existingIds)
            }
            result.failure { it.printStackTrace() }
            fetchFollowArticles(fetch, followedKeywords)
        }
    }

    /**
     * On success the contents are stored and the new badge is recomputed before the chain
     * continues. A failure ends the chain in handleFetchError, so bindItems does not run for this
     * fetch.
     */
    private fun fetchFollowArticles(fetch: HomeFragment.LoadType, keywords: List<Keyword>) {
        context ?: return
        val keywordIds = keywords.mapNotNull { it.keywordId }
        httpGetFollowBlogAndKeywordArticles(MainActivity.userId, keywordIds, null, moreCursor) { _, _, result ->
            result.success { contents ->
                keywordContents = contents
                updateNewBadges(contents)
                fetchFollowKeywords(fetch, followedKeywords)
            }
            result.failure { handleFetchError(it, fetch) }
        }
    }

    /**
     * The response body is not used. A success only moves the chain on to the topic keywords with
     * blogs requested.
     */
    internal fun fetchFollowKeywords(fetch: HomeFragment.LoadType, keywords: List<Keyword>) {
        context ?: return
        val keywordIds = keywords.mapNotNull { it.keywordId }
        httpGetFollowKeywords(MainActivity.userId, keywordIds, null, moreCursor) { _, _, result ->
            result.success { fetchTopicKeywords(fetch, true) }
            result.failure { handleFetchError(it, fetch) }
        }
    }

    /**
     * withBlogs chooses between fetching the ranking blogs next and finishing at once. In this
     * chain it is always true.
     */
    internal fun fetchTopicKeywords(fetch: HomeFragment.LoadType, withBlogs: Boolean) {
        context ?: return
        httpGetTopicKeywords(MainActivity.userId, null) { _, _, result ->
            result.success {
                keywordList = it.keywords
                if (withBlogs) fetchRankingBlogs(fetch) else onFetchFinished(fetch)
            }
            result.failure { handleFetchError(it, fetch) }
        }
    }

    /**
     * Unlike the other steps, this one does not check context before it sends the request.
     */
    internal fun fetchRankingBlogs(fetch: HomeFragment.LoadType) {
        httpGetRankingBlog(MainActivity.userId) { _, _, result ->
            result.success {
                blogList = it.blogs
                canUpdateBlogs = true
                onFetchFinished(fetch)
            }
            result.failure { handleFetchError(it, fetch) }
        }
    }

    /**
     * The two full-refresh types empty the list and both carousels, and push those empty lists to
     * their adapters, before rebinding. An error from the impression tracker is only printed, and
     * the finally block stops the spinner even if binding throws.
     */
    private fun onFetchFinished(fetch: HomeFragment.LoadType) {
        context ?: return
        try {
            if (fetch == HomeFragment.LoadType.PULL_REFRESH || fetch == HomeFragment.LoadType.PASSED_REFRESH) {
                displayItems.clear()
                adapter.updateItems(displayItems)
                keywordBoxItems.clear()
                blogBoxItems.clear()
                keywordBoxAdapter.updateItems(keywordBoxItems)
                blogBoxAdapter.updateItems(blogBoxItems)
            }
            bindItems(fetch)
            try {
                context?.let {
                    ImpressionTracker.addLayoutListener(it, followKeywordUi.recycler, HomePagerUi.toolbarHeight)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            followKeywordUi.refresher.stopRefresh()
        }
    }

    /**
     * Two modes. Suppose three keywords are followed and the exists check returns no ids: the
     * carousels are filled and shown. If it returns [5], or no keyword is followed, the list is
     * shown instead, built from the optional header item, one KeywordCarouselItem per content
     * entry and a trailing SpaceItem.
     */
    private fun bindItems(fetch: HomeFragment.LoadType) {
        val keywordsAndBlogsContent = KeywordsAndBlogsContent(keywordsAndBlogs)
        displayItems.clear()
        if (followedKeywords.isNotEmpty() && pendingKeywordIds.isEmpty()) {
            for (keyword in keywordList) {
                keywordBoxItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
            }
            for (blogs in blogList) {
                blogBoxItems.add(BlogsCarouselAdapter.BlogsCellItem(blogs))
            }
            keywordBoxAdapter.updateItems(keywordBoxItems)
            blogBoxAdapter.updateItems(blogBoxItems)
            followKeywordUi.switchContents(true)
        } else {
            if (keywordsAndBlogs.isNotEmpty()) {
                displayItems.add(KeywordsAndBlogsItem(keywordsAndBlogsContent, newStoryLabel))
            }
            keywordContents?.contents?.forEach { displayItems.add(KeywordCarouselItem(it)) }
            // The spacer is always the last item, so in list mode displayItems is never empty.
            displayItems.add(SpaceItem(0))
            adapter.updateItems(displayItems)
            followKeywordUi.switchContents(false)
        }
        followKeywordUi.coverLayout.visibility = View.GONE
        fetchIfRefresh(fetch)
    }

    /**
     * The activity gets this tab's scene, referrer and snack view first, so it logs its result
     * against this tab and anchors its snackbar here. The cast throws ClassCastException if the
     * host is not an LDNActivity. The same pattern is used by the three methods that follow.
     */
    override fun favoriteArticle(
        article: Article,
        vender: Vender?,
        count: Int,
        section: Int
    ) {
        (this.activity as LDNActivity).scene = tabKey
        (this.activity as LDNActivity).referrer = logScreenName
        (this.activity as LDNActivity).snackView = followKeywordUi.coordinatorLayout
        (this.activity as LDNActivity).favoriteArticle(article, vender, count, 56)
        this.context?.let {
        }
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, articleBorderRes: Int) {
        (this.activity as LDNActivity).scene = tabKey
        (this.activity as LDNActivity).referrer = logScreenName
        (this.activity as LDNActivity).snackView = followKeywordUi.coordinatorLayout
        (this.activity as LDNActivity).bookmarkFeature(feature, vender, position, 56)
        this.context?.let {
        }
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, articleBorderRes: Int) {
        (this.activity as LDNActivity).scene = tabKey
        (this.activity as LDNActivity).referrer = logScreenName
        (this.activity as LDNActivity).snackView = followKeywordUi.coordinatorLayout
        (this.activity as LDNActivity).favoriteFeature(feature, vender, position, 56)
        this.context?.let {
        }
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, articleBorderRes: Int) {
        (this.activity as LDNActivity).scene = tabKey
        (this.activity as LDNActivity).referrer = logScreenName
        (this.activity as LDNActivity).snackView = followKeywordUi.coordinatorLayout
        (this.activity as LDNActivity).bookmarkArticle(article, vender, position, 56)
        this.context?.let {
        }
    }

    /**
     * Packs the article and vender into a Bundle under keys read from string resources, then opens
     * the action sheet. openFeatureScene does the same for features.
     */
    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, position: Int) {
        val bundle = Bundle()
        bundle.putSerializable(AppResources.getString(R.string.key_article), article)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)
        showActionSheet(bundle, scene, position)
    }

    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, position: Int) {
        val bundle = Bundle()
        bundle.putSerializable(AppResources.getString(R.string.key_feature), feature)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)
        showActionSheet(bundle, scene, position)
    }

    /**
     * The activity does the hide and shows its snackbar in this tab's coordinator layout. The item
     * is also removed from the local adapter.
     */
    override fun hideArticle(article: Article, position: Int, action: Int) {
        (this.activity as LDNActivity).snackView = followKeywordUi.coordinatorLayout
        (this.activity as LDNActivity).hideArticle(article, position, action)
        adapter.removeItem(article)
    }

    /**
     * The fragment is both delegate and listener, so actions chosen in the sheet come back here.
     * Nothing is shown if fragmentManager is null.
     */
    private fun showActionSheet(bundle: Bundle, scene: String, position: Int) {
        val actionSheet = ArticleActionSheet()
        actionSheet.arguments = bundle
        actionSheet.screenName = scene
        actionSheet.showLabels = true
        actionSheet.editable = true
        actionSheet.scene = position
        actionSheet.delegate = this
        actionSheet.listener = this
        fragmentManager?.let {
            actionSheet.show(it, actionSheet.tag)
        }
    }

    /**
     * The finally block hides the cover and stops the spinner even if posting the event or
     * fetchIfRefresh throws.
     */
    internal fun handleFetchError(error: FuelError, fetch: HomeFragment.LoadType) {
        try {
            error.printStackTrace()
            // Failures while paging do not post FAIL_GET_ARTICLE; only their loading footer is
            // removed.
            if (fetch == HomeFragment.LoadType.MORE) adapter.hideLoading()
            if (fetch != HomeFragment.LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
            }
            fetchIfRefresh(fetch)
        } finally {
            followKeywordUi.coverLayout.visibility = View.GONE
            followKeywordUi.refresher.stopRefresh()
        }
    }

    /**
     * Looks up the home pager in MainActivity's fragment map and posts IndexFlag for every page
     * index that holds a FollowKeywordFragment. If the host is not a MainActivity, or the pager
     * has no adapter, nothing is posted.
     */
    internal fun updateHomeTabBadge(isShow: Boolean) {
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            val homePager = mainActivity.fragmentMap[R.id.bottom_menu_home] as? HomePagerFragment
            homePager?.adapter?.let { pagerAdapter ->
                for (i in 0 until pagerAdapter.count) {
                    if (pagerAdapter.getItem(i) is FollowKeywordFragment) {
                        EventBus.post(IndexFlag(i, isShow))
                    }
                }
            }
        }
    }

    /**
     * Compares the fetched items with the latest panels in FollowUtils. An item is new when
     * neither its article id nor its feature id appears in those panels. Both the current time and
     * each publish time are formatted with the day-time pattern and read as Long, and an item
     * counts as fresh when the difference is at most 1000000. An empty response returns early, so
     * the badge and the stored flag keep their previous values.
     */
    internal fun updateNewBadges(keywordContents: KeywordContents) {
        if (keywordContents.contents.isNullOrEmpty()) return

        val simpleDateFormat = SimpleDateFormat(AppResources.getString(R.string.date_time_format))
        val simpleDateFormatDayTime = SimpleDateFormat(AppResources.getString(R.string.date_time_format_day_time))
        val dateNow = simpleDateFormatDayTime.format(Date())

        val panels = FollowUtils.getLatestContents().contents
        val fetchArticles = keywordContents.contents.flatMap { it.articles }
        val panelArticles = panels.flatMap { it.articles }

        val articleIds = panelArticles.mapNotNull { it.article?.id }
        val featureIds = panelArticles.mapNotNull { it.feature?.id }

        var shouldShowBadge = false
        // The list is reversed, so the first fetched item is checked last and sets the flag. Items
        // with no publish time leave the flag as it was.
        fetchArticles.filter { article ->
            article.article?.id !in articleIds && article.feature?.id !in featureIds
        }.asReversed().map { article ->
            // The last checked item decides whether the badge is shown
            if (article.article?.publicDatetime != null) {
                val date = simpleDateFormat.parse(article.article?.publicDatetime ?: "")
                val datePublicDayTime = date?.let { simpleDateFormatDayTime.format(date) } ?: ""
                shouldShowBadge = dateNow.toLong() - datePublicDayTime.toLong() <= 1000000 &&
                    article.article?.id != null
            } else if (article.feature?.publicDatetime != null) {
                val date = simpleDateFormat.parse(article.feature?.publicDatetime ?: "")
                val datePublicDayTime = date?.let { simpleDateFormatDayTime.format(date) } ?: ""
                shouldShowBadge = dateNow.toLong() - datePublicDayTime.toLong() <= 1000000 &&
                    article.feature?.id != null
            }
        }
        updateHomeTabBadge(shouldShowBadge)

        // The flag is stored under the same name for the preference file and the key. A missing
        // context skips the write.
        val sp = this.context?.getSharedPreferences("key_is_show_follow_tab_badge", Context.MODE_PRIVATE)
        sp?.edit()?.putBoolean("key_is_show_follow_tab_badge", shouldShowBadge)?.apply()
    }

    /**
     * Opens the blog's article list and passes the id as the blog_id extra.
     */
    override fun onItemRemoved(blogId: Int) {
        AnkoInternals.internalStartActivity(requireActivity(), BlogArticlesActivity::class.java, arrayOf("blog_id" to blogId))
    }

    override fun onUpdate() {
        refreshKeywordsIfNeeded()
    }

    /**
     * Suppose followed is [A(1), B(2)]. Turning off B gives [A]. Turning on C(3) gives [A, B, C],
     * with C marked as followed. The final filter keeps only entries whose isFollow is true. The
     * result is written through FollowUtils.
     */
    override fun onKeywordNotifyChanged(keyword: Keyword, isOff: Boolean) {
        // リストを更新する
        val keywordListTmp: MutableList<Keyword> = mutableListOf()
        var addedKeyword = false
        followedKeywords.forEach {
            if (it.keywordId != keyword.keywordId) {
                keywordListTmp.add(it)
            } else {
                if (!isOff) {
                    keywordListTmp.add(it)
                    addedKeyword = true
                }
            }
        }

        if (!addedKeyword && !isOff) {
            keyword.isFollow = true
            keywordListTmp.add(keyword)
        }
        // Keeps the follow state of the matching topic keyword in step, so the keyword carousel
        // cells show the change.
        keywordList.forEach {
            if (it.keywordId == keyword.keywordId) {
                it.isFollow = isOff.not()
            }
        }

        followedKeywords = keywordListTmp.filter { it.isFollow }.toMutableList()
        FollowUtils.updateFollowingKeywords(followedKeywords)

        // UIも更新する
        var counter: Int? = null
        // counter ends as the index, among KeywordCarouselItems only, of the last matching item,
        // or stays null. It is passed to analytics as the position.
        displayItems.filterIsInstance<KeywordCarouselItem>().forEachIndexed { index, it ->
            if (it.data.keyword?.keywordId == keyword.keywordId) {
                counter = index
                it.data.keyword?.isFollow = isOff.not()
            }
        }

        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))
        if (isOff) {
            AnalyticsLogger.EventTracker.trackUnfollowKeyword(keyword, AnalyticsLogger.EventTracker.ScreenType.HOME, counter)
        } else {
            AnalyticsLogger.EventTracker.trackFollowKeyword(keyword, AnalyticsLogger.EventTracker.ScreenType.HOME, counter)
        }
    }

    /**
     * The matching carousel blog changes state before the request is sent. If the request fails,
     * it is set back to isOff, which is its state before the toggle.
     */
    override fun onBlogFollowed(blog: Blog, isOff: Boolean) {
        if (!canUpdateBlogs) return
        var isUpdated = false

        displayItems.filterIsInstance<KeywordCarouselItem>().forEachIndexed { index, carousel ->
            if (carousel.data.blog?.blogId == blog.blogId) {
                carousel.data.blog?.isFollow = isOff.not()
                val settings = ArticleStore.getNotificationSettings()

                // forEachIndexed is inline, so this return leaves onBlogFollowed itself, not only
                // the current item.
                if (blog.blogId == null) return
                if (!isOff) {
                    httpGetBlogFollowRegister(MainActivity.userId, blog.blogId!!) { _, _, result ->
                        result.failure { carousel.data.blog?.isFollow = isOff }
                    }
                } else {
                    httpGetBlogFollowDelete(MainActivity.userId, blog.blogId!!) { _, _, result ->
                        result.failure { carousel.data.blog?.isFollow = isOff }
                    }
                }
                isUpdated = true
            }
        }

        // When no carousel shows this blog, the request is sent for the blog object itself. A
        // failure sets that object back, and a null id is sent as 0.
        if (!isUpdated) {
            val settings = ArticleStore.getNotificationSettings()

            if (!isOff) {
                httpGetBlogFollowRegister(MainActivity.userId, blog.blogId ?: 0) { _, _, result ->
                    result.failure { blog.isFollow = isOff }
                }
            } else {
                httpGetBlogFollowDelete(MainActivity.userId, blog.blogId ?: 0) { _, _, result ->
                    result.failure { blog.isFollow = isOff }
                }
            }
        }
    }

    /**
     * ADD marks the item as read and any other kind marks it unread. The id is taken from the
     * article, or else the feature. Suppose id 42 arrives: every row item or ArticlesNew whose id
     * is 42 changes, and the adapter is rebound once. An id of 0 is ignored.
     */
    override fun onGeneralEvent(event: ArticleListEvent) {
        val isRead = event.event == ArticleListEvent.Kind.ADD
        val articles = event.article
        val id = articles.article?.id ?: articles.feature?.id ?: 0
        if (id != 0) {
            var isUpdated = false
            displayItems.forEach { item ->
                val data = item.data
                if (data is ArticleRowItem) {
                    val itemId = data.articles.article?.id ?: data.articles.feature?.id ?: 0
                    if (itemId != id) return@forEach
                    data.articles.article?.alreadyRead = isRead
                    data.articles.feature?.alreadyRead = isRead
                } else {
                    if (data !is ArticlesNew) return@forEach
                    val itemId = data.article?.id ?: data.feature?.id ?: 0
                    if (itemId != id) return@forEach
                    data.article?.alreadyRead = isRead
                    data.feature?.alreadyRead = isRead
                }
                isUpdated = true
            }
            if (isUpdated) {
                adapter.updateItems(displayItems)
            }
        }
    }

    override fun onArticleEventDispatch(progressEvent: ProgressEvent) {
        DataRefresher.update(progressEvent, screen, followKeywordUi.beforeProgress, followKeywordUi.levelProgress)
    }

    /**
     * Paging starts only when the last item is in view, a cursor exists and more than one second
     * has passed. lastLoadTime updates on every qualifying call, skipped or not. Suppose
     * lastLoadTime is 0. A call at 5000 loads. One at 5500 is skipped and sets lastLoadTime to
     * 5500, and one at 6200 is skipped too.
     */
    override fun onPositionChanged(position: Int) {
        if (context != null && !isLoaded() && hasNetwork() && displayItems.size - position <= 1 && moreCursor != null) {
            val now = Date().time
            if (now - lastLoadTime > 1000L) {
                // The footer is posted, so it is added after the current layout pass, and the
                // scroll then brings it into view.
                followKeywordUi.recycler.post { adapter.showLoadingFooter() }
                followKeywordUi.recycler.scrollToPosition(adapter.itemCount - 1)
                fetchWithState(HomeFragment.LoadType.MORE)
            }
            lastLoadTime = now
        }
    }

    /**
     * Applies the event inside the adapter, then rebinds displayItems. Any exception is only
     * logged.
     */
    override fun onRecommendEventDispatch(articleUpdateEvent: ArticleUpdateEvent) {
        try {
            adapter.applyArticleEvent(articleUpdateEvent)
            adapter.updateItems(displayItems)
        } catch (ex: Exception) {
            Timber.d("fail KeywordFragment ui change %s", ex.message)
        }
    }

    /**
     * REFRESH_ADAPTOR and ONLINE start a fetch. OFFLINE stops the spinner and schedules a delayed
     * fetch. TAP_SAME scrolls only when this tab is the selected page. Exceptions are logged and
     * not rethrown.
     */
    override fun onHomeEventDispatch(mainViewEvent: MainViewEvent) {
        try {
            context ?: return

            when (mainViewEvent.event) {
                MainViewEvent.Kind.REFRESH_ADAPTOR -> onFetch(HomeFragment.LoadType.PASSED_REFRESH)

                MainViewEvent.Kind.ONLINE -> {
                    onFetch(HomeFragment.LoadType.CHANGE_ONLINE)
                }

                MainViewEvent.Kind.OFFLINE -> {
                    followKeywordUi.refresher.isRefreshing = false
                    followKeywordUi.refresher.stopRefresh()
                    fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
                }

                MainViewEvent.Kind.TAP_SAME -> {
                    if (HomePagerFragment.selectedPosition == this@FollowKeywordFragment.tabPosition) {
                        onScrollEnd(followKeywordUi.recycler)
                    }
                }

                else -> {
                }
            }
        } catch (ex: Exception) {
            Timber.d("fail KeywordFragment ui change %s", ex.message)
        }
    }

    fun onShowFollowedItems() {
        AnkoInternals.internalStartActivity(requireActivity(), FollowedItemsDisplayActivity::class.java, arrayOf())
    }

    override fun openFeatureWithExtra(
        feature: Feature,
        imgResource: Int,
        vender: Vender?,
        nativeAdPosition: Int,
        screenName: String?,
        extra: Any?,
    ) {
        super.openFeature(feature, imgResource, vender, nativeAdPosition, screenName)
        // extra is read as an index into displayItems and defaults to 0 when it is not an Int.
        val articleCarouselItemPosition = extra as? Int ?: 0
        feature.shareURL = feature.contentURL

        (activity as LDNActivity).openFeature(
            feature,
            imgResource,
            vender,
            nativeAdPosition,
            screenName
        )
        // Analytics needs the item at that index to be a keyword carousel. Suppose displayItems is
        // [header, A, B, space] and extra is 2. The item is B, and adapterPosition is 1, because
        // it counts only carousel items.
        getArticleItem(articleCarouselItemPosition)?.let { carousel ->
            val adapterPosition = displayItems.filterIsInstance<KeywordCarouselItem>().indexOf(carousel)
            val sortPosition = BaseHomeFragment.companion.findSortPosition(logScreenName, null, null)
            AnalyticsLogger.EventTracker.trackFeatureArticleTap(
                feature,
                adapterPosition,
                imgResource,
                vender,
                sortPosition,
                BaseHomeFragment.companion.getTopicsIdAt(sortPosition),
                carousel.data.keyword?.keyword,
                carousel.data.keyword?.keywordId,
                AnalyticsLogger.EventTracker.ScreenType.HOME
            )
        }
    }

    /**
     * Indexes displayItems directly, so an index outside the list throws
     * IndexOutOfBoundsException. Any item that is not a carousel gives null.
     */
    private fun getArticleItem(carouselItemPosition: Int): KeywordCarouselItem? {
        val item = displayItems[carouselItemPosition]

        return item as? KeywordCarouselItem
    }

    /**
     * Works like openFeatureWithExtra. The shared URL becomes the content URL before the activity
     * opens the article, and the tap is tracked only for a carousel item.
     */
    override fun openArticleWithExtra(
        article: Article,
        imgResource: Int,
        isShareClick: Boolean,
        vender: Vender?,
        screenName: String?,
        nativeAdPosition: Int,
        extra: Any?
    ) {
        super.openArticle(article, imgResource, isShareClick, vender, screenName, nativeAdPosition)
        val articleCarouselItemPosition = extra as? Int ?: 0

        article.shareURL = article.contentURL

        (activity as LDNActivity).openArticle(
            article,
            imgResource,
            isShareClick,
            vender,
            screenName,
            nativeAdPosition
        )

        getArticleItem(articleCarouselItemPosition)?.let { carousel ->
            val adapterPosition = displayItems.filterIsInstance<KeywordCarouselItem>().indexOf(carousel)
            val sortPosition = BaseHomeFragment.companion.findSortPosition(logScreenName, null, null)
            AnalyticsLogger.EventTracker.trackArticleTap(
                article,
                adapterPosition,
                imgResource,
                vender,
                sortPosition,
                BaseHomeFragment.companion.getTopicsIdAt(sortPosition),
                carousel.data.keyword?.keyword,
                carousel.data.keyword?.keywordId,
                AnalyticsLogger.EventTracker.ScreenType.HOME
            )
        }
    }

    /**
     * Only an Article in a carousel item opens the web view. The blog's id and title are written
     * into the passed vender, so the extras and the history entry carry them. The share event is
     * tracked for any Article, whether or not a carousel matched.
     */
    override fun openInAppBrowserWithTitle(item: Any, imgResource: Int, isShareClick: Boolean, vender: Vender?, extra: Any?) {
        super.openInAppBrowser(item, imgResource, isShareClick, vender)
        val articleCarouselItemPosition = extra as? Int ?: 0
        val article = item as? Article

        article?.let {
            getArticleItem(articleCarouselItemPosition)?.let {
                it.data.blog?.blogId?.let { blogId -> vender?.id = blogId }
                it.data.blog?.let { blog ->
                    AnalyticsLogger.EventTracker.trackBlogArticle(blog.blogId, blog.title, article.contentURL, article.title)
                }
                vender?.name = it.data.blog?.title
                context?.let { context ->
                    AnkoInternals.internalStartActivity(requireActivity(),
                        CommonWebViewActivity::class.java,
                        arrayOf(
                            "url" to article.contentURL,
                            "webViewBlogId" to vender?.id,
                            "webViewBlogArticleId" to article.id,
                            "webViewBlogArticleTitle" to article.title,
                            "webViewBlogArticleImageUrl" to article.thumbURL
                        )
                    )
                    ArticleStore.addHistory(article, vender, context, referrer)
                }
            }

            if (isShareClick) AnalyticsLogger.EventTracker.tapArticleShare(article, referrer, vender)
        }
    }

}
