/*
 * Shows a home tab of articles grouped by topic theme. onFetch checks the network, and
 * requestTopicsKeyword fetches the content over HTTP. Its success callback stores the result in
 * content and calls handleFetchResult, which calls buildCells to flatten the themes into the
 * adapter's cells. cells and cellThemes are parallel lists kept the same length, so a tapped row
 * position can be mapped back to its theme name and topic index for tracking. Event-bus handlers
 * start refetches or update read state in place.
 */
package app.news.home.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.BlankItem
import app.home.common.CellItem
import app.home.common.GoogleTopicThemeItem
import app.home.common.Topic2Item
import app.home.common.TopicThemeData
import app.home.common.TopicThemeItem
import app.home.common.ViewType
import app.news.ui.screen.home.top.HomeFragment
import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.ads.nativead.NativeAd
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.GoogleNativeAdCell
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.TopicsKeywordContent
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetTopicsKeyword
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class TopicsKeywordFragment: BaseHomeFragment() {

    companion object {
        /**
         * Held in the companion object, so one value is shared by every instance of this fragment
         * and outlives any single view.
         */
        var nativeAd: NativeAd? = null
    }

    /**
     * Assigns ui first, because setupRecycler, setupRefresher and every later method read it. Then
     * it raises the recycled-view pool limits for the feature and article view types to 400 each,
     * so long lists can reuse more holders of those types.
     */
    override fun createContentView(): View {
        ui = ArticleListLayout()
        val context = activity
        if (context != null) {
            fragmentView = ui.createView(AnkoContext.create(context, this))
        }

        setupRecycler(ui.recycler)
        setupRefresher(ui.refresher)

        ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.FEATURE.code, 400)
        ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.ARTICLE.code, 400)

        return fragmentView
    }

    /**
     * When offline, it posts FAIL_GET_ARTICLE and runs fetchIfRefresh. The finally block stops the
     * refresher even if posting or refreshing throws.
     */
    override fun onFetch(loadType: HomeFragment.LoadType) {
        logRefreshScroll(loadType, ui.recycler)

        fetchIfRefreshDelayed(loadType)

        if (hasNetwork()) {
            startFetch(loadType)
        } else {
            try {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
                fetchIfRefresh(loadType)
            } finally {
                ui.refresher.finishLoading()
            }
        }
    }

    private fun startFetch(loadType: HomeFragment.LoadType) {
        // Returns without fetching when the fragment is detached.
        context ?: return
        
        requestTopicsKeyword(loadType)
    }

    /**
     * Runs from the HTTP success callback and checks context again, because the response can
     * arrive after the fragment is detached. Past that check, the finally block always stops the
     * refresher.
     */
    private fun handleFetchResult(loadType: HomeFragment.LoadType) {
        // Cancel if exited activity
        context ?: return

        try {
            // Only full refreshes clear both lists and push an empty list to the adapter first.
            // Other load types keep showing the old rows until buildCells replaces them.
            if(loadType == HomeFragment.LoadType.PULL_REFRESH || loadType == HomeFragment.LoadType.PASSED_REFRESH) {
                // Clear old data
                cells.clear()
                cellThemes.clear()
                adapter.updateItems(cells)
            }

            // Draw the acquired content
            content?.let {
                // When content is null nothing is drawn, but the refresher still stops in finally.
                buildCells(it, true, loadType)
            }

            // An exception from registering impression tracking is printed and swallowed, so it
            // does not escape into the HTTP callback after the list is already drawn.
            try {
                context?.let {
                    ImpressionTracker.helper.addLayoutListener(it, ui.recycler, HomePagerUi.toolbarHeight)
                }

            } catch (e: Exception){
                e.printStackTrace()
            }

        } finally {
            ui.refresher.finishLoading()
        }
    }

    /**
     * MORE loads skip the failure event, so only full loads report FAIL_GET_ARTICLE. In every
     * case, the cover is hidden and loading stops in finally.
     */
    private fun handleFetchError(error: FuelError, loadType: HomeFragment.LoadType) {
        try {
            error.printStackTrace()
            if(loadType != HomeFragment.LoadType.MORE) {
                EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
            }
            // Pass refresh if article acquisition fails
            fetchIfRefresh(loadType)
        } finally {
            ui.coverLayout.visibility = View.GONE
            ui.refresher.finishLoading()
        }
    }

    /**
     * Rebuilds cells and cellThemes together, one entry each per row. Example: theme A has two
     * articles, theme B has one, and isLoaded is false. Then cells is [header A, A1, A2, ad item,
     * blank, header B, B1] and cellThemes is [("",0), ("A",0), ("A",0), ("",0), ("",0), ("",0),
     * ("B",1)].
     */
    private fun buildCells(content: TopicsKeywordContent, requestAsyncAd: Boolean, loadType: HomeFragment.LoadType) {
        logRefreshScroll(loadType, ui.recycler)

        cells.clear()
        cellThemes.clear()

        var topicNumber = 0
        // Never reassigned, so every separator, header and ad row is tagged ("", 0). Only article
        // rows carry a real theme and topic index.
        val currentTheme = Pair("", 0)

        for (theme in content.themes) {
            // The blank separator goes between themes, never before the first one.
            if (topicNumber > 0) {
                cells.add(BlankItem())
                cellThemes.add(currentTheme)
            }
            // Add topic header
            cells.add(TopicThemeItem(TopicThemeData(theme.theme, theme.image_url)))
            cellThemes.add(currentTheme)

            // Add topic articles
            for (article in theme.articles) {
                val item = ArticleUtils.buildListItem(article,  requestAsyncAd, null, null, canUseSummary = false)
                // The built item is used only as a filter; the row holds the raw article. Marking
                // as read and setting topic time happen only for articles that pass.
                if (item != null) {
                    ArticleUtils.markArticleRead(article)
                    ArticleUtils.setTopicTime(article)
                    cells.add(Topic2Item(article))
                    cellThemes.add(Pair(theme.theme, topicNumber))
                }
            }
            // The ad row is placed only after the first theme's articles, and only when isLoaded
            // is false.
            if (isLoaded.not() && topicNumber == 0) {
                cells.add(GoogleTopicThemeItem())
                cellThemes.add(currentTheme)
            }

            topicNumber++
        }

        ui.coverLayout.visibility = View.GONE
        adapter.updateItems(cells)
        // Runs after the adapter has the new cells.
        fetchIfRefresh(loadType)
    }

    // Get topics-keyword
    private var content: TopicsKeywordContent? = null
    /**
     * The same list instance is passed to adapter.updateItems and mutated in place by
     * onGeneralEvent.
     */
    private var cells = mutableListOf<CellItem>()
    /**
     * Index-aligned with cells; each add to cells in buildCells is paired with one add here.
     */
    private var cellThemes: MutableList<Pair<String, Int>> = mutableListOf()

    /*  HTTP > > > > > > > > * */
    private fun requestTopicsKeyword(loadType: HomeFragment.LoadType) {
        // Cancel if exited activity
        context ?: return

        // content is assigned before handleFetchResult runs, because that method reads the field
        // rather than taking the result as a parameter.
        httpGetTopicsKeyword(MainActivity.userId) { _, _, result ->
            result.success {
                content = it
                handleFetchResult(loadType)
            }
            result.failure {
                handleFetchError(it, loadType)
            }
        }
    }
    /* * < < < < < < < < HTTP  */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Requests native ads for the HOME_TOPICS_KEYWORD place each time the view is created.
        GoogleNativeAdCell.helper.loadAds(context, ProgressEvent.Place.HOME_TOPICS_KEYWORD)

        // Set before any tracking below reads it.
        logScreenName = AppResources.getString(R.string.screen_name_topics_keyword)
        if (isLoaded) {
            ScreenEvents.trackHome(logScreenName, null, null)
        }
        return view
    }

     /**
      * Requires the host to be an LDNActivity; the cast throws otherwise. shareURL is overwritten
      * before the activity opens the article, so the article passed on carries the content URL as
      * its share URL.
      */
     override fun openArticle(article: Article, position: Int, isRead: Boolean, vender: Vender?, tag: String?, subPosition: Int) {
        super.openArticle(article, position, isRead, vender, tag, subPosition)

        // Share the content URL itself
        article.shareURL = article.contentURL

        val activity = this.activity
        activity as LDNActivity
        activity.openArticle(article, position, isRead, vender, tag, subPosition)
        if(isLoaded) {
            EventTracker.previewArticle(article, logScreenName, position, null, null)
        } else {
            // An index outside cellThemes falls back to ("", 0), so tracking still fires. The row
            // position and the fragment's own position property are both reported.
            val (theme, topicNumber) = try {
                cellThemes[position]
            } catch (e: Exception) {
                Pair("", 0)
            }
            EventTracker.tapTopicsKeywordArticle(article, position, this.position, vender, tag, theme, topicNumber )
        }
    }

    /**
     * Follows the same open-then-track pattern as openArticle, for features.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, subPosition: Int, tag: String?) {
        super.openFeature(feature, position, vender, subPosition, tag)
        val activity = this.activity
        activity as LDNActivity
        activity.openFeature(feature, position, vender, subPosition, tag)
        if (isLoaded) {
            EventTracker.previewFeature(feature, logScreenName, position, null, null)
        } else {
            val (theme, topicNumber) = try {
                cellThemes[position]
            } catch (e: Exception) {
                Pair("", 0)
            }
            EventTracker.tapTopicsKeywordFeature(feature, position, this.position, vender, tag, theme, topicNumber)
        }
    }

    /**
     * url is typed Any, and only Article and Feature are handled; any other value does nothing
     * after super. Both open CommonWebViewActivity with contentURL under the "url" key. They pass
     * url.debugType as the tracking tag instead of a tag parameter.
     */
    override fun openInAppBrowser(url: Any, position: Int, isRead: Boolean, vender: Vender?) {
        super.openInAppBrowser(url, position, isRead, vender)
        if(url is Article)
        {
            requireActivity().startActivity<CommonWebViewActivity>("url" to url.contentURL)
            if(isLoaded) {
                EventTracker.previewArticle(url, logScreenName, position, null, null)
            } else {
                val (theme, topicNumber) = try {
                    cellThemes[position]
                } catch (e: Exception) {
                    Pair("", 0)
                }
                EventTracker.tapTopicsKeywordArticle(url, position, this.position, vender, url.debugType, theme, topicNumber )
            }

        } else if (url is Feature) {
            requireActivity().startActivity<CommonWebViewActivity>("url" to url.contentURL)
            if(isLoaded) {
                EventTracker.previewFeature(url, logScreenName, position, null, null)
            } else {
                val (theme, topicNumber) = try {
                    cellThemes[position]
                } catch (e: Exception) {
                    Pair("", 0)
                }
                EventTracker.tapTopicsKeywordFeature(url, position, this.position, vender, url.debugType, theme, topicNumber)
            }
        }
    }

    // Recommended event
    override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
        // Only ADD_TEXT events reach the adapter. Failures are logged and dropped.
        if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
            try {
                adapter.applyArticleEvent(event)
            } catch (e: Exception) {
                Timber.e("fail TopicsKeywordFragment onViscumEvent %s", e.message)
            }
        }
    }

    override fun onArticleEventDispatch(event: ProgressEvent) {
        // Forwards progress events to DataRefresher together with this screen's progress views.
        DataRefresher.update(event, screen, ui.beforeProgress, ui.levelProgress)
    }

    // home event
    override fun onHomeEventDispatch(event: MainViewEvent) {
        try {
            context ?: return

            // REFRESH_ADAPTOR maps to PASSED_REFRESH, so the list is cleared before redrawing.
            // OFFLINE stops the spinner at once and schedules a delayed fetch. TAP_SAME acts only
            // when this page is the one selected in the pager.
            when(event.event){
                MainViewEvent.Kind.REFRESH_ADAPTOR ->{
                    onFetch(HomeFragment.LoadType.PASSED_REFRESH)
                }
                MainViewEvent.Kind.ONLINE -> {
                    // Attempt to get the latest article
                    onFetch(HomeFragment.LoadType.CHANGE_ONLINE)
                }
                MainViewEvent.Kind.OFFLINE -> {
                    // Disable refresher
                    ui.refresher.isRefreshing = false
                    ui.refresher.finishLoading()

                    fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
                }
                MainViewEvent.Kind.TAP_SAME -> {
                    if (HomePagerFragment.selectedPosition == position) {
                        onScrollEnd(ui.recycler)
                    }
                }
                else -> { }
            }

        } catch (e: Exception) {
            Timber.e("fail TopicsKeywordFragment onHomeEvent %s", e.message)
        }
    }
    /**
     * Takes the id from the event's article, or from its feature when there is no article; 0 means
     * no id, and the event is ignored. Every matching cell gets alreadyRead set to true for ADD
     * and false for any other kind. Example: an ADD event for id 42 marks each ArticlesNew cell
     * whose article or feature id is 42 as read. The adapter is refreshed only when at least one
     * cell matched.
     */
    override fun onGeneralEvent(event: ArticleListEvent){
        val isAdd = event.event == ArticleListEvent.Kind.ADD
        val articles = event.article
        val codeParam = articles.article?.id ?: articles.feature?.id ?: 0
        if (codeParam != 0) {
            var isChanged = false
            for(item in cells) {
                val content = item.content
                if(content is ArticlesNew) {
                    val id = content.article?.id ?: content.feature?.id ?: 0
                    if(id == codeParam) {
                        isChanged = true
                        content.article?.alreadyRead = isAdd
                        content.feature?.alreadyRead = isAdd
                    }
                }
            }
            if (isChanged) {
                adapter.updateItems(cells)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // UI
    private lateinit var fragmentView: View


    private lateinit var ui: ArticleListLayout
}
