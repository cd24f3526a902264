/*
 * Shows a keyword's article list in a home tab. Tab events and scrolling call onFetch and
 * onPositionChanged, which reset or keep the paging state and call one of two HTTP endpoints. A
 * successful response is stored in pendingContent, and finishLoad passes it to appendArticles,
 * which clears or extends the shared items list with headline, topic, article, date-heading and ad
 * rows before giving it to the adapter. Taps, favorites, bookmarks and action-sheet requests go to
 * the hosting LDNActivity and are logged through AnalyticsLogger, as preview events when
 * isLoaded() is true.
 */
package app.home.list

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
import app.news.ui.screen.home.top.HomeFragment.LoadType
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.KeywordArticlesContent
import com.linecorp.livedoornews.data.KeywordDesignation
import com.linecorp.livedoornews.data.KeywordDesignationContent
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetKeywordArticles
import com.linecorp.livedoornews.data.httpGetKeywordSpecial
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DataRefresher
import com.linecorp.livedoornews.utils.DateUtils
import java.util.Date
import timber.log.Timber
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class KeywordFragment(private val isSpecial : Boolean = false) : BaseHomeFragment()  {

	private lateinit var ui: HomeListUi
	/**
	 * Public, so it can be set from outside before the view is built; createContentView only falls
	 * back to the coordinator layout when it is still unset.
	 */
	lateinit var snackBaseView : View
	private lateinit var fragmentView: View
	var keyword : String? = null
	var keywordId : Int? = null
	/**
	 * The last successful response. It is null when keyword or keywordId is missing or the
	 * response had no keyword id, and finishLoad then appends nothing.
	 */
	private var pendingContent: KeywordDesignationContent? = null
	/**
	 * The same list object is handed to adapter.updateItems. appendArticles mutates it in place
	 * and onGeneralEvent flips read flags on its contents.
	 */
	private var items = mutableListOf<HomeAdapter.CellItem>()
	/**
	 * The date string of the previous article group. It is kept across MORE pages, so a page that
	 * continues the same date gets no second date heading.
	 */
	private var lastDate : String? = null
	/**
	 * In the non-special layout it counts only rows added after the first eleven. With isSpecial
	 * it restarts at 1 under each date heading. addAdIfNeeded reads it to decide where ads go.
	 */
	private var itemCount: Int = 0
	private var firstPage = true
	/**
	 * The number of GoogleAdKeywordItem rows added since the last non-MORE load. After 3,
	 * addAdIfNeeded switches to AdItem.
	 */
	private var adInsertCount = 0
	/**
	 * The paging cursor taken from the last response. It is null on a fresh load, so the first
	 * page is requested, and a null value also stops onPositionChanged from asking for more.
	 */
	private var offset: Int? = null
	private var lastScrollTime = 0L
	/**
	 * The number of article rows in the non-special layout. 0 selects the headline, 1 to 10 select
	 * topic rows, and 7 and 11 trigger the fixed ad slots.
	 */
	private var rowCount = 0

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)
		logScreenName = AppResources.getString(R.string.screen_name_keyword)
		if (isLoaded()) {
			AnalyticsLogger.ScreenEvents.trackPreview(logScreenName, keywordId, keyword)
		}
		AnalyticsLogger.ScreenEvents.trackKeywordNotification()

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}


	override fun createContentView(): View {
		ui = HomeListUi()
		activity?.let {
			// The view is only built when the fragment is attached to an activity.
			fragmentView = ui.createView(AnkoContext.create(it, this))
		}
		if(!::snackBaseView.isInitialized) {
			snackBaseView = ui.coordinatorLayout
		}
		setupRecycler(ui.recycler)
		setupRefresher(ui.refresher)
		return fragmentView
	}

	override fun trackScreen() {
		AnalyticsLogger.ScreenEvents.trackHome(logScreenName, keywordId, keyword)
	}

	override fun onHomeEventDispatch(event: MainViewEvent) {
		try {
			// without a context there is nothing to fetch into
			if(context == null)  return
			// Any exception raised while handling the event is logged and swallowed, so one bad
			// event does not crash the tab.
			when(event.event) {
				MainViewEvent.Kind.REFRESH_ADAPTOR -> onFetch(LoadType.PASSED_REFRESH)
				MainViewEvent.Kind.ONLINE -> onFetch(LoadType.CHANGE_ONLINE)
				MainViewEvent.Kind.OFFLINE -> {
					// Going offline stops the pull-to-refresh spinner before the delayed fetch is
					// scheduled.
					ui.refresher.isRefreshing = false
					ui.refresher.endRefresh()
					fetchWithDelay(LoadType.CHANGE_OFFLINE)
				}
				MainViewEvent.Kind.TAP_SAME-> {
					// A repeated tap only scrolls when this tab is the one currently selected in
					// the pager.
					if(HomePagerFragment.selectedPosition == tabPosition) {
						onScrollEnd(ui.recycler)
					}
				}
				else -> return
			}
		} catch (e: Exception) {
			Timber.d("fail KeywordFragment ui change %s", e.message )
		}
	}

	override fun onFetch(fetch : LoadType) {
		logRefreshScroll(fetch, ui.recycler)
		fetchIfRefreshDelayed(fetch)
		if (hasNetwork()) {
			loadContents(fetch)
		}
		else {
			// The finally block hides the cover and ends the refresh even if posting the failure
			// event throws.
			try {
				EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
				fetchIfRefresh(fetch)
			} finally {
				ui.coverLayout.visibility = View.GONE
				ui.refresher.endRefresh()
			}
			Timber.d("WARNING %s", "NO NETWORK")
		}
	}

	private fun loadContents(loadType: LoadType) {
		if(context == null) {
			return
		}

		// Every load type except MORE restarts paging: no offset, no previous date, first-page ad
		// spacing and a zero ad count.
		if(loadType != LoadType.MORE) {
			lastDate = null
			offset = null
			firstPage = true
			adInsertCount = 0
		}

		// With isSpecial set, the list comes from httpGetKeywordArticles. Otherwise it comes from
		// httpGetKeywordSpecial.
		if (isSpecial) {
			loadKeywordArticles(loadType)
		} else {
			loadSpecialKeyword(loadType)
		}
	}

	private fun loadSpecialKeyword(loadType: LoadType) {

		if(context == null) {
			return
		}

		if(keyword != null && keywordId != null) {
			httpGetKeywordSpecial(MainActivity.userId, keywordId.toString(), offset) { request, response, result ->
				result.success { contents ->
					pendingContent = contents
					// This response carries the offset as a string. A missing or non-numeric value
					// becomes null, which ends paging.
					offset = contents.offset?.toIntOrNull()
					finishLoad(loadType)
				}
				result.failure { error ->
					handleLoadError(error, loadType)

				}
			}
		}else{
			// With no keyword the load still finishes, so the refresh indicator ends and a pull or
			// passed refresh leaves the list empty.
			pendingContent = null
			finishLoad(loadType)
		}
	}

	private fun loadKeywordArticles(loadType: LoadType) {

		if(context == null) {
			return
		}

		if(keyword != null) {
			keywordId?.let { keywordId ->
				httpGetKeywordArticles(MainActivity.userId, keywordId, offset) { request, response, result ->
					result.success { contents ->
						offset = contents.offset
						// Without a keywordId in the response, the response is dropped and the
						// load still finishes with no content.
						if (contents.keyword.keywordId != null) {
							pendingContent = toDesignationContent(contents)
							finishLoad(loadType)
						} else {
							pendingContent = null
							// appendArticles will not run here, so the cover is hidden directly.
							ui.coverLayout.visibility = View.GONE
							finishLoad(loadType)
						}
					}
					result.failure { error ->
						handleLoadError(error, loadType)
					}
				}
			}
		} else {
			pendingContent = null
			finishLoad(loadType)
		}
	}

	/**
	 * Converts the keyword-articles response into the designation shape that appendArticles
	 * consumes. The time and description are null because this response has none, and a missing id
	 * becomes 0.
	 */
	private fun toDesignationContent(content : KeywordArticlesContent) : KeywordDesignationContent {
		val id = content.keyword.keywordId
		return KeywordDesignationContent(
			keyword = KeywordDesignation(
				id = id ?: 0,
				title = content.keyword.keyword,
				display_time = null,
				description = null
			),
			contents = content.contents,
			offset = content.offset.toString()
		)
	}

	private fun finishLoad(loadType: LoadType){
		if(context == null) {
			return
		}

		try {
			// Only pull and passed refreshes empty the adapter here. Other non-MORE loads are
			// cleared inside appendArticles, so if there is no content the old rows stay.
			if (loadType == LoadType.PULL_REFRESH || loadType == LoadType.PASSED_REFRESH) {
				items.clear()
				adapter.updateItems(items)
			}
			pendingContent?.let {
				appendArticles(it, loadType)
			}
			try {
				context?.let {
					// The impression listener is added again after every load. Any failure is
					// printed and ignored so it cannot block the list update.
					ImpressionTracker.helper.addLayoutListener(it, ui.recycler, HomePagerUi.toolbarHeight)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

		} finally {
			// The refresh indicator ends even when appending throws.
			ui.refresher.endRefresh()
		}
	}

	private fun handleLoadError(error : FuelError, loadType: LoadType){
		try {
			error.printStackTrace()
			// A failed MORE load keeps the list on screen, drops its loading row and posts no
			// failure event.
			if(loadType == LoadType.MORE) adapter.hideLoading()
			if(loadType != LoadType.MORE) {
				EventBus.post(MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE))
			}
			fetchIfRefresh(loadType)
		} finally {
			ui.coverLayout.visibility = View.GONE
			ui.refresher.endRefresh()
		}

	}

	private fun appendArticles(newContent: KeywordDesignationContent, loadType: LoadType) {
		// A MORE load keeps items and counters, so headline, topic and ad positions continue from
		// the previous page.
		if (loadType != LoadType.MORE) {
			items.clear()
			rowCount = 0
			itemCount = 0
		}

		for (article in newContent.contents) {
			// An article group whose date does not parse adds no rows, but lastDate still moves to
			// its date at the end of the loop.
			val date = DateUtils.parseDate(article.date, AppResources.getString(R.string.date_time_format))
			if (date != null) {
				var addedDigestTitle = false
				// Consecutive groups with the same date string share one heading. For example,
				// dates A, A, B produce headings only before the first A and before B.
				if (lastDate != article.date && isSpecial) {
					val format = if (DateUtils.isPreviousYear(date)) R.string.date_time_format_locale_jpn2 else R.string.date_time_format_locale_jpn3
					val digestFormat = AppResources.getString(format)
					items.add(HomeAdapter.DigestTitleItem(DateUtils.formatDate(date, digestFormat)))
					// Per-date counting starts at 1, so the heading takes the first slot.
					itemCount = 1
					addedDigestTitle = true
				}

				var addedArticle = false
				for (newItem in article.articles) {
					ArticleUtils.setTopicTime(newItem)
					ArticleUtils.syncArticleStatus(newItem)
					// Articles for which no list item can be built are skipped: they are not
					// marked read, not counted and add no row.
					val listItem = ArticleUtils.buildListItem(newItem, true, null, null)

					if(listItem != null) {
						ArticleUtils.markArticleRead(newItem)
						if(!isSpecial) {
							if(rowCount == 0 ) {
								// first one
								items.add(HomeAdapter.HeadlineItem(newItem))
								// The headline and topic branches continue before itemCount++ and
								// addedArticle. As a result, itemCount counts only later rows, and
								// firstPage stays true while a page yields only headline or topic
								// rows.
								rowCount++
								continue
							}
							if(rowCount < 11) {
								items.add(HomeAdapter.TopicItem(newItem))
								rowCount++
								if(!isLoaded() && rowCount == 7) {
									items.add(HomeAdapter.GoogleTopicAd2Item())
								}
								// After the eleventh row a topic ad is added outside preview, and
								// a blank row is always added.
								if(rowCount == 11) {
									// 12th
									if(!isLoaded()) {
										items.add(HomeAdapter.GoogleTopicAdItem())
									}
									items.add(HomeAdapter.BlankItem())
								}
								continue
							}
							val item: HomeAdapter.CellItem = if (newItem.feature != null) {
								newItem.debugType = AppResources.getString(R.string.debug_type_feature_all)
								HomeAdapter.FeatureItem(newItem)
							} else {
								HomeAdapter.ArticleItem(newItem)
							}
							items.add(item)
							rowCount++

							addAdIfNeeded()
						} else {
							items.add(HomeAdapter.KeywordArticleItem(HomeAdapter.KeywordData(keyword, keywordId, newItem)))
							rowCount++
							if (!isSpecial) {
								addAdIfNeeded()
							}
						}
						itemCount++
						addedArticle = true
					}
				}

				// A heading that got no article is removed. Only article rows are added after a
				// heading in this mode, so the heading is still the last item.
				if (addedDigestTitle && !addedArticle && isSpecial) {
					items.removeAt(items.size - 1)
				}

				if (addedArticle) {
					firstPage = false
				}
			}
			lastDate = article.date
		}

		// A short non-special list still ends with a topic ad. For example, 5 rows give a trailing
		// GoogleTopicAdItem. With exactly 7 rows no trailing ad is added, because the row-7 slot
		// was already handled.
		if(rowCount < 11 && rowCount != 7) {
			if(!isSpecial) {
				items.add(HomeAdapter.GoogleTopicAdItem())
			}
		}
		ui.coverLayout.visibility = View.GONE
		// The adapter receives the same list object that this fragment keeps mutating.
		adapter.updateItems(items)
		fetchIfRefresh(loadType)
	}








	override fun onPositionChanged(position: Int) {
		if(context == null) {
			return
		}
		// Preview lists never page.
		if(isLoaded()) {
			return
		}
		if(!hasNetwork()) {
			return
		}
		// Paging starts when the position reaches the last row or beyond. For example, with 30
		// items, position 29 gives 30 - 29 = 1.
		if (items.size - position <= 1 && offset != null) {
			val now = Date().time
			// Date().time is in milliseconds, so at most one MORE load starts per second.
			if(now - lastScrollTime > 1000) {
				// The loading row is added on a later pass of the recycler's queue, so the scroll
				// below targets the adapter's current last row.
				ui.recycler.post {
					adapter.addLoading()
				}
				ui.recycler.scrollToPosition(adapter.itemCount - 1)
				loadContents(LoadType.MORE)
			}

			// This is updated even when the load was skipped, so calls less than a second apart
			// keep postponing the next load.
			lastScrollTime = now
		}
	}

	override fun openInAppBrowser(item: Any, position: Int, useHistory: Boolean, vender: Vender?) {
		super.openInAppBrowser(item, position, useHistory, vender)
		// Only Article and Feature items open the web view, with their contentURL under "url".
		// Other item types only reach the superclass.
		if (item is Article) {
			requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
			if (isLoaded()) {
				AnalyticsLogger.EventTracker.previewArticle(item, logScreenName, position, null, null)
			} else {
				AnalyticsLogger.EventTracker.trackKeywordArticleTap(item, position, vender, item.debugType, keyword, keywordId)
			}
		} else if (item is Feature) {
			requireActivity().startActivity<CommonWebViewActivity>("url" to item.contentURL)
			if (isLoaded()) {
				AnalyticsLogger.EventTracker.previewFeature(item, logScreenName, position, null, null)
			} else {
				AnalyticsLogger.EventTracker.trackFeatureKeywordTap(item, position, vender, item.debugType, keyword, keywordId)
			}
		}
	}

	override fun onGeneralEvent(event: ArticleListEvent) {
		val add = event.event == ArticleListEvent.Kind.ADD
		val articleS = event.article
		// The id is taken from the article, then from the feature. 0 means neither is present, and
		// the event is ignored.
		val id = articleS.article?.id ?: articleS.feature?.id ?: 0
		if (id != 0) {
			var changed = false
			// Every matching cell is updated, not just the first. ADD marks the item read, and any
			// other kind marks it unread.
			for (cellItem in items) {
				val articleS = when (val content = cellItem.content) {
					is HomeAdapter.KeywordData -> {
						content.article
					}
					is ArticlesNew -> {
						content
					}
					else -> continue
				}
				val cellId = articleS.article?.id ?: articleS.feature?.id ?: 0
				if (cellId != id) {
					continue
				}
				articleS.article?.alreadyRead = add
				articleS.feature?.alreadyRead = add
				changed = true
			}
			// The adapter is refreshed only when some cell changed.
			if (changed) {
				adapter.updateItems(items)
			}
		}
	}


	override fun onArticleEventDispatch(event: ProgressEvent) {
		DataRefresher.update( event, screen, ui.beforeProgress, ui.levelProgress )
	}


	override fun favoriteArticle(article: Article, vender: Vender?, position: Int, progressLevel: Int) {
		// Scene, referrer and snack view are set on the activity before the toggle, so its result
		// is reported against this tab and view.
		val ldnAct = activity as LDNActivity
		ldnAct.scene = tabKey
		ldnAct.referrer = logScreenName
		ldnAct.snackView = snackBaseView
		ldnAct.favoriteArticle(article, vender, position, 56)
		context?.let {
			// The favorite state is read after the toggle, so the log records the resulting state.
			val addFlag = ArticleStore.isFavorite(it, article)
			AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", addFlag, logScreenName, tabPosition, position, article.debugType, article, null, vender, keyword, null)
		}
	}

	override fun bookmarkArticle(article: Article, vender: Vender?, position: Int, progressLevel: Int) {
		val ldnAct = activity as LDNActivity
		ldnAct.scene = tabKey
		ldnAct.referrer = logScreenName
		ldnAct.snackView = snackBaseView
		ldnAct.bookmarkArticle(article, vender, position, 56)
		context?.let {
			// The bookmark state is read after the toggle and logged as the new read-later state.
			val addFlag = ArticleStore.isBookmark(it, article)
			AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", addFlag, logScreenName, tabPosition, position, article.debugType, article, null, vender, keyword, null)
		}
	}

	override fun openArticle(article: Article, position: Int, useHistory: Boolean, vender: Vender?, debugType: String?, progressLevel: Int) {
		super.openArticle(article, position, useHistory, vender, debugType, progressLevel)
		// The share URL is set to the content URL before the article is passed to the activity.
		article.shareURL = article.contentURL

		val ldnAct = activity as LDNActivity
		ldnAct.openArticle(article, position, useHistory, vender, null, progressLevel)
		if(isLoaded()) {
			AnalyticsLogger.EventTracker.previewArticle(article, logScreenName, position, keyword, keywordId)
		} else {
			// Special lists log a keyword-article tap, together with the topics id found from this
			// screen's sort position.
			if (isSpecial) {
				AnalyticsLogger.EventTracker.trackArticleTap(article, null, position, vender, null, BaseHomeFragment.companion.getTopicsIdAt(BaseHomeFragment.companion.findSortPosition(logScreenName, keyword, keywordId)), keyword, keywordId, AnalyticsLogger.EventTracker.ScreenType.KEYWORD_ARTICLE)
			}else {
				AnalyticsLogger.EventTracker.trackKeywordArticleTap(article, position, vender, debugType, keyword, keywordId)
			}
		}
	}

	override fun openFeature(feature: Feature, position: Int, vender: Vender?, progressLevel: Int, debugType: String?) {
		super.openFeature(feature, position, vender, progressLevel, debugType)
		val ldnAct = activity as LDNActivity
		ldnAct.openFeature(feature, position, vender, progressLevel, debugType)
		if(isLoaded()) {
			AnalyticsLogger.EventTracker.previewFeature(feature, logScreenName, position, null, null)
		} else {
			AnalyticsLogger.EventTracker.trackFeatureKeywordTap(feature, position, vender, debugType, keyword, keywordId)
		}
	}

	override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, progressLevel: Int) {
		val ldnAct = activity as LDNActivity
		ldnAct.scene = tabKey
		ldnAct.referrer = logScreenName
		ldnAct.snackView = snackBaseView
		ldnAct.favoriteFeature(feature, vender, position, 56)
		context?.let {
			// The state is read after the toggle, so addFlag is the feature's new favorite state.
			val addFlag = ArticleStore.isFavorite(it, feature)
			AnalyticsLogger.EventTracker.trackFavoriteToggle("tap_home", addFlag, logScreenName, tabPosition, position, feature.debugType, null, feature, vender, keyword, null)
		}
	}
	override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, progressLevel: Int) {
		val ldnAct = activity as LDNActivity
		ldnAct.scene = tabKey
		ldnAct.referrer = logScreenName
		ldnAct.snackView = snackBaseView
		ldnAct.bookmarkFeature(feature, vender, position, 56)
		context?.let {
			// The state is read after the toggle, so addFlag is the feature's new bookmark state.
			val addFlag = ArticleStore.isBookmark(it, feature)
			AnalyticsLogger.EventTracker.trackReadLaterToggle("tap_home", addFlag, logScreenName, tabPosition, position, feature.debugType, null, feature, vender, keyword, null)
		}
	}

	/**
	 * Puts the feature and vendor into a Bundle and opens the action sheet with them.
	 */
	override fun openFeatureScene(feature: Feature, vender: Vender?, label: String, position: Int) {
		val b = Bundle()
		b.putSerializable(AppResources.getString(R.string.key_feature), feature)
		b.putSerializable(AppResources.getString(R.string.key_vender), vender)
		openDialog(b, label, position)
	}


	/**
	 * Adds an ad row after the current row when the count fits the spacing. Preview lists get
	 * none. inc is nonzero only with isSpecial. For example, with inc 0 and a spacing resource of
	 * 5, first-page ads follow rows seen at itemCount 0, 5, 10 and so on.
	 */
	private fun addAdIfNeeded() {
		if (isLoaded()) {
			return
		}
		val inc =  if (isSpecial) AppResources.getInteger(R.integer.ad_every_pieces_special_first) else 0

		val adUnit = AppResources.getInteger(R.integer.ad_every_pieces_special)

		// The first three ads use GoogleAdKeywordItem. Later ones use AdItem with the same
		// spacing.
		if(adInsertCount < 3) {
			val insertAdFlag = if (firstPage) itemCount == inc || itemCount >  inc  && (itemCount - inc) % adUnit == 0 else itemCount % adUnit == 0
			if(insertAdFlag) {
				items.add(HomeAdapter.GoogleAdKeywordItem())
				adInsertCount++
			}
		} else {
			val adFlag = if (firstPage) (itemCount - inc) % adUnit == 0 else itemCount % adUnit == 0
			if(adFlag) {
				items.add(HomeAdapter.AdItem())
			}
		}
	}


	/**
	 * This fragment is both listener and delegate of the sheet. Without a fragment manager nothing
	 * is shown.
	 */
	private fun openDialog(bundle: Bundle, source : String, position: Int) {
		val dialog = ArticleActionSheet()
		dialog.arguments = bundle
		dialog.screenName = source
		dialog.showLabels = true
		dialog.editable = true
		dialog.scene = position
		dialog.listener = this
		dialog.delegate = this
		fragmentManager?.let {
			dialog.show(it, dialog.tag)
		}
	}

	/**
	 * Puts the article and vendor into a Bundle and opens the action sheet with them.
	 */
	override fun sendArticleEvent(article: Article, vender: Vender?, label: String, position: Int) {
		val b = Bundle()
		b.putSerializable(AppResources.getString(R.string.key_article), article)
		b.putSerializable(AppResources.getString(R.string.key_vender), vender)
		openDialog(b, label, position)
	}

	override fun onRecommendEventDispatch(event: ArticleUpdateEvent) {
		try {
			// The adapter applies the event, then is handed items again so it redraws. Any failure
			// is logged and ignored.
			adapter.applyArticleEvent(event)
			adapter.updateItems(items)
		} catch (e: Exception) {
			Timber.d("fail KeywordFragment ui change %s", e.message)
		}
	}

}
