/*
 * Shows the notification list screen: it requests notification contents over HTTP, flattens them
 * into the shared row list held by PopUpUtils, and hands that list to NotifyAdapter. buildItems
 * rebuilds every row from the held contents for the current filter, so switching filters or
 * falling back to the cache needs no request. The payload, the paging cursor, reloadList,
 * handleFetchError, updateOffsets and collectMatchingIds are left internal so the result handlers
 * created in fetchNotifications and fetchNextPage can work with this fragment. Paging runs through
 * fetchNextPage, started by loadMoreIfNeeded near the list end or by the stale-page retry after a
 * rebuild, and stops once the offset flags are set. EventBus subscriptions keep the adapter in
 * step with deletions, clicks and progress events, while the network callbacks swap between live
 * data and the copy saved by the last pull refresh.
 */
package com.linecorp.livedoornews.app.notify

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import app.event.ClickEvent
import app.event.EventBus
import app.event.ObjectChangeEvent
import app.event.ProgressEvent
import app.news.ui.screen.home.top.HomeFragment
import app.list.listener.FeatureArticleActions
import app.list.listener.NotificationListener
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.recycler.cell.CellMarker
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.NotificationArticles
import com.linecorp.livedoornews.data.NotificationListContents
import com.linecorp.livedoornews.data.RecommendBlogArticles
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.data.httpGetOffset
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ClickTargetType
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.NotificationTopicUtils
import com.linecorp.livedoornews.utils.PopUpUtils
import com.linecorp.livedoornews.utils.ScreenType
import com.linecorp.livedoornews.utils.LogUtils as ScrollTracker
import com.linecorp.livedoornews.utils.ViewUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

/**
 * Serves as the list's listener for notification, feature and blog taps and as the network
 * monitor's callback. The host activity must be an LDNActivity for the bookmark, favorite and
 * article-event callbacks, because they cast it with as.
 */
class NotifyFragment : Fragment(), CellMarker, NetworkChecker.NetworkListener,
    FeatureArticleActions, NotificationListener {
    /**
     * Companion values are shared by every instance of this fragment for the life of the process,
     * not kept per screen.
     */
    companion object {
        /**
         * onResume sets this to false on every resume; only setHasResumed can make it true.
         */
        private var hasResumed = false
        /**
         * When false, loadMoreIfNeeded never starts a page fetch, so the only further pages come
         * from the stale-page retry in buildItems.
         */
        private var autoLoadEnabled = true

        fun getHasResumed() = hasResumed
        fun setHasResumed(value: Boolean) { hasResumed = value }
        fun setAutoLoadEnabled(value: Boolean) { autoLoadEnabled = value }
        fun setSilentFlag(value: Boolean) {}

        /** Set while the list is dragged; cleared when scrolling goes idle. */
        var scrollEventRaised = false
        var isScrollDown = false
    }

    /**
     * Both are lateinit: ui is created in onCreateView, and adapter too, but only when a context
     * is present there.
     */
    lateinit var ui: NotifyUI
    lateinit var adapter: NotifyAdapter
    private lateinit var fragmentView: View
    /**
     * Latest server or cache payload that buildItems renders. fetchNotifications sets it to null
     * before each request, so a filter change while a request is in flight clears the list without
     * rebuilding it.
     */
    internal var contents: NotificationListContents? = null
    /**
     * Created lazily in subscribeEvents and cleared, not disposed, in onDestroy, so the same
     * container can take new subscriptions later.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * True until the first row of a build is emitted, so only that row's header becomes a
     * FirstHeader.
     */
    private var isFirstItem = false
    /**
     * Alternates in toggleFilter; the filter menu opens only on calls where it is true, and
     * dismissing the menu sets it back to true through updateFilterIcon.
     */
    private var filterToggled = false
    private var filterType = FilterType.ALL
    /**
     * Paging cursor sent by httpGetOffset together with offsetAnchor; neither is assigned in this
     * class.
     */
    internal var offsetId: Int? = null
    internal var offsetAnchor: Int? = null
    /**
     * Set by updateOffsets when the server sends no offset and cleared only by onRefresh. With
     * both set, buildItems appends a NoMore row; with either set, loadMoreIfNeeded stops fetching.
     */
    private var hasNoSecondOffset = false
    private var hasNoFirstOffset = false
    /**
     * Row count of the shared list after the last build or trim; loadMoreIfNeeded compares the
     * bound position against it.
     */
    private var itemCount = 0
    /**
     * Becomes true once the current build emits content for the active filter; it decides whether
     * a Footer is appended and whether the empty state is shown.
     */
    private var hasContent = false
    /**
     * Row count from the previous build; handleStalePage compares it with the new count to spot a
     * page that added nothing.
     */
    private var previousCount = 0
    /**
     * Whether system notifications are turned off for the app; it is passed to
     * NotificationTopicUtils.updateTopicIds before each request.
     */
    private var notificationsDisabled = false
    /**
     * Set by handleStalePage; when true, buildItems drops the last row after the build.
     */
    private var needsTrim = false
    /**
     * Counts retry fetches made for consecutive unchanged builds; handleStalePage caps it at 3 and
     * resets it to 0 once a build changes the count or the cap is hit.
     */
    private var retryCount = 0
    /**
     * Blocks further taps once onNotificationClicked has run; only onResume clears it, so one tap
     * is handled per resume.
     */
    private var clickGuard = false

    /**
     * Filled by collectMatchingIds and never cleared there, so repeated calls keep appending.
     */
    internal val matchedIds = mutableListOf<Int?>()


    /** フィルタの種類 */
    enum class FilterType {
        // Each value matches one content type in buildItems and one analytics key in
        // filterTypeToKey; ALL shows every type.
        ALL, FOLLOW, REGULAR, REPORT, DISASTER, RECOMMEND_BLOG, NOTICE,
        RECOMMEND_CONTENT
    }

    /**
     * Shows the empty view with a message that depends on whether a filter is active; the image is
     * the same in both cases.
     */
    private fun showEmptyState() {
        ui.setEmptyVisible(true)
        val message = if (this.filterType != FilterType.ALL)
            R.string.error_nothing_filter_info
        else
            R.string.error_nothing_info
        ui.emptyText.text = AppResources.getString(message)
        ui.emptyImageView.imageResource = R.drawable.dog_sleep
    }

    /**
     * Ignored while the refresher reports it cannot refresh. It resets the row counts and both
     * offset flags, so paging and the NoMore row start over with the new data.
     */
    private fun onRefresh(ui: NotifyUI) {
        if (ui.refresher.canRefresh()) {
            ui.refresher.startRefresh()
            ui.setEmptyVisible(false)
            itemCount = 0
            // With previousCount at 0, the build that follows this refresh never looks stale to
            // handleStalePage.
            previousCount = itemCount
            hasNoSecondOffset = false
            hasNoFirstOffset = false
            fetchNotifications(LoadType.PULL_REFRESH)
        }
    }

    /**
     * Finishes the host activity; it is wired only when the fragment is opened with
     * screen_target_link set.
     */
    private fun onNavigationClick(v: View) {
        activity?.finish()
    }

    /**
     * Does nothing without a context; the menu is anchored to the filter button and reports
     * selection and dismissal back to this fragment.
     */
    private fun showFilterMenu() {
        val button = ui.notificationFilterButton
        context?.let { ctx ->
            val menu = PopupMenu(ctx, button)
            menu.menuInflater.inflate(R.menu.filternotification, menu.menu)
            menu.setOnMenuItemClickListener { onFilterMenuItemClick(it) }
            menu.setOnDismissListener { onFilterMenuDismiss(it) }
            menu.show()
        }
    }

    /**
     * Returns false for an unknown item id, leaving filterType unchanged and the menu event
     * unconsumed; otherwise the list is rebuilt from the held contents for the new filter.
     */
    private fun onFilterMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.all -> filterType = FilterType.ALL
            R.id.follow -> filterType = FilterType.FOLLOW
            R.id.regular -> filterType = FilterType.REGULAR
            R.id.report -> filterType = FilterType.REPORT
            R.id.disaster -> filterType = FilterType.DISASTER
            R.id.recommend_blog -> filterType = FilterType.RECOMMEND_BLOG
            R.id.info -> filterType = FilterType.NOTICE
            R.id.recommend_content -> filterType = FilterType.RECOMMEND_CONTENT
            else -> return false
        }
        resetAndReload()
        return true
    }

    /**
     * Runs after any dismissal, whether an item was chosen or not, so the icon follows the current
     * filterType.
     */
    private fun onFilterMenuDismiss(menu: PopupMenu) {
        updateFilterIcon(filterType)
    }

    /**
     * Detects a rebuild that left the row count unchanged. Example: previousCount 24, newCount 24
     * and retryCount 0 fetch the next page, keep the trailing row and make retryCount 1; the
     * fourth unchanged build in a row meets retryCount 3, takes the else branch, trims and resets
     * the counter. A changed count also trims.
     */
    private fun handleStalePage(prevCount: Int, newCount: Int) {
        if (prevCount == newCount && retryCount < 3) {
            fetchNextPage()
            needsTrim = false
            retryCount++
        } else {
            needsTrim = true
            retryCount = 0
        }
    }

    /** Returns a key only when all values are present. */
    private fun makeContextKey(context: Context?, id: Int?, blogId: Int?): ContextKey? {
        // ContextKey needs non-null values; callers treat a null key as the signal to skip their
        // history and analytics steps.
        return if (context != null && id != null && blogId != null) {
            ContextKey(context, id, blogId)
        } else {
            null
        }
    }

    /**
     * Rebuilds the shared list in PopUpUtils: a banner first, then a header and item rows for
     * each matching article. isFirstItem makes only the first header a FirstHeader.
     */
    private fun buildItems(contents: NotificationListContents, loadType: LoadType) {
        // Appends to the shared list without clearing it; its only caller, reloadList, clears the
        // list beforehand.
        PopUpUtils.getNotifications().add(NotifyAdapter.Banner())
        isFirstItem = true
        // hasContent starts false on each build, so an earlier build cannot hide the empty state.
        hasContent = false
        // regularCount counts non-keyword regular rows across all contents of one build. The row that
        // brings it to 3 is marked and the count restarts, so the 3rd, 6th and 9th such rows are
        // marked.
        var regularCount = 0

        // Each filter branch walks every content and article but adds rows only for its own type,
        // so the same contents can be rendered under any filter.
        when (filterType) {
            FilterType.ALL -> {
                // Under ALL, every article sets hasContent and clears isFirstItem, even one whose
                // type matches no branch below and adds no rows.
                contents.contents?.forEach { content ->
                    var headerAdded = false
                    content.articles?.forEach { articles ->
                        hasContent = true
                        val notification = buildNotification(
                            content.id ?: 0,
                            articles,
                            content.type ?: "",
                            content.detailType ?: ""
                        )
                        // Example: a follow content with two articles yields header, Item, header,
                        // Item, while a regular content with two articles yields one header and
                        // two Regular rows.
                        when (content.type) {
                            "follow" -> {
                                // blog
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)
                                PopUpUtils.getNotifications()
                                    .add(NotifyAdapter.Item(notification))
                            }
                            "recommend_blog" -> if (!headerAdded) {
                                headerAdded = true
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)

                                PopUpUtils.getNotifications().add(
                                    NotifyAdapter.Blog(
                                        content.articles,
                                        content.id ?: 0,
                                        content.detailType ?: "recommendBlogMorning"
                                    )
                                )
                            }
                            "report" -> {
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)
                                PopUpUtils.getNotifications().add(
                                    NotifyAdapter.Item(notification)
                                )
                            }
                            "recommend_content" -> {
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)
                                PopUpUtils.getNotifications()
                                    .add(NotifyAdapter.Item(notification))
                            }
                            "info" -> {
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)
                                // Campaign notices render as Alert rows, all other notices as
                                // plain Item rows.
                                if (content.detailType == "campaign") {
                                    PopUpUtils.getNotifications().add(
                                        NotifyAdapter.Alert(notification)
                                    )
                                } else {
                                    PopUpUtils.getNotifications().add(
                                        NotifyAdapter.Item(notification)
                                    )
                                }
                            }
                            "disaster" -> {
                                val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                    content.title ?: "", content.publicDatetime ?: ""
                                ) else NotifyAdapter.Header(
                                    content.title ?: "", content.publicDatetime ?: ""
                                )
                                PopUpUtils.getNotifications().add(header)
                                PopUpUtils.getNotifications().add(
                                    NotifyAdapter.Alert(notification)
                                )
                            }
                            "regular" -> {
                                // Keyword rows get a Regular row but do not advance the count, so
                                // they are never marked.
                                if (content.detailType != "keyword") regularCount++
                                if (!headerAdded) {
                                    headerAdded = true
                                    val header = if (isFirstItem) NotifyAdapter.FirstHeader(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    ) else NotifyAdapter.Header(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                    PopUpUtils.getNotifications().add(header)
                                }
                                PopUpUtils.getNotifications().add(
                                    NotifyAdapter.Regular(
                                        notification,
                                        regularCount == 3
                                    )
                                )
                                if (regularCount >= 3) regularCount = 0
                            }
                        }
                        isFirstItem = false
                    }
                }
            }
            // Same header-per-article shape as ALL, but hasContent and isFirstItem change only for
            // follow contents.
            FilterType.FOLLOW -> contents.contents?.forEach { content ->
                content.articles?.forEach { articles ->
                    val notification =
                        buildNotification(
                            content.id ?: 0,
                            articles,
                            content.type ?: "",
                            content.detailType ?: ""
                        )

                    if (content.type == "follow") {
                        hasContent = true
                        val header =
                            if (isFirstItem) NotifyAdapter.FirstHeader(
                                content.title ?: "",
                                content.publicDatetime ?: ""
                            )
                            else
                                NotifyAdapter.Header(content.title ?: "", content.publicDatetime ?: "")
                        PopUpUtils.getNotifications().add(header)
                        PopUpUtils.getNotifications().add(
                            NotifyAdapter.Item(notification))
                        isFirstItem = false
                    }
                }
            }
            // hasContent is set only when a header is added, on the first regular article of each
            // content; regularCount keeps running across contents here as well.
            FilterType.REGULAR -> contents.contents?.forEach { content ->
                var headerAdded = false
                content.articles?.forEach { articles ->
                    val notification = buildNotification(
                        content.id ?: 0,
                        articles,
                        content.type ?: "",
                        content.detailType ?: ""
                    )
                    if (content.type == "regular") {
                        if (content.detailType != "keyword") regularCount++
                        if (!headerAdded) {
                            hasContent = true
                            val header = if (isFirstItem) NotifyAdapter.FirstHeader(content.title ?: "", content.publicDatetime ?: "") else NotifyAdapter.Header(content.title ?: "", content.publicDatetime ?: "")
                            PopUpUtils.getNotifications().add(header)
                            isFirstItem = false
                            headerAdded = true
                        }
                        PopUpUtils.getNotifications().add(NotifyAdapter.Regular(notification, regularCount == 3))
                        if (regularCount >= 3) regularCount = 0
                    }
                }
            }
            // A header and an Item row for each article of a report content.
            FilterType.REPORT -> contents.contents?.forEach { oldContent ->
                oldContent.articles?.forEach { notificationArticle ->
                    val notification = buildNotification(
                        oldContent.id ?: 0,
                        notificationArticle,
                        oldContent.type ?: "",
                        oldContent.detailType ?: ""
                    )
                    if (oldContent.type == "report") {
                        hasContent = true
                        val header = if(isFirstItem)
                            NotifyAdapter.FirstHeader(
                                oldContent.title ?: "",
                                oldContent.publicDatetime ?: ""
                            ) else NotifyAdapter.Header(
                            oldContent.title ?: "",
                            oldContent.publicDatetime ?: ""
                        )
                        PopUpUtils.getNotifications().add(header)
                        PopUpUtils.getNotifications().add(NotifyAdapter.Item(notification))
                        isFirstItem = false
                    }
                }
            }
            // Disaster articles always render as Alert rows, each with its own header.
            FilterType.DISASTER -> contents.contents?.forEach { content ->
                content.articles?.forEach { articles ->
                    val notification = buildNotification(
                        content.id ?: 0,
                        articles,
                        content.type ?: "",
                        content.detailType ?: ""
                    )
                    if (content.type == "disaster") {
                        hasContent = true
                        val header = if(isFirstItem) NotifyAdapter.FirstHeader(content.title ?: "", content.publicDatetime
                            ?: "") else NotifyAdapter.Header(content.title ?: "", content.publicDatetime ?: "")
                        PopUpUtils.getNotifications().add(header)
                        PopUpUtils.getNotifications().add(NotifyAdapter.Alert(notification))
                        isFirstItem = false
                    }
                }
            }
            // Works per content rather than per article: a recommend_blog content with null
            // articles still gets a header and sets hasContent, but no Blog row.
            FilterType.RECOMMEND_BLOG -> contents.contents?.forEach { content ->
                if (content.type == "recommend_blog") {
                    hasContent = true
                    val header = if (isFirstItem) NotifyAdapter.FirstHeader(content.title ?: "", content.publicDatetime ?: "") else NotifyAdapter.Header(content.title ?: "", content.publicDatetime ?: "")
                    PopUpUtils.getNotifications().add(header)
                    content.articles?.let {
                        PopUpUtils.getNotifications().add(NotifyAdapter.Blog(it, content.id
                                ?: 0, content.detailType ?: "recommendBlogMorning"))
                    }
                    isFirstItem = false
                }
            }
            // Uses the same campaign split as the info branch under ALL.
            FilterType.NOTICE -> contents.contents?.forEach { content ->
                content.articles?.forEach { articles ->
                    val notification =
                        buildNotification(
                            content.id ?: 0,
                            articles,
                            content.type ?: "",
                            content.detailType ?: ""
                        )
                    if (content.type == "info") {
                        hasContent = true
                        val ntf =
                            if(isFirstItem) {
                            NotifyAdapter.FirstHeader(
                                content.title ?: "",
                                content.publicDatetime ?: ""
                            )
                        }  else {
                            NotifyAdapter.Header(
                                content.title ?: "",
                                content.publicDatetime ?: ""
                            )
                        }
                        PopUpUtils.getNotifications().add(ntf)
                        if (content.detailType == "campaign") {
                            PopUpUtils.getNotifications().add(NotifyAdapter.Alert(notification))
                        } else {
                            PopUpUtils.getNotifications()
                                .add(NotifyAdapter.Item(notification))
                        }
                        isFirstItem = false
                    }
                }
            }
            // A header and an Item row for each article of a recommend_content content.
            FilterType.RECOMMEND_CONTENT -> contents.contents?.forEach { content ->
                content.articles?.forEach { articles ->
                    val notification =
                        buildNotification(
                            content.id ?: 0,
                            articles,
                            content.type ?: "",
                            content.detailType ?: ""
                        )
                    if (content.type == "recommend_content") {
                        hasContent = true
                        val header =
                            if(isFirstItem) NotifyAdapter.FirstHeader(
                                content.title ?: "",
                                content.publicDatetime
                                    ?: ""
                            ) else NotifyAdapter.Header(
                                content.title ?: "",
                                content.publicDatetime
                                    ?: ""
                            )
                        PopUpUtils.getNotifications().add(header)
                        PopUpUtils.getNotifications()
                            .add(NotifyAdapter.Item(notification))
                        isFirstItem = false
                    }
                }
            }
        }

        // アイテムの最後にFooterを追加
        if (hasNoFirstOffset && hasNoSecondOffset)
            // NoMore appears only after updateOffsets reported both offsets missing; when content
            // matched, it sits just before the Footer.
            PopUpUtils.getNotifications().add(NotifyAdapter.NoMore())

        // The Footer is added whenever the filter matched content; the trim step below can remove
        // it again.
        if (hasContent) {
            contents.newsOffset?.toInt() ?: null
            PopUpUtils.getNotifications().add(NotifyAdapter.Footer())
        }

        // アダプター更新
        adapter.setItems(PopUpUtils.getNotifications())

        // itemCount includes the banner and any NoMore and Footer rows.
        itemCount = PopUpUtils.getNotifications().size

        // DownloadCache更新

        if (loadType == LoadType.PULL_REFRESH) {
            val notifications = ArrayList<Notification>()
            contents.contents?.forEach { notificationContents ->
                notificationContents.articles?.forEach { notificationArticle ->
                    notifications.add(
                        buildNotification(
                            notificationContents.id ?: 0, notificationArticle, notificationContents.type ?: "", notificationContents.detailType ?: ""
                    ))
                }

            }
            // Only a pull refresh reaches this save, and it stores all contents unfiltered,
            // whatever filter is active.
            contents.contents?.let { DownloadCache.saveNotificationList(it.toList()) }
        }


        // reloadList's finally block stops the indicator again, so it ends even if a later step
        // throws.
        ui.refresher.completeRefresh()

        // Only full loads switch the empty state; the test relies on hasContent because the list
        // always holds the banner.
        if ((loadType == LoadType.EXECUTE || loadType == LoadType.PULL_REFRESH)) {
            if (!PopUpUtils.getNotifications().isEmpty() && hasContent) {
                ui.emptyView.visibility = View.GONE
            } else {
                this.showEmptyState()
            }
        }

        // Runs after every build, including cache rebuilds and ALLOW events, so an unchanged count
        // there can also send a next-page request.
        this.handleStalePage(previousCount, itemCount)

        previousCount = itemCount

        // The last entry can always be removed here, because buildItems adds a banner before
        // anything else, so the list holds at least one row. When content matched, that last row
        // is the Footer added above.
        if (needsTrim) {
            adapter.setItems(PopUpUtils.getNotifications().apply {
                removeAt(itemCount - 1)
            })
            // itemCount is refreshed after the trim so loadMoreIfNeeded measures against the rows
            // shown, while previousCount keeps the untrimmed count for the next comparison.
            itemCount = PopUpUtils.getNotifications().size
        }
        // Ends the progress bar for this screen with the configured end value, even when the build
        // found nothing.
        DataRefresher.end(HomeFragment.LoadType.EXECUTE, ProgressEvent.Place.INFO, AppResources.getInteger(
            R.integer.progress_end_info
        ))
    }

    /**
     * Reads a blog row by position: entries 0 and 1 are parsed as integers, 2 to 6 are taken as
     * text, and 8 and 10 become noticeId and noticeType; entries 7 and 9 are not read. The list
     * must hold at least 11 entries with numeric text at 0 and 1, or get or toInt throws; a null
     * list yields the text null, which toInt rejects.
     */
    private fun toRecommendBlogArticles(list: List<*>?): RecommendBlogArticles {
        return RecommendBlogArticles(
            list?.get(0).toString().toInt(),
            list?.get(2).toString(),
            list?.get(1).toString().toInt(),
            list?.get(3).toString(),
            list?.get(4).toString(),
            list?.get(6).toString(),
            list?.get(5).toString(),
            noticeId = list?.get(8).toString(),
            noticeType = list?.get(10).toString()
        )
    }

    /**
     * Also sets filterToggled to true, so the next toggleFilter call opens the menu.
     */
    private fun updateFilterIcon(type: FilterType) {
        val sanitizedFilterType = type
        this.filterToggled = true
        val icon = if (sanitizedFilterType != FilterType.ALL)
            R.drawable.notificationfilterapplied
        else
            R.drawable.notificationfilter
        this.ui.notificationFilterButton.setImageResource(icon)
    }

    /**
     * Compares every pair of top-level contents by id. Example: current ids 1, 2, 3 against cached
     * ids 2, 3, 3 append 2, 3, 3, one entry per equal pair; pairs whose ids are both null add
     * nothing.
     */
    internal fun collectMatchingIds(currentIds: NotificationListContents, cachedIds: NotificationListContents) {
        currentIds.contents?.forEach { outer ->
            cachedIds.contents?.forEach { inner ->
                if (outer.id == inner.id) outer.id?.let { matchedIds.add(it) }
            }
        }
    }

    /**
     * Maps the filter to the string sent with the filter tap event; the when is exhaustive, so a
     * new FilterType value will not compile until it is mapped here.
     */
    private fun filterTypeToKey(type: FilterType): String {
        return when (type) {
            FilterType.ALL -> "all"
            FilterType.FOLLOW -> "follow_blog"
            FilterType.REGULAR -> "regularly_news"
            FilterType.REPORT -> "report"
            FilterType.DISASTER -> "disaster"
            FilterType.RECOMMEND_BLOG -> "regularly_blog"
            FilterType.NOTICE -> "info"
            FilterType.RECOMMEND_CONTENT -> "recommended"
        }
    }

    /**
     * Fills from the article first and then from the feature, so when an entry has both, the
     * feature's title, image, URL, article id and date win. With neither, the default Notification
     * comes back unchanged. browserFlg is true only when browserTransitionFlg equals 1.
     */
    private fun buildNotification(id: Int, data: NotificationArticles, type: String, detailType: String): Notification {
        val notification = Notification()
        data.let {
            it.article?.let { article ->
                notification.id = id
                notification.message = it.vender?.name ?: ""
                notification.title = article.title ?: ""
                notification.imageUrl = article.thumbnailUrl
                notification.contentUrl = article.contentUrl
                notification.articleId = article.id ?: 0
                notification.publicDatetime = article.publicDatetime
                notification.type = type
                notification.detailType = detailType
                notification.blogId = it.blog?.id ?: 0
                notification.blogTitle = it.blog?.title ?: ""
                notification.browserFlg = it.browserTransitionFlg == 1
                notification.campaignId = it.campaignId
            }

            it.feature?.let { feature ->
                notification.id = id
                notification.message = it.vender?.name ?: ""
                notification.title = feature.title ?: ""
                notification.imageUrl = feature.thumbnailUrl
                notification.contentUrl = feature.contentUrl
                notification.articleId = feature.articleId ?: 0
                notification.publicDatetime = feature.publicDatetime
                notification.type = type
                notification.detailType = detailType
                notification.blogId = it.blog?.id ?: 0
                notification.blogTitle = it.blog?.title ?: ""
                notification.browserFlg = it.browserTransitionFlg == 1
                notification.campaignId = it.campaignId
            }
        }
        return notification
    }

    /**
     * Clears the shared list and pushes it to the adapter before rebuilding, so with no contents
     * the screen shows an empty list. The finally block stops the refresh indicator even when
     * buildItems throws.
     */
    internal fun reloadList(loadType: LoadType) {
        try {
            PopUpUtils.getNotifications().clear()
            adapter.setItems(PopUpUtils.getNotifications())
            contents?.let { buildItems(it, loadType) }
        } finally {
            ui.refresher.completeRefresh()
        }
    }

    /**
     * When the device and the shared online flag both report a connection, the failure shows as
     * the empty state; otherwise the offline banner appears and the cached list is loaded. Either
     * way the refresh indicator and the progress bar are stopped.
     */
    internal fun handleFetchError(error: FuelError) {
        error.printStackTrace()
        val isConnected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        val shouldShowError = (LivedoorNews.isOnline() && isConnected)
        if (shouldShowError)
            showEmptyState()
        else {
            ui.networkText.visibility = View.VISIBLE
            fetchFromCache()
        }
        ui.refresher.completeRefresh()
        DataRefresher.end(HomeFragment.LoadType.EXECUTE, ProgressEvent.Place.INFO, AppResources.getInteger(
            R.integer.progress_end_info
        ))
    }

    /**
     * Records whether system notifications are off, clears contents and starts the progress bar
     * for PULL_REFRESH, EXECUTE and MORE; FAIL and NONE skip it. Topic ids are refreshed first
     * because they go out with the request. The Result's success and failure calls each invoke
     * their handler only for the matching outcome.
     */
    private fun fetchNotifications(type: LoadType) {
        context?.let {  ctx -> this.notificationsDisabled = !NotificationManagerCompat.from(ctx).areNotificationsEnabled()}
        contents = null
        when (type) {
            LoadType.PULL_REFRESH, LoadType.EXECUTE, LoadType.MORE ->
                DataRefresher.fetch(
                    ProgressEvent.Place.INFO,
                    AppResources.getInteger(R.integer.progress_before_info),
                    AppResources.getInteger(R.integer.progress_waiting_info)
                )
            else -> {}
        }
        NotificationTopicUtils.updateTopicIds(this.notificationsDisabled)
        httpGet(MainActivity.userId, NotificationTopicUtils.getTopicIds()) { _, _, result ->
            result.success(NotifyLoadSuccess(this))
            result.failure(NotifyLoadError(this))
        }
    }

    /**
     * With the device connected and the online flag set, only the banner is hidden. Otherwise the
     * cached notification list is read, wrapped with its two other fields null and rendered as a
     * full load. The network check is restarted in both cases.
     */
    private fun fetchFromCache() {
        val isConnected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        val shouldShowError = (LivedoorNews.isOnline() && isConnected)

        if (shouldShowError) {
            ui.networkText.visibility = View.GONE
        } else {
            ui.networkText.visibility = View.VISIBLE

            // Dispatchers.Main keeps the rebuild that follows on the UI thread, where the views
            // may be touched.
            GlobalScope.launch(Dispatchers.Main) {
                val entry = DownloadCache.getEntry("notification_list")
                val listContents = DownloadCache.parseNotificationList(entry)

                this@NotifyFragment.contents = NotificationListContents(
                    listContents?.toMutableList(),
                    null, null
                )
                PopUpUtils.getNotifications().clear()
                reloadList(LoadType.EXECUTE)
            }
        }
        LivedoorNews.startNetworkCheck()
    }

    /**
     * Sends the stored cursor pair with fresh topic ids; results go to the NotifyMore handlers
     * rather than the full-load ones.
     */
    private fun fetchNextPage() {
        NotificationTopicUtils.updateTopicIds(this.notificationsDisabled)
        httpGetOffset(MainActivity.userId, offsetAnchor, offsetId, NotificationTopicUtils.getTopicIds())  { _, _, result ->
            result.success(NotifyMoreSuccess(this))
            result.failure(NotifyMoreError(this))
        }
    }

    /**
     * With previousCount at 0, the stale-page check after this rebuild always sees a change,
     * because a build holds at least the banner row. So no retry page is fetched.
     */
    private fun resetAndReload() {
        PopUpUtils.getNotifications().clear()
        ui.setEmptyVisible(false)
        previousCount = 0
        // Rebuilds from the held contents only; no request is sent, so a filter change also works
        // offline.
        reloadList(LoadType.EXECUTE)
    }

    /**
     * Opens contentUrl with ACTION_VIEW, leaving the choice of app to the system, then logs the
     * tap.
     */
    private fun openContentUrl(model: Notification) {
       startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.contentUrl)))
       AnalyticsLogger.EventTracker.trackContactTap()
   }

    /**
     * Clears old subscriptions before adding new ones, so a recreated view does not receive each
     * event twice. serialize lets events posted from several threads arrive one at a time, and
     * observeOn moves handling to the main thread so the handlers can touch views.
     */
    private fun subscribeEvents() {
        this.disposables?.clear()

        if (this.disposables == null)
            this.disposables = CompositeDisposable()

        this.disposables?.add(
            EventBus.ofType(ObjectChangeEvent::class.java).serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(::onRowEventError)
            .subscribe(::handleRowEvent))
        this.disposables?.add(
            EventBus.ofType(ProgressEvent::class.java).serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(::onNotificationEventError)
            .subscribe(::handleNotificationEvent))
        this.disposables?.add(
            EventBus.ofType(ClickEvent::class.java).serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(::onMainEventError)
            .subscribe(::handleMainEvent))
    }

    /**
     * CLICK re-submits the shared list so the adapter redraws; ALLOW hides the empty view and
     * rebuilds from the held contents. Exceptions are caught and logged, so they never reach the
     * stream and end the subscription.
     */
    private fun handleMainEvent(mainEvent: ClickEvent) {
        try {
            when (mainEvent.type) {
                ClickEvent.Action.CLICK -> adapter.setItems(PopUpUtils.getNotifications())
                ClickEvent.Action.ALLOW -> {
                    ui.setEmptyVisible(false)
                    reloadList(LoadType.EXECUTE)
                }
                else -> {}
            }
        } catch (e: Exception) {
            Timber.d("fail mainActivity %s", e.message)
        }
    }

    private fun onRowEventError(error: Throwable) {
        Timber.d("rx event bus error : %s", error.message)
    }

    /**
     * Only DEL events change the list; a failing removal is logged instead of ending the
     * subscription.
     */
    private fun handleRowEvent(rowEvent: ObjectChangeEvent) {
        if (rowEvent.event == ObjectChangeEvent.ChangeType.DEL)
            try {
                adapter.removeItem(rowEvent.any)
                Timber.d("RowEvent.EventType.DEL")
            } catch (exception: Exception) {
                Timber.d("fail ui change %s", exception.message)
            }
    }

    private fun onNotificationEventError(error: Throwable) {
        Timber.d("rx event bus error : %s", error.message)
    }

    /**
     * Forwards progress events to DataRefresher together with this screen's two progress views.
     */
    private fun handleNotificationEvent(notificationEvent: ProgressEvent) {
        DataRefresher.update(notificationEvent, ProgressEvent.Place.INFO, ui.beforeProgress, ui.levelProgress)
    }

    private fun onMainEventError(error: Throwable) {
        Timber.d("rx event bus error : %s", error.message)
    }

    /**
     * Example: with itemCount 20, positions 19 and 20 count as the end, since 20 - 19 = 1. A
     * Footer row is appended before the request. Nothing happens once either offset flag is set,
     * when offline, or with auto-load off.
     */
    fun loadMoreIfNeeded(position: Int) {
        val atEnd = (itemCount - position) <= 1
        val connected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        if (atEnd && !hasNoSecondOffset && !hasNoFirstOffset && connected && autoLoadEnabled) {
            PopUpUtils.getNotifications().add(NotifyAdapter.Footer())
            adapter.setItems(PopUpUtils.getNotifications())
            fetchNextPage()
        }
    }

    /**
     * Only ever sets the flags; a non-null offset does not clear them, so exhaustion lasts until
     * onRefresh.
     */
    internal fun updateOffsets(newsOffset: Int?, nextPageOffset: Int?) {
        if (newsOffset == null) hasNoFirstOffset = true
        if (nextPageOffset == null) hasNoSecondOffset = true
    }

    // NotificationListener

    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, position: Int) {
        (activity as LDNActivity).snackView = ui.adsCoordinatorLayout
        (activity as LDNActivity).bookmarkArticle(article, vender, position, 56)
    }

    /**
     * Records the article as not interested; requireContext throws IllegalStateException when the
     * fragment has no context.
     */
    override fun hideArticle(article: Article, vender: Int, id: Int) {
        ArticleStore.addNotInterested(article.id, requireContext())
    }

    /**
     * The context key pairs articleId with the notification id; when either is null or the
     * fragment has no context, history, the tap log and the CLICK event are skipped but navigation
     * still runs. History is written only for a non-zero article id.
     */
    override fun onNotificationClicked(notification: Notification?, position: Int) {
        if (clickGuard) return// check click can't multiTap
        else clickGuard = true

        val notificationContext = makeContextKey(context, notification?.articleId, notification?.id)
        if (notificationContext != null) {
            val item = Article(notification?.articleId ?: 0, notification?.title, notification?.publicDatetime ?: "", notification?.imageUrl, null, notification?.contentUrl)
            val vender = Vender(notification?.id, notification?.message, null, null)

            if (notification?.articleId != 0 && notification?.articleId != null) {
                ArticleStore.addHistory(item, vender, notificationContext.context, null)
            }

           AnalyticsLogger.EventTracker.logNoticeTap(notification?.id?.toString() ?: "", notification?.detailType ?: "", position)
            // Posting CLICK makes handleMainEvent re-submit the shared list to the adapter.
            EventBus.post(ClickEvent(ClickEvent.Action.CLICK))
        }

        notification?.let { notification ->
            notification.title = notification.title
            // follow opens the web view with blog parameters and returns early, so
            // trackNotificationTap is not logged for it; recommend_blog, disaster and any other
            // type open NotifyDetailActivity.
            when (notification.type) {
                "follow" -> {
                    val params = arrayOf(
                        "url" to notification.contentUrl,
                        "webViewBlogArticleTitle" to notification.title,
                        "webViewBlogId" to notification.blogId,
                        "webViewBlogArticleId" to notification.articleId,
                        "webViewBlogArticleImageUrl" to notification.imageUrl
                    )
                    requireActivity().startActivity<CommonWebViewActivity>(*params)
                    return
                }
                "report", "recommend_content", "info", "regular" -> {
                    // With an article id, a campaign that asks for the browser opens externally
                    // and the article detail is still requested; the failure handler also gets the
                    // notification.
                    if (notification.articleId != 0) {
                        if (notification.detailType == "campaign" && notification.browserFlg) {
                            openContentUrl(notification)
                        }
                        httpGetArticle(notification.articleId, MainActivity.userId) { _, _, result ->
                            result.success(ArticleDetailHandler(this@NotifyFragment))
                            result.failure(NotifyItemErrorHandler(this@NotifyFragment, notification))
                        }
                    } else {
                        // Without an article id, every type except an info campaign opens
                        // NotifyInformationActivity; campaigns then open externally when
                        // browserFlg is set, otherwise in the in-app web view with their campaign
                        // id. Example: a report campaign with browserFlg false opens both
                        // NotifyInformationActivity and the web view.
                        if (notification.type != "info" || notification.detailType != "campaign") {
                            requireActivity().startActivity<NotifyInformationActivity>("data" to notification)
                        }

                        if (notification.detailType == "campaign" && notification.browserFlg) {
                            openContentUrl(notification)
                        } else if (notification.detailType == "campaign") {
                            requireActivity().startActivity<CommonWebViewActivity>(
                                "url" to notification.contentUrl,
                                "campaign_id" to notification.campaignId)
                        }
                    }
                }
                else -> {
                    requireActivity().startActivity<NotifyDetailActivity>("data" to notification)
                }
            }

            AnalyticsLogger.EventTracker.trackNotificationTap(notification.id, notification.type, position)
        }
    }

    /**
     * Hides the offline banner, sets the shared online flag and shows a connected snackbar; the
     * list is not reloaded here.
     */
    override fun onConnected() {
        ui.networkText.visibility = View.GONE
        LivedoorNews.setOnline(true)
        val layout = ui.coordinatorLayout
        val info = getString(R.string.information_connect_internet)
        SnackbarUtil.show(this, layout, info)
    }

    /**
     * Example: with filterToggled false, the first call only sets it true and shows the plain
     * icon; the next call shows the applied icon, opens the menu and logs the current filter key.
     */
    fun toggleFilter() {
        if (filterToggled) {
            // Filter EventTracker
            val key = filterTypeToKey(filterType)

            filterToggled = false
            ui.notificationFilterButton.setImageResource(R.drawable.notificationfilterapplied)
            showFilterMenu()

            AnalyticsLogger.EventTracker.logNoticeFilterTap(key)
        } else {
            filterToggled = true
            ui.notificationFilterButton.setImageResource(R.drawable.notificationfilter)
        }
    }

    /**
     * Opens FeatureActivity with the feature stored under the key read from key_feature.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, articleCount: Int, sendingScreen: String?) {
        val params = arrayOf(AppResources.getString(R.string.key_feature) to feature)
        requireActivity().startActivity<FeatureActivity>(*params)
    }

    /**
     * Expects item to be a blog row list in the layout toRecommendBlogArticles reads; anything
     * that is not a list reaches it as null. CLICK is posted whether or not a key can be made.
     */
    override fun openInAppBrowser(item: Any, articleCount: Int, isBlog: Boolean, vender: Vender?) {
        super.openInAppBrowser(item, articleCount, isBlog, vender)

        val recommendBlogArticles = toRecommendBlogArticles(item as? MutableList<*>)

        val id = recommendBlogArticles.articleId
        val blogId = recommendBlogArticles.blogId

        // The key needs both ids present; a null key skips the web view, history and both logs.
        val pairKey = makeContextKey(context, id, blogId)
        EventBus.post(ClickEvent(ClickEvent.Action.CLICK))

        if(pairKey!=null) {
            val param = arrayOf(
                "url" to recommendBlogArticles.contentUrl,
                "webViewBlogArticleTitle" to recommendBlogArticles.articleTitle,
                "webViewBlogId" to recommendBlogArticles.blogId,
                "webViewBlogArticleId" to recommendBlogArticles.articleId,
                "webViewBlogArticleImageUrl" to recommendBlogArticles.articleCoverImageUrl
            )
            requireActivity().startActivity<CommonWebViewActivity>(*param)

            // When the blog article has no thumbnail, the cover image URL goes into history
            // instead.
            val historyArticle =

                when (recommendBlogArticles.thumbnailUrl.isNullOrBlank()) {
                    true -> Article(
                        id = recommendBlogArticles.articleId ?: 0,
                        title = recommendBlogArticles.articleTitle,
                        publicDatetime = "",
                        thumbURL = recommendBlogArticles.articleCoverImageUrl,
                        image = null,
                        contentURL = recommendBlogArticles.contentUrl
                    )
                    false -> Article(
                        id = recommendBlogArticles.articleId ?: 0,
                        title = recommendBlogArticles.articleTitle,
                        publicDatetime = "",
                        thumbURL = recommendBlogArticles.thumbnailUrl,
                        image = null,
                        contentURL = recommendBlogArticles.contentUrl
                    )
                }

            val historyVender = Vender(
                recommendBlogArticles.blogId,
                recommendBlogArticles.blogTitle,
                null,
                null
            )

            ArticleStore.addHistory(historyArticle, historyVender, pairKey.context, null)

            AnalyticsLogger.EventTracker.tapPushListBlog(
                recommendBlogArticles.blogId,
                recommendBlogArticles.blogTitle,
                recommendBlogArticles.contentUrl,
                recommendBlogArticles.articleTitle,
                articleCount,
                recommendBlogArticles.noticeType
            )

            AnalyticsLogger.EventTracker.logNoticeTap(
                recommendBlogArticles.noticeId ?: "",
                recommendBlogArticles.noticeType ?: "",
                articleCount
            )
        }

        // Re-submits the list in every case, including when no key could be made.
        adapter.setItems(PopUpUtils.getNotifications())
    }

    /**
     * Points the host's snackbar at this screen's ad coordinator layout before delegating to the
     * host activity.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, type: Int, position: Int) {
        (activity as LDNActivity).snackView = ui.adsCoordinatorLayout
        (activity as LDNActivity).bookmarkArticle(article, vender, type, 56)
    }

    override fun favoriteArticle(article: Article, vender: Vender?, type: Int, position: Int) {
        (activity as LDNActivity).snackView = ui.adsCoordinatorLayout
        (activity as LDNActivity).favoriteArticle(article, vender, type, 56)
    }

    // Fragment & Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This fragment is passed as all three of the adapter's listeners.
        context?.let {
            this.adapter =  NotifyAdapter(it, this, this, itemListener = this)
        }

        this.subscribeEvents()

        ui = NotifyUI()
        activity?.let {
            fragmentView = ui.createView(AnkoContext.create(it, this))
        }

        ui.recycler.adapter = this.adapter
        // A maximum of 0 for view type 0 keeps no spare holders of that type in the pool, so those
        // rows are inflated fresh instead of reused.
        ui.recycler.recycledViewPool.setMaxRecycledViews(0, 0)

        ui.refresher.setOnRefreshListener {
            onRefresh(ui)
        }
        ViewUtils.setSupportToolbar(this, ui.toolbar)

        // 戻るボタンを表示する
        if (arguments?.getBoolean("screen_target_link") == true) {

            // The back arrow appears only when the screen_target_link argument is true.
            ui.toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
            ui.toolbar.setNavigationOnClickListener { v ->
                onNavigationClick(v)
            }

        }

        // The first load is an EXECUTE, so the empty state is decided once it finishes.
        this.fetchNotifications(LoadType.EXECUTE)

        AnalyticsLogger.ScreenEvents.trackNotification()
        // Tells the impression tracker that the notification screen is the current one.
        ImpressionTracker.helper.nowScreen = "notification"

        return this.fragmentView
    }

    /**
     * Only clears the subscriptions; the container stays and can take new ones if subscribeEvents
     * runs again.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hiding pauses network monitoring; showing re-registers this fragment as the listener,
     * scrolls to top when it is the main activity's current fragment, and falls back to the cache
     * when offline.
     */
    override fun onHiddenChanged(hidden: Boolean) {
       super.onHiddenChanged(hidden)
       if (hidden) {
            LivedoorNews.stopNetworkCheck()
        } else {
            LivedoorNews.networkChecker.setListener(this)
            // as? makes a host other than MainActivity skip the scroll instead of throwing.
            if ((activity as? MainActivity)?.currentFragment == this) {
                ScrollTracker.scrollToTopAndTrack(ui.recycler, body = true, screen = ScreenType.NOTIFICATION,
                    clickTarget = ClickTargetType.NOTIFICATION_SCROLL)
            }
            val isConnected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false

            if (LivedoorNews.isOnline() && isConnected) {
                ui.networkText.visibility = View.GONE
            } else {
                ui.networkText.visibility = View.VISIBLE
                fetchFromCache()
            }
            AnalyticsLogger.ScreenEvents.trackNotification()
            LivedoorNews.startNetworkCheck()
        }
    }

    /**
     * Monitoring stops while paused and restarts in onResume.
     */
    override fun onPause() {
        super.onPause()
        LivedoorNews.stopNetworkCheck()
    }

    /**
     * Re-registers the network listener, unlocks taps and loads from the cache when offline;
     * hasResumed is reset to false on every resume.
     */
    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)
        clickGuard = false

        val isConnected = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false

        if (LivedoorNews.isOnline() && isConnected) {
            ui.networkText.visibility = View.GONE
        } else {
            ui.networkText.visibility = View.VISIBLE
            fetchFromCache()
        }
        LivedoorNews.startNetworkCheck()

        hasResumed = false
        ui.loadAd()
    }

    /**
     * The online flag is set false before fetchFromCache runs, so it always takes the cache
     * branch.
     */
    override fun onDisconnected() {
        ui.networkText.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        fetchFromCache()
    }

    /**
     * Value key over context, id and blogId; only its context is read outside the class. Equality
     * compares the contexts with equals and the two ints by value. Example hash: with context hash
     * h, id 5 and blogId 7, the result is 31 * (31 * h + 5) + 7 = 961h + 162, wrapping on Int
     * overflow.
     */
    private class ContextKey(val context: Context, private val id: Int, private val blogId: Int) {
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is ContextKey -> false
                context != other.context -> false
                id != other.id -> false
                blogId != other.blogId -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = context.hashCode()
            result = 31 * result + id
            result = 31 * result + blogId
            return result
        }

        override fun toString(): String {
            return "Triple(context=$context, id=$id, blogId=$blogId)"
        }
    }

    /**
     * Passed to buildItems, where EXECUTE and PULL_REFRESH decide the empty state and only
     * PULL_REFRESH saves to the cache; FAIL and NONE start no progress in fetchNotifications.
     */
    enum class LoadType {
        EXECUTE,
        MORE,
        PULL_REFRESH,
        FAIL,
        NONE
    }


}
