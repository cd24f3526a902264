/*
 * Shows a paged list of category feature entries in one home tab, fetched from httpGetOldSpecials
 * with an offset cursor. onFetch checks the network and goes through loadSpecialsIfAttached to
 * getOldSpecials. On success, endProcessing resets state, clears the list for refresh-type loads
 * and hands the content to applyArticles, which turns it into cell items and pushes them to the
 * adapter; on failure, failProcessing posts an error event. onPositionChanged requests MORE pages
 * near the bottom until isNoMore is set, and items, offset, content and isNoMore are shared across
 * all these paths.
 */
package app.feature.category

import timber.log.Timber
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
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.HomeAdapter
import app.home.list.HomeListUi
import app.news.ui.screen.home.top.HomeFragment

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetOldSpecials
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TrackingParams
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents

import java.util.ArrayList
import java.util.Date

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

/**
 * [加工]同カテゴリ
 */

class CategoryFeatureFragment : BaseHomeFragment() {
    //ArticleInfo
    private var content: ArticlesContentNew? = null
    /**
     * Set when a response has no offset or a MORE page adds nothing new. While true,
     * onPositionChanged and endProcessing refuse further MORE loads; only a non-MORE load in
     * endProcessing clears it.
     */
    private var isNoMore = false
    /**
     * Millisecond timestamp of the last near-bottom check in onPositionChanged, used there to
     * throttle MORE requests.
     */
    private var lastFetchTime = 0L

    //View
    private lateinit var categoryFeatureView: View
    /**
     * Built in createContentView; the refresher, recycler and coordinatorLayout read through it by
     * most methods here need onCreateView to have run first.
     */
    lateinit var ui: HomeListUi

    // TrackingParams
    private lateinit var tsEvent: TrackingParams

    // パラメータ
    private var offset = 0

    /**
     * Backing list handed to adapter.updateItems. Refresh-type loads empty it, MORE loads append
     * to it, and markNotInterested and onGeneralEvent change its entries in place.
     */
    private val items = mutableListOf<HomeAdapter.CellItem>()

    /**
     * Turns true on the first visible hint and stays true, so a recreated view triggers an EXECUTE
     * fetch in onCreateView.
     */
    private var hasBeenVisible = false

    /**
     * Points the host activity's scene, referrer and snackbar anchor at this tab before
     * delegating. ApiCache.isBookmark is read after that call, so the logged state is whatever the
     * store holds at that moment.
     */
    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, scene: Int) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).bookmarkFeature(feature, vender, position, 56)

        // Without a context only the analytics call is skipped; the bookmark has already been
        // handed to the activity.
        context?.let {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ApiCache.isBookmark(it, feature), logScreenName, tabPosition, position, feature.debugType, null, feature, vender, null, null)
        }
    }

    /**
     * Same flow as bookmarkFeature, but the article fills the article slot of the tracking call
     * and the feature slot is null.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, scene: Int) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).bookmarkArticle(article, vender, position, 56)

        context?.let {
            AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", ApiCache.isBookmark(it, article), logScreenName, tabPosition, position, article.debugType, article, null, vender, null, null)
        }
    }

    /**
     * Mirrors bookmarkArticle, but logs the ApiCache.isFavorite state through trackFavoriteToggle.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, position: Int, scene: Int) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).favoriteArticle(article, vender, position, 56)

        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ApiCache.isFavorite(it, article), logScreenName, tabPosition, position, article.debugType, article, null, vender, null, null)
        }
    }

    /**
     * Mirrors bookmarkFeature, logging the ApiCache.isFavorite state for the feature.
     */
    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, scene: Int) {
        (activity as LDNActivity).scene = tabKey
        (activity as LDNActivity).referrer = logScreenName
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).favoriteFeature(feature, vender, position, 56)

        context?.let {
            AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", ApiCache.isFavorite(it, feature), logScreenName, tabPosition, position, feature.debugType, null, feature, vender, null, null)
        }
    }

    /**
     * The activity hides the article first. The entry is then flagged in items, logged to both
     * trackers and removed from the adapter, but it stays in items.
     */
    override fun hideArticle(article: Article, position: Int, scene: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).hideArticle(article, position, scene)
        // The flag keeps the entry counted in onPositionChanged's hidden tally, because items
        // itself is not shrunk here.
        markNotInterested(article.id)

        val clickScreen = AppResources.getString(R.string.ts_click_screen_home)
        LogUtils.trackOperationEvent(LogUtils.TsOperation.NOT_INTERESTED, article, null,
            position, clickScreen, logScreenName, tsEvent, true)

        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, position, article.debugType, article, null, null)

        adapter.removeItem(article)
    }

    /**
     * Matches the id against both the article and the feature of every FeatureItem, so an article
     * and a feature sharing an id are both flagged. Other cell types are skipped.
     */
    private fun markNotInterested(articleId: Int) {
        items.forEach {
            if (it is HomeAdapter.FeatureItem) {
                Timber.d("CategoryFeatureFragment onScroll FeatureCellItem")
                it.content.article?.let {
                    if (it.id == articleId) it.isNotInterested = true
                }
                it.content.feature?.let {
                    if (it.id == articleId) it.isNotInterested = true
                }
            }
        }
    }

    /**
     * Same sequence as hideArticle, applied to a feature.
     */
    override fun hideFeature(feature: Feature, position: Int, scene: Int) {
        (activity as LDNActivity).snackView = ui.coordinatorLayout
        (activity as LDNActivity).hideFeature(feature, position, scene)
        markNotInterested(feature.id)

        val clickScreen = AppResources.getString(R.string.ts_click_screen_home)
        LogUtils.trackOperationEvent(LogUtils.TsOperation.NOT_INTERESTED, null, feature, position,
            clickScreen, logScreenName, tsEvent, true)
        AnalyticsLogger.EventTracker.trackNotInterested(logScreenName, tabPosition, position, feature.debugType, null, feature, null)

        adapter.removeItem(feature)
    }

    /**
     * The activity receives null instead of elapsedTime, which is only passed to tapHomeArticle.
     * In preview mode (isLoaded) previewArticle is logged instead.
     */
    override fun openArticle(article: Article, position: Int,
                    isFromNotification: Boolean, vender: Vender?, elapsedTime: String?, scene: Int) {
        super.openArticle(article, position, isFromNotification, vender, elapsedTime, scene)
        // The activity gets an article whose shareURL already equals its contentURL.
        article.shareURL = article.contentURL
        (activity as LDNActivity).openArticle(article, position, isFromNotification, vender, null,
            scene)

        if (isLoaded()) {
            AnalyticsLogger.EventTracker.previewArticle(article, logScreenName, position, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeArticle(article, position, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_feature), vender, elapsedTime)
        }
    }

    /**
     * Article and Feature items both open CommonWebViewActivity with their contentURL under the
     * "url" extra; any other item type only reaches the super call.
     */
    override fun openInAppBrowser(item: Any, position: Int, isFromNotification: Boolean, vender: Vender?) {
        super.openInAppBrowser(item, position, isFromNotification, vender)
        if (item is Article) {
            // トップページからウェブへの遷移
            requireActivity().startActivity<CommonWebViewActivity>(
                "url" to item.contentURL
            )

            if (isLoaded()) {
                AnalyticsLogger.EventTracker.previewArticle(item, logScreenName, position, null, null)
            } else {
                AnalyticsLogger.EventTracker.tapHomeArticle(item, position, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_feature), vender, null)
            }
        } else if (item is Feature) {
            // トップページからウェブへの遷移
            requireActivity().startActivity<CommonWebViewActivity>(
                "url" to item.contentURL
            )

            if (isLoaded()) {
                AnalyticsLogger.EventTracker.previewFeature(item, logScreenName, position, null, null)
            } else {
                AnalyticsLogger.EventTracker.tapHomeFeature(item, position, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_feature), vender, null)
            }
        }
    }

    /**
     * Reads the preview flag and position from arguments and creates the adapter before the view
     * and event subscriptions. tsEvent and logScreenName are set before any of the fetches started
     * at the end.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Loaded 状態のみ取得
        setLoaded(arguments?.getBoolean("arg_preview_mode", false) ?: false)
        // position 取得
        position = arguments?.getInt("arg_position") ?: 0
        // Adapterの作成
        screen = BaseHomeFragment.companion.getScreenForTopic(tabPosition)
        tabKey = AppResources.getString(R.string.key_home)
        // The adapter is only created when a context is present.
        context?.let {
            adapter = HomeAdapter(it, tabPosition + 11,
                this, isLoaded())
        }

        // Builds ui, which the fetches below and every later callback rely on.
        val createView = createContentView()
        subscribeEvents()

        // tsEventの準備
        tsEvent = TrackingParams()
        logScreenName = AppResources.getString(R.string.screen_name_feature)

        // 一度表示されていた場合は強制リフレッシュをかける
        if (hasBeenVisible) {
            onFetch(HomeFragment.LoadType.EXECUTE)
        }

        // Loaded 状態（Preview）の場合は、リフレッシュ
        if (isLoaded()) {
            onFetch(HomeFragment.LoadType.EXECUTE)
            ScreenEvents.trackHome(logScreenName, null, null)
        }

        // Stored so setUserVisibleHint can tell whether the view exists yet.
        rootView = createView
        return createView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The first visible hint fetches only if the view exists. If the hint comes earlier, the flag
     * is still set and onCreateView does the fetch instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // 初めて表示され、Viewが作成済みの場合のみ取得する
            if (!hasBeenVisible && rootView != null) {
                onFetch(HomeFragment.LoadType.EXECUTE)
            }
            hasBeenVisible = true
        }
    }

    /**
     * Builds the request for the current offset and applies the response to content and offset
     * before handing off to endProcessing or failProcessing.
     */
    private fun getOldSpecials(loadType: HomeFragment.LoadType, callback: (() -> Unit)? = null) {
        // ネットワークエラーなど、コンテキストがない場合は処理しない
        if (context == null) {
            return
        }

        Timber.d("CategoryFeatureFragment getOldSpecials call")

        // [加工]同カテゴリをリクエスト
        val venderId: Int = AppResources.getInteger(R.integer.tab_feature_vender_id_other)

        // Every load except MORE and CHANGE_ONLINE restarts from the top. For example, with offset
        // 40 after two pages, PULL_REFRESH requests offset 0 while CHANGE_ONLINE requests 40
        // again.
        if (loadType != HomeFragment.LoadType.MORE &&
            loadType != HomeFragment.LoadType.CHANGE_ONLINE) {
            offset = 0
            Timber.d("CategoryFeatureFragment offset init: %s", offset)
        }

        Timber.d("CategoryFeatureFragment offset call: %s",  offset)

        httpGetOldSpecials(MainActivity.userId, venderId, offset) {
            _, _, result ->
            result.success {
                // A non-MORE load replaces content whole. A MORE load only swaps featureArticles
                // on the existing content, so total from the last refresh is kept; if content is
                // null, nothing is stored.
                if (loadType != HomeFragment.LoadType.MORE) {
                    // 読み込んだcontentをセット
                    content = it
                } else {
                    content?.featureArticles = it.featureArticles
                }

                // offsetの設定
                var reachedEnd = false
                // A null offset marks the end and leaves the cursor unchanged. If the conversion
                // throws, the cursor advances by the page size instead: offset 20 with 10 entries
                // becomes 30.
                try {
                    if (it.offset == null) {
                        reachedEnd = true
                        Timber.d("CategoryFeatureFragment offset null")
                    } else {
                        offset = it.offset?.toInt() ?: 0
                        Timber.d("CategoryFeatureFragment offset get: %s",  offset)
                    }
                } catch (e: Exception) {
                    // offsetが取れなかった場合には、取得した件数に合わせて設定する
                    offset += it.featureArticles?.size ?: 0
                    Timber.d("CategoryFeatureFragment offset Exception: %s", offset)
                }
                endProcessing(loadType, callback)
                // isNoMore is set after endProcessing, so this last response is still shown even
                // for MORE, and a non-MORE reset inside endProcessing is overridden. Only the next
                // MORE is blocked.
                if (reachedEnd) {
                    isNoMore = true
                }
            }
            // Errors go to failProcessing with the same load type and callback.
            result.failure {
                failProcessing(it, loadType, callback)
            }
        }
    }

    /**
     * Runs on the response path for every successful load. It resets flags, clears the list for
     * refresh-type loads, applies the content and ends the refresh spinner.
     */
    private fun endProcessing(loadType: HomeFragment.LoadType,
            callback: (() -> Unit)? = null) {
        Timber.d("CategoryFeatureFragment endProcessing call")

        // Once isNoMore is set, a MORE response is not applied at all and only the loading row is
        // removed. Other load types continue and reset isNoMore to false further down.
        if (isNoMore && loadType == HomeFragment.LoadType.MORE) {
            adapter.hideLoading()
            return
        }

        // Placed after the MORE shortcut, so a detached fragment still loses its loading row.
        if (context == null) {
            return
        }

        context?.let {
            // 履歴を読み込み
            ArticleUtils.articles = ArrayList()
            // Keeps the newest ten history entries, newest first. With 15 entries, entries 15 down
            // to 6 are kept.
            ApiCache.loadHistory(it) { list ->
                if (list.isNotEmpty()) {
                    list.reversed().forEachIndexed { i, it ->
                        if (i < 10) ArticleUtils.articles.add(it)
                    }
                }
            }

            content?.let { ArticleUtils.setDebugTypes(it) }
        }

        // The finally block ends the refresh spinner even if applying the content throws.
        try {
            Timber.d("CategoryFeatureFragment endProcessing ###start" +
                    "(total: %s get: %s new offset: %s" +
                    ")",
                items.size, content?.featureArticles?.size, offset
            )

            // For non-MORE loads total becomes this page's featureArticles, which applyArticles
            // then filters and displays.
            if (loadType != HomeFragment.LoadType.MORE) {
                isNoMore = false

                // 取得したデータ
                content?.total = content?.featureArticles
            }

            Timber.d("CategoryFeatureFragment endProcessing fetch: %s(isNoMore = %s)",
                loadType, isNoMore)

            ArticleUtils.activateBookmarks(context = context)

            // Viewのクリア
            if (loadType == HomeFragment.LoadType.PULL_REFRESH ||
                loadType == HomeFragment.LoadType.PASSED_REFRESH ||
                loadType == HomeFragment.LoadType.EXECUTE) {
                // The emptied list is pushed to the adapter at once, so old rows disappear before
                // the new ones are built.
                items.clear()
                adapter.updateItems(items)
            }

            // レスポンスを元に表示を担当
            content?.let { applyArticles(it, listMode = true, loadType = loadType) }
            // The callback runs after the new items reach the adapter but before impression
            // tracking is attached.
            callback?.invoke()

            // Impressionログ送信
            try {
                // Impression setup errors are caught here, so they can neither skip the callback
                // nor escape the spinner cleanup.
                context?.let { context ->
                    ImpressionTracker.addLayoutListener(context, ui.recycler,
                        HomePagerUi.toolbarHeight)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Rebuilds cell items from the content: non-MORE loads append every buildable entry, while
     * MORE loads append only entries not already shown. It then hides the overlay and pushes items
     * to the adapter.
     */
    private fun applyArticles(articlesContent: ArticlesContentNew, listMode: Boolean, loadType: HomeFragment.LoadType) {
        ArticleUtils.applyStatusFlgToAll(articlesContent)

        // 興味が無いを取得しValueに保存
        context?.let {
            // The not-interested ids are stored on ArticleUtils, not on this fragment.
            ApiCache.loadNotInterested(it) { list ->
                ArticleUtils.notInterestedIds = list
            }
        }

        if (loadType != HomeFragment.LoadType.MORE) {
            // refleshの場合は全リスト(total)をセットする.
            Timber.d("CategoryFeatureFragment endProcessing not MORE(%s)", loadType)

            // A refresh appends to items without clearing them here. Only PULL_REFRESH,
            // PASSED_REFRESH and EXECUTE empty the list first, in endProcessing.
            articlesContent.total = ArticleUtils.filterDuplicates(articlesContent.total)
            content = articlesContent

            // Scroll logging happens only on the non-MORE branch.
            logRefreshScroll(loadType, ui.recycler)

            // Entries that buildItemFor turns into null are dropped from both items and total, so
            // total matches what is displayed.
            val newMutableList: MutableList<ArticlesNew> = java.util.ArrayList()
            articlesContent.total?.forEach {
                val cellItem: HomeAdapter.CellItem? =
                    ArticleUtils.buildItemFor(
                        true,
                        it,
                        listMode,
                        null,
                        null
                    )
                if (cellItem != null) {
                    newMutableList.add(it)
                    items.add(cellItem)
                }
            }
            articlesContent.total = newMutableList

            Timber.d("CategoryFeatureFragment endProcessing ###end" +
                "(total: %s really add: %s(get: %s) offset: %s" +
                ")",
                items.size, items.size, content?.featureArticles?.size, offset
            )
        } else {
            // 取得したものを追加する
            Timber.d("CategoryFeatureFragment endProcessing MORE")

            // Load中の表示を削除
            adapter.hideLoading()

            val newMutableList: MutableList<ArticlesNew> = java.util.ArrayList()

            // Duplicates inside the page are removed first; the loop below then drops entries
            // already in items.
            articlesContent.featureArticles = ArticleUtils.filterDuplicates(articlesContent.featureArticles)

            // まず重複チェックで新リストを作成する.
            articlesContent.featureArticles?.forEach {
                // 重複チェック
                val aID = it.article?.id ?: it.feature?.id
                // Entries with id 0 are skipped. An entry with no article and no feature has a
                // null id and counts as a duplicate of any shown item whose ids are also null.
                if (aID == null || aID != 0) {
                    // Only cells whose content is ArticlesNew are compared; other cell types never
                    // count as duplicates.
                    val dupF = items.any { item ->
                        val itemContent = item.content as? ArticlesNew ?: return@any false
                        val fID = itemContent.article?.id ?: itemContent.feature?.id
                        ((aID == null || aID != 0) && fID == aID)
                    }
                    if (!dupF) {
                        // 重複しなければlistに追加
                        newMutableList.add(it)
                    }
                }
            }

            Timber.d("CategoryFeatureFragment endProcessing add article %s(exclude: %s)",
                newMutableList.size, (articlesContent.featureArticles?.size ?: 0) - newMutableList.size)

            // A MORE page that adds nothing new sets isNoMore, which stops further paging.
            if (newMutableList.size > 0) {
                newMutableList.forEach {
                    // 個数分ループして重複チェックなしでリストに追加する.
                    val cellItem: HomeAdapter.CellItem? = ArticleUtils.buildItemFor(
                        true,
                        it,
                        false,
                        null,
                        null
                    )
                    if (cellItem != null) {
                        Timber.d("CategoryFeatureFragment endProcessing add article(duplicate check)")
                        items.add(cellItem)
                    }
                }
            } else {
                isNoMore = true
                Timber.d("CategoryFeatureFragment endProcessing deleteLoading items(fetchMore) " +
                        "execute dismiss")
            }

            Timber.d("CategoryFeatureFragment endProcessing ###end" +
                "(total: %s really add: %s(get: %s) offset: %s" +
                ")",
                items.size, newMutableList.size, content?.featureArticles?.size, offset
            )
        }

        // Overlayを開放
        ui.coverLayout.visibility = View.GONE

        // The adapter always receives the full items list, not just the new cells.
        adapter.updateItems(items)
        fetchIfRefresh(loadType)
    }

    /**
     * APIエラー時の処理
     */
    private fun failProcessing(error: FuelError,
        loadType: HomeFragment.LoadType, callback: (() -> Unit)? = null) {
        // Ends a failed load. MORE failures only drop their loading row, while other load types
        // post FAIL_GET_ARTICLE. Both still call fetchIfRefresh and the callback, and the spinner
        // is always ended.
        Timber.d("CategoryFeatureFragment failProcessing call %s", loadType)

        // エラー表示
        try {
            error.printStackTrace()

            // Failed MORE loads show no error message, and their loading row is hidden here.
            if (loadType == HomeFragment.LoadType.MORE) {
                adapter.hideLoading()
            }
            if (loadType != HomeFragment.LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                Timber.d("Feature failProcessing #call ldnSnackBar")
            }
            fetchIfRefresh(loadType)
            callback?.invoke()
        } finally {
            ui.refresher.finishRefresh()
        }
    }

    /**
     * Single entry point for every load type, used by visibility changes, the main view events and
     * preview mode.
     */
    override fun onFetch(fetch: HomeFragment.LoadType) {
        // ログ: 更新 gestures:スクロール
        logRefreshScroll(fetch, ui.recycler)

        // Runs before the network check, so it happens whether or not a request is sent.
        fetchIfRefreshDelayed(fetch)

        Timber.d("CategoryFeatureFragment fetch : start(%s)", fetch)

        // Fetch
        if (hasNetwork()) {
            loadSpecialsIfAttached(fetch)
        } else {
            // Offline loads post the same failure event as a failed request, and the finally block
            // ends the spinner.
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(fetch)
            } finally {
                ui.refresher.finishRefresh()
            }
            Timber.d("WARNING %s", "NO NETWORK")
        }
    }

    /**
     * スクロールで次の件数を要求する
     */
    override fun onPositionChanged(position: Int) {
        // 非表示を除いたサイズで判定
        var nonHiddenItems = 0

        // Despite its name, nonHiddenItems counts not-interested flags, one for the article and
        // one for the feature of each FeatureItem. These entries are still in items but removed
        // from the adapter.
        items.forEach {
            if (it is HomeAdapter.FeatureItem) {
                Timber.d("CategoryFeatureFragment onScroll FeatureCellItem")

                if (it.content.article?.isNotInterested == true) {
                    nonHiddenItems++
                }

                if (it.content.feature?.isNotInterested == true) {
                    nonHiddenItems++
                }
            }
        }

        // Without a context or a network nothing happens, and lastFetchTime is not updated.
        context?.let {
            if (!NetworkUtil.isNetworkAvailable(it)) return
        } ?: return

        // リストの現在の最下部判定
        val shouldFetchMore = (items.size - nonHiddenItems - position) <= 1
        Timber.d("CategoryFeatureFragment shouldFetchMore : %s (start : %s notInterested : %s now bottom : %s)",
            shouldFetchMore, items.size, nonHiddenItems, position)

        // The list is near the bottom when the visible count minus position is at most 1. With 20
        // items, 2 hidden and position 17: 20 - 2 - 17 = 1, so MORE is requested.
        if (shouldFetchMore) {
            // 前回から1秒を超えて経過した場合のみ呼ばれるようにする
            val now = Date().time

            // Integer division means at least 2000 ms must pass: 1999 ms gives 1 and is skipped.
            // lastFetchTime updates on every near-bottom call, even a skipped one.
            if ((now - lastFetchTime) / 1000 > 1) {
                if (isNoMore == false) {
                    Timber.d("CategoryFeatureFragment Load start")

                    // Preview時はMORE不要
                    if (!isLoaded()) {
                        // Load中の表示を追加
                        ui.recycler.post {
                            // The loading row is added later on the recycler's queue, while the
                            // scroll below runs now with the current item count.
                            adapter.addLoading()
                        }
                        ui.recycler.scrollToPosition(adapter.itemCount - 1)

                        // ロード
                        loadSpecialsIfAttached(HomeFragment.LoadType.MORE)
                    }
                } else {
                    Timber.d("CategoryFeatureFragment no Load")
                    adapter.hideLoading()
                }
            }

            // 終了時間セット
            lastFetchTime = now
        }
    }

    /**
     * Drops the load when the fragment has no context; otherwise it delegates to getOldSpecials.
     */
    private fun loadSpecialsIfAttached(loadType: HomeFragment.LoadType,
        callback: (() -> Unit)? = null) {
        if (context == null) {
            return
        }
        getOldSpecials(loadType, callback)
    }

    /**
     * Only the adapter row is removed; the entry stays in items.
     */
    override fun onFeatureClicked(feature: Feature) {
        adapter.removeItem(feature)
    }

    /**
     * categoryFeatureView is only assigned when an activity is present; otherwise returning the
     * uninitialized lateinit throws.
     */
    override fun createContentView(): View {
        ui = HomeListUi()
        activity?.let {
            categoryFeatureView = ui.createView(AnkoContext.create(it, this))
        }
        setupRecycler(ui.recycler)
        setupRefresher(ui.refresher)
        return categoryFeatureView
    }

    /**
     * An ADD event marks matching entries read and any other kind marks them unread. Every entry
     * with the same id is updated, and an id of 0 is ignored.
     */
    override protected fun onGeneralEvent(event: ArticleListEvent) {
        val updated = (event.event == ArticleListEvent.Kind.ADD)

        val articles = event.article
        val itemNewId = articles.article?.id ?: articles.feature?.id ?: 0

        if (itemNewId == 0) return

        // [EVENT]既読を反映
        var isUpdated = false
        items.forEach {
            val item = it.content as? ArticlesNew ?: return@forEach
            val itemId = item.article?.id ?: item.feature?.id ?: 0
            if (itemId == itemNewId) {
                item.article?.alreadyRead = updated
                item.feature?.alreadyRead = updated

                isUpdated = true
            }
        }
        if (isUpdated) {
            adapter.updateItems(items)
        }
    }

    override protected fun onArticleEventDispatch(event: ProgressEvent) {
        // Progress events are forwarded to DataRefresher together with this screen and the two
        // progress views.
        DataRefresher.update(event, screen, ui.beforeProgress, ui.levelProgress)
    }

    /**
     * REFRESH_ADAPTOR and ONLINE become fetches, OFFLINE becomes a delayed CHANGE_OFFLINE fetch,
     * TAP_SAME scrolls this tab, and other kinds are ignored. Any exception is swallowed.
     */
    override protected fun onHomeEventDispatch(event: MainViewEvent) {
        // 非同期で完了後にcontextが無い場合があるので処理しない
        try {
            if (context == null) {
                return
            }

            // スクロールの変化を取得
            val loadType = when (event.event) {
                MainViewEvent.Kind.REFRESH_ADAPTOR -> HomeFragment.LoadType.PASSED_REFRESH
                // [REFRESH]Online時に更新HomeRefresh
                MainViewEvent.Kind.ONLINE -> HomeFragment.LoadType.CHANGE_ONLINE
                // [REFRESH]Offline時に更新HomeRefresh
                MainViewEvent.Kind.OFFLINE -> {
                    // Stops the spinner before the delayed CHANGE_OFFLINE fetch, without calling
                    // onFetch.
                    ui.refresher.apply { isRefreshing = false }.finishRefresh()
                    this.fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
                    return
                }
                // [REFRESH]同じタップ
                MainViewEvent.Kind.TAP_SAME -> {
                    // Only the selected tab reacts to a repeated tap on it.
                    if (HomePagerFragment.selectedPosition == tabPosition) {
                        onScrollEnd(ui.recycler) // 同じタブclick
                    }
                    return
                }
                else -> return
            }
            onFetch(loadType)
        } catch (e: Exception) {
            Timber.d("fail category feature event")
        }
    }

    override protected fun onRecommendEventDispatch(event: ArticleUpdateEvent) {}

    /**
     * Opens the action sheet with the favourite and bookmark entries and tracking turned off, and
     * this fragment as listener and delegate. It is not shown without a fragmentManager.
     */
    fun showScreenDialog(arg: Bundle, source: String, scene: Int) {
        val addFavoEnabled = false
        val trackingEnabled = false

        val fragment = ArticleActionSheet()
        fragment.arguments = arg
        fragment.screenName = source
        fragment.showLabels = true
        fragment.showFavourite = addFavoEnabled
        fragment.showBookmark = addFavoEnabled
        fragment.trackingEnabled = trackingEnabled
        fragment.scene = scene
        fragment.listener = this
        fragment.delegate = this

        fragmentManager?.let {
            fragment.show(it, fragment.tag)
        }
    }

    /**
     * The article and vender are passed as serialized arguments, and position is forwarded as
     * showScreenDialog's scene.
     */
    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, position: Int) {
        val dialogArg = Bundle()
        dialogArg.putSerializable(AppResources.getString(R.string.key_article), article)
        dialogArg.putSerializable(AppResources.getString(R.string.key_vender), vender)
        showScreenDialog(dialogArg, scene, position)
    }

    /**
     * Same as sendArticleEvent, but puts the feature under the feature key.
     */
    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, position: Int) {
        // アクションシートを表示するためのデータの準備
        val dialogArg = Bundle()
        dialogArg.putSerializable(AppResources.getString(R.string.key_feature), feature)
        dialogArg.putSerializable(AppResources.getString(R.string.key_vender), vender)

        // アクションシートの表示
        showScreenDialog(dialogArg, scene, position)
    }

    /**
     * The activity opens the feature. Preview mode logs previewFeature and otherwise
     * tapHomeFeature, with the feature topic id.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, scene: Int,
                             elapsedTime: String?) {
        super.openFeature(feature, position, vender, scene, elapsedTime)

        (activity as LDNActivity).openFeature(feature, position, vender, scene, elapsedTime)

        if (isLoaded()) {
            AnalyticsLogger.EventTracker.previewFeature(feature, logScreenName, position, null, null)
        } else {
            AnalyticsLogger.EventTracker.tapHomeFeature(feature, position, logScreenName, tabPosition, AppResources.getInteger(R.integer.topic_id_feature), vender, null)
        }
    }

    /**
     * Like onFeatureClicked, this removes only the adapter row.
     */
    override fun onArticleClicked(article: Article) {
        adapter.removeItem(article)
    }
}
