/*
 * Builds and maintains the home tab's news list. On creation it restores a cached list, then runs
 * a chain of network requests: campaigns and each campaign's article, followed by headline,
 * topics, archives, ranking, weather, stories and prompt news. Their results collect in fields
 * such as campaignContent, weatherContent, stories and promptNews, and in an ArticlesContentNew
 * passed from step to step. continueLoading hands that content to fetchTasks, which assembles
 * HomeAdapter cells in a fixed section order, spaces ad cells by a countdown, caches the list when
 * asked and calls adapter.updateItems. Event-bus subscriptions handled on the main thread trigger
 * refreshes, the offline cache fallback, read-state changes and weather reloads, while taps come
 * back through FeatureArticleActions and ArticleClickListener and are passed to the host activity
 * with analytics logging.
 */
package app.news.ui.screen.home.top

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.actiondialog.ArticleActionSheet
import app.actiondialog.ArticleClickListener
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.LocationEvent
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import app.event.ScrollStateEvent
import app.list.listener.FeatureArticleActions
import app.ui.feedback.SnackbarUtil
import app.home.BaseHomeTabFragment
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.HomeAdapter
import app.home2.ArticlesResponseHandler
import app.home2.DigestStoriesFailure
import app.home2.DigestStoriesSuccess
import app.home2.HeadlineFailure
import app.home2.HeadlineSuccess
import app.home2.PromptNewsFailure
import app.home2.PromptNewsSuccess
import app.home2.PvDataFailure
import app.home2.PvDataSuccess
import app.home2.TopicsArchiveResponse
import app.home2.TopicsResponse
import app.home2.WeatherErrorHandler
import app.home2.WeatherErrorLoadArticles
import app.home2.WeatherSuccessHandler
import app.home2.WeatherSuccessLoadArticles
import app.home2.NewsListLayout
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.ads.nativead.NativeAd
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.GoogleNativeAdCell
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Campaign
import com.linecorp.livedoornews.data.CampaignContent
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.PromptNewsContent
import com.linecorp.livedoornews.data.SocialRanking
import com.linecorp.livedoornews.data.SocialRankingContent
import com.linecorp.livedoornews.data.Stories
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.WeatherContent
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.data.httpGetCampaign
import com.linecorp.livedoornews.data.httpGetHeadLine
import com.linecorp.livedoornews.data.httpGetHeadlineArchive
import com.linecorp.livedoornews.data.httpGetPromptNews
import com.linecorp.livedoornews.data.httpGetPvRanking
import com.linecorp.livedoornews.data.httpGetStories
import com.linecorp.livedoornews.data.httpGetTopics
import com.linecorp.livedoornews.data.httpGetTopicsArchive
import com.linecorp.livedoornews.data.httpGetWeather
import com.linecorp.livedoornews.data.loadCache
import com.linecorp.livedoornews.data.loadSocialRankingCache
import com.linecorp.livedoornews.data.saveCache
import com.linecorp.livedoornews.data.saveItem2itemCache
import com.linecorp.livedoornews.data.saveSocialRankingCache
import com.linecorp.livedoornews.data.saveStoryCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.ClickTargetType
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.LocationStore
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.ScreenType
import com.linecorp.livedoornews.utils.LogUtils as ScrollTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents
import com.linecorp.livedoornews.utils.TrackingParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity
import timber.log.Timber
import java.util.ArrayList
import java.util.Date
import java.util.Random
import app.event.ProgressEvent.Place
import app.home.common.HomeAdapter.AdvertisementCellItem
import app.home.common.HomeAdapter.ArticleItem
import app.home.common.HomeAdapter.BlankItem
import app.home.common.HomeAdapter.CellItem
import app.home.common.HomeAdapter.DigestStoriesItem
import app.home.common.HomeAdapter.FeatureItem
import app.home.common.HomeAdapter.HeadlineItem
import app.home.common.HomeAdapter.LoadingItem
import app.home.common.HomeAdapter.RankingCarouselItem
import app.home.common.HomeAdapter.SectionTitleItem
import app.home.common.HomeAdapter.TopicAdBlankItem
import app.home.common.HomeAdapter.TopicItem
import app.home.common.HomeAdapter.ViewType
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.app.article.ArticleAdapter
import com.linecorp.livedoornews.common.recycler.cell.AdvertisementCellUI
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.loadStoryCache

/**
 * HomeAdapter receives this fragment in its constructor, and every ArticleActionSheet opened here
 * gets it as both listener and delegate, so list and sheet actions call back into the override
 * methods below. Most state lives in fields that asynchronous callbacks read and write, and items
 * is the one list handed to the adapter.
 */
class HomeFragment : BaseHomeTabFragment(), FeatureArticleActions, ArticleClickListener {

    /**
     * Campaigns from the last campaign request. CampaignSuccessHandler sets it, and it is cleared
     * on a campaign failure and for every preview fetch. requestCampaignArticle walks its list by
     * index, and fetchTasks turns each unexpired entry into a CampaignItem.
     */
    private var campaignContent: CampaignContent? = null
    /**
     * Ranking shown in the carousel. startFetch clears it on every full fetch, and
     * SocialRankingHandler refills it from the cache. fetchTasks adds the carousel only when it
     * holds articles and writes it back with saveSocialRankingCache.
     */
    internal var socialRanking: SocialRankingContent? = null
    /**
     * Cleared by startFetch on each full fetch; fetchTasks writes it through saveItem2itemCache
     * only when it is non-null.
     */
    private var item2itemArticles: List<ArticlesNew>? = null
    /**
     * Reset to an empty WeatherContent before every weather request. fetchTasks adds a WeatherItem
     * on every full build, so that cell shows the empty content unless a weather handler stores a
     * new value.
     */
    internal var weatherContent = WeatherContent(null, null)
    /**
     * Set to null as soon as a prompt-news response arrives, before its handlers run. fetchTasks
     * shows it as the first cell only outside preview mode and only when it carries a
     * notification.
     */
    internal var promptNews: PromptNewsContent? = null
    /**
     * Holds every headline and topic that buildItems placed in the topic section. buildItems
     * starts it empty on each call, and fetchTasks drops main-list articles whose id appears here,
     * so no story is listed twice.
     */
    internal var latestArticles: MutableList<ArticlesNew> = ArrayList()
    /**
     * Content of the last headline response, stored by loadStoriesFlow. The cache rebuild replaces
     * it with a content object that holds only the cached headlines and topics.
     */
    private var pendingArticlesContent: ArticlesContentNew? = null
    /**
     * Digest stories. The cache rebuild replaces this object, and fetchTasks reorders or filters
     * its list in place before the list is stored with saveStoryCache.
     */
    internal var stories: Stories = Stories(emptyList())
    internal lateinit var recommendArticles: MutableList<ArticlesNew>
    private var displayedArticles: List<ArticlesNew> = ArrayList()
    /**
     * The list the adapter displays. fetchTasks and the cache rebuild replace it wholesale, while
     * read-state and not-interested changes edit its entries in place. After any change,
     * adapter.updateItems(items) has to be called for the screen to follow.
     */
    internal var items: MutableList<HomeAdapter.CellItem> = ArrayList()
    private lateinit var adapter: HomeAdapter
    /**
     * History page number read by makeHistory to choose its window. A value of 0 or 1 gives start
     * position 1, and 3 gives (3 - 1) * 10 = 20.
     */
    private var pageIndex: Int = 0
    /**
     * Sum of vertical scroll deltas in pixels since the last reset. tapSamePosition compares it
     * with 20000, and continueLoading returns a first load to the top when it is positive.
     */
    private var totalScrolled: Int = 0
    /**
     * Seed for shuffling MORE recommendations, stored as a string in the recommend preferences.
     * fetchTasks steps it through 0, 1, 2, 3, 4, 5 and back to 0, so the shuffle order repeats
     * until the seed advances.
     */
    private var shuffleSeed: Int = 0
    /**
     * Private preferences file named recommend. It stays null when the fragment had no context in
     * onCreateView, and then the seed is neither read nor saved.
     */
    private var recommendPrefs: SharedPreferences? = null
    /**
     * Counted article cells since the last ad cell. makeAdItem emits an ad when the count equals
     * R.integer.ad_every_pieces_home and resets it to 0. fetchTasks seeds it one below that value,
     * so with a value of 5, ads follow counted articles 1, 6, 11 and so on.
     */
    private var adItemCountdown = 0
    /**
     * True once a MORE load found nothing new. loadContent clears it at the start of every load,
     * and checkLoadMore reads it.
     */
    private var isNoMoreData = false
    /**
     * Holds the event-bus subscriptions. bindEvents creates it lazily, and onDestroy clears it.
     */
    private var eventDisposables: CompositeDisposable? = null
    private var rootView: View? = null
    private lateinit var fragmentView: View
    var screenName: String = ""
    /**
     * Tab key that refresh sets before each load; it is handed to the stories and topic
     * bottom-banner cells.
     */
    private var currentTabKey = ""
    /**
     * Makes the shuffle seed advance on the first fetchTasks pass regardless of elapsed time;
     * fetchTasks clears it afterwards.
     */
    private var isFirstLoad = true
    /**
     * When true, onArticleListEvent delays its redraw by 1000 ms and clears the flag when the
     * delayed redraw runs.
     */
    private var isDelayedRefresh = false
    /**
     * Last value passed to setUserVisibleHint; onResume logs the home screen only while it is
     * true.
     */
    private var isUserVisible = false
    /**
     * Time in milliseconds of the last checkLoadMore call that reached the list end while online;
     * it throttles load-more.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Tracking parameters passed to the not-interested operation log in hideFeature and
     * hideArticle.
     */
    private lateinit var tsEvent: TrackingParams
    lateinit var ui: NewsListLayout
    private var tabTitle = ""
    /** Preview mode is the base tab's loaded flag, set from arg_preview_mode. */
    private var isPreviewMode: Boolean
        get() = isLoaded
        set(value) { isLoaded = value }

    override fun getTabTitle(): String = tabTitle

    override fun setTitle(str: String) {
        tabTitle = str
    }
    /**
     * Native ad slots handed out since the last full fetch. startFetch resets it and makeAdItem
     * increments it, so the first three ads of a load, counting its later MORE pages, are native
     * and the rest are AdItem cells.
     */
    private var adSlotCount: Int = 0

    /**
     * How a load was started. Only EXECUTE (the first load), PULL_REFRESH and PASSED_REFRESH start
     * and end the progress display. MORE appends to the list, PULL_REFRESH and PASSED_REFRESH
     * blank it before rebuilding, and LESS_ARTICLE marks the fall back to cache after a fetch
     * returned 10 or fewer articles.
     */
    enum class LoadType {
        EXECUTE, MORE, PULL_REFRESH, PASSED_REFRESH, CHANGE_ONLINE, CHANGE_OFFLINE, CHANGE_TAB, LESS_ARTICLE, NONE
    }

    /**
     * Order matters here. The preview flag is read first because the adapter, setupUi and the load
     * all branch on it, and the adapter exists before setupUi attaches it. bindEvents subscribes
     * before refresh, so events posted during the first load are handled. Outside preview,
     * refresh(EXECUTE) shows the cached list and, when online, starts the network chain.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isPreviewMode = this.arguments?.getBoolean("arg_preview_mode", false) ?: false
        GoogleNativeAdCell.helper.loadAds(context, ProgressEvent.Place.HOME)
        LivedoorNews.setNetworkCheckEnabled(true)
        // adapter is lateinit and assigned only here, so it stays unset when the fragment has no
        // context at this point.
        context?.let { adapter = HomeAdapter(it, 11, this, isPreviewMode) }
        tsEvent = TrackingParams()
        recommendPrefs = context?.getSharedPreferences("recommend", Context.MODE_PRIVATE)
        // The saved seed is read back as a string: a stored "3" makes shuffleSeed 3. When the
        // preferences are unavailable, offset is null and the seed stays 0.
        val offset = this.recommendPrefs?.getString(AppResources.getString(R.string.pref_offset), AppResources.getString(R.string.pref_offset_default))
        if (offset != null) { shuffleSeed = Integer.parseInt(offset) }
        // setupUi also stores the layout in the ui field; only the created view is kept here.
        val root: View = setupUi().second
        ArticleUtils.activateBookmarks(context)
        bindEvents()
        DownloadCache.clear()
        context?.let { ArticleUtils.refreshHistory(it) }
        refresh(LoadType.EXECUTE)
        // Preview mode logs a preview screen view here; the home screen view is logged in onResume
        // instead.
        if (isPreviewMode) { ScreenEvents.trackPreview(AppResources.getString(R.string.screen_name_main), null, null) }

        rootView = root
        return root
    }
    /**
     * clear disposes the subscriptions but leaves the CompositeDisposable reusable, which matches
     * bindEvents: it clears and reuses the same instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventDisposables?.clear()
    }
    override fun onPause() {
        super.onPause()
        LivedoorNews.pause()
    }
    /**
     * Screen tracking needs all three conditions: not preview, the pager not hidden, and this tab
     * visible. When the app is marked offline or the device has no network, the cached list is
     * shown. CHANGE_OFFLINE never starts a fetch, because loadCacheFallback fetches only for
     * EXECUTE.
     */
    override fun onResume() {
        super.onResume()
        if (!isPreviewMode && !HomePagerFragment.hidden && isUserVisible) {
            ScreenEvents.trackHome(AppResources.getString(R.string.screen_name_main), null, null)
        }
        // With no context the network counts as unavailable.
        val connected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        if (!LivedoorNews.isOnline() || !connected) { loadCacheFallback(LoadType.CHANGE_OFFLINE) }
        LivedoorNews.resume()
    }
    /**
     * isUserVisible is stored before the early return, so a hide is recorded too. The tab-click
     * log and the scroll-state restart event are sent only once the fragment is added, which skips
     * calls that arrive before attachment.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        if (!isVisibleToUser) {
            return
        }
        if (isAdded) {
            Timber.d("HomeFragment setUserVisibleHint in isVisibleToUser: true")
            if (!isPreviewMode) {
                ScreenEvents.trackHome(AppResources.getString(R.string.ts_click_tab_main), null, null)
            }
            EventBus.post(ScrollStateEvent(ScrollStateEvent.Kind.RESTART))
        }
    }
    /**
     * Builds the list layout, wires the adapter and the refresh gesture, and keeps a running
     * scroll total. fragmentView is lateinit and is created only when the fragment has an
     * activity, so the returned pair needs one.
     */
    private fun setupUi(): Pair<NewsListLayout, View> {
        ui = NewsListLayout()
        activity?.let { fragmentView = ui.createView(AnkoContext.create(it, this)) }
        ui.apply {
            getRecycler().adapter = this@HomeFragment.adapter
            // Raises the recycled-view pool to 400 views each for the FEATURE and ARTICLE cell
            // types.
            getRecycler().recycledViewPool.setMaxRecycledViews(HomeAdapter.ViewType.FEATURE.code, 400)
            getRecycler().recycledViewPool.setMaxRecycledViews(HomeAdapter.ViewType.ARTICLE.code, 400)
            if (this@HomeFragment.isPreviewMode) {
                // Pull-to-refresh is turned off in preview mode, so onPullRefresh is reached only
                // outside it.
                getRefresher().setEnabled(false)
            } else {
                getRefresher().setOnRefreshListener { onPullRefresh(this) }
            }
        }
        ui.getRecycler().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A negative total is reset before dy is added, so it can stay below zero only
                // until the next callback. From 10, a dy of -40 gives -30, and a following dy of
                // 50 gives 0 + 50 = 50.
                if (totalScrolled < 0) {
                    totalScrolled = 0
                }
                totalScrolled += dy
            }
        })
        return ui to fragmentView
    }
    /**
     * Runs only when the refresher allows it. The ad request flags and the ad countdown are reset
     * before the refresh so ads are placed afresh. Neither DISMISS_ONLY nor PULL_REFRESH triggers
     * anything in this fragment's own onMainViewEvent.
     */
    private fun onPullRefresh(presenter: NewsListLayout) {
        if (presenter.getRefresher().canRefresh()) {
            presenter.getRefresher().startRefresh()
            isAdRequested = false
            isPullFlag = false
            EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
            EventBus.post(TypeEvent(ProgressEvent.Place.HOME))
            resetAdCount()
            EventBus.post(MainViewEvent(MainViewEvent.Kind.PULL_REFRESH))
            refresh(LoadType.PULL_REFRESH)
        }
    }
    /**
     * Zeroes the ad countdown; a full fetchTasks pass later seeds it again.
     */
    private fun resetAdCount() {
        adItemCountdown = 0
    }
    /**
     * Every refresh resets the tab key before loading.
     */
    private fun refresh(type: LoadType) {
        currentTabKey = "over_under_topics"
        loadContent(type)
    }
    /**
     * Clearing first and creating the composite only when it is null lets repeated calls replace
     * the subscriptions instead of adding duplicates. Each event type is serialized and observed
     * on the main thread because every handler touches views or the adapter.
     */
    private fun bindEvents() {
        eventDisposables?.clear()
        if (eventDisposables == null) { eventDisposables = CompositeDisposable() }

        // Progress events update the two progress views for the HOME place.
        eventDisposables?.add(EventBus.ofType(ProgressEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.d("rx event bus error : %s", it.message) }
            .subscribe { DataRefresher.update(it, ProgressEvent.Place.HOME, ui.getBeforeProgress(), ui.getLevelProgress()) })
        eventDisposables?.add(EventBus.ofType(MainViewEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.d("rx event bus error : %s", it.message) }
            .subscribe { onMainViewEvent(it) })
        eventDisposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.d("rx event bus error : %s", it.message) }
            .subscribe { onArticleUpdateEvent(it) })
        eventDisposables?.add(EventBus.ofType(ArticleListEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.d("rx event bus error : %s", it.message) }
            .subscribe { onArticleListEvent(it) })
        eventDisposables?.add(EventBus.ofType(LocationEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.d("rx event bus error : %s", it.message) }
            .subscribe { onLocationEvent(it) })
    }
    /**
     * Only ADD_TEXT is handled. The adapter adds the text, and the event is appended to the shared
     * companion list readIds. A failure in either step is logged and dropped.
     */
    private fun onArticleUpdateEvent(event: ArticleUpdateEvent) {
        Timber.d("ViscumEvent HomePagerFragment event: %s", event.event)
        if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                adapter.addText(event)
                readIds.add(event)
            } catch (e: Exception) {
                Timber.d("fail ui change %s", e.message)
            }
        }
    }
    /**
     * ADD marks matching entries read, and any other kind marks them unread. The id comes from the
     * article, else the feature, else 0, and 0 is ignored. Every cell with that id gets both its
     * article and its feature flag set.
     */
    private fun onArticleListEvent(event: ArticleListEvent) {
        val alreadyRead = event.event == ArticleListEvent.Kind.ADD
        val articles = event.article
        val id = articles.article?.id ?: articles.feature?.id ?: 0
        if (id != 0) {
            var changed = false
            for (item in items) {
                if (item.content is ArticlesNew) {
                    val articlesNew = item.content as ArticlesNew
                    val itemId = articlesNew.article?.id ?: articlesNew.feature?.id ?: 0
                    if (itemId == id) {
                        articlesNew.article?.alreadyRead = alreadyRead
                        articlesNew.feature?.alreadyRead = alreadyRead
                        changed = true
                    }
                }
            }
            // While a delayed refresh is pending, the redraw is posted 1000 ms later even if
            // nothing matched, and the flag is cleared at that point. Otherwise the list is
            // redrawn only when an item matched.
            if (isDelayedRefresh) {
                Handler(Looper.getMainLooper()).postDelayed({
                    adapter.updateItems(items)
                    isDelayedRefresh = false
                }, 1000L)
            } else if (changed) {
                adapter.updateItems(items)
            }
        }
    }
    /**
     * The weather is reloaded first, then the weather items are replaced with the new weather and
     * the list redrawn.
     */
    private fun onLocationEvent(event: LocationEvent) {
        // Only CHANGE_LOCATION is handled. Fresh WeatherItem objects built from the new
        // weatherContent replace every weather cell and all other cells are kept; reloadWeather
        // runs this block on success, on failure and when no location is set.
        if (event.type == LocationEvent.Kind.CHANGE_LOCATION) {
            reloadWeather {
                items = items.map {
                    if (it is HomeAdapter.WeatherItem) HomeAdapter.WeatherItem(weatherContent) else it
                }.toMutableList()
                adapter.updateItems(items)
            }
        }
    }
    /**
     * Main-view events are handled only while the fragment has a context, and any exception is
     * logged and dropped.
     */
    private fun onMainViewEvent(event: MainViewEvent) {
        try {
            if (context != null) {
                val kind = event.event
                // REFRESH_ADAPTOR reloads the same way as a pull refresh, signals ALL_TAB and
                // resets the ad countdown.
                if (kind == MainViewEvent.Kind.REFRESH_ADAPTOR) {
                    refresh(LoadType.PULL_REFRESH)
                    EventBus.post(TypeEvent(ProgressEvent.Place.ALL_TAB))
                    resetAdCount()
                    Timber.d("PASSED_REFRESH(home) check refresh adapter")
                } else if (kind != MainViewEvent.Kind.DISMISS_ONLY) {
                    // ONLINE reloads as CHANGE_ONLINE, which does not drive the progress display.
                    // OFFLINE stops the spinner, ends progress and shows the cached list.
                    if (kind == MainViewEvent.Kind.ONLINE) {
                        refresh(LoadType.CHANGE_ONLINE)
                    } else if (kind == MainViewEvent.Kind.OFFLINE) {
                        ui.getRefresher().setRefreshing(false)
                        ui.getRefresher().stopRefresh()
                        DataRefresher.end(LoadType.CHANGE_OFFLINE, ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_end_home))
                        loadCacheFallback(LoadType.CHANGE_OFFLINE)
                    } else if (kind == MainViewEvent.Kind.TAP_SAME) {
                        // A repeated tab tap scrolls only when the pager's selected position is 0.
                        if (HomePagerFragment.selectedPosition == 0) {
                            tapSamePosition()
                        }
                    } else if (kind == MainViewEvent.Kind.MAKE_HISTORY) {
                        makeHistory(LoadType.CHANGE_TAB)
                    } else if (kind == MainViewEvent.Kind.CHANGE_CAROUSEL_MODE) {
                        // A carousel mode change writes empty lists to the ranking cache and to
                        // saveItem2itemCache.
                        saveSocialRankingCache(emptyList())
                        saveItem2itemCache(emptyList())
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d("fail homefragment event")
        }
    }
    /**
     * The scroll distance picks the flag passed to scrollToTopAndTrack: 15000 pixels gives true,
     * 25000 gives false. The total is then reset because the list is back at the top.
     */
    private fun tapSamePosition() {
        Timber.d("tapSamePosition mTotalScrolled: %s", totalScrolled)
        if (totalScrolled < 20000) {
            ScrollTracker.scrollToTopAndTrack(ui.getRecycler(), true, ScreenType.HOME, ClickTargetType.HOME_SCROLL)
        } else {
            ScrollTracker.scrollToTopAndTrack(ui.getRecycler(), false, ScreenType.HOME, ClickTargetType.HOME_SCROLL)
        }
        totalScrolled = 0
        AnalyticsLogger.EventTracker.trackHomeTabScrollToTop(AppResources.getString(R.string.screen_name_main))
    }
    /**
     * Chooses between cache and network. Online, a first load of an empty list outside preview
     * goes through loadCacheFallback, which starts the fetch itself; any other online load fetches
     * directly. Offline, the cache is shown only for an empty list outside preview, and the
     * snackbar and FAIL_GET_ARTICLE follow in every offline case.
     */
    private fun loadContent(type: LoadType) {
        Timber.d("HomeFragment fetch : start %s", type)
        trackPassedRefresh(type)
        // Progress is started only for pull, passed refresh and first load. The same three types
        // end it on the offline path, in failProcessingWrapper and in fetchTasks.
        if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH || type == LoadType.EXECUTE) { DataRefresher.fetch(ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_before_home), AppResources.getInteger(R.integer.progress_waiting_home)) }
        // Every load reopens load-more; a MORE result with nothing new sets the flag again in
        // fetchTasks.
        isNoMoreData = false
        context?.let {
            val connected = NetworkUtil.isNetworkAvailable(it)
            if (connected) {
                if (type == LoadType.EXECUTE && items.isEmpty() && !isPreviewMode) {
                    loadCacheFallback(type)
                } else {
                    startFetch(type)
                }
            } else {
                if (items.isEmpty() && !isPreviewMode) { loadCacheFallback(type) }
                SnackbarUtil.showSnackbar(ui.getCoordinatorLayout(), AppResources.getString(R.string.error_fail_get_articles))
                Timber.d("HomeFragment offline")
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH || type == LoadType.EXECUTE) { DataRefresher.end(type, ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_end_home)) }
                Timber.d("HomeFragment WARNING %s", "NO NETWORK")
            }
        }
    }
    /**
     * loadSocialRankingCache runs inside the loadCache callback, so SocialRankingHandler receives
     * the cached articles together with the ranking. startFetch is called after loadCache returns,
     * not from its callback, and only for EXECUTE while online; every other type only shows the
     * cache.
     */
    private fun loadCacheFallback(type: LoadType) {
        loadCache { list ->
            // Show the cached list until fresh data arrives: SocialRankingHandler rebuilds it from
            // the cached ranking, stories and articles.
            loadSocialRankingCache(SocialRankingHandler(this, list, type))
        }
        val connected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        if (type == LoadType.EXECUTE && connected) {
            startFetch(type)
        }
    }
    /**
     * Called from loadContent and again from fetchTasks, so a passed refresh scrolls to the top
     * and logs twice: when it starts and when the new list is built.
     */
    private fun trackPassedRefresh(type: LoadType) {
        if (type == LoadType.PASSED_REFRESH) { ScrollTracker.scrollToTopAndTrack(ui.getRecycler(), true, ScreenType.HOME, ClickTargetType.HOME_SCROLL_PASSED_REFRESH) }
    }
    /**
     * Everything sits behind type != MORE, so a MORE call returns without requesting anything.
     * Before any request, a full fetch records the update time, resets the native-ad slot count
     * and drops the ranking and saveItem2itemCache data.
     */
    private fun startFetch(type: LoadType, callback: (() -> Unit)? = null) {
        if (context == null) {
            return
        }
        if (type != LoadType.MORE) {
            ArticleUtils.saveLastUpdate(context)
            adSlotCount = 0
            socialRanking = null
            item2itemArticles = null
            // Preview skips campaigns entirely and goes straight to the headline chain.
            if (isPreviewMode) {
                campaignContent = null
                loadStoriesFlow(type, callback)
            } else {
                fetchTopicTab(type, callback)
            }
        }
    }
    private fun fetchTopicTab(type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        // Campaign, then each campaign article one at a time, then the headline chain. Only a
        // topics failure with no headline content and a topics archive failure end the chain in
        // failProcessingWrapper.
        httpGetCampaign(MainActivity.userId) { _, _, result ->
            result.success(CampaignSuccessHandler(this, type, callback))
            result.failure(CampaignErrorHandler(this, type, callback))
        }
    }
    private fun requestCampaignArticle(type: LoadType, index: Int, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        // getOrNull makes an out-of-range index behave like a campaign without an article.
        val campaign = campaignContent?.campaigns?.getOrNull(index)
        val articleId = campaign?.article_id
        // A null or 0 article id skips that campaign. Example: with campaigns A (id 0) and B (id
        // 42), index 0 is skipped and B's article is requested. Its handler then calls
        // nextCampaignArticle with index 1, and since size 2 is not greater than 2,
        // loadStoriesFlow runs.
        if (articleId != null && articleId != 0) {
            httpGetArticle(articleId, MainActivity.userId, ArticleDetailResponseHandler(campaign, this, type, index, callback))
        } else {
            nextCampaignArticle(type, index, callback)
        }
    }
    /**
     * With no campaigns, size 0 is not greater than 1, so index 0 leads straight to
     * loadStoriesFlow.
     */
    private fun nextCampaignArticle(type: LoadType, index: Int, callback: (() -> Unit)?) {
        val size = campaignContent?.campaigns?.size ?: 0
        val next = index + 1
        if (size > next) {
            requestCampaignArticle(type, next, callback)
        } else {
            loadStoriesFlow(type, callback)
        }
    }
    private fun loadStoriesFlow(type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        // Chain order, one named handler per step (app.home2): headline, topics, headline
        // archive, topics archive, ranking, weather, stories, prompt news, then continueLoading.
        httpGetHeadLine(MainActivity.userId) { _, _, result ->
            result.success {
                // Both success blocks run in the order written, so pendingArticlesContent already
                // holds the response when HeadlineSuccess runs.
                pendingArticlesContent = it
            }
            result.success(HeadlineSuccess(this, type, callback))
            result.failure(HeadlineFailure(this, type, callback))
        }
    }
    /**
     * Each chain step carries the content built so far as acn, together with the load type and the
     * final callback. Returning here without a context issues no request, so no later step runs.
     */
    internal fun loadTopics(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        httpGetTopics(MainActivity.userId, TopicsResponse(acn, this, type, callback))
    }
    internal fun loadHeadlineArchive(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        // A failed headline archive request is tolerated: the chain goes on, and acn keeps no
        // archive headlines.
        httpGetHeadlineArchive(MainActivity.userId, AppResources.getInteger(R.integer.topic_id_today),
            TopicsArchiveResponse(acn, this, type, callback))
    }
    /**
     * Requests the archive for topic R.integer.topic_id_today, capped at
     * R.integer.category_topics_archive_limit entries.
     */
    internal fun loadTopicsArchive(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        httpGetTopicsArchive(MainActivity.userId, AppResources.getInteger(R.integer.topic_id_today),
            AppResources.getInteger(R.integer.category_topics_archive_limit), ArticlesResponseHandler(acn, this, type, callback))
    }
    /**
     * Ranking results go to PvDataSuccess or PvDataFailure with the same chain arguments.
     */
    internal fun loadSocialRanking(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        httpGetPvRanking(MainActivity.userId) { _, _, result ->
            result.success(PvDataSuccess(this, acn, type, callback))
            result.failure(PvDataFailure(this, acn, type, callback))
        }
    }
    /**
     * Without a current location no weather request is made; the chain goes straight to
     * loadStories and weatherContent stays empty.
     */
    internal fun loadWeather(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        weatherContent = WeatherContent(null, null)
        val location = LocationStore.currentLocation()
        if (location != null) {
            httpGetWeather(MainActivity.userId, location.pinpointCode) { _, _, result ->
                result.success(WeatherSuccessLoadArticles(this, acn, type, callback))
                result.failure(WeatherErrorLoadArticles(this, acn, type, callback))
            }
        } else {
            loadStories(acn, type, callback)
        }
    }
    private fun reloadWeather(callback: (() -> Unit)?) {
        // Same reset as loadWeather; the callback runs on success, failure and when there is no
        // location.
        weatherContent = WeatherContent(null, null)
        val location = LocationStore.currentLocation()
        if (location != null) {
            httpGetWeather(MainActivity.userId, location.pinpointCode) { _, _, result ->
                result.success(WeatherSuccessHandler(this, callback))
                result.failure(WeatherErrorHandler(callback))
            }
        } else {
            callback?.invoke()
        }
    }
    /**
     * Both outcomes of the stories request go to a handler built with the same chain arguments.
     */
    internal fun loadStories(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        httpGetStories(MainActivity.userId) { _, _, result ->
            result.success(DigestStoriesSuccess(this, acn, type, callback))
            result.failure(DigestStoriesFailure(this, acn, type, callback))
        }
    }
    /**
     * promptNews is cleared inside the response callback, before either handler runs, so a
     * previous prompt is not shown again unless PromptNewsSuccess stores a new one.
     */
    internal fun loadPromptNewsWrapper(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        httpGetPromptNews(MainActivity.userId) { _, _, result ->
            promptNews = null
            result.success(PromptNewsSuccess(this, acn, type, callback))
            result.failure(PromptNewsFailure(this, acn, type, callback))
        }
    }
    /**
     * Final chain step. Missing archive topics end the load early: progress ends, and for EXECUTE
     * the read-finished signal is sent inside that branch, because the return skips the same step
     * at the end. The finally block still stops the refresh spinner on that path.
     */
    internal fun continueLoading(acn: ArticlesContentNew?, type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }
        try {
            Timber.d("HomeFragment endProcessing #start %s", type)
            if (acn?.topicsarchivesArticles == null) {
                Timber.d("HomeFragment endProcessing #end no data")
                if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH || type == LoadType.EXECUTE) { DataRefresher.end(type, ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_end_home)) }
                if (type == LoadType.EXECUTE) { BaseHomeFragment.companion.setInitialized(true); EventBus.post(MainViewEvent(MainViewEvent.Kind.HOME_READ_FINISH)) }
                return
            }
            ArticleUtils.applyStatusFlgToAll(acn)
            // A full load lists exactly the archive topics as its main articles; MORE keeps the
            // total it was given.
            if (type != LoadType.MORE) { acn.total = acn.topicsarchivesArticles }
            Timber.d("HomeFragment endProcessing ##start(total: %s)", acn.total?.size)
            ArticleUtils.activateBookmarks(context)
            // Pull and passed refreshes blank the list on screen before fetchTasks rebuilds it.
            if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH) {
                Timber.d("HomeFragment endProcessing #articles.clear and update")
                items.clear()
                adapter.updateItems(items)
            }
            // callback runs after fetchTasks returns, whether that pass built the list or handed
            // over to the cache.
            fetchTasks(acn, true, type)
            callback?.invoke()
            try {
                context?.let { ImpressionTracker.addLayoutListener(it, ui.getRecycler(), HomePagerUi.toolbarHeight) }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } finally {
            // For EXECUTE, when online and the list had been scrolled, it is moved back to the top
            // and the scroll total is reset.
            ui.getRefresher().stopRefresh()
            if (type == LoadType.EXECUTE) {
                val context = context
                if (context != null && NetworkUtil.isNetworkAvailable(context) && totalScrolled > 0) {
                    ScrollTracker.scrollToTop(ui.getRecycler(), false)
                    totalScrolled = 0
                }
            }
        }
        // Reached only when no exception left the try block; an exception from fetchTasks passes
        // through finally and skips this signal.
        if (type == LoadType.EXECUTE) { BaseHomeFragment.companion.setInitialized(true); EventBus.post(MainViewEvent(MainViewEvent.Kind.HOME_READ_FINISH)) }
    }
    /**
     * Failure end of the chain. Non-MORE loads post FAIL_GET_ARTICLE, the three progress types end
     * progress, and the callback still runs. The spinner is stopped in finally even if one of
     * those steps throws. For EXECUTE, initialization is marked done and HOME_READ_FINISH is
     * posted, so the first-load signal is sent on failure as well.
     */
    internal fun failProcessingWrapper(e: FuelError, type: LoadType, callback: (() -> Unit)?) {
        Timber.d("HomeFragment failProcessing #call %s", type)
        try {
            e.printStackTrace()
            if (type != LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                Timber.d("HomeFragment failProcessing #call ldnSnackBar")
            }
            if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH || type == LoadType.EXECUTE) {
                Timber.d("HomeFragment failProcessing #stop progress")
                DataRefresher.end(type, ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_end_home))
            }
            callback?.invoke()
        } finally { ui.getRefresher().stopRefresh() }
        if (type == LoadType.EXECUTE) { BaseHomeFragment.companion.setInitialized(true); EventBus.post(MainViewEvent(MainViewEvent.Kind.HOME_READ_FINISH)) }
    }
    /**
     * Turns fetched content into the list. A full load (any type but MORE) rebuilds items in
     * section order, while MORE appends shuffled, unseen recommendations. When z1 is true, the
     * result is written to the caches outside preview. Both paths end by closing progress for the
     * three progress types, hiding the cover and redrawing.
     */
    private fun fetchTasks(acn: ArticlesContentNew, z1: Boolean, type: LoadType) {
        Timber.d("HomeFragment fetchTasks #start")
        ArticleUtils.setDebugTypes(acn)
        if (context != null) {
            // ReadIdsSaver copies the loaded not-interested ids into
            // ArticleUtils.notInterestedIds.
            ArticleStore.loadNotInterested(context, ReadIdsSaver)
            Timber.d("endProcessing get Not Interested list")
        }
        if (type != LoadType.MORE) {
            items.clear()
            // Topics and totals are deduplicated before any cell is built.
            acn.topicsArticles = ArticleUtils.deduplicate(false, acn.topicsArticles)
            acn.total = ArticleUtils.filterDuplicates(acn.total)
            Timber.d("endProcessing total(Excluded duplicates): %s", acn.total?.size)
            trackPassedRefresh(type)
            var shouldReturn = false
            // A thin result, 10 or fewer articles after deduplication (8, say), gives way to the
            // cached list when the cache has entries. The early return depends on loadCache
            // calling back before it returns, because shouldReturn is set only inside that
            // callback. Returning skips the caching and the adapter update below, and the cache
            // path draws the list instead.
            if ((acn.total?.size ?: 0) <= 10) {
                loadCache {
                    if (it.isNotEmpty()) {
                        loadCacheFallback(LoadType.LESS_ARTICLE)
                        shouldReturn = true
                    }
                }
            }
            if (shouldReturn) {
                Timber.d("endProcessing fetchTasks loadCache")
                return
            }
            Timber.d("endProcessing add article start : %s", acn.total?.size)
            val totalFiltered = mutableListOf<ArticlesNew>()
            val total = acn.total
            if (total != null) {
                for (it in total) {
                    // An article that buildListItem rejects with null is left out of both items
                    // and the narrowed total.
                    val newItem = ArticleUtils.buildListItem(it, z1, acn.headlinesArticles, acn.topicsArticles)
                    if (newItem != null) {
                        items.add(newItem)
                        adItemCountdown++
                        totalFiltered.add(it)
                    }
                }
            }
            acn.total = totalFiltered
            Timber.d("home endProcessing ###end(total: %s)", acn.total?.size)
            try {
                val lastUpdate = ArticleUtils.getLastUpdate(context)
                val passing15 = DateUtils.isPassingMinutes(lastUpdate.time, 15L)
                // The seed advances on the first load, when DateUtils.isPassingMinutes reports 15
                // minutes past the stored update time, and on a pull or passed refresh. For
                // example 2 becomes 3 and 5 wraps to 0, and the result is saved as a string under
                // pref_offset.
                if (isFirstLoad || passing15 || type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH) {
                    if (shuffleSeed < 5) {
                        shuffleSeed++
                    } else {
                        shuffleSeed = 0
                    }
                    val editor = recommendPrefs?.edit()
                    editor?.putString(AppResources.getString(R.string.pref_offset), shuffleSeed.toString())
                    editor?.apply()
                    isFirstLoad = false
                }
                Timber.d("endProcessing shuffleSeed : %s", shuffleSeed.toString())
                ArticleUtils.resetLastUpdate()
            } catch (e: Exception) { e.printStackTrace() }
            // Section order of a full list: prompt info, live campaigns, weather, stories, the
            // topic section from buildItems, a banner between blanks, the ranking carousel, then
            // the main articles with ads.
            val displayedItems = mutableListOf<HomeAdapter.CellItem>()
            if (!isPreviewMode) {
                promptNews?.let {
                    if (it.notification != null) {
                        displayedItems.add(HomeAdapter.PromptInfoItem(it))
                    }
                }
            }
            campaignContent?.let { content ->
                content.campaigns?.forEach {
                    // A campaign stays when end_time is null or empty, or when now is still before
                    // the parsed end date. An end time already past yields null, and that campaign
                    // is left out.
                    val item = if (it.end_time == null) { HomeAdapter.CampaignItem(it) } else {
                        it.end_time?.let { endTime ->
                            if (endTime.isEmpty()) {
                                HomeAdapter.CampaignItem(it)
                            } else {
                                val date = DateUtils.parseDate(endTime, AppResources.getString(R.string.date_time_format))
                                if (Date().compareTo(date) < 0) { HomeAdapter.CampaignItem(it) } else { null }
                            }
                        }
                    }
                    item?.let { displayedItems.add(it) }
                }
            }
            displayedItems.add(HomeAdapter.WeatherItem(weatherContent))
            if (stories.stories.isNotEmpty()) {
                // With the matome title, a blank and a section heading go before the stories, and
                // a blank, a banner (outside preview) and another blank go after them.
                if (MainActivity.matomeTitle == AppResources.getString(R.string.story_title_matome)) {
                    displayedItems.add(HomeAdapter.BlankItem())
                    displayedItems.add(HomeAdapter.SectionTitleItem(AppResources.getString(R.string.story_section_title_matome), R.drawable.ic_document))
                }
                // j is the same object as stories, so the sort or filter below replaces the
                // field's list, and that version is what saveStoryCache stores.
                val j = stories
                // Stories are sorted newest first and then stably by read state and badge. The
                // result is unread badged, unread unbadged, read badged, read unbadged, with each
                // group still newest first. Otherwise only the morning, noon, night and olympic
                // story types are kept.
                if (MainActivity.addCategoryLabel == AppResources.getString(R.string.story_category_add_3)) {
                    j.stories = j.stories.sortedWith(StoryDateOrder())
                    j.stories = j.stories.sortedWith(compareBy(AlreadyReadKeySelector, NewBadgeKeySelector))
                } else {
                    j.stories = j.stories.filter {
                        it.type == AppResources.getString(R.string.story_type_morning)
                                || it.type == AppResources.getString(R.string.story_type_noon)
                                || it.type == AppResources.getString(R.string.story_type_night)
                                || it.type == AppResources.getString(R.string.story_type_olympic)
                    }
                }
                displayedItems.add(HomeAdapter.StoriesItem(j, MainActivity.newUiLabel))
                if (MainActivity.matomeTitle == AppResources.getString(R.string.story_title_matome)) {
                    displayedItems.add(HomeAdapter.BlankItem())
                    if (!isPreviewMode) {
                        displayedItems.add(HomeAdapter.StoriesBottomBannerItem(currentTabKey))
                    }
                    displayedItems.add(HomeAdapter.BlankItem())
                }
            }
            // buildItems also refills latestArticles, which the duplicate check below relies on,
            // so it has to run before that loop.
            displayedItems.addAll(buildItems(acn, z1))
            displayedItems.add(HomeAdapter.BlankItem())
            if (!isPreviewMode) { displayedItems.add(HomeAdapter.TopicBottomBannerItem(currentTabKey)) }
            displayedItems.add(HomeAdapter.BlankItem())
            socialRanking?.let {
                if (it.articles.isNotEmpty()) {
                    displayedItems.add(HomeAdapter.SectionTitleItem(getSectionTitle()))
                    displayedItems.add(HomeAdapter.RankingCarouselItem(it))
                }
            }
            displayedItems.add(HomeAdapter.BlankItem())
            // Seeded one short of the interval, so the first counted article kept below is
            // followed by an ad.
            adItemCountdown = AppResources.getInteger(R.integer.ad_every_pieces_home) - 1
            val newItems = mutableListOf<HomeAdapter.CellItem>()
            Timber.d("endProcessing adItem start (adCount: %s)", adItemCountdown)
            // Main articles already shown in the topic section (same id in latestArticles) are
            // dropped, while cells whose content is not an ArticlesNew are kept. Kept articles
            // advance the ad countdown unless marked not interested, and makeAdItem is asked after
            // every kept cell.
            items.forEach {
                var isSameArticle = false
                val articlesNew = it.content as? ArticlesNew
                if (articlesNew != null) {
                    val key = articlesNew.article?.id ?: articlesNew.feature?.id
                    latestArticles.forEach {
                        val key2 = it.article?.id ?: it.feature?.id
                        // A missing id never matches.
                        if (key != null && key == key2) {
                            isSameArticle = true
                        }
                    }
                }
                if (!isSameArticle) {
                    newItems.add(it)
                    if (it.content is ArticlesNew) {
                        val content = it.content as ArticlesNew
                        if (content.article != null && content.article?.isNotInterested != true) {
                            adItemCountdown++
                        } else if (content.feature != null && content.feature?.isNotInterested != true) {
                            adItemCountdown++
                        }
                    }
                    Timber.d("endProcessing adItem origin add (adCount: %s)", adItemCountdown)
                    val adItem = makeAdItem()
                    if (adItem != null) {
                        newItems.add(adItem)
                        Timber.d("endProcessing adItem add")
                    }
                }
            }
            displayedItems.addAll(newItems)
            // items becomes the full displayed list, replacing the partial list built above.
            items = displayedItems
        } else if (type == LoadType.MORE) {
            // Load-more path: the loading cell is hidden first, then recommendations are
            // deduplicated and checked against what is on screen.
            adapter.hideLoading()
            var filteredRecs: MutableList<ArticlesNew> = mutableListOf()
            acn.recommendsArticles = ArticleUtils.filterDuplicates(acn.recommendsArticles)
            acn.recommendsArticles?.forEach {
                val newKey = it.article?.id ?: it.feature?.id
                var inDisplayed = false
                // A recommendation with id 0 is dropped outright. Any other, including one with no
                // id, is dropped when a displayed ArticlesNew has the same id value, with null
                // matching null.
                if (newKey == null || newKey != 0) {
                    items.forEach {
                        val content = it.content
                        if (content is ArticlesNew) {
                            val oldKey = content.article?.id ?: content.feature?.id
                            if ((newKey == null || newKey != 0) && oldKey == newKey) {
                                inDisplayed = true
                            }
                        }
                    }
                    if (!inDisplayed) {
                        filteredRecs.add(it)
                    }
                }
            }
            Timber.d("endProcessing start add article(add: %s exclude: %s)", filteredRecs.size,
                (acn.recommendsArticles?.size ?: 0) - filteredRecs.size)
            if (filteredRecs.size > 0) {
                // Shuffled with a java.util.Random seeded by shuffleSeed, so the order repeats
                // until the seed advances.
                filteredRecs = filteredRecs.shuffled(Random(shuffleSeed.toLong())).toMutableList()
                filteredRecs.forEach {
                    val newItem = ArticleUtils.buildListItem(it, z1, acn.headlinesArticles, acn.topicsArticles)
                    if (newItem != null) {
                        Timber.d("endProcessing add article(duplicate check)")
                        items.add(newItem)
                        val articleNotInterested = it.article?.isNotInterested ?: false
                        val featureNotInterested = it.feature?.isNotInterested ?: false
                        // Only articles not marked not interested advance the ad countdown, the
                        // same rule the full-load path uses.
                        if (!((it.article != null && articleNotInterested)
                                || (it.feature != null && featureNotInterested))) {
                            adItemCountdown++
                        }
                        val adItem = makeAdItem()
                        if (adItem != null) {
                            items.add(adItem)
                            Timber.d("endProcessing adItem add")
                        }
                    }
                }
            } else {
                // Nothing new to add; load-more stays stopped until the next loadContent clears
                // the flag.
                isNoMoreData = true
            }
            Timber.d("home endProcessing ###end more total: %s add: %s", acn.total?.size, filteredRecs.size)
        }
        // Flattens the list into Articles records for saveCache. Each ArticlesNew cell records its
        // cell type code (headline, topic, feature, otherwise article), so SocialRankingHandler
        // can rebuild the same cell kinds. Articles contents are saved as they are, other cells
        // are skipped, and preview mode saves nothing.
        if (z1) {
            val articles = mutableListOf<Articles>()
            items.forEach {
                if (it.content is ArticlesNew) {
                    val content = it.content as ArticlesNew
                    val viewType = when (it) {
                        is HomeAdapter.HeadlineItem -> HomeAdapter.ViewType.HEADLINE
                        is HomeAdapter.TopicItem -> HomeAdapter.ViewType.TOPIC
                        is HomeAdapter.FeatureItem -> HomeAdapter.ViewType.FEATURE
                        else -> HomeAdapter.ViewType.ARTICLE
                    }.code
                    articles.add(Articles(content.article, content.feature, content.vender, false, false,
                        content.statusFlg.toString(), content.shortTitle, cellType = viewType))
                } else if (it.content is Articles) {
                    articles.add(it.content as Articles)
                }
            }
            if (!this@HomeFragment.isPreviewMode) {
                saveCache(articles)
                socialRanking?.let { saveSocialRankingCache(it.articles) }
                item2itemArticles?.let { saveItem2itemCache(it) }
                saveStoryCache(stories.stories)
            }
        }
        // Shared ending of both paths: progress ends for the three progress types, the cover is
        // hidden and the adapter redraws.
        if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH || type == LoadType.EXECUTE) { DataRefresher.end(type, ProgressEvent.Place.HOME, AppResources.getInteger(R.integer.progress_end_home)) }
        ui.getCoverLayout().visibility = View.GONE
        adapter.updateItems(items)
    }
    /**
     * Returns null in preview mode and whenever the countdown is not exactly at the interval. With
     * an interval of 5, counts 1 to 4 return null, and 5 returns an ad and resets the count to 0.
     */
    private fun makeAdItem(): HomeAdapter.CellItem? {
        if (isPreviewMode) return null
        var adItem: HomeAdapter.CellItem? = null
        if (adItemCountdown == AppResources.getInteger(R.integer.ad_every_pieces_home)) {
            // The first three ad slots use native ads, later ones the generic ad cell
            adItem = if (adSlotCount < 3) {
                adSlotCount++
                when (adSlotCount) {
                    1 -> HomeAdapter.FirstNativeAdItem()
                    2 -> HomeAdapter.SecondNativeAdItem()
                    else -> HomeAdapter.ThirdNativeAdItem()
                }
            } else {
                HomeAdapter.AdItem()
            }
            adItemCountdown = 0
            Timber.d("endProcessing adItem make(adCount: %s)", adItemCountdown)
        }
        return adItem
    }
    private fun getSectionTitle() = AppResources.getString(R.string.carousel_title_access_ranking)
    /**
     * Topic cell built with the original-size text and image settings from resources and the
     * current thumbnail mode.
     */
    private fun makeTopicItem(an: ArticlesNew): HomeAdapter.TopicItem {
        return HomeAdapter.TopicItem(an, AppResources.getString(R.string.topics_size_origin),
            AppResources.getString(R.string.topics_image_size_origin), MainActivity.thumbnailMode())
    }
    /**
     * isEnd true gives the ad that closes a topic section or page; false gives the inline ad
     * placed between topics.
     */
    private fun makeTopicAdItem(isEnd: Boolean): HomeAdapter.CellItem {
        return if (isEnd) HomeAdapter.TopicEndAdItem() else HomeAdapter.TopicInlineAdItem()
    }
    /**
     * Builds the topic section and refills latestArticles with every headline and topic it places.
     * The layout follows the two pager flags. Equal flags give a flat list, the topic pager alone
     * gives a headline above paged topics, and the headline pager alone gives pages that each open
     * with a headline.
     */
    private fun buildItems(acn: ArticlesContentNew, z1: Boolean): MutableList<HomeAdapter.CellItem> {
        val l: MutableList<HomeAdapter.CellItem> = ArrayList()
        val pages: MutableList<List<HomeAdapter.CellItem>> = ArrayList()
        var page: MutableList<HomeAdapter.CellItem> = ArrayList()
        latestArticles = ArrayList()
        var headline: ArticlesNew? = null
        val headlines = acn.headlinesArticles
        // The first headline is used only if the list is non-empty and buildItemFor accepts it. A
        // null or empty list leaves no headline, and the topic loops then promote their first
        // accepted topic instead.
        if (!(headlines != null && headlines.size == 0)) {
            if (acn.headlinesArticles?.get(0) != null) {
                if (ArticleUtils.buildItemFor(false, acn.headlinesArticles?.get(0), z1, acn.headlinesArticles, acn.topicsArticles) != null) {
                    Timber.d("endProcessing add headlinesArticles(%s)", acn.headlinesArticles?.size)
                    headline = acn.headlinesArticles?.get(0)
                    headline?.let { ArticleUtils.markArticleRead(it) }
                }
            }
        }
        if (MainActivity.isTopicPagerMode() == MainActivity.isHeadlinePagerMode()) {
            if (headline != null) {
                l.add(HomeAdapter.HeadlineItem(headline, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                latestArticles.add(headline)
            }
            val topics = acn.topicsArticles
            if (topics != null) {
                var count = 0
                // Flat layout: a topic with the headline's id is skipped, the inline ad goes
                // before the seventh topic cell (count 7), and one end ad closes the section.
                // Preview mode gets neither ad.
                for (an in topics) {
                    Timber.d("endProcessing topic Article ck %s(%s)", an.article?.id ?: an.feature?.id, an.article?.title ?: an.feature?.title)
                    if (ArticleUtils.buildItemFor(false, an, z1, acn.headlinesArticles, acn.topicsArticles) != null) {
                        ArticleUtils.markArticleRead(an)
                        if (headline != null) {
                            if ((an.article?.id ?: an.feature?.id) != (headline.article?.id ?: headline.feature?.id)) {
                                if (++count == 7 && !isPreviewMode) {
                                    l.add(makeTopicAdItem(false))
                                }
                                l.add(makeTopicItem(an))
                                latestArticles.add(an)
                            }
                            continue
                        }
                        l.add(HomeAdapter.HeadlineItem(an, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                        latestArticles.add(an)
                        headline = an
                    }
                }
            }
            Timber.d("endProcessing add topicsArticles(%s)", acn.topicsArticles?.size)
            if (!isPreviewMode) {
                l.add(makeTopicAdItem(true))
            }
        } else {
            val pagesItem: HomeAdapter.TopicPagesItem
            if (MainActivity.isTopicPagerMode()) {
                // Topic pager: the headline stays outside the pages, and topics and archive topics
                // share one run of at most 12 topics. Inline ads follow the 3rd and 9th topics,
                // and pages close after the 6th and 12th. With 8 topics, page one holds 6 topics
                // plus one ad, and the last 2 form page two after the loop.
                if (headline != null) {
                    l.add(HomeAdapter.HeadlineItem(headline, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                    latestArticles.add(headline)
                }
                val all = ArrayList<ArticlesNew>()
                all.addAll(acn.topicsArticles ?: emptyList())
                all.addAll(acn.topicsarchivesArticles ?: emptyList())
                var count = 0
                for (an in all) {
                    Timber.d("endProcessing topic Article ck %s(%s)", an.article?.id ?: an.feature?.id, an.article?.title ?: an.feature?.title)
                    if (ArticleUtils.buildItemFor(false, an, z1, acn.headlinesArticles, acn.topicsArticles) != null && count < 12) {
                        ArticleUtils.markArticleRead(an)
                        if (headline != null) {
                            if ((an.article?.id ?: an.feature?.id) != (headline.article?.id ?: headline.feature?.id)) {
                                count++
                                page.add(makeTopicItem(an))
                                latestArticles.add(an)
                                if ((count == 3 || count == 9) && !isPreviewMode) {
                                    page.add(makeTopicAdItem(false))
                                }
                                // Close a page after every six topics, at most two pages
                                if ((count == 6 || count == 12) && pages.size < 2) {
                                    pages.add(page)
                                    page = ArrayList()
                                }
                            }
                            continue
                        }
                        l.add(HomeAdapter.HeadlineItem(an, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                        latestArticles.add(an)
                        headline = an
                    }
                }
                // A partly filled last page is kept while fewer than two pages exist.
                if (page.size > 0 && pages.size < 2) {
                    pages.add(page)
                }
                pagesItem = HomeAdapter.TopicPagesItem(pages)
            } else {
                // Headline pager: page one opens with the headline, and page two opens with the
                // first archive headline when one is kept.
                if (headline != null) {
                    page.add(HomeAdapter.HeadlineItem(headline, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                    latestArticles.add(headline)
                }
                var topics: MutableList<ArticlesNew> = ArrayList()
                topics.addAll(acn.topicsArticles ?: emptyList())
                var archives: Collection<ArticlesNew> = acn.topicsarchivesArticles ?: emptyList()
                val archiveHeadlines = acn.headlinearchivesArticles
                var archiveHeadline: ArticlesNew?
                if (archiveHeadlines != null && archiveHeadlines.isNotEmpty()) {
                    val first = archiveHeadlines[0]
                    archiveHeadline = first
                    if (headline != null) {
                        if (headline.article != null && headline.article?.id == first.article?.id) {
                            archiveHeadline = null
                        } else if (headline.feature != null && headline.feature?.id == first.feature?.id) {
                            archiveHeadline = null
                        } else {
                            topics = topics.filter {
                                !((it.article != null && it.article?.id == first.article?.id)
                                        || (it.feature != null && it.feature?.id == first.feature?.id))
                            }.toMutableList()
                        }
                    } else {
                        archiveHeadline = null
                    }
                } else {
                    archiveHeadline = null
                }
                // Archive entries already among the topics are removed, and the rest are appended
                // after the topics, giving one ordered run.
                for (topic in topics) {
                    archives = archives.filter {
                        !((it.article != null && it.article?.id == topic.article?.id)
                                || (it.feature != null && it.feature?.id == topic.feature?.id))
                    }
                }
                topics.addAll(archives)
                // Example with headline h, archive headline a and 15 entries, all accepted: page
                // one is h, 6 topics, an ad, 5 topics and the end ad; page two is a, the remaining
                // 4 topics and the end ad.
                var count = 0
                for (an in topics) {
                    Timber.d("endProcessing topic Article ck %s(%s)", an.article?.id ?: an.feature?.id, an.article?.title ?: an.feature?.title)
                    // Page one takes up to 11 topics. The inline ad goes before the 7th (count 6),
                    // and a topic with the headline's id is skipped.
                    if (count < 11) {
                        if (ArticleUtils.buildItemFor(false, an, z1, acn.headlinesArticles, acn.topicsArticles) != null) {
                            ArticleUtils.markArticleRead(an)
                            if (headline != null) {
                                if ((an.article?.id ?: an.feature?.id) != (headline.article?.id ?: headline.feature?.id)) {
                                    if (count == 6 && !isPreviewMode) {
                                        page.add(makeTopicAdItem(false))
                                    }
                                    page.add(makeTopicItem(an))
                                    latestArticles.add(an)
                                    count++
                                }
                            } else {
                                page.add(HomeAdapter.HeadlineItem(an, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                                latestArticles.add(an)
                                headline = an
                            }
                        }
                        // The first page is full: start the archive page with its headline
                        if (count == 11) {
                            if (!isPreviewMode) {
                                page.add(makeTopicAdItem(true))
                            }
                            pages.add(page)
                            page = ArrayList()
                            if (archiveHeadline != null) {
                                if (ArticleUtils.buildItemFor(false, archiveHeadline, z1, acn.headlinearchivesArticles, acn.topicsArticles) != null) {
                                    Timber.d("endProcessing add headlinearchivesArticles(%s)", acn.headlinearchivesArticles?.size)
                                    ArticleUtils.markArticleRead(archiveHeadline)
                                    page.add(HomeAdapter.HeadlineItem(archiveHeadline, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                                    latestArticles.add(archiveHeadline)
                                    continue
                                }
                                // A rejected archive headline is dropped, so the first accepted
                                // archive entry takes its place.
                                archiveHeadline = null
                            }
                        }
                        continue
                    }
                    // Page two takes topics while count is below 22, checked against the archive
                    // lists. The inline ad goes before the 18th topic overall (count 17), which is
                    // the 7th on this page.
                    if (count < 22 && ArticleUtils.buildItemFor(false, an, z1, acn.headlinearchivesArticles, acn.topicsarchivesArticles) != null) {
                        ArticleUtils.markArticleRead(an)
                        if (archiveHeadline != null) {
                            if ((an.article?.id ?: an.feature?.id) != (archiveHeadline.article?.id ?: archiveHeadline.feature?.id)) {
                                if (count == 17 && !isPreviewMode) {
                                    page.add(makeTopicAdItem(false))
                                }
                                page.add(makeTopicItem(an))
                                latestArticles.add(an)
                                count++
                            }
                            continue
                        }
                        page.add(HomeAdapter.HeadlineItem(an, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                        latestArticles.add(an)
                        archiveHeadline = an
                    }
                }
                // The last page gets its end ad outside preview and is added here. So with fewer
                // than 11 topics, page one closes at this point and no archive headline is shown.
                if (!isPreviewMode) {
                    page.add(makeTopicAdItem(true))
                }
                pages.add(page)
                pagesItem = HomeAdapter.TopicPagesItem(pages)
            }
            l.add(pagesItem)
        }
        return l
    }
    /**
     * Rebuilds the shared history lists in ArticleUtils from stored history, clearing both first.
     * ArticleUtils.articles gets up to ten entries. historyCategories gets at most one entry per
     * category, up to ten, taken from a page window chosen by pageIndex.
     */
    private fun makeHistory(type: LoadType) {
        Timber.d(" #getRecommends getHistoryForPost start %s", type)
        ArticleUtils.articles = ArrayList()
        ArticleUtils.historyCategories().clear()
        if (context != null) {
            ArticleStore.loadHistory(context) { list: List<Articles> ->
                if (list.isNotEmpty()) {
                    // Window: with pageIndex 0 or 1 it covers positions 1 to 10. Otherwise start =
                    // (pageIndex - 1) * 10 and it covers start + 1 to start + 9, so pageIndex 3
                    // covers 21 to 29.
                    val start = if (pageIndex <= 1) 1 else (pageIndex - 1) * 10
                    // The last ten entries of the list, last first, go to ArticleUtils.articles.
                    list.reversed().forEachIndexed { index, articles ->
                        if (index < 10) {
                            ArticleUtils.articles.add(articles)
                            Timber.d("endProcessing latest history add : %s (%s)", articles.article?.id ?: articles.feature?.id,
                                articles.article?.title ?: articles.feature?.title)
                        }
                    }
                    Timber.d("#getRecommends page:%s start:%s count:%s(target all: %s)", pageIndex, start, 1, list.size)
                    for ((index, articles) in list.withIndex()) {
                        val position = index + 1
                        if (start == 1 || position > start) {
                            if (position >= start + 10) {
                                Timber.d("#getRecommends over: %s", position)
                                break
                            }
                            val categoryId = articles.article?.categoryId
                            // Category ids 3, 4 and 10 are skipped. For categories 2 and 5, the
                            // vender id is checked against the companion exclusion lists.
                            if (categoryId == 3 || categoryId == 4 || categoryId == 10) {
                                Timber.d("#getRecommends \u9664\u5916:%s \u30ab\u30c6\u30b4\u30ea\u756a\u53f7:%s(id:%s)",
                                    position, articles.article?.categoryId, articles.article?.id)
                                continue
                            }
                            val venderId = articles.vender?.id
                            if (categoryId == 2 && economyExcludedVenderIds.contains(venderId)) {
                                Timber.d("#getRecommends \u9664\u5916:%s \u7d4c\u6e08\u7dcf\u5408:%s(category : %s)",
                                    position, articles.vender?.id, articles.article?.categoryId)
                            } else if (categoryId == 5 && sportsExcludedVenderIds.contains(venderId)) {
                                Timber.d("#getRecommends \u9664\u5916:%s \u30b9\u30dd\u30fc\u30c4:%s(category : %s)",
                                    position, articles.vender?.id, articles.article?.categoryId)
                            } else if (articles.priorityFlg != true) {
                                var entry: ArticleUtils.HistoryEntry? = null
                                val article = articles.article
                                if (article != null) {
                                    if (ArticleUtils.historyCategories().none { it.categoryId == article.categoryId }) {
                                        entry = ArticleUtils.HistoryEntry(article.id, article.categoryId ?: 0, articles.vender?.id ?: 0)
                                    }
                                }
                                val feature = articles.feature
                                if (feature != null) {
                                    if (ArticleUtils.historyCategories().none { it.categoryId == feature.categoryId }) {
                                        entry = ArticleUtils.HistoryEntry(feature.id, feature.categoryId, articles.vender?.id ?: 0)
                                    }
                                }
                                if (entry != null) {
                                    ArticleUtils.historyCategories().add(entry)
                                    Timber.d("#getRecommends add :%s \u30ab\u30c6\u30b4\u30ea\u756a\u53f7:%s(id:%s)",
                                        position, entry.articleId, entry.categoryId)
                                }
                                // Stops once ten categories are collected.
                                if (ArticleUtils.historyCategories().size >= 10) {
                                    Timber.d("#getRecommends #\u5c65\u6b74 10\u4ef6\u76ee\u7d42\u4e86(%s) ",
                                        ArticleUtils.historyCategories().joinToString(","))
                                    break
                                }
                            } else {
                                Timber.d("#getRecommends \u6700\u65b0\u5c65\u6b74 \u512a\u5148\u8a18\u4e8b\u9664\u5916:%s \uff1a %s %s",
                                    position, articles.article?.id, articles.article?.title)
                            }
                        }
                    }
                    Timber.d("#getRecommends #\u5c65\u6b74: %s (%s)", ArticleUtils.historyCategories().size,
                        ArticleUtils.historyCategories().joinToString(","))
                }
            }
        }
        // historyCategories is read after loadHistory returns; it holds entries here only if the
        // callback has already run.
        if (ArticleUtils.historyCategories().size == 0 && type == LoadType.MORE) {
            isNoMoreData = true
        }
    }
    /**
     * Takes the adapter position reached. Not-interested article and feature flags inside
     * ArticleItem cells count as hidden, so a cell with both flags counts twice. Near the end
     * means items.size - hidden - position <= 1: 30 items, 2 hidden and position 27 give 1.
     */
    fun checkLoadMore(position: Int) {
        var hiddenCount = 0
        for (item in items) {
            if (item is HomeAdapter.ArticleItem) {
                if (item.content.article != null) {
                    if (item.content.article?.isNotInterested == true) {
                        hiddenCount++
                    }
                }
                if (item.content.feature != null) {
                    if (item.content.feature?.isNotInterested == true) {
                        hiddenCount++
                    }
                }
            }
        }
        val connected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        if (connected && items.size - hiddenCount - position <= 1) {
            val time = Date().time
            // The whole seconds must exceed 1, so at least 2000 ms have to pass: 1999 ms gives 1
            // and is throttled. lastRefreshTime is updated on every near-end call while online,
            // throttled or not.
            if ((time - lastRefreshTime) / 1000 > 1L) {
                if (!isNoMoreData) {
                    Timber.d("HomePagerFragment Load start")
                    isPreviewMode
                } else {
                    Timber.d("HomePagerFragment no Load")
                }
            }
            lastRefreshTime = time
        }
    }
    /**
     * Opens the article action sheet. The article and vender go into its arguments under resource
     * keys, labels are shown, bookmark, favourite and tracking are turned off, and this fragment
     * receives its callbacks. Nothing is shown without a fragmentManager.
     */
    override fun sendArticleEvent(t: Article, vender: Vender?, type: String, scene: Int) {
        val articleSheet = ArticleActionSheet()
        Bundle().apply {
            putSerializable(AppResources.getString(R.string.key_article), t)
            putSerializable(AppResources.getString(R.string.key_vender), vender)
        }.apply {
            articleSheet.setArguments(this)
        }
        articleSheet.screenName = type
        articleSheet.showLabels = true
        articleSheet.showBookmark = false
        articleSheet.showFavourite = false
        articleSheet.trackingEnabled = false
        articleSheet.scene = scene
        articleSheet.listener = this
        articleSheet.delegate = this
        fragmentManager?.let { articleSheet.show(it, articleSheet.getTag()) }
    }

    override fun bookmarkFeature(t: Feature, vender: Vender?, position: Int, tabNo: Int) {
        (activity as LDNActivity).run {
            scene = AppResources.getString(R.string.key_home)
            referrer = AppResources.getString(R.string.ts_click_tab_main)
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            // The host must be an LDNActivity; the cast throws otherwise. The tabNo argument is
            // replaced by 56.
            bookmarkFeature(t, vender, position, 56)
        }
        // Logs the toggle, while a context exists, with the bookmark state read back from
        // ArticleStore after the activity call.
        context?.let { AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmarked(it, t), AppResources.getString(R.string.screen_name_main), 0, position, t.debugType, null, t, null, null, null) }
    }
    /**
     * Marks a pending track before opening, as the other open methods here do, then opens with no
     * campaign id.
     */
    override fun openFeature(t: Feature, scene: Int, vender: Vender?, type: Int, extra: String?) {
        setPendingTrack(true)
        openFeatureWithCampaign(t, scene, vender, type, extra)
    }
    /**
     * A clicked feature is removed from the adapter only; items keeps it.
     */
    override fun onFeatureClicked(t: Feature) {
        adapter.removeItem(t)
    }
    override fun openInAppBrowser(t: Any, scene: Int, type: Boolean, vender: Vender?) {
        setPendingTrack(true)
        openInAppBrowserWithTitle(t, scene, type, vender, null)
    }
    /**
     * The host activity hides the feature using this fragment's snackbar view, the not-interested
     * action is logged through both trackers, and the cell is removed from the adapter. Unlike
     * hideArticle, no flag is set on items.
     */
    override fun hideFeature(t: Feature, scene: Int, type: Int) {
        (activity as LDNActivity).run {
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            hideFeature(t, scene, type)
        }
        ScrollTracker.trackOperation(ScrollTracker.TsOperation.NOT_INTERESTED, null, t, scene, AppResources.getString(R.string.key_home), tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(AppResources.getString(R.string.screen_name_main), 0, scene, t.debugType, null, t, null)
        adapter.removeItem(t)
    }

    /**
     * Besides the adapter removal, matching ArticleItem cells in items are flagged
     * isNotInterested, so checkLoadMore counts them as hidden. The article's id is compared with
     * both article ids and feature ids.
     */
    override fun hideArticle(t: Article, scene: Int, type: Int) {
        (activity as LDNActivity).run {
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            hideArticle(t, scene, type)
        }
        ScrollTracker.trackOperation(ScrollTracker.TsOperation.NOT_INTERESTED, t, null, scene, AppResources.getString(R.string.key_home), tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(AppResources.getString(R.string.screen_name_main), 0, scene, t.debugType, t, null, null)
        adapter.removeItem(t)
        for (item in items) {
            val articleId = t.id
            if (item is HomeAdapter.ArticleItem) {
                val content = item.content
                var title: String? = null
                if (content.article != null) {
                    if (content.article?.id == articleId) {
                        content.article?.isNotInterested = true
                        title = content.article?.title
                    }
                }
                if (content.feature != null) {
                    if (content.feature?.id == articleId) {
                        content.feature?.isNotInterested = true
                        title = content.feature?.title as String
                    }
                }
                if (title != null) {
                    Timber.d("Del Item Position %2d Title: %s", scene, title)
                }
            }
        }
    }

    /**
     * Same sheet as sendArticleEvent, but for a feature: scene becomes the screen name and type
     * becomes the sheet's scene number.
     */
    override fun openFeatureScene(t: Feature, vender: Vender?, scene: String, type: Int) {
        val articleSheet = ArticleActionSheet()
        Bundle().apply {
            putSerializable(AppResources.getString(R.string.key_feature), t)
            putSerializable(AppResources.getString(R.string.key_vender), vender)
        }.apply {
            articleSheet.setArguments(this)
        }
        articleSheet.screenName = scene
        articleSheet.showLabels = true
        articleSheet.showBookmark = false
        articleSheet.showFavourite = false
        articleSheet.trackingEnabled = false
        articleSheet.scene = type
        articleSheet.listener = this
        articleSheet.delegate = this
        fragmentManager?.let { articleSheet.show(it, articleSheet.tag) }
    }
    override fun onArticleClicked(t: Article) {
        adapter.removeItem(t)
    }
    /**
     * Opens with no campaign id, so outside preview the tap is logged with tapHomeArticle.
     */
    override fun openArticle(t: Article, scene: Int, type: Boolean, vender: Vender?, extra: String?, flags: Int) {
        setPendingTrack(true)
        openArticleWithCampaign(t, scene, vender, extra, flags)
    }
    /**
     * Chooses the opener from the type of other. An Int is a campaign id, a SocialRanking or
     * ArticlesNew supplies the ranking index for tracking, and a Notification is passed to the
     * article screen. When other is null nothing is opened; only the pending track is set.
     */
    override fun openArticleWithExtra(t: Article, scene: Int, type: Boolean, vender: Vender?, extra: String?, flags: Int, other: Any?) {
        setPendingTrack(true)
        if (other != null) {
            when (other) {
                is Int -> openArticleWithCampaign(t, scene, vender, extra, flags, other)
                is SocialRanking -> openArticleFromRanking(t, scene, vender, extra, flags, other)
                is ArticlesNew -> openArticleFromRanking(t, scene, vender, extra, flags, other)
                is Notification -> openArticleWithNotification(t, scene, vender, extra, flags, other)
                else -> openArticleWithCampaign(t, scene, vender, extra, flags)
            }
        }
    }
    /**
     * Feature version of the same dispatch. An ArticlesNew goes to openFeatureFromArticle, and a
     * null other opens nothing.
     */
    override fun openFeatureWithExtra(t: Feature, scene: Int, vender: Vender?, type: Int, extra: String?, other: Any?) {
        setPendingTrack(true)
        if (other != null) {
            when (other) {
                is Int -> openFeatureWithCampaign(t, scene, vender, type, extra, other)
                is SocialRanking -> openFeatureFromRanking(t, scene, vender, type, extra, other)
                is ArticlesNew -> openFeatureFromArticle(t, scene, vender, type, extra, other)
                else -> openFeatureWithCampaign(t, scene, vender, type, extra)
            }
        }
    }
    /**
     * Same handling as bookmarkArticle, but goes through favoriteArticle and is logged with the
     * favourite state.
     */
    override fun favoriteArticle(t: Article, vender: Vender?, position: Int, tabNo: Int) {
        (activity as LDNActivity).run {
            scene = AppResources.getString(R.string.key_home)
            referrer = AppResources.getString(R.string.ts_click_tab_main)
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            favoriteArticle(t, vender, position, 56)
        }
        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(it, t), AppResources.getString(R.string.screen_name_main), 0, position, t.debugType, t, null, vender, null, null)
        }
    }
    override fun favoriteFeature(t: Feature, vender: Vender?, position: Int, tabNo: Int) {
        (activity as LDNActivity).run {
            scene = AppResources.getString(R.string.key_home)
            referrer = AppResources.getString(R.string.ts_click_tab_main)
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            favoriteFeature(t, vender, position, 56)
        }
        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(it, t), AppResources.getString(R.string.screen_name_main), 0, position, t.debugType, null, t, null, null, null)
        }
    }

    override fun bookmarkArticle(t: Article, vender: Vender?, position: Int, tabNo: Int) {
        (activity as LDNActivity).run {
            scene = AppResources.getString(R.string.key_home)
            referrer = AppResources.getString(R.string.ts_click_tab_main)
            snackView = this@HomeFragment.ui.getCoordinatorLayout()
            bookmarkArticle(t, vender, position, 56)
        }
        context?.let {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmarked(it, t), AppResources.getString(R.string.screen_name_main), 0, position, t.debugType, t, null, vender, null, null)
        }
    }
    /**
     * shareURL is set to contentURL before the intent is built, and a campaign id travels as a
     * string extra. Logging: preview gets previewArticle and a campaign tap gets tapCampaign. Any
     * other tap gets tapHomeArticle with the article's list position from getHistoryIndex, or
     * scene when the article is not in the list.
     */
    private fun openArticleWithCampaign(t: Article, scene: Int, vender: Vender?, extra: String?, flags: Int, campaignId: Int? = null) {
        (activity as LDNActivity).apply {
            t.shareURL = t.contentURL
            Timber.d("call openArticle")
            createArticleIntent(t, scene, vender, extra, flags).apply {
                if (campaignId != null) {
                    this.putExtra("campaign_id", campaignId.toString())
                }
            }.apply {
                startActivityForResult(this, (activity as LDNActivity).requestCode)
            }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewArticle(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else if (campaignId != null) {
            AnalyticsLogger.EventTracker.tapCampaign(campaignId, t.id, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeArticle(t, this@HomeFragment.getHistoryIndex(t) ?: scene, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Wraps the article in an ArticlesNew so findMatchingIndex can compare it with list cells.
     */
    private fun getHistoryIndex(a: Article) = findMatchingIndex(ArticlesNew(0, a, null, a.vender, false, a.title, null, null, null, null, null))
    /**
     * Returns the article's position among content cells, or null when no cell matches. Only
     * headline, topic, article and feature cells count, including those inside topic pages. For
     * [weather, headline h, pages [[topic a, ad, topic b]], article c], h is 0, a is 1, b is 2 and
     * c is 3.
     */
    private fun findMatchingIndex(it: ArticlesNew): Int? {
        var index = 0
        for (item in items) {
            when (item) {
                is HomeAdapter.HeadlineItem -> if (ArticleUtils.isSameArticle(it, item.content)) return index
                is HomeAdapter.TopicItem -> if (ArticleUtils.isSameArticle(it, item.content)) return index
                is HomeAdapter.ArticleItem -> if (ArticleUtils.isSameArticle(it, item.content)) return index
                is HomeAdapter.FeatureItem -> if (ArticleUtils.isSameArticle(it, item.content)) return index
                is HomeAdapter.TopicPagesItem -> {
                    // Positions count the topics inside the pages, not the pages item itself
                    for (page in item.content) {
                        for (inner in page) {
                            when (inner) {
                                is HomeAdapter.HeadlineItem -> if (ArticleUtils.isSameArticle(it, inner.content)) return index
                                is HomeAdapter.TopicItem -> if (ArticleUtils.isSameArticle(it, inner.content)) return index
                                is HomeAdapter.ArticleItem -> if (ArticleUtils.isSameArticle(it, inner.content)) return index
                                is HomeAdapter.FeatureItem -> if (ArticleUtils.isSameArticle(it, inner.content)) return index
                                else -> continue
                            }
                            index += 1
                        }
                    }
                    continue
                }
                else -> continue
            }
            index += 1
        }
        return null
    }
    /**
     * Passes the Notification as an extra under the key_notification resource key; no analytics
     * call is made here.
     */
    private fun openArticleWithNotification(t: Article, scene: Int, vender: Vender?, extra: String?, flags: Int, rank: Notification) {
        (activity as LDNActivity).apply {
            t.shareURL = t.contentURL
            Timber.d("call openArticle")
            createArticleIntent(t, scene, vender, extra, flags).apply {
                putExtra(AppResources.getString(R.string.key_notification), rank)
            }.apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
    }
    /**
     * Same launch as the campaign opener but without an id; tracking uses the ranking entry's
     * index instead of a list position.
     */
    private fun openArticleFromRanking(t: Article, scene: Int, vender: Vender?, extra: String?, flags: Int, rank: SocialRanking) {
        (activity as LDNActivity).apply {
            t.shareURL = t.contentURL
            Timber.d("call openArticle")
            createArticleIntent(t, scene, vender, extra, flags)
            .apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewArticle(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeArticle(t, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Overload for an ArticlesNew source, tracked by that entry's index.
     */
    private fun openArticleFromRanking(t: Article, scene: Int, vender: Vender?, extra: String?, flags: Int, rank: ArticlesNew) {
        (activity as LDNActivity).apply {
            t.shareURL = t.contentURL
            Timber.d("call openArticle")
            createArticleIntent(t, scene, vender, extra, flags)
            .apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewArticle(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeArticle(t, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Feature counterpart of openArticleWithCampaign; shareURL is not touched.
     */
    private fun openFeatureWithCampaign(t: Feature, scene: Int, vender: Vender?, type: Int, extra: String?, campaignId: Int? = null) {
        (activity as LDNActivity).apply {
            createFeatureIntent(t, scene, vender, type, extra)
            .apply {
                if (campaignId != null) {
                    this.putExtra("campaign_id", campaignId.toString())
                }
            }.apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewFeature(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else if (campaignId != null) {
            AnalyticsLogger.EventTracker.tapCampaign(campaignId, t.id, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeFeature(t, this@HomeFragment.getFeatureHistoryIndex(t) ?: scene, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Wraps the feature, with a null vender, for findMatchingIndex.
     */
    private fun getFeatureHistoryIndex(f: Feature) = findMatchingIndex(ArticlesNew(0, null, f, null, false, f.title, null, null, null, null, null))
    private fun openFeatureFromRanking(t: Feature, scene: Int, vender: Vender?, type: Int, extra: String?, rank: SocialRanking) {
        (activity as LDNActivity).apply {
            createFeatureIntent(t, scene, vender, type, extra)
            .apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewFeature(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeFeature(t, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Opens a feature reached from an ArticlesNew and tracks it by that entry's index.
     */
    private fun openFeatureFromArticle(t: Feature, scene: Int, vender: Vender?, type: Int, extra: String?, rank: ArticlesNew) {
        (activity as LDNActivity).apply {
            createFeatureIntent(t, scene, vender, type, extra)
            .apply { startActivityForResult(this, (activity as LDNActivity).requestCode) }
        }
        if (this@HomeFragment.isPreviewMode) {
            AnalyticsLogger.EventTracker.previewFeature(t, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeFeature(t, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, extra)
        }
    }
    /**
     * Articles and features open in CommonWebViewActivity by contentURL. Tracking uses the
     * SocialRanking index when otherData is one, else the list position, else scene. Campaigns
     * open by display type: webview stays in the app with screen_type provide and the campaign id,
     * and browser uses an ACTION_VIEW intent. Any other type, or a null campaign_url, returns
     * before tapCampaign is logged.
     */
    override fun openInAppBrowserWithTitle(f: Any, scene: Int, type: Boolean, vender: Vender?, otherData: Any?) {
        setPendingTrack(true)
        val rank = otherData as? SocialRanking
        when (f) {
            is Article -> {
                requireActivity().startActivity<CommonWebViewActivity>("url" to f.contentURL)
                if (isPreviewMode) {
                    AnalyticsLogger.EventTracker.previewArticle(f, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
                } else if (rank != null) {
                    AnalyticsLogger.EventTracker.tapHomeArticle(f, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, f.debugType)
                } else {
                    val j = getHistoryIndex(f) ?: scene
                    AnalyticsLogger.EventTracker.tapHomeArticle(f, j, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, null)
                }
            }
            is Feature -> {
                requireActivity().startActivity<CommonWebViewActivity>("url" to f.contentURL)
                if (isPreviewMode) {
                    AnalyticsLogger.EventTracker.previewFeature(f, AppResources.getString(R.string.ts_click_tab_main), scene, null, null)
                } else if (rank != null) {
                    AnalyticsLogger.EventTracker.tapHomeFeature(f, rank.index, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, f.debugType)
                } else {
                    val j = getFeatureHistoryIndex(f) ?: scene
                    AnalyticsLogger.EventTracker.tapHomeFeature(f, j, AppResources.getString(R.string.ts_click_tab_main), 0, AppResources.getInteger(R.integer.topic_id_today), vender, null)
                }
            }
            is Campaign -> {
                val tap1 = f.displey_type
                if (tap1 == "webview") {
                    val url = f.campaign_url ?: return
                    requireActivity().startActivity<CommonWebViewActivity>("url" to url, "screen_type" to "provide", "campaign_id" to f.campaign_id.toString())
                } else {
                    if (tap1 != "browser") {
                        return
                    }
                    val url = f.campaign_url ?: return
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                }
                AnalyticsLogger.EventTracker.tapCampaign(f.campaign_id, null, f.campaign_url)
            }
        }
    }
    /**
     * Shared by every HomeFragment instance. onPullRefresh resets the two ad flags, the vender id
     * lists feed the exclusions in makeHistory, and onArticleUpdateEvent appends to readIds.
     */
    companion object {
        var nativeAd: NativeAd? = null
        var nativeAd2: NativeAd? = null
        var isAdRequested = false
        var isPullFlag = false
        val economyExcludedVenderIds = arrayOf(1509, 368, 1596, 769, 1231, 1641, 1110, 1351)
        val sportsExcludedVenderIds = arrayOf(929, 60, 50, 456)
        val readIds: MutableList<ArticleUpdateEvent> = ArrayList()
    }

    /**
     * Rebuilds the list from the cached records. Each record's stored cell type picks its cell
     * kind, and records listed in notInterestedIds or with statusFlg false are skipped. A record
     * carrying both an article and a feature yields two cells.
     */
    class SocialRankingHandler(private val fragment: HomeFragment, private val articles: List<Articles>, private val loadType: LoadType): (List<SocialRanking>) -> Unit {
        override fun invoke(socialRankingList: List<SocialRanking>) {
            // An empty cached ranking becomes null, so no carousel is added below.
            fragment.socialRanking =
                if (socialRankingList.isNotEmpty()) SocialRankingContent(socialRankingList) else null
            fragment.loadStoryCache { storyList ->
                fragment.stories = Stories(storyList)
                // Cleared inside the story callback, so the rebuild starts from an empty list.
                fragment.items.clear()
                fragment.context?.let {
                    // The filters below see the newly loaded ids only if this callback has already
                    // run.
                    ArticleStore.loadNotInterested(it) { ids ->
                        ArticleUtils.notInterestedIds = ids
                    }
                }
                if (fragment.stories.stories.isNotEmpty()) {
                    if (MainActivity.matomeTitle == AppResources.getString(R.string.story_title_matome)) {
                        fragment.items.add(BlankItem())
                        fragment.items.add(SectionTitleItem(AppResources.getString(R.string.story_section_title_matome), R.drawable.ic_document))
                    }
                    val filteredStories = fragment.stories
                    if (MainActivity.addCategoryLabel == AppResources.getString(R.string.story_category_add_3)) {
                        // Newest first, then a stable sort by read state and new badge
                        filteredStories.stories = filteredStories.stories.sortedWith(Comparator { o1, o2 ->
                            compareValues(
                                DateUtils.parseDate(
                                    o2.updateSummeryDatetime ?: "",
                                    AppResources.getString(R.string.date_time_format)
                                ),
                                DateUtils.parseDate(
                                    o1.updateSummeryDatetime ?: "",
                                    AppResources.getString(R.string.date_time_format)
                                )
                            )
                        })
                        filteredStories.stories = filteredStories.stories.sortedWith(
                            compareBy(HomeFragment.AlreadyReadKeySelector, HomeFragment.NewBadgeKeySelector)
                        )
                    } else {
                        val types = listOf(
                            AppResources.getString(R.string.story_type_morning),
                            AppResources.getString(R.string.story_type_noon),
                            AppResources.getString(R.string.story_type_night),
                            AppResources.getString(R.string.story_type_olympic)
                        )
                        // Keep only the morning, noon, night and olympic stories
                        filteredStories.stories = filteredStories.stories.filter { it.type in types }
                    }
                    fragment.items.add(DigestStoriesItem(filteredStories, MainActivity.newUiLabel))
                    if (MainActivity.matomeTitle == AppResources.getString(R.string.story_title_matome)) {
                        fragment.items.add(BlankItem())
                    }
                }
                val headlines = mutableListOf<ArticlesNew>()
                val topics = mutableListOf<ArticlesNew>()
                for (articleHeader in articles) {
                    try {
                        articleHeader.article?.let {
                            if (!ArticleUtils.notInterestedIds.contains(it.id) && it.statusFlg) {
                                // convertArticles turns the cached record back into an
                                // ArticlesNew, whose debugType is then set according to the cell
                                // kind.
                                val article = HomeAdapter.convertArticles(articleHeader)
                                if (articleHeader.cellType != ViewType.HEADLINE.code) {
                                    if (articleHeader.cellType != ViewType.TOPIC.code) {
                                        if (articleHeader.cellType != ViewType.FEATURE.code) {
                                            fragment.items.add(ArticleItem(article))
                                        } else {
                                            article.debugType = AppResources.getString(R.string.debug_type_feature_all)
                                            fragment.items.add(FeatureItem(article))
                                        }
                                    } else {
                                        article.debugType = AppResources.getString(R.string.debug_type_topics)
                                        fragment.items.add(fragment.makeTopicItem(article))
                                        topics.add(article)
                                    }
                                } else {
                                    article.debugType = AppResources.getString(R.string.debug_type_headline)
                                    fragment.items.add(HeadlineItem(article, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                                    headlines.add(article)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.d("read error")
                    }
                    try {
                        articleHeader.feature?.let {
                            if (!ArticleUtils.notInterestedIds.contains(it.id) && it.statusFlg) {
                                val article = HomeAdapter.convertArticles(articleHeader)
                                if (articleHeader.cellType != ViewType.HEADLINE.code) {
                                    if (articleHeader.cellType != ViewType.TOPIC.code) {
                                        if (articleHeader.cellType != ViewType.FEATURE.code) {
                                            fragment.items.add(ArticleItem(article))
                                        } else {
                                            article.debugType = AppResources.getString(R.string.debug_type_feature_all)
                                            fragment.items.add(FeatureItem(article))
                                        }
                                    } else {
                                        article.debugType = AppResources.getString(R.string.debug_type_topics)
                                        fragment.items.add(fragment.makeTopicItem(article))
                                        topics.add(article)
                                    }
                                } else {
                                    article.debugType = AppResources.getString(R.string.debug_type_headline)
                                    fragment.items.add(HeadlineItem(article, MainActivity.headlineSize(), MainActivity.thumbnailMode()))
                                    headlines.add(article)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.d("read error")
                    }
                }
                // Only the cached headlines and topics are recorded; the other lists are null.
                fragment.pendingArticlesContent =
                    ArticlesContentNew(null, null, null, headlines, null, topics, null, null, null)
                // Rebuild the list, inserting ranking, loading and ad cells between the sections
                var topicAdInserted = false
                // contentIndex starts at 1 and is checked before it grows, so the ad blank lands
                // before the seventh topic, as in the flat topic layout.
                var contentIndex = 1
                val items = mutableListOf<CellItem>()
                for (item in fragment.items) {
                    if (item !is HeadlineItem) {
                        if (item is TopicItem) {
                            if (contentIndex == 7) {
                                items.add(TopicAdBlankItem())
                            }
                            contentIndex++
                            items.add(item)
                            topicAdInserted = false
                        } else if (item !is DigestStoriesItem && item !is SectionTitleItem && item !is BlankItem) {
                            val networkAvailable = fragment.context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
                            if (!topicAdInserted) {
                                items.add(TopicAdBlankItem())
                                items.add(BlankItem())
                                fragment.socialRanking?.let {
                                    if (it.articles.isNotEmpty()) {
                                        items.add(SectionTitleItem(fragment.getSectionTitle()))
                                        items.add(RankingCarouselItem(it))
                                    }
                                }
                                items.add(BlankItem())
                                if (loadType == LoadType.EXECUTE && networkAvailable) {
                                    items.add(LoadingItem())
                                }
                                topicAdInserted = true
                            }
                            // For an online first load, cached article cells are left out and only
                            // the loading cell stands in until the fetch redraws. Otherwise each
                            // ad whose position equals the current list size and whose place is
                            // HOME goes before the cell. An ad at position 12 with 12 cells
                            // already present becomes index 12.
                            if (loadType != LoadType.EXECUTE || !networkAvailable) {
                                for (ad in AdvertisementCellUI.getAdList()) {
                                    if (items.size == ad.position && ad.type == Place.HOME) {
                                        Timber.d("fetchFromCache AdvertisementCellItem add position: %s %s", ad.position, ad.type)
                                        items.add(AdvertisementCellItem())
                                    }
                                }
                                items.add(item)
                            }
                        } else {
                            // Stories, section titles and blanks are copied unchanged.
                            items.add(item)
                        }
                    } else {
                        items.add(item)
                    }
                }
                // The rebuilt list replaces items, the cover is hidden and the adapter redraws.
                fragment.items = items
                fragment.ui.getCoverLayout().visibility = View.GONE
                fragment.adapter.updateItems(fragment.items)
            }
        }
    }

    /**
     * Copies alreadyRead onto each story, in place, from the history entry with the same id;
     * stories with no match keep their value.
     */
    class StoryHistoryMerger(private val stories: Stories): (List<Story>) -> Unit {
        override fun invoke(history: List<Story>) {
            stories.stories.forEach { story ->
                history.find { it.id == story.id }?.let {
                    story.alreadyRead = it.alreadyRead
                }
            }
        }
    }

    /**
     * Orders newest first by parsed updateSummeryDatetime; a null time is parsed as an empty
     * string.
     */
    class StoryDateOrder: Comparator<Story> {
        override fun compare(o1: Story, o2: Story): Int {
            return compareValues(
                DateUtils.parseDate(o2.updateSummeryDatetime ?: "", AppResources.getString(R.string.date_time_format)),
                DateUtils.parseDate(o1.updateSummeryDatetime ?: "", AppResources.getString(R.string.date_time_format))
            )
        }
    }

    /**
     * Sort key for compareBy; with a Boolean flag, false sorts first, so unread stories lead.
     */
    object AlreadyReadKeySelector: (Story) -> Comparable<*>? {
        override fun invoke(it: Story): Comparable<*>? {
            return it.alreadyRead
        }
    }

    /**
     * Negated so that stories with newBadgeFlg set sort first among stories of equal read state.
     */
    object NewBadgeKeySelector: (Story) -> Comparable<*>? {
        override fun invoke(it: Story): Comparable<*>? {
            return !it.newBadgeFlg
        }
    }

    /**
     * Callback for ArticleStore.loadNotInterested in fetchTasks.
     */
    object ReadIdsSaver: (List<Int>) -> Unit {
        override fun invoke(it: List<Int>) {
            ArticleUtils.notInterestedIds = it
        }
    }

    /**
     * Stores the campaigns and starts the per-campaign article walk at index 0.
     */
    class CampaignSuccessHandler(private val fragment: HomeFragment, private val loadType: LoadType, private val callback: (() -> Unit)?): (CampaignContent) -> Unit {
        override fun invoke(it: CampaignContent) {
            fragment.campaignContent = it
            fragment.requestCampaignArticle(loadType, 0, callback)
        }
    }

    /**
     * A campaign failure does not stop the load: campaigns are cleared and the headline chain
     * runs.
     */
    class CampaignErrorHandler(private val fragment: HomeFragment, private val loadType: LoadType, private val callback: (() -> Unit)?): (FuelError) -> Unit {
        override fun invoke(it: FuelError) {
            Timber.d("HomeFragment httpGetCampaign fail : %s", it.exception.toString())
            fragment.campaignContent = null
            fragment.loadStoriesFlow(loadType, callback)
        }
    }

    /**
     * Both outcomes move on to the next campaign, so one failed article request does not halt the
     * chain. On success, the converted articleUnder list is stored on the campaign, which is the
     * same object held in campaignContent.
     */
    class ArticleDetailResponseHandler(private val campaign: Campaign, private val fragment: HomeFragment, private val loadType: LoadType, private val index: Int, private val callback: (() -> Unit)?): (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit {
        override fun invoke(request: Request, response: Response, result: Result<ArticleDetailContent, FuelError>) {
            result.success {
                campaign.articles = ArticleUtils.convertUnder(it.articleUnder)
                fragment.nextCampaignArticle(loadType, index, callback)
            }
            result.failure {
                fragment.nextCampaignArticle(loadType, index, callback)
            }
        }
    }
}
