/*
 * Shows one sub-category's list of articles and features in a recycler. The topic comes from the
 * pager position, or from previewTopicId when isLoaded is set. A reload starts in onFetch, goes
 * through fetchFromNewApi and getArticles to httpGetArticles, and its result reaches endProcessing
 * or failProcessing; on success, fetchTasks builds the cells. The fields items, articles, adCount,
 * offset and noMore carry state between these steps: items is the list pushed to the adapter, and
 * adCount decides where ad cells go. Taps, hides, bookmarks and favorites are forwarded to the
 * host LDNActivity and logged, as preview events instead of home events when isLoaded is set.
 */
package app.subcategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.home.HomePagerUi
import app.home.common.AdItem
import app.home.common.CellItem
import app.home.common.ViewType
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
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetArticles
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents
import app.actiondialog.ArticleActionSheet
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import timber.log.Timber
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class SubCategoryFragment : BaseHomeFragment() {

	/**
	 * Cells shown by the adapter, in display order. fetchTasks only appends to it, so refresh
	 * paths clear it first, and onGeneralEvent edits its entries in place.
	 */
	private var items: MutableList<CellItem> = ArrayList()

	/**
	 * Last content returned by the API. A MORE result only replaces its featureArticles, while
	 * every other load type replaces the whole object.
	 */
	private var articles: ArticlesContentNew? = null
	/**
	 * Paging offset sent with each request. getArticles resets it to 0 for every load type except
	 * MORE and CHANGE_ONLINE, so an online-recovery reload keeps the current offset.
	 */
	private var offset: Int = 0
	/**
	 * Number of article or feature cells appended since the last reset. createAdItem reads it
	 * right after each increment to decide whether an ad cell follows. Pull-to-refresh and
	 * REFRESH_ADAPTOR reset it to 0.
	 */
	private var adCount: Int = 0
	private lateinit var fragmentView: View
	private lateinit var ui: HomeUi
	/**
	 * Set when a MORE load adds no new cells. onFetch clears it, and while it is set endProcessing
	 * only hides the loading row.
	 */
	private var noMore: Boolean = false

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)
		// The screen name follows topicId, so in preview mode it uses the preview topic.
		logScreenName = BaseHomeFragment.companion.getScreenNameFor(topicId, title, null)

		// In preview mode the screen view is tracked as soon as the view is created.
		if (isLoaded) {
			ScreenEvents.trackHome(logScreenName, null, null)
		}
		return view
	}

	override fun createContentView(): View {
		ui = HomeUi()
		activity?.also {
			fragmentView = ui.createView(AnkoContext.create(it, this))
		}
		setupRecycler(ui.recycler)
		// Raises the recycled-view limit to 400 for feature and article rows, so many rows of
		// these two types can be kept for reuse.
		ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.FEATURE.code, 400)
		ui.recycler.recycledViewPool.setMaxRecycledViews(ViewType.ARTICLE.code, 400)

		// Preview mode disables pull-to-refresh; otherwise a pull goes through onPullRefresh.
		if (isLoaded) {
			ui.refresher.isEnabled = false
		} else {
			ui.refresher.setOnRefreshListener { onPullRefresh(ui, this) }
		}

		return fragmentView
	}

	/**
	 * Runs only when the refresher allows a refresh. It resets adCount so ad placement restarts
	 * from the first cell of the new list, then reloads with PULL_REFRESH.
	 */
	private fun onPullRefresh(ui: HomeUi, self: SubCategoryFragment) = with(ui) {
		if (refresher.canRefresh()) {
			refresher.startRefresh()
			EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
			EventBus.post(TypeEvent(screen))
			self.adCount = 0
			onFetch(HomeFragment.LoadType.PULL_REFRESH)
		}
	}

	/**
	 * Entry point for every reload. With a network connection the request goes out through
	 * fetchFromNewApi. Without one, FAIL_GET_ARTICLE is posted, and the refresh indicator is
	 * stopped in a finally block so it keeps no spinner even if posting throws.
	 */
	override fun onFetch(fetch: HomeFragment.LoadType) {
		logRefreshScroll(fetch, ui.recycler)
		fetchIfRefresh(fetch)
		// Cleared before every fetch so that an earlier empty MORE page cannot cut a new load
		// short.
		noMore = false
		if (hasNetwork()) {
			fetchFromNewApi(fetch)
		} else {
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
	 * Success path of getArticles. It rebuilds the short history list in ArticleUtils, tags debug
	 * types and hands the stored content to fetchTasks. It then runs the callback and attaches
	 * impression tracking; the refresh indicator is finished in finally whatever happens in
	 * between.
	 */
	private fun endProcessing(fetch: HomeFragment.LoadType, callback: (() -> Unit)?) {
		Timber.d("SubCategoryFragment endProcessing call")
		if (noMore) {
			adapter.hideLoading()
			return
		}

		// Stops without touching the list when the fragment has no context.
		val context = context ?: return

		// ArticleUtils.articles gets a fresh list, which is refilled from the reversed history. A
		// history of 15 entries a1..a15 yields a15 down to a6.
		ArticleUtils.articles = ArrayList()
		context.let {
			ArticleStore.loadHistory(it) { list ->
				// keep the first 10 entries of the reversed history
				list.reversed().forEachIndexed { i, article ->
					if (i < 10) {
						ArticleUtils.articles.add(article)
					}
				}
			}
		}

		// Debug types are applied to the stored content in place; also returns the same object, so
		// articles is reassigned to itself.
		articles = articles?.also {
			ArticleUtils.setDebugTypes(it)
		}

		try {
			// 追加の取得の場合は総数更新を行わない
			if (fetch != HomeFragment.LoadType.MORE) {
				noMore = false
				articles?.total = articles?.featureArticles
			}

			Timber.d("SubCategoryFragment endProcessing fetch: %s(isNoMore = %s)", fetch, noMore)

			ArticleUtils.activateBookmarks(context)
			if (fetch == HomeFragment.LoadType.PULL_REFRESH || fetch == HomeFragment.LoadType.PASSED_REFRESH
				|| fetch == HomeFragment.LoadType.CHANGE_ONLINE || fetch == HomeFragment.LoadType.CHANGE_OFFLINE) {
				// Refresh and online/offline reloads empty the cell list first, because fetchTasks only appends.
				// Skipping this would show the old cells twice.
				items.clear()
				adapter.updateItems(items)
			}
			// fetchTasks is skipped when no content is stored, which leaves the list as cleared
			// above.
			articles?.let { fetchTasks(articlesContent = it, debug = true, type = fetch) }

			callback?.invoke()

			// An exception while attaching the impression listener is printed and swallowed, so it
			// does not escape endProcessing.
			try {
				ImpressionTracker.addLayoutListener(context, ui.recycler, HomePagerUi.toolbarHeight)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} finally {
			ui.refresher.finishRefresh()
		}
	}

	/**
	 * Failure path of getArticles. Only non-MORE loads post FAIL_GET_ARTICLE, so a failed extra
	 * page shows no error message. In every case the callback still runs, and the finally block
	 * hides the cover layout and stops the refresh indicator.
	 */
	private fun failProcessing(error: FuelError, fetch: HomeFragment.LoadType, callback: (() -> Unit)?) {
		Timber.d("SubCategoryFragment failProcessing call %s", fetch)

		try {
			error.printStackTrace()
			if (fetch != HomeFragment.LoadType.MORE) {
				EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
				Timber.d("Feature failProcessing #call ldnSnackBar")
			}
			fetchIfRefresh(fetch)
			callback?.invoke()
		} finally {
			ui.coverLayout.visibility = View.GONE
			ui.refresher.finishRefresh()
		}
	}

	/**
	 * Only load types other than MORE reach getArticles. A MORE call, or a call made with no
	 * context, returns without a request and without invoking the callback.
	 */
	private fun fetchFromNewApi(fetch: HomeFragment.LoadType, callback: (() -> Unit)? = null) {
		Timber.d("sub category fetchFromNewApi call")
		context ?: return
		if (fetch != HomeFragment.LoadType.MORE) {
			getArticles(fetch, callback)
		}
	}

	/**
	 * Turns ArticlesContentNew into cells. For non-MORE loads, total is de-duplicated and each
	 * entry that buildItemFor turns into a cell is appended, followed by an ad cell when
	 * createAdItem returns one; total is then cut down to those entries. For MORE loads, a
	 * featureArticles entry is appended only if its id is non-zero and not already among the
	 * cells. Both paths end by hiding the cover and pushing items to the adapter.
	 */
	private fun fetchTasks(articlesContent: ArticlesContentNew, debug: Boolean, type: HomeFragment.LoadType) {
		ArticleUtils.applyStatusFlgToAll(articlesContent)
		context?.also {
			// The not-interested ids are loaded into ArticleUtils.notInterestedIds before the
			// cells are built.
			ArticleStore.loadNotInterested(it) { ArticleUtils.notInterestedIds = it }
		}

		Timber.d("CategoryFeatureFragment fetchTasks %s", type)
		if (type != HomeFragment.LoadType.MORE) {
			articlesContent.total = ArticleUtils.filterDuplicates(articlesContent.total)
			articles = articlesContent
			logRefreshScroll(type, ui.recycler)
			// Keeps only the entries that got a cell; an entry for which buildItemFor returns null
			// is dropped from total at the end.
			val items = mutableListOf<ArticlesNew>()
			articlesContent.total?.forEach { articlesNew ->
				val item = ArticleUtils.buildItemFor(true, articlesNew, debug, null, null)
				if (item != null) {
					items.add(articlesNew)
					this.items.add(item)
					// adCount is bumped before createAdItem is called, so with an interval
					// resource of 5 an ad follows the 5th, 10th and later cells.
					adCount++
					createAdItem()?.let { adItem -> this.items.add(adItem) }
				}
			}
			articlesContent.total = items
			Timber.d("SubCategoryFragment fetchTasks ###end(total: %s really add: %s(get: %s) offset: %s",
				this.items.size, this.items.size, articles?.featureArticles?.size, offset)
		} else {
			adapter.hideLoading()
			val items = mutableListOf<ArticlesNew>()
			articlesContent.featureArticles = ArticleUtils.filterDuplicates(articlesContent.featureArticles)
			articlesContent.featureArticles?.forEach { articlesNew ->
				val newId = articlesNew.article?.id ?: articlesNew.feature?.id ?: 0
				if (newId != 0) {
					var isDuplicateItem = false
					// Linear scan over all current cells: an entry counts as a duplicate when any
					// ArticlesNew cell has the same article or feature id. For example, new id 42
					// is skipped if a cell for 42 is already shown.
					this.items.forEach {
						val content = it.content
						if (content is ArticlesNew) {
							val existId = content.article?.id ?: content.feature?.id ?: 0
							if (newId != 0 && existId == newId) {
								isDuplicateItem = true
							}
						}
					}
					// 重複していないコンテンツであれば追加
					if (!isDuplicateItem) items.add(articlesNew)
				}
			}
			Timber.d("SubCategoryFeatureFragment fetchTasks add article %s(exclude: %s)", items.size, (articlesContent.featureArticles?.size ?: 0) - items.size)
			// An empty result marks the end of paging through noMore, which makes a later
			// endProcessing only hide the loading row.
			if (items.size > 0) {
				items.forEach {
					val item = ArticleUtils.buildItemFor(true, it, false, null, null)
					if (item != null) {
						this.items.add(item)
						adCount++
						createAdItem()?.let { adItem -> this.items.add(adItem) }
					}
				}
			} else {
				noMore = true
			}
			Timber.d("SubCategoryFeatureFragment fetchTasks ###end(total: %s really add: %s(get: %s) offset: %s)",
				this.items.size, items.size, articles?.featureArticles?.size, offset)
		}
		ui.coverLayout.visibility = View.GONE
		adapter.updateItems(this.items)
		fetchIfRefresh(type)
	}

	/**
	 * Requests the current topic at the current offset; the callback sends success to
	 * endProcessing and failure to failProcessing.
	 */
	private fun getArticles(fetch: HomeFragment.LoadType, callback: (() -> Unit)?) {
		Timber.d("sub category getArticles call")
		context ?: return

		if ((fetch != HomeFragment.LoadType.MORE) && fetch != HomeFragment.LoadType.CHANGE_ONLINE) {
			offset = 0
			Timber.d("SubCategoryFeatureFragment offset init: %s", offset)
		}

		Timber.d("SubCategoryFeatureFragment offset call: %s", offset)

		httpGetArticles(MainActivity.userId, topicId, offset) { _, _, result ->
			result.success {
				// A full load replaces the stored content. A MORE load keeps it and swaps only
				// featureArticles, which fetchTasks then appends.
				if (fetch != HomeFragment.LoadType.MORE) {
					articles = it
				} else {
					articles?.featureArticles = it.featureArticles
				}
				Timber.d("SubCategoryFragment getArticles success")
				endProcessing(fetch, callback)
			}
			result.failure {
				Timber.d("SubCategoryFragment getArticles fail")
				failProcessing(it, fetch, callback)
			}
		}
	}

	/**
	 * Topic used for requests and tracking: previewTopicId in preview mode, otherwise the topicsId
	 * of the pager sort label at this fragment's position. Any exception while reading the labels,
	 * such as a position past the end of the list, gives 0.
	 */
	private val topicId: Int
		get() {
			if (isLoaded) return previewTopicId

			return try {
				val sortLabels: List<SortLabel> = HomePagerFragment.sortLabels
				sortLabels.get(position).topicsId
			} catch (e: Exception) {
				0
			}
		}

	/**
	 * The base class sees the tap first. The feature is then opened through the host activity, and
	 * a preview or home-tap event is logged depending on isLoaded.
	 */
	override fun openFeature(feature: Feature, index: Int, vender: Vender?, extra: Int, list: String?) {
		super.openFeature(feature, index, vender, extra, list)

		(activity as LDNActivity).openFeature(feature, index, vender, extra, list)
		if (isLoaded) {
			EventTracker.previewFeature(feature, logScreenName, index, null, null)
		} else {
			EventTracker.tapHomeFeature(feature, index, logScreenName, position, topicId, vender, list)
		}
	}

	override fun openArticle(article: Article, index: Int, isExcludeNetworkCheck: Boolean, vender: Vender?, list: String?, extra: Int) {
		super.openArticle(article, index, isExcludeNetworkCheck, vender, list, extra)

		// shareURL is set to the content URL before the article goes to the activity. The activity
		// receives null for list, while the tracking call below still gets it.
		article.shareURL = article.contentURL
		(activity as LDNActivity).openArticle(article, index, isExcludeNetworkCheck, vender, null, extra)
		if (isLoaded) {
			EventTracker.previewArticle(article, logScreenName, index, null, null)
		} else {
			EventTracker.tapHomeArticle(article, index, logScreenName, position, topicId, vender, list)
		}
	}

	/**
	 * Opens the item's content URL in CommonWebViewActivity and logs the tap. Items that are
	 * neither Article nor Feature get only the base call.
	 */
	override fun openInAppBrowser(item: Any, index: Int, isFeature: Boolean, vender: Vender?) {
		super.openInAppBrowser(item, index, isFeature, vender)

		if (item is Article) {
			requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
			if (isLoaded) {
				EventTracker.previewArticle(item, logScreenName, index, null, null)
			} else {
				EventTracker.tapHomeArticle(item, index, logScreenName, position, topicId, vender, null)
			}
		} else if (item is Feature) {
			requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
			if (isLoaded) {
				EventTracker.previewFeature(item, logScreenName, index, null, null)
			} else {
				EventTracker.tapHomeFeature(item, index, logScreenName, position, topicId, vender, null)
			}
		}
	}

	/**
	 * Only ADD_TEXT events reach the adapter, and failures there are logged instead of thrown.
	 */
	override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
		if (event.getEvent() == ArticleUpdateEvent.Kind.ADD_TEXT) {
			try {
				adapter.applyArticleEvent(event)
			} catch (e: Exception) {
				Timber.d("fail ui change %s", e.message)
			}
		}
	}

	/**
	 * Handles main-view events only while a context exists. REFRESH_ADAPTOR resets adCount and
	 * reloads with PASSED_REFRESH. ONLINE reloads with CHANGE_ONLINE, which keeps offset. OFFLINE
	 * stops the refresh indicator and schedules a CHANGE_OFFLINE load through fetchWithDelay.
	 * TAP_SAME scrolls only the page whose position is selected in the pager.
	 */
	override fun onHomeEventDispatch(event: MainViewEvent) {
		if (context == null) return

		try {
			when (event.getEvent()) {
				MainViewEvent.Kind.REFRESH_ADAPTOR -> {
					adCount = 0
					onFetch(HomeFragment.LoadType.PASSED_REFRESH)
				}
				MainViewEvent.Kind.ONLINE -> {
					onFetch(HomeFragment.LoadType.CHANGE_ONLINE)
				}
				MainViewEvent.Kind.OFFLINE -> {
					ui.refresher.isRefreshing = false
					ui.refresher.finishRefresh()
					fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE)
				}
				MainViewEvent.Kind.TAP_SAME -> {
					if (HomePagerFragment.selectedPosition == position) {
						onScrollEnd(ui.recycler)
					}
				}
				else -> {}
			}
		} catch (e1: Exception) {
			Timber.d("fail SubCategoryFragment ui change %s", e1.message)
		}
	}

	/**
	 * Progress events go to DataRefresher together with this screen's two progress views.
	 */
	override fun onArticleEventDispatch(event: ProgressEvent) {
		val screen = screen
		DataRefresher.update(event, screen, ui.beforeProgress, ui.levelProgress)
	}


	/**
	 * Marks every cell whose article or feature id matches the event's item as read for ADD and
	 * unread for any other kind. The adapter is refreshed only when at least one cell matched, and
	 * id 0 is ignored.
	 */
	override fun onGeneralEvent(event: ArticleListEvent) {
		val isAdd = event.getEvent() == ArticleListEvent.Kind.ADD
		val article = event.getArticle()

		val id = article.article?.id ?: article.feature?.id ?: 0
		if (id != 0) {
			var updated = false
			items.forEach {
				if (it.content is ArticlesNew) {
					val item = it.content as ArticlesNew
					val currId = item.article?.id ?: item.feature?.id ?: 0
					if (currId == id) {
						item.article?.alreadyRead = isAdd
						item.feature?.alreadyRead = isAdd
						updated = true
					}
				}
			}
			if (updated) adapter.updateItems(items)
		}
	}

	/**
	 * The host activity gets this screen's coordinator layout as snackView before hiding. The cell
	 * is then removed from the adapter, and the not-interested action is logged.
	 */
	override fun hideArticle(article: Article, index: Int, extra: Int) {
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).hideArticle(article, index, extra)
		adapter.removeItem(article)
		EventTracker.trackNotInterested(logScreenName, position, index, article.debugType, article, null, null)
	}

	/**
	 * Same order as hideArticle, for a feature.
	 */
	override fun hideFeature(feature: Feature, index: Int, extra: Int) {
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).hideFeature(feature, index, extra)
		adapter.removeItem(feature)
		EventTracker.trackNotInterested(logScreenName, position, index, feature.debugType, null, feature, null)
	}

	/**
	 * A clicked article's cell is removed from the list at once.
	 */
	override fun onArticleClicked(article: Article) {
		adapter.removeItem(article)
	}

	override fun onFeatureClicked(feature: Feature) {
		adapter.removeItem(feature)
	}

	/**
	 * Sets scene, referrer and snackView on the host activity before toggling, and passes 56 as
	 * extra regardless of the extra argument. The logged state is read from ArticleStore after the
	 * activity call.
	 */
	override fun bookmarkArticle(article: Article, vender: Vender?, index: Int, extra: Int) {
		(activity as LDNActivity).scene = tabKey
		(activity as LDNActivity).referrer = logScreenName
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).bookmarkArticle(article, vender, index, 56)
		context?.apply {
			EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmark(this, article), logScreenName, position, index, article.debugType, article, null, vender, null, null)
		}
	}

	/**
	 * Follows the same steps as bookmarkArticle and logs the favorite state read from
	 * ArticleStore.
	 */
	override fun favoriteArticle(article: Article, vender: Vender?, index: Int, extra: Int) {
		(activity as LDNActivity).scene = tabKey
		(activity as LDNActivity).referrer = logScreenName
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).favoriteArticle(article, vender, index, 56)
		context?.apply {
			EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(this, article), logScreenName, position, index, article.debugType, article, null, vender, null, null)
		}
	}

	/**
	 * Same steps as favoriteArticle, for a feature.
	 */
	override fun favoriteFeature(feature: Feature, vender: Vender?, index: Int, extra: Int) {
		(activity as LDNActivity).scene = tabKey
		(activity as LDNActivity).referrer = logScreenName
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).favoriteFeature(feature, vender, index, 56)
		context?.apply {
			EventTracker.trackFavoriteToggle("tap_home", ArticleStore.isFavorite(this, feature), logScreenName, position, index, feature.debugType, null, feature, vender, null, null)
		}
	}

	/**
	 * Same steps as bookmarkArticle, for a feature.
	 */
	override fun bookmarkFeature(feature: Feature, vender: Vender?, index: Int, extra: Int) {
		(activity as LDNActivity).scene = tabKey
		(activity as LDNActivity).referrer = logScreenName
		(activity as LDNActivity).snackView = ui.coordinatorLayout
		(activity as LDNActivity).bookmarkFeature(feature, vender, index, 56)
		context?.apply {
			EventTracker.trackReadLaterToggle("tap_home", ArticleStore.isBookmark(this, feature), logScreenName, position, index, feature.debugType, null, feature, vender, null, null)
		}
	}

	/**
	 * Packs the article and vender into a Bundle under the resource keys and opens the action
	 * sheet with it.
	 */
	override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, index: Int) {
		val bundle = Bundle()
		bundle.putSerializable(AppResources.getString(R.string.key_article), article)
		bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)

		showCommentDialog(bundle, scene, index)
	}

	/**
	 * Same as sendArticleEvent, with the feature stored under the feature key.
	 */
	override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, index: Int) {
		val bundle = Bundle()
		bundle.putSerializable(AppResources.getString(R.string.key_feature), feature)
		bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)

		showCommentDialog(bundle, scene, index)
	}

	/**
	 * Configures an ArticleActionSheet with labels shown, favourite and bookmark buttons and
	 * tracking turned off. It takes the index as scene and this fragment as listener and delegate.
	 * Nothing is shown when fragmentManager is null.
	 */
	private fun showCommentDialog(bundle: Bundle, source: String, index: Int) {
		with(ArticleActionSheet()) {
			arguments = bundle
			screenName = source
			showLabels = true
			showFavourite = false
			showBookmark = false
			trackingEnabled = false
			scene = index
			listener = this@SubCategoryFragment
			delegate = this@SubCategoryFragment
			this@SubCategoryFragment.fragmentManager?.also { show(it, tag) }
		}
	}

	/**
	 * Returns an ad cell when adCount is a multiple of the ad_every_pieces_category resource,
	 * otherwise null; preview mode never gets ads. With a resource value of 4, adCount 4 and 8
	 * yield an ad, while 5 to 7 do not.
	 */
	private fun createAdItem(): CellItem? {
		if (isLoaded) return null

		val needShowAds = (adCount % AppResources.getInteger(R.integer.ad_every_pieces_category)) == 0
		val adItem = if (needShowAds) {
			Timber.d("setAdItem adItem make (adCount: %s", adCount)
			AdItem()
		} else {
			null
		}
		return adItem
	}

	companion object {
		/**
		 * True when cid equals any of the listed category id resources. Each comparison reads its
		 * resource again, and the chain stops at the first match.
		 */
		fun isNewsCategory(cid: Int) =
			((cid == AppResources.getInteger(R.integer.category_id_government)
					|| cid == AppResources.getInteger(R.integer.category_id_korea)
					|| cid == AppResources.getInteger(R.integer.category_id_china)
					|| cid == AppResources.getInteger(R.integer.category_id_it)
					|| cid == AppResources.getInteger(R.integer.category_id_gadget)
					|| cid == AppResources.getInteger(R.integer.category_id_tv)
					|| cid == AppResources.getInteger(R.integer.category_id_animation)
					|| cid == AppResources.getInteger(R.integer.category_id_game)
					|| cid == AppResources.getInteger(R.integer.category_id_movie)
					|| cid == AppResources.getInteger(R.integer.category_id_music)
					|| cid == AppResources.getInteger(R.integer.category_id_book)
					|| cid == AppResources.getInteger(R.integer.category_id_korean_pop_culture)
					|| cid == AppResources.getInteger(R.integer.category_id_baseball)
					|| cid == AppResources.getInteger(R.integer.category_id_world_baseball)
					|| cid == AppResources.getInteger(R.integer.category_id_soccer)
					|| cid == AppResources.getInteger(R.integer.category_id_j_league)
					|| cid == AppResources.getInteger(R.integer.category_id_soccer_international)
					|| cid == AppResources.getInteger(R.integer.category_id_world_soccer)
					|| cid == AppResources.getInteger(R.integer.category_id_tennis)
					|| cid == AppResources.getInteger(R.integer.category_id_golf)
					|| cid == AppResources.getInteger(R.integer.category_id_fighting_sport)
					|| cid == AppResources.getInteger(R.integer.category_id_wrestling)
					|| cid == AppResources.getInteger(R.integer.category_id_horse_racing)
					|| cid == AppResources.getInteger(R.integer.category_id_car)
					|| cid == AppResources.getInteger(R.integer.category_id_health)
					|| cid == AppResources.getInteger(R.integer.category_id_life)
					|| cid == AppResources.getInteger(R.integer.category_id_fashion_beauty)
					|| cid == AppResources.getInteger(R.integer.category_id_lifestyle)
					|| cid == AppResources.getInteger(R.integer.category_id_love)))
	}
}
