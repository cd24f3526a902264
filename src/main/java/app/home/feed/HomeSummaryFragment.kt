/*
 * Shows a summary feed in a home tab. It fetches summary content over HTTP, turns the feature
 * articles into list cells with ad cells placed between them, and hands the list to the inherited
 * adapter. Every load enters through onFetch, which is called from pull-to-refresh or from bus
 * events in onHomeEventDispatch, and runs through loadSummary and requestSummary to processSuccess
 * or processFailure. adapterItems and adCount are shared state: applyArticles rebuilds them on
 * every load that is not MORE, and removeItemById changes items in place. Item actions are passed
 * to the host activity, cast to LDNActivity, and logged as a tap or, when isLoaded() is true, as a
 * preview.
 */
package app.home.feed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.actiondialog.ArticleActionSheet
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.HomeAdapter
import app.news.ui.screen.home.top.HomeFragment.LoadType
import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.ads.nativead.NativeAd
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.AdGoogleCellHomeSummaryUI
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetSummary
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.LogUtils as ScrollTracker
import com.linecorp.livedoornews.utils.TrackingParams
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class HomeSummaryFragment : BaseHomeFragment() {

    /**
     * Assigned in createContentView; since it is lateinit, any handler that touches ui before then
     * throws.
     */
    lateinit var ui: FeedLayout
    /**
     * Holds the last successful response and is set in requestSummary just before processSuccess
     * runs.
     */
    private var articlesContent: ArticlesContentNew? = null
    /**
     * Counts the content cells added since the last reset; createAdItem compares it with the ad
     * positions.
     */
    private var adCount = 0
    /**
     * Created in onCreateView; hideArticle and hideFeature pass it to tracking, so they depend on
     * onCreateView having run.
     */
    private lateinit var tsEvent : TrackingParams

    /**
     * Backing list handed to adapter.updateItems; applyArticles clears and refills it, while MORE
     * loads leave it unchanged.
     */
    private val adapterItems = mutableListOf<HomeAdapter.CellItem>()

    private lateinit var fragmentView: View

    private fun processSuccess(acn: ArticlesContentNew, type: LoadType, callback: (() -> Unit)?) {

        // The return comes before the try, so a detached fragment skips finishRefresh as well as
        // the rebuild.
        val ctx: Context = context ?: return

        try {
            ArticleUtils.setDebugTypes(acn)
            ArticleUtils.activateBookmarks(ctx)

            // For pull or passed refresh, the empty list is pushed to the adapter at once so old
            // cells disappear; applyArticles then clears the list again for every type except
            // MORE.
            if (type == LoadType.PULL_REFRESH || type == LoadType.PASSED_REFRESH) {
                adapterItems.clear()
                adapter.updateItems(adapterItems)
            }

            applyArticles(acn, true, type)
            // The callback runs only after the new cells reach the adapter.
            callback?.invoke()

            // A failure while adding the layout listener is printed and not rethrown, so
            // processSuccess still finishes normally.
            try {
                ImpressionTracker.addLayoutListener(ctx, ui.recycler, HomePagerUi.toolbarHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Posts FAIL_GET_ARTICLE for every type except MORE, so a failed paging load shows no failure
     * event; the finally block hides the cover and ends the refresh even if posting throws.
     */
    private fun processFailure(e: FuelError, type: LoadType, callback: (() -> Unit)?) {
        Timber.d("home failProcessing #call %s", type)

        try {
            e.printStackTrace()

            if (type != LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
            }

            fetchIfRefresh(type)
            callback?.invoke()

        } finally {
            (ui.coverLayout).visibility = View.GONE
            ui.refresher.finishRefresh()
        }
    }

    private fun loadSummary(type: LoadType, callback: (() -> Unit)?) {
        val ctx = context ?: return

        // Runs before the request is sent, so it happens whether the request later succeeds or
        // fails.
        ArticleUtils.saveLastUpdate(ctx)
        requestSummary(type, callback)
    }

    /**
     * Fills the list with the loaded content and inserts ad cells between the items.
     * Nothing is rebuilt when more items are being loaded.
     */
    private fun applyArticles(acn: ArticlesContentNew, showAd: Boolean, type: LoadType) {
        ArticleUtils.applyStatusFlgToAll(acn)
        context?.run {
            ArticleStore.loadNotInterested(this) { ArticleUtils.notInterestedIds = it }
        }

        // MORE keeps the current cells; only the other load types rebuild the list and restart the
        // ad count at zero.
        if (type != LoadType.MORE) {
            logRefreshScroll(type, ui.recycler)
            adapterItems.clear()
            resetAdCount()
            // acn.total is overwritten with the deduplicated featureArticles, so any earlier value
            // of total is discarded.
            acn.total = ArticleUtils.deduplicate(false, acn.featureArticles)
            acn.total?.forEach {
                // A null cell is skipped without raising adCount, so no ad can follow a skipped
                // item.
                val c2 = ArticleUtils.buildListItem(it, false, null, null, true)
                if (c2 != null) {
                    adapterItems.add(c2)
                    // adCount is raised before createAdItem, so the ad comes after the Nth content
                    // cell. With a first position of 3 and an interval of 5, ads follow the 3rd,
                    // 8th and 13th cells.
                    adCount++

                    val c3 = createAdItem()
                    if (c3 != null) {
                        adapterItems.add(c3)
                        Timber.d("endProcessing adItem add")
                    }
                }
            }
        }

        // The cover is hidden and the adapter updated on every path, including MORE, where the
        // list has not changed.
        ui.coverLayout.visibility = View.GONE
        adapter.updateItems(adapterItems)
        fetchIfRefresh(type)
    }

    private fun requestSummary(type: LoadType, callback: (() -> Unit)?) {
        if (context == null) {
            return
        }

        // On success the response is stored first and then processed; on failure the FuelError
        // goes to processFailure with the same type and callback.
        httpGetSummary(MainActivity.userId) { _, _, result ->
            result.success {
                articlesContent = it
                articlesContent?.run { processSuccess(this, type, callback) }
            }
            result.failure { processFailure(it, type, callback) }
        }
    }

    /**
     * Configures the action sheet with this fragment as both listener and delegate; if
     * fragmentManager is null, the sheet is never shown.
     */
    private fun showDialogFragment(b: Bundle, s: String, l: Int) {
        val btmDialog = ArticleActionSheet()
        btmDialog.arguments = b
        btmDialog.screenName = s
        btmDialog.showLabels = true
        btmDialog.showFavourite = false
        btmDialog.showBookmark = false
        btmDialog.trackingEnabled = false
        btmDialog.scene = l
        btmDialog.listener = this
        btmDialog.delegate = this
        this.fragmentManager?.run {
            btmDialog.show(this, btmDialog.tag)
        }
    }

    private fun resetAdCount() {
        adCount = 0
    }

    /**
     * Returns an ad cell when the item count reaches the first ad position
     * or each interval after it; never when [isLoaded] is set.
     */
    private fun createAdItem(): HomeAdapter.CellItem? {
        // In the loaded state no ad cells are ever produced.
        if (isLoaded()) {
            return null
        }

        val AD_FIRST_PIECES = AppResources.getInteger(R.integer.ad_first_pieces_summary)
        val AD_EVERY_PIECES = AppResources.getInteger(R.integer.ad_every_pieces_home)

        // Worked case with first 3 and interval 5: adCount 3 gives an ad, 8 gives (8-3)%5 == 0 and
        // an ad, and 5 gives none. The interval resource must be non-zero, or the modulo throws
        // once adCount passes the first position.
        val adItem = if (adCount == AD_FIRST_PIECES) {
            HomeAdapter.GoogleSummaryAdItem()
        } else if (adCount > AD_FIRST_PIECES && (adCount - AD_FIRST_PIECES) % AD_EVERY_PIECES == 0) {
            HomeAdapter.GoogleSummaryAdItem()
        } else null

        Timber.d("endProcessing adItem make(adCount: %s)", adCount)
        return adItem
    }

    /**
     * Marks the article or feature with the given id as not interested.
     */
    private fun removeItemById(id: Int) {
        // Items are not removed here; matching articles or features are only flagged. Every
        // matching cell is flagged, and when both an article and a feature match, the feature
        // title is logged.
        for (cellItem in adapterItems) {
            if (cellItem is HomeAdapter.SummaryItem) {
                val summaryItem = cellItem
                var title: String? = null

                if (summaryItem.content.article != null && summaryItem.content.article?.id == id) {
                    summaryItem.content.article?.isNotInterested = true
                    title = summaryItem.content.article?.title
                }

                if(summaryItem.content.feature != null  && summaryItem.content.feature?.id == id){
                    summaryItem.content.feature?.isNotInterested = true
                    title = summaryItem.content.feature?.title
                }

                if(title != null){
                    Timber.d("Delete Item id:%d, title:%s", id, title)
                }
            }
        }
    }

    override fun sendArticleEvent(a: Article, v: Vender?, s: String, b: Int) {
        val bundle = Bundle()
        // The keys come from string resources, so the action sheet must read the article and
        // vender with the same resource strings.
        bundle.putSerializable(AppResources.getString(R.string.key_article), a)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), v)
        showDialogFragment(bundle, s, b)
    }


    override fun bookmarkFeature(a: Feature, v: Vender?, s: Int, id: Int) {
        // scene, referrer and snackView are set on the activity before bookmarkFeature runs, so
        // the activity can use them; the tracking then reads the bookmark state after the toggle.
        val activity = activity as LDNActivity
        activity.scene = tabKey
        activity.referrer = logScreenName
        activity.snackView = ui.coordinatorLayout
        activity.bookmarkFeature(a, v, s, 56)
        context?.let {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmark(it, a), logScreenName, tabPosition, s, a.debugType, null, a, v, null, null)
        }
    }

    /**
     * CHANGE_ONLINE, CHANGE_OFFLINE and MORE are not refresh fetches.
     */
    override fun isRefreshFetch(l: LoadType): Boolean {
        return l == LoadType.PULL_REFRESH
                || l == LoadType.PASSED_REFRESH
                || l == LoadType.EXECUTE
    }

    override fun openFeature(a: Feature, id: Int, v: Vender?, pos: Int, s: String?) {
        super.openFeature(a, id, v, pos, s)

        val activity = activity as LDNActivity
        activity.openFeature(a, id, v, pos, s)

        // In the loaded state the open is logged as a preview; otherwise it is a home tap with the
        // summary topic id.
        if (isLoaded()) {
            AnalyticsLogger.EventTracker.previewFeature(a, logScreenName, id, null, null)
        }else{
            AnalyticsLogger.EventTracker.tapHomeFeature(a, id, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_summary), v, s)
        }
    }

    override fun hideArticle(a: Article, id: Int, pos: Int) {
        val activity = activity as LDNActivity
        activity.snackView = ui.coordinatorLayout
        activity.hideArticle(a, id, pos)
        // The cell is flagged in adapterItems first, then the adapter removes its own entry for
        // the same article.
        removeItemById(a.id)
        ScrollTracker.trackOperationEvent(ScrollTracker.TsOperation.NOT_INTERESTED, a, null, id, AppResources.getString(R.string.key_home), logScreenName, tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, id, a.debugType, a, null, null)
        adapter.removeItem(a)
    }

    override fun openInAppBrowser(item: Any, id: Int, shouldShowAd: Boolean, vender: Vender?) {
        super.openInAppBrowser(item, id, shouldShowAd, vender)

        // Items that are neither Article nor Feature are passed to super only, and nothing is
        // opened here.
        when (item) {
            is Article ->{
                requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
                if (isLoaded()) {
                    AnalyticsLogger.EventTracker.previewArticle(item, logScreenName, id, null, null)
                }else{
                    AnalyticsLogger.EventTracker.tapHomeArticle(item, id, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_summary), vender, null)
                }
            }
            is Feature ->{
                requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
                if (isLoaded()) {
                    AnalyticsLogger.EventTracker.previewFeature(item, logScreenName, id, null, null)
                }else{
                    AnalyticsLogger.EventTracker.tapHomeFeature(item, id, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_summary), vender, null)
                }
            }
        }

    }

    override fun hideFeature(a: Feature, id: Int, pos: Int) {
        val activity = activity as LDNActivity
        activity.snackView = ui.coordinatorLayout
        activity.hideFeature(a, id, pos)
        removeItemById(a.id)
        ScrollTracker.trackOperationEvent(ScrollTracker.TsOperation.NOT_INTERESTED, null, a, id, AppResources.getString(R.string.key_home), logScreenName, tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, id, a.debugType, null, a, null)
        adapter.removeItem(a)
    }

    override fun bookmarkArticle(a: Article, v: Vender?, id: Int, pos: Int) {
        val activity = activity as LDNActivity
        activity.scene = tabKey
        activity.referrer = logScreenName
        activity.snackView = ui.coordinatorLayout
        activity.bookmarkArticle(a, v, id, 56)
        context?.let {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmark(it, a), logScreenName, tabPosition, id, a.debugType, a, null, v, null, null)
        }
    }

    fun sendFeatureEvent(a: Feature, v: Vender?, s: String, b: Int) {
        val bundle = Bundle()
        bundle.putSerializable(AppResources.getString(R.string.key_feature), a)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), v)
        showDialogFragment(bundle, s, b)
    }

    override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
        // Only ADD_TEXT updates reach the adapter; an exception while applying one is logged and
        // swallowed.
        if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                adapter.applyArticleEvent(event)
            } catch (e: Exception) {
                Timber.d("fail ui change %s", e.message)
            }

        }
    }

    override fun onGeneralEvent(e: ArticleListEvent) {

    }

    override fun onHomeEventDispatch(event: MainViewEvent) {
        try {
            if (context == null) {
                return
            }

            // Only REFRESH_ADAPTOR and ONLINE lead to onFetch. OFFLINE stops the refresh and
            // schedules a delayed CHANGE_OFFLINE fetch, TAP_SAME scrolls only when this tab is the
            // selected page, and other kinds are ignored. Any exception is logged and dropped.
            val type = when (event.event) {
                MainViewEvent.Kind.REFRESH_ADAPTOR -> LoadType.PASSED_REFRESH
                MainViewEvent.Kind.ONLINE -> LoadType.CHANGE_ONLINE
                MainViewEvent.Kind.OFFLINE -> {
                    ui.refresher.isRefreshing = false
                    ui.refresher.finishRefresh()
                    fetchWithDelay(LoadType.CHANGE_OFFLINE)
                    return
                }
                MainViewEvent.Kind.TAP_SAME -> {
                    if (HomePagerFragment.selectedPosition == tabPosition){
                        onScrollEnd(ui.recycler)
                    }
                    return
                }
                else -> return
            }
            onFetch(type)
        } catch (e: Exception) {
            Timber.d("fail SummaryFragment event")
        }
    }

    override fun onArticleClicked(a: Article) {
        adapter.removeItem(a)
    }

    override fun onFeatureClicked(a: Feature) {
        adapter.removeItem(a)
    }

    override fun onArticleEventDispatch(event: ProgressEvent) {
        DataRefresher.update(event, ProgressEvent.Place.HOME_SUMMARY, ui.beforeProgress, ui.levelProgress)
    }

    override fun onFetch(fetch: LoadType) {
        logRefreshScroll(fetch, ui.recycler)
        fetchIfRefreshDelayed(fetch)
        Timber.d("SummaryFragment fetch : start %s", fetch)

        // Without a network, the failure event is posted and the refresh ended right away, and no
        // request is made.
        if (hasNetwork()) {
            loadSummary(fetch, null)
        } else {
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(fetch)

            } finally {
                ui.refresher.finishRefresh()
            }

            Timber.d("SummaryFragment WARNING %s", "NO NETWORK")
        }
    }

    override fun createContentView(): View {
        ui = FeedLayout()

        // fragmentView is set only when an activity is attached; otherwise the lateinit return at
        // the end throws.
        activity?.run {
            fragmentView = ui.createView(AnkoContext.create(this, this@HomeSummaryFragment))
        }

        setupRecycler(ui.recycler)

        // Raises the pool size for summary cells so a long list can reuse up to 400 of their
        // views.
        ui.recycler.recycledViewPool.setMaxRecycledViews(HomeAdapter.ViewType.SUMMARY.code, 400)

        // In the loaded state pull-to-refresh is disabled, so the feed changes only through bus
        // events.
        if (isLoaded()) {
            ui.refresher.isEnabled = false
        }
        else {
            ui.refresher.setOnRefreshListener {
                if (ui.refresher.canRefresh()) {
                    ui.refresher.startRefresh()
                    EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
                    EventBus.post(TypeEvent(screen))

                    // The count is reset before the fetch; applyArticles resets it again when the
                    // response is rebuilt.
                    resetAdCount()
                    onFetch(LoadType.PULL_REFRESH)
                }
            }
        }
        return fragmentView
    }

    companion object {

        /**
         * Lives in the companion object, so it is shared by every instance of this fragment.
         */
        var ad: NativeAd? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The ad request and tsEvent creation happen after super.onCreateView, so they come after
        // createContentView if the base class calls it from there.
        AdGoogleCellHomeSummaryUI.requestAd(context, ProgressEvent.Place.HOME_SUMMARY)
        tsEvent = TrackingParams()
        this.setLogScreenName(AppResources.getString(R.string.screen_name_summary))

        if (isLoaded()) {
            AnalyticsLogger.ScreenEvents.trackHome(logScreenName, null, null)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openArticle(a: Article, id: Int, shouldShowAd: Boolean, v: Vender?, s: String?, pos: Int) {
        super.openArticle(a, id, shouldShowAd, v, s, pos)
        // shareURL is replaced with contentURL before the article is handed to the activity.
        a.shareURL = a.contentURL
        Timber.d("call openArticle")

        val activity = activity as LDNActivity
        activity.openArticle(a, id, shouldShowAd, v, s, pos)

        if (isLoaded()) {
            AnalyticsLogger.EventTracker.previewArticle(a, logScreenName, id, null, null)
        }else{
            AnalyticsLogger.EventTracker.tapHomeArticle(a, id, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_summary), v, s)
        }
    }

    override fun favoriteFeature(a: Feature, v: Vender?, s: Int, id: Int) {
        val activity = activity as LDNActivity
        activity.scene = tabKey
        activity.referrer = logScreenName
        activity.snackView = ui.coordinatorLayout
        // Same order as bookmarkFeature: activity fields are set first, and the favourite state is
        // read for tracking after the toggle.
        activity.favoriteFeature(a, v, s, 56)
        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(it, a), logScreenName, tabPosition, s, a.debugType, null, a, v, null, null)
        }
    }

    override fun favoriteArticle(a: Article, v: Vender?, s: Int, id: Int) {
        val activity = activity as LDNActivity
        activity.scene = tabKey
        activity.referrer = logScreenName
        activity.snackView = ui.coordinatorLayout
        // Mirrors favoriteFeature but passes the article in the article slot of the tracking call.
        activity.favoriteArticle(a, v, s, 56)
        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(it, a), logScreenName, tabPosition, s, a.debugType, a, null, v, null, null)
        }
    }
}
