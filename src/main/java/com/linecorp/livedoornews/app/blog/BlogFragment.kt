/*
 * Shows one blog's articles as a date-grouped list inside the home pager, loading pages from the
 * server and appending more as the user scrolls. A load starts in onFetch or onPositionChanged and
 * goes through startRequest and fetchBlogArticles to httpGetBlogArticles. The reply comes back
 * through ArticlesRequest, whose callbacks store blogContent and nextOffset and then call
 * onLoadSuccess or onLoadError. articleItems is the list handed to the adapter on every update,
 * while lastDate and nextOffset carry paging state between MORE loads and are reset by any other
 * load type. ui is lateinit, so createContentView must build it before any handler that touches it
 * runs.
 */
package com.linecorp.livedoornews.app.blog

import timber.log.Timber
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.HomeAdapter
import app.news.ui.screen.home.top.HomeFragment
import app.list.listener.BlogUiListener
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.BlogArticles
import com.linecorp.livedoornews.data.BlogContent
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetBlogArticles
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import java.util.Date

class BlogFragment : BaseHomeFragment() {

    /**
     * Time in milliseconds of the last qualifying near-bottom scroll; onPositionChanged starts a
     * MORE load only when more than 1000 ms have passed since it.
     */
    private var lastScrollTime: Long = 0
    private var listener: BlogUiListener? = null
    private var articleCount: Int = 0
    private var referrer: String? = ""
    private lateinit var ui: BlogPageUi
    private val articleItems = mutableListOf<HomeAdapter.CellItem>()
    private var blogContent: BlogContent? = null
    /**
     * Offset of the next page, parsed from the last response. Null means no further page, which
     * stops onPositionChanged from paging, and every non-MORE load resets it so the first page is
     * requested.
     */
    private var nextOffset: Int? = null
    /**
     * Date string of the last row appended. A row with the same date as the one before it gets no
     * new header, including across MORE pages.
     */
    private var lastDate: String? = null
    var blogId: Int? = null
    var blogTitle: String? = null

    /**
     * Pull and passed refreshes clear the list and push the empty list to the adapter before
     * appending. The finally block stops the refresh spinner even when appending throws.
     */
    private fun onLoadSuccess(loadType: HomeFragment.LoadType) {
        context ?: return

        try {
            if (loadType == HomeFragment.LoadType.PULL_REFRESH || loadType == HomeFragment.LoadType.PASSED_REFRESH) {
                articleItems.clear()
                adapter.updateItems(articleItems)
            }
            blogContent?.also { appendContents(it, loadType) }
            try {
                // Wrapped on its own so that a failure while attaching the impression listener is
                // only printed and does not propagate out of onLoadSuccess.
                context?.also { ImpressionTracker.helper.addLayoutListener(it, ui.recycler, HomePagerUi.toolbarHeight) }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            ui.refresher.stopRefresh()
        }
    }
    /**
     * Whatever the load type, the finally block hides the cover and shows the error layout, so a
     * failed MORE page also shows the error layout.
     */
    private fun onLoadError(e: FuelError, loadType: HomeFragment.LoadType) {
        try {
            e.printStackTrace()
            // A failed MORE page leaves the list in place, drops its loading cell and posts no
            // failure event.
            if (loadType == HomeFragment.LoadType.MORE) adapter.hideLoading()
            if (loadType != HomeFragment.LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
            }
            fetchIfRefresh(loadType)
        } finally {
            ui.coverLayout.visibility = View.GONE
            ui.errorLayout.visibility = View.VISIBLE
            ui.refresher.stopRefresh()
        }
    }
    private fun startRequest(loadType: HomeFragment.LoadType) {
        context ?: return
        // Any load other than MORE resets paging, so the request goes out with a null offset and
        // the first row always gets a date header.
        if (loadType != HomeFragment.LoadType.MORE) {
            lastDate = null
            nextOffset = null
        }
        fetchBlogArticles(loadType)
    }
    /**
     * For example, rows with dates A, A and B holding two, one and zero articles give header A
     * followed by three article cells. Header B is added and then removed because no article
     * follows it, and articleCount ends at 3.
     */
    private fun appendContents(content: BlogContent, loadType: HomeFragment.LoadType) {
        if (loadType != HomeFragment.LoadType.MORE) {
            articleItems.clear()
            articleCount = 0
        }
        for (row in content.contents) {
            // A row whose date does not parse as yyyy-MM-dd adds nothing, but its date string
            // still becomes lastDate below.
            val parsedDate = DateUtils.parseDate(row.date, "yyyy-MM-dd")
            if (parsedDate != null) {
                val addedItem = if (lastDate != row.date) {
                    // The header text uses one of two string-resource templates, chosen by whether
                    // the date falls in an earlier year.
                    val template = if (DateUtils.isPreviousYear(parsedDate)) {
                        AppResources.getString(R.string.date_time_format_locale_jpn2)
                    } else {
                        AppResources.getString(R.string.date_time_format_locale_jpn3)
                    }
                    articleItems.add(HomeAdapter.DigestTitleItem(DateUtils.formatDate(parsedDate, template)))
                    true
                } else {
                    false
                }

                var hasArticle = false
                row.articles.forEach {
                    articleItems.add(HomeAdapter.BlogArticleItem(it))
                    articleCount++
                    hasArticle = true
                }
                // drop the date header again when no article follows it
                if (addedItem && !hasArticle) {
                    articleItems.removeAt(articleItems.size - 1)
                }
            }
            lastDate = row.date
        }

        ui.coverLayout.visibility = View.GONE
        adapter.updateItems(articleItems)
        fetchIfRefresh(loadType)
    }
    private fun fetchBlogArticles(loadType: HomeFragment.LoadType) {
        context ?: return
        ui.errorLayout.visibility = View.GONE

        // While blogId is null no request is sent, and neither response callback runs.
        blogId?.also { blogId ->
            httpGetBlogArticles(MainActivity.userId, blogId, nextOffset, ArticlesRequest(loadType)::handleResponse)
        }
    }
    /**
     * Returns null when any of the three values is null, and openInAppBrowser then skips both
     * opening the article and logging it.
     */
    private fun createParams(context: Context?, id: Int?, blogId: Int?): BlogWebViewParams? {
        return if (context != null && id != null && blogId != null) {
            BlogWebViewParams(context, id, blogId)
        } else {
            null
        }
    }

    /**
     * An ADD event marks every matching blog article as read, and any other kind marks it unread.
     * A missing id or id 0 is ignored, and the adapter is refreshed only when a match was found.
     */
    override fun onGeneralEvent(event: ArticleListEvent) {
        val articleEvent = event.event == ArticleListEvent.Kind.ADD
        val articleId = event.article.article?.id ?: 0
        if (articleId != 0) {
            var exist = false
            articleItems.forEach {
                val item = it.content
                if (item is BlogArticles && (item.id ?: 0) == articleId) {
                    item.alreadyRead = articleEvent
                    exist = true
                }
            }
            if (exist) {
                adapter.updateItems(articleItems)
            }
        }
    }
    /**
     * Any exception, including touching ui before it is built, is logged and swallowed.
     */
    override fun onHomeEventDispatch(event: MainViewEvent) {
        try {
            context ?: return
            when (event.event) {
                MainViewEvent.Kind.REFRESH_ADAPTOR -> {
                    onFetch(HomeFragment.LoadType.PASSED_REFRESH)
                }
                MainViewEvent.Kind.ONLINE -> {
                    onFetch(HomeFragment.LoadType.CHANGE_ONLINE)
                }
                MainViewEvent.Kind.OFFLINE -> {
                    ui.refresher.isRefreshing = false
                    ui.refresher.stopRefresh()
                    fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
                }
                MainViewEvent.Kind.TAP_SAME -> {
                    // Acts only when this fragment's tab is the one currently selected in the
                    // pager.
                    if (HomePagerFragment.selectedPosition == tabPosition) {
                        onScrollEnd(ui.recycler)
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            Timber.d("fail BlogFragment ui change %s", e.message)
        }
    }
    override fun onArticleEventDispatch(event: ProgressEvent) {
        DataRefresher.update(event, screen, ui.beforeProgress, ui.levelProgress)
    }
    override fun onPositionChanged(findLastCompletelyVisibleItemPosition: Int) {
        context ?: return
        // Paging starts when the last fully visible position is at most one from the end, e.g. 20
        // items with position 19 gives 1. It also needs isLoaded() to be false, network access and
        // a known nextOffset.
        if (!isLoaded() && hasNetwork() && articleItems.size - findLastCompletelyVisibleItemPosition <= 1 && nextOffset != null) {
            val now = Date()
            val time = now.time
            // lastScrollTime is updated on every qualifying call, so continuous scrolling less
            // than a second apart keeps pushing the next load back. The loading cell is added
            // through post, so it is added on a later pass of the message queue.
            if (time - lastScrollTime > 1000) {
                ui.recycler.post { adapter.addLoading() }
                ui.recycler.scrollToPosition(adapter.itemCount - 1)
                startRequest(HomeFragment.LoadType.MORE)
            }
            lastScrollTime = time
        }
    }
    override fun openInAppBrowser(item: Any, position: Int, willReadArticle: Boolean, topic: Vender?) {
        super.openInAppBrowser(item, position, willReadArticle, topic)

        if (item is BlogArticles) {
            createParams(context, item.id, blogId)?.run {
                requireActivity().startActivity<CommonWebViewActivity>(
                        "url" to item.contentUrl,
                        "webViewBlogId" to blogId,
                        "webViewBlogArticleId" to item.id,
                        "webViewBlogArticleTitle" to item.title,
                        "webViewBlogArticleImageUrl" to item.thumbnailUrl,
                        "webViewBlogActivityFlg" to true
                )

                val article = Article(articleId, item.title, item.publicDatetime, item.thumbnailUrl, null, item.contentUrl)
                val vender = Vender(blogId, blogTitle, null, null)
                // History is recorded after the web view is started, using the fragment's current
                // blogTitle as the vender name.
                ArticleStore.addHistory(article, vender, context, null)

                EventTracker.tapBlogArticleList(this@BlogFragment.blogId, blogTitle, item.title, item.contentUrl, position)
                if (willReadArticle) {
                    EventTracker.logArticleTap(article, position, referrer)
                }
            }
        }        
    }
    /**
     * Casts the host activity to LDNActivity and points its snackbar at this fragment's rootView
     * before delegating. The article is then removed from the adapter only, not from articleItems.
     */
    override fun hideArticle(article: Article, position: Int, action: Int) {
        (activity as LDNActivity).snackView = rootView
        (activity as LDNActivity).hideArticle(article, position, action)
        adapter.removeItem(article)
    }

    override fun sendArticleEvent(article: Article, vender: Vender?, viewName: String, position: Int) {
        (activity as LDNActivity).snackView = rootView
        (activity as LDNActivity).sendArticleEvent(article, vender, viewName, position)
    }

    override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
        try {
            adapter.applyArticleEvent(event)
            adapter.updateItems(articleItems)
        } catch (e: Exception) {
            Timber.d("fail BlogFragment ui change %s", e.message)
        }
    }
    /**
     * Without network, a failure event is posted and the finally block clears the cover and the
     * spinner even if posting throws.
     */
    override fun onFetch(fetch: HomeFragment.LoadType) {
        logRefreshScroll(fetch, ui.recycler)
        fetchIfRefreshDelayed(fetch)
        if (hasNetwork()) {
            startRequest(fetch)
        } else {
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(fetch)
            } finally {
                ui.coverLayout.visibility = View.GONE
                ui.refresher.stopRefresh()
            }
            Timber.d("WARNING %s", "NO NETWORK")
        }
    }
    /**
     * Builds a new BlogPageUi on every call, but rootView is set only while it is still null, so
     * later calls keep the earlier coordinator layout. With no activity attached it returns null,
     * yet it still sets up the recycler and refresher.
     */
    override fun createContentView(): View? {
        ui = BlogPageUi()
        var view: View? = null
        activity?.apply {
            view = ui.createView(AnkoContext.create(this, this@BlogFragment))
        }
        if (rootView == null) {
            rootView = ui.coordinatorLayout
        }
        setupRecycler(ui.recycler)
        setupRefresher(ui.refresher)
        return view
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // listener stays null unless the host implements BlogUiListener, and then every listener
        // call in the callbacks is skipped.
        if (context is BlogUiListener) {
            listener = context
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        logScreenName = AppResources.getString(R.string.screen_name_blog)
        return view
    }

    private inner class ArticlesRequest(private val loadType: HomeFragment.LoadType) {

        /**
         * Result holds either a value or an error, so exactly one of the two callbacks runs.
         */
        fun handleResponse(request: Request, response: Response, result: Result<BlogContent, FuelError>) {
            result.success(BlogContentCallback(loadType))
            result.failure(BlogErrorCallback(loadType))
        }

        inner class BlogContentCallback(private val loadType: HomeFragment.LoadType) : (BlogContent) -> Unit {
            override fun invoke(content: BlogContent) {
                blogContent = content
                // A missing or non-numeric offset gives null, which ends paging.
                nextOffset = content.offset?.toIntOrNull()
                // A non-blank message shows the error layout, but the content is still rendered
                // below.
                if (!content.message.isNullOrBlank()) {
                    ui.errorLayout.visibility = View.VISIBLE
                }
                listener?.onBlogSelected(content.blog)
                blogTitle = content.blog.title
                onLoadSuccess(loadType)
                listener?.onLoadingChanged(content.blog.isFollow)
            }
        }

        inner class BlogErrorCallback(private val loadType: HomeFragment.LoadType) : (FuelError) -> Unit {
            override fun invoke(error: FuelError) {
                // The listener is sent a null blog before the error handling runs.
                listener?.onBlogSelected(null)
                onLoadError(error, loadType)
            }
        }
    }
    /**
     * Groups the non-null context and ids that openInAppBrowser needs before it opens a blog
     * article.
     */
    private data class BlogWebViewParams(val context: Context, val articleId: Int, val blogId: Int) {
        override fun toString(): String = "Triple(context=$context, id=$articleId, blogId=$blogId)"
    }
}
