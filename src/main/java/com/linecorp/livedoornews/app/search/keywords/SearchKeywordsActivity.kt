package com.linecorp.livedoornews.app.search.keywords

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import app.actiondialog.ArticleActionSheet
import app.actiondialog.ArticleClickListener
import app.actiondialog.FollowGuideDialog
import app.event.ArticleDeleteEvent
import app.event.ArticleListEvent
import app.event.ArticlePositionEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.FollowEvent
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.KeywordListener
import app.article.outline.ArticleOutlineAdapter
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.keyword.KeywordArticlesActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.search.CellItem
import com.linecorp.livedoornews.app.search.SearchAdapter
import com.linecorp.livedoornews.app.search.SearchItemListener
import com.linecorp.livedoornews.app.search.SuggestCellItem
import com.linecorp.livedoornews.app.search.blogs.SearchBlogListActivity
import com.linecorp.livedoornews.app.search.categories.SearchCategoriesActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Category
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.SearchBlogContents
import com.linecorp.livedoornews.data.Suggestions
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.data.httpGetSearchBlog
import com.linecorp.livedoornews.data.httpSearchRelatedKeyword
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.BookmarkSync
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.ScreenType
import com.linecorp.livedoornews.utils.TrackingParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.Normalizer
import org.jetbrains.anko.find
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * Search result screen for the keyword passed in the "keyword" extra. It shows a news label,
 * related keyword chips and paged articles and features. A suggestion list and overlay appear
 * while the search field is focused.
 */
class SearchKeywordsActivity : LDNSubActivity(), ChannelCell.ChannelManageListener,
        SearchItemListener,
        ArticleClickListener,
        KeywordListener,
        BlogsListener,
        BlogListener {
    private lateinit var keyword: String
    private lateinit var queryText: String
    private lateinit var ui: SearchKeywordsUI
    private lateinit var adapter: ArticleOutlineAdapter
    private lateinit var suggestAdapter: SearchAdapter
    private lateinit var tsEvent: TrackingParams
    private var suggestItems: MutableList<CellItem> = mutableListOf()
    private var displayItems: MutableList<ArticleOutlineAdapter.CellItem> = mutableListOf()
    private var bookmarkIds: MutableList<Int> = mutableListOf()
    private var disposables: CompositeDisposable? = null

    /**
     * Created while the activity is constructed on the main thread, so the delayed reset of
     * interactive runs on that thread.
     */
    private val handler = Handler()
    /**
     * Gates tap handling. It is false while the search field is focused or the overlay is up.
     */
    private var interactive = true
    private val screenName = "search_result"
    private var blogContents: SearchBlogContents? = null
    private var tabSelected = true
    /**
     * Offset of the next page to fetch; 0 means none.
     */
    private var page = 0
    private var loadingMore = false
    private var totalCount = 0

    private fun clearState() {
    }

    private fun showLinkErrorMessage(message: String) {
        val spannable = SpannableString(message)

        val urlPart = AppResources.getString(R.string.error_link_insertion)
        val startIdx = message.indexOf(urlPart)
        val endIdx = urlPart.length + startIdx

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity<CommonWebViewActivity>(
                        "url" to "http://help.example/archives/60868150.html")
            }
        }, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ui.errorText.text = spannable
        ui.errorText.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun searchBlogs(keyword: String) {
        if (LivedoorNews.isOnline()) {
            ui.progressView.visibility = View.VISIBLE
        }
        displayItems.clear()

        blogContents = null

        // Items are built in a fixed order: the news label, then related keywords, then articles.
        // Each request starts only inside the previous callback, so that order holds even though
        // the calls are asynchronous.
        httpGetSearchBlog(this, MainActivity.authToken(), keyword, 0, null) { _, _, result ->
            displayItems.clear()
            result.success { contents ->
                blogContents = contents
            }
            result.failure { error ->
                error.printStackTrace()
            }
            // The label is added whether the blog search succeeded or failed.
            displayItems.add(ArticleOutlineAdapter.LabelItem(AppResources.getString(R.string.search_label_news), false))

            httpSearchRelatedKeyword(this, MainActivity.authToken(), keyword) { _, _, relatedResult ->
                relatedResult.success { related ->
                    displayItems.add(ArticleOutlineAdapter.FlexKeywordsItem(related))
                }
                // Articles load even when the related-keyword request fails; in that case the
                // keyword chips are simply absent.
                loadArticles(keyword, 0)
            }
        }
    }

    private fun loadNextPage() {
        loadingMore = true
        Timber.d("SearchKeywordsActivity fetchMore call page: %s", page)
        // A page of 0 means there is no further offset. The first page is always requested by
        // searchBlogs, never from here.
        if (page != 0 && NetworkUtil.isConnected(this)) {
            loadArticles(keyword, page)
        }
    }

    private fun loadArticles(keyword: String, page: Int) {
        // A LoadingItem is appended and shown at once while the request runs. Both the success and
        // failure branches remove it before submitting again, so it never stays in the middle of
        // the list.
        displayItems.add(ArticleOutlineAdapter.LoadingItem())
        adapter.submitItems(displayItems)

        httpGet(this, MainActivity.authToken(), keyword, page) { _, _, result ->
            result.success { contents ->
                displayItems.removeAll { it is ArticleOutlineAdapter.LoadingItem }
                ui.progressView.visibility = View.GONE
                totalCount = contents.totalCount
                for (articles in contents.contents) {
                    if (articles.feature != null) {
                        displayItems.add(ArticleOutlineAdapter.FeatureItem(articles))
                    } else if (articles.article != null) {
                        displayItems.add(ArticleOutlineAdapter.ArticleItem(articles))
                    }
                }
                // The server's offset becomes the next page to request. A null offset maps to 0,
                // which loadNextPage treats as the end of the results.
                this.page = contents.offset ?: 0
                adapter.submitItems(displayItems)
                updateBookmarkStatus()
                loadingMore = false
            }
            result.failure { error ->
                displayItems.removeAll { it is ArticleOutlineAdapter.LoadingItem }
                adapter.submitItems(displayItems)
                loadingMore = false
                error.printStackTrace()
            }
        }
    }

    private fun loadSuggestions(keyword: String) {
        httpGet(this, keyword) { _, _, (ret, error) ->
            if (ret != null) {
                suggestItems.clear()

                ret.keywords.sortedBy { it.suggestDate }

                ret.keywords.forEach { suggest -> suggestItems.add(SuggestCellItem(suggest)) }

                suggestAdapter.setItems(suggestItems)
            }
            error?.printStackTrace()
        }
    }

    private fun subscribeEvents() {
        // One CompositeDisposable is reused across calls and created only when absent.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        disposables?.add(
                EventBus.ofType(ArticlePositionEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            if (event.position === ArticlePositionEvent.Position.ARTICLE) {
                                finish()
                            }
                        })

        disposables?.add(
                EventBus.ofType(ArticleUpdateEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            Timber.d("ViscumEvent SearchKeywordsActivity event: %s", event.kind)
                            if (event.kind === ArticleUpdateEvent.Kind.ADD_TEXT) {
                                try {
                                    adapter.applyUpdateEvent(event)
                                } catch (e: Exception) {
                                    Timber.d("fail ui change %s", e.message)
                                }
                            }
                        })

        disposables?.add(
                EventBus.ofType(ArticleListEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            val isRead = event.kind === ArticleListEvent.Kind.ADD
                            val article = event.articles.article
                            val feature = event.articles.feature
                            // The article id wins over the feature id. An id of 0 means the event
                            // carries neither, and it is ignored.
                            val id = article?.id ?: feature?.id ?: 0
                            if (id != 0) {
                                var refresh = false
                                // Every displayed entry with a matching id is updated, not just
                                // the first. The adapter is resubmitted only if something changed.
                                for (item in displayItems) {
                                    if (item.data is Articles) {
                                        val i = item.data as Articles
                                        val identify = i.article?.id ?: i.feature?.id ?: 0
                                        if (identify == id) {
                                            i.article?.alreadyRead = isRead
                                            i.feature?.alreadyRead = isRead
                                            refresh = true
                                        }
                                    }
                                }

                                if (refresh) {
                                    adapter.submitItems(displayItems)
                                }
                            }
                        })

        disposables?.add(
                EventBus.ofType(FollowEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            when (event.kind) {
                                FollowEvent.Kind.CHANGED_FOLLOW -> {
                                    val keyword = event.keyword
                                    if (keyword != null) {
                                        for (item in displayItems) {
                                            if (item is ArticleOutlineAdapter.FlexKeywordsItem) {
                                                val keywords = item.data.keywords

                                                // Keyword chips match on keywordId. Every matching
                                                // copy takes the new follow state, including copies
                                                // in several FlexKeywordsItem rows.
                                                val which = keywords.filter { it.keywordId == keyword.keywordId }
                                                for (k in which) {
                                                    k.follow = keyword.isFollow
                                                }
                                            }
                                        }

                                        adapter.submitItems(displayItems)
                                    }

                                    val blog = event.blog
                                    if (blog != null) {
                                        for (item in displayItems) {
                                            if (item is ArticleOutlineAdapter.PopularBlogItem && blog.blogId == item.data.blogId) {
                                                item.data.followFlag = if (blog.isFollow) 0 else 1
                                            }
                                        }

                                        adapter.submitItems(displayItems)
                                    }
                                }
                                else -> {
                                }
                            }
                        })

        disposables?.add(
                EventBus.ofType(ArticleDeleteEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            when (event.action) {
                                ArticleDeleteEvent.Action.DELETE_ARTICLE -> {
                                    // A delete reruns the whole search from offset 0 and rebuilds
                                    // the list, rather than removing a single row.
                                    searchBlogs(keyword)
                                }
                                else -> {
                                }
                            }
                        })
    }

    private fun updateBookmarkStatus() {
        ArticleStore.loadBookmarks(applicationContext) { articles: List<Articles> ->
            bookmarkIds = ArrayList()
            if (articles.isNotEmpty()) {
                for (a in articles) {
                    if (a.article != null) {
                        bookmarkIds.add(a.article!!.id)
                    }

                    if (a.feature != null) {
                        bookmarkIds.add(a.feature!!.id)
                    }
                }
            }
        }

        if (displayItems.isNotEmpty()) {
            for (item in displayItems) {
                Timber.d("tag %s", item.data.toString())
                if (item is ArticleOutlineAdapter.ArticleItem || item is ArticleOutlineAdapter.FeatureItem) {
                    // Ad and placeholder cells do not carry Articles
                    if (item.data.toString().contains("PublisherAdRequest") || item.data.toString().contains("kotlin.Unit")) {
                        continue
                    }
                    // ArticleItem and FeatureItem cells carry Articles data once the ad and
                    // placeholder cases above are skipped.
                    if ((item.data as Articles).article != null) {
                        (item.data as Articles).article?.status?.bookmarked = bookmarkIds.contains((item.data as Articles).article?.id)
                    }

                    if ((item.data as Articles).feature != null) {
                        (item.data as Articles).feature?.status?.bookmarked = bookmarkIds.contains((item.data as Articles).feature?.id)
                    }
                }
            }
        }

        // Notified after every displayed status has been rewritten.
        BookmarkSync.notifyUpdated()
    }

    private fun checkFirstFollow() {
        // The preference file and the key share one name. The default of true means the guide
        // shows on the first follow only.
        val pref = getSharedPreferences("key_first_follow", Context.MODE_PRIVATE)
        val editor = pref.edit()
        val isFirstFollow = pref.getBoolean("key_first_follow", true)
        if (isFirstFollow) {
            if (supportFragmentManager != null) {
                val fm = supportFragmentManager
                showFirstFollowDialog(fm)
            }
            // The flag is cleared even if no fragment manager was available, so the guide is never
            // retried. apply writes in the background.
            editor.putBoolean("key_first_follow", false)
            editor.apply()
        }
    }

    private fun showFirstFollowDialog(manager: FragmentManager) {
        val dialog = FollowGuideDialog.newInstance("first_follow_dialog")
        // With isCancelable false, back presses and outside taps do not dismiss the dialog.
        dialog.isCancelable = false
        dialog.show(manager, "")
        Timber.d("ダイアログを表示しました。")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscriptions are set up before the extras check, so they exist even when onCreate
        // returns early.
        subscribeEvents()
        Timber.d("#call search keyword")
        if (intent.extras == null) {
            return
        }
        tsEvent = TrackingParams()
        val extras = intent.extras
        // Missing extras or a missing key both yield an empty keyword.
        keyword = extras?.getString("keyword", "") ?: ""

        adapter = ArticleOutlineAdapter(this, 5, this, true, this, this, this)
        adapter.setScreenName(screenName)
        adapter.setHost(this)
        suggestAdapter = SearchAdapter(this, this, this)
        setListener(this@SearchKeywordsActivity)

        // The keyboard overlays the layout without resizing or panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        ui = SearchKeywordsUI()
        ui.setContentView(this)

        setSupportActionBar(ui.toolbar)
        ui.recyclerView.adapter = adapter

        // Allow up to 200 pooled views each for feature and article cells, well above
        // RecyclerView's default of 5 per type. This way long result lists reuse cells instead of
        // inflating new ones.
        ui.recyclerView.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.FEATURE.typeId, 200)
        ui.recyclerView.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.ARTICLE.typeId, 200)

        ui.suggestList.adapter = suggestAdapter

        ui.searchView.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        val ed = ui.searchView.find<EditText>(R.id.search_src_text)
        // NFC gives the composed form, so decomposed input shows the same as typed text.
        ed.setText(Normalizer.normalize(keyword, Normalizer.Form.NFC))

        // The screen opens with focus on the list, not the search field. This keeps the overlay
        // hidden and taps enabled.
        ui.searchView.clearFocus()
        ui.recyclerView.requestFocus()
        ui.progressView.visibility = View.GONE

        ui.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                // The close button is visible only while the field has focus; losing focus clears
                // its image.
                val searchClose = ui.searchView.find<ImageView>(R.id.search_close_btn)
                searchClose.setImageResource(R.drawable.ic_action_close)
                searchClose.alpha = 0.6f
                ui.searchOverlay.visibility = View.VISIBLE
                interactive = false
            } else {
                val searchClose = ui.searchView.find<ImageView>(R.id.search_close_btn)
                searchClose.setImageDrawable(null)
                val searchEditText = ui.searchView.find<EditText>(R.id.search_src_text)
                searchEditText.clearFocus()
                ui.searchOverlay.visibility = View.GONE

                // For 300 ms after the search field loses focus, every handler that checks
                // interactive ignores taps. This keeps a tap that closes the search from also
                // opening an item underneath.
                handler.postDelayed({
                    interactive = true
                }, 300L)
            }
        }

        ui.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // The magnifier icon is hidden while text exists and restored when the field is
                // empty.
                val searchIcon = ui.searchView.find<ImageView>(R.id.search_mag_icon)
                searchIcon.setImageDrawable(null)
                Timber.d("SearchKeywordsActivity input text: %s", newText)

                if (newText == null || newText.isEmpty()) {
                    ui.suggestList.visibility = View.GONE
                    // With empty text and the overlay still up, taps stay disabled so list items
                    // under the overlay do not react.
                    if (ui.searchOverlay.visibility == View.VISIBLE) {
                        interactive = false
                    }
                    searchIcon.setImageResource(R.drawable.ic_search)
                    suggestItems.clear()
                    suggestAdapter.setItems(suggestItems)
                } else {
                    // Typing re-enables taps so suggestion cells respond. Their handlers return
                    // early while interactive is false, and it was set false when the field gained
                    // focus.
                    interactive = true
                    queryText = newText
                    loadSuggestions(newText)
                    ui.suggestList.visibility = View.VISIBLE
                }
                return false
            }

            override fun onQueryTextSubmit(text: String?): Boolean {
                if (text != null && !text.isEmpty()) {
                    // Set before calling onSearchItemTapped, which returns at once when
                    // interactive is false. That is the state while the field has focus.
                    interactive = true
                    onSearchItemTapped(text, -1)
                    ui.searchView.clearFocus()
                    val editText = ui.searchView.find<EditText>(R.id.search_src_text)
                    editText.setText(Normalizer.normalize(text, Normalizer.Form.NFC))
                }
                // Returning false lets SearchView carry on with its default submit handling.
                return false
            }
        })

        ui.searchOverlay.setOnTouchListener { _, _ ->
            ui.searchOverlay.visibility = View.GONE
            ui.searchView.clearFocus()
            // Returning false leaves the touch unconsumed after the overlay hides.
            false
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        searchBlogs(keyword)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.connectionMonitor().register(this)
        LivedoorNews.onActivityResumed()

        // The error view hides only when both the app-level online flag and actual connectivity
        // agree. Only the view for the current tab is touched.
        if (LivedoorNews.isOnline() && NetworkUtil.isConnected(applicationContext)) {
            if (tabSelected) {
                ui.networkErrorView.visibility = View.GONE
            } else {
                ui.listNetworkErrorView.visibility = View.GONE
            }
        } else {
            if (tabSelected) {
                ui.networkErrorView.visibility = View.VISIBLE
            } else {
                ui.listNetworkErrorView.visibility = View.VISIBLE
            }
        }
        updateBookmarkStatus()

        ui.searchView.clearFocus()
        val editText = ui.searchView.find<EditText>(R.id.search_src_text)
        editText.clearFocus()

        // The keyword is stored in the screen parameters before the screen view is sent, so the
        // event carries it.
        ScreenType.SEARCH_RESULT.params["keyword"] = keyword
        AnalyticsLogger.ScreenEvents.trackSearchKeyword(keyword)
    }

    override fun onSubscriptionToggled(channel: Channel, index: Int, details: Boolean, follow: Boolean) {
        // details true unfollows the channel and false follows it.
        if (!details) {
            ArticleStore.followChannel(channel, this)
        } else {
            ArticleStore.unfollowChannel(channel, this)
        }
    }

    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, articlePosition: Int) {
        if (!interactive) return

        val articleSheet = ArticleActionSheet()
        val bundle = Bundle()
        bundle.putSerializable(AppResources.getString(R.string.key_article), article)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)
        articleSheet.arguments = bundle
        articleSheet.setScene(scene)
        setCurrentScene(scene)
        articleSheet.setShowLabels(showLabels)
        articleSheet.setSource(source)
        articleSheet.setShowBookmark(showBookmark)
        articleSheet.setTrackingEnabled(isTrackingEnabled)
        articleSheet.setSearchResult(true)
        articleSheet.setArticlePosition(articlePosition)
        articleSheet.setOwner(this)
        val clickListener = articleClickListener
        if (clickListener != null) {
            articleSheet.setArticleClickListener(clickListener)
        }
        articleSheet.show(supportFragmentManager, articleSheet.tag)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.bookmarkFeature((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), feature, vender, articlePosition, screenName, tsEvent)
        val screenView = findViewById<View>(android.R.id.content) as? ViewGroup
        screenView?.getChildAt(0)?.let {
            AnalyticsLogger.EventTracker.logBookmark(ArticleStore.bookmarkState(it.context, feature), "search_result", null, articlePosition, feature.debugType, feature = feature, vender = vender)
        }
    }

    override fun openFeature(feature: Feature, articlePosition: Int, vender: Vender?, activityFrom: Int, debugType: String?) {
        if (!interactive) return

        Timber.d("SearchKeywordsActivity openFeature call")
        val it = Intent(applicationContext, FeatureActivity::class.java)
        it.putExtra("KEY_ACTIVITY_FROM", activityFrom)
        it.putExtra("debugType", debugType)
        it.putExtra(AppResources.getString(R.string.article_position_key), articlePosition)
        ArticleIntents.putFeature(it, feature, vender)
        // SINGLE_TOP reuses the target activity if it is already on top instead of stacking a
        // second copy.
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
        AnalyticsLogger.EventTracker.tapSearchResult(feature.id, articlePosition, AppResources.getString(R.string.key_feature), keyword)
    }

    override fun onMoreBlogsTapped(keyword: String) {
        val intent = Intent(applicationContext, SearchBlogListActivity::class.java)
        intent.putExtra("keyword", keyword)
        startActivity(intent)
        AnalyticsLogger.EventTracker.logBlogListOpen()
    }

    override fun onFeatureClicked(feature: Feature) {
        adapter.removeFeature(feature)
    }

    override fun onSuggestionTapped(suggestions: Suggestions, position: Int, details: Boolean) {
        // A suggestion with a blogId opens that blog. Otherwise a new search for its keyword is
        // opened on top of this screen.
        if (!interactive) return
        val blogId = suggestions.blogId

        if (blogId != null) {
            startActivity<BlogArticlesActivity>("blog_id" to blogId)
        } else {
            startActivity<SearchKeywordsActivity>("keyword" to suggestions.keyword)
        }

        ui.suggestList.visibility = View.GONE
        if (details) {
            AnalyticsLogger.EventTracker.trackSuggestionKeywordTap(suggestions.keyword, position)
        } else {
            AnalyticsLogger.EventTracker.tapSearchKeyword(suggestions.keyword)
        }
    }

    override fun onKeywordNotifyChanged(keyword: Keyword, details: Boolean) {
        if (!interactive) return
        // The saved follow list is updated in place for every entry with the same keywordId. A
        // keyword not already present is appended with its new state. details true means unfollow,
        // false means follow.
        val follows = FollowUtils.currentFollows().keywords.toMutableList()
        var i = 0
        var exists = false
        for (k in follows) {
            if (k.keywordId == keyword.keywordId) {
                exists = true
                follows[i].follow = !details
            }
            i++
        }

        if (!exists) {
            keyword.follow = !details
            follows.add(keyword)
        }

        FollowUtils.saveKeywords(follows)
        // This event also reaches this activity's own FollowEvent subscription. That subscription
        // updates the keyword chips shown here.
        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))

        val screenType = AnalyticsLogger.EventTracker.ScreenType.SEARCH_RESULT
        if (details) {
            AnalyticsLogger.EventTracker.trackUnfollowKeyword(keyword, screenType, null)
        } else {
            AnalyticsLogger.EventTracker.trackFollowKeyword(keyword, screenType, null)
        }
    }

    override fun onBlogsItemSelected(item: Blogs, position: Int) {
        startActivity<BlogArticlesActivity>("blog_id" to item.blogId)
        AnalyticsLogger.EventTracker.logBlogTap(item.blogId, item.blogTitle, position)
    }

    override fun onOpenFromObject(item: Any, articlePosition: Int, relative: Boolean, vender: Vender?) {
        if (!interactive) return
        when (item) {
            is Article -> {
                startActivity<CommonWebViewActivity>("url" to item.shareURL)
                AnalyticsLogger.EventTracker.tapSearchResult(item.id, articlePosition, AppResources.getString(R.string.key_article), keyword)
            }
            is Feature -> {
                startActivity<CommonWebViewActivity>("url" to item.shareURL)
                AnalyticsLogger.EventTracker.tapSearchResult(item.id, articlePosition, AppResources.getString(R.string.key_feature), keyword)
            }
        }
    }

    override fun onDataFromFeature(data: Feature, debugType: Int, position: Int) {
        // A hidden feature is also dropped from storage and bookmarks before its row leaves the
        // list.
        ArticleStore.addHiddenFeature(data, this)
        ArticleStore.deleteFeature(data, this)

        ArticleStore.deleteBookmark(data.id, this)
        adapter.removeFeature(data)
    }

    override fun onClickMoveKeyword(keyword: Keyword, position: Int, scene: String) {
        if (!interactive) return
        val intent = Intent(this@SearchKeywordsActivity,
                KeywordArticlesActivity::class.java)
        intent.putExtra(AppResources.getString(R.string.key_keyword), keyword)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, requestCode)
        AnalyticsLogger.EventTracker.logKeywordOpen(keyword, AnalyticsLogger.EventTracker.ScreenType.SEARCH_RESULT)
    }

    override fun onChannelSelected(channel: Channel, position: Int, source: Int) {
        val it = Intent(applicationContext, ChannelDetailActivity::class.java)
        it.putExtra("KEY_ACTIVITY_FROM", source)
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.favoriteFeature((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), feature, vender, articlePosition, screenName, tsEvent)
        val screenView = findViewById<View>(android.R.id.content) as? ViewGroup
        screenView?.getChildAt(0)?.let {
            AnalyticsLogger.EventTracker.logFavorite(ArticleStore.favoriteState(it.context, feature), "search_result", null, articlePosition, feature.debugType, feature = feature, vender = vender)
        }
    }

    override fun onSearchItemTapped(keyword: String, position: Int, details: Boolean) {
        if (!interactive) return
        startActivity<SearchKeywordsActivity>("keyword" to keyword)
        ui.suggestList.visibility = View.GONE
        if (details) {
            AnalyticsLogger.EventTracker.trackSuggestionKeywordTap(keyword, position)
        } else {
            AnalyticsLogger.EventTracker.tapSearchKeyword(keyword)
        }
    }

    override fun showConnectionError() {
        val info = if (tabSelected) {
            ui.networkErrorView
        } else {
            ui.listNetworkErrorView
        }
        // This clears the offline view and marks the app online, the reverse of
        // onNetworkDisconnected, then shows the message.
        info.visibility = View.GONE
        LivedoorNews.setOnline(true)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
            SnackbarUtil.show(this@SearchKeywordsActivity, it, AppResources.getString(R.string.information_connect_internet))
        }
    }

    override fun hideArticle(article: Article, position: Int, articlePosition: Int) {
        // A hidden article loses its stored copy and its bookmark before its row is removed.
        ArticleStore.addHiddenArticle(article, this)
        ArticleStore.deleteArticle(article, this)
        ArticleStore.deleteBookmark(article.id, this)
        adapter.removeArticle(article)
    }

    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, articlePosition: Int) {
        if (!interactive) return
        val articleSheet = ArticleActionSheet()
        val bundle = Bundle()
        bundle.putSerializable(AppResources.getString(R.string.key_feature), feature)
        bundle.putSerializable(AppResources.getString(R.string.key_vender), vender)
        articleSheet.arguments = bundle
        articleSheet.setScene(scene)
        articleSheet.setShowLabels(showLabels)
        articleSheet.setSource(source)
        articleSheet.setShowBookmark(showBookmark)
        articleSheet.setTrackingEnabled(isTrackingEnabled)
        articleSheet.setSearchResult(true)
        articleSheet.setArticlePosition(articlePosition)
        articleSheet.setOwner(this)
        val clickListener = articleClickListener
        if (clickListener != null) {
            articleSheet.setArticleClickListener(clickListener)
        }
        articleSheet.show(supportFragmentManager, articleSheet.tag)
    }

    /**
     * A blog without an id is skipped entirely, including the analytics log. details true
     * registers a follow and false deletes it.
     */
    override fun onBlogFollowed(blog: Blog, details: Boolean) {
        val blogId = blog.blogId ?: return

        val notificationSettings = ArticleStore.getNotificationSettings()
        val token = MainActivity.authToken()
        if (details) {
            httpGetBlogFollowRegister(this, token, blogId) { _, _, result ->
                result.success {
                    adapter.submitItems(displayItems)
                    // The first-follow guide is checked only after a follow registration succeeds,
                    // never after an unfollow.
                    checkFirstFollow()
                }
                result.failure { error ->
                    error.printStackTrace()
                }
            }
        } else {
            httpGetBlogFollowDelete(this, token, blogId) { _, _, result ->
                result.success {
                    adapter.submitItems(displayItems)
                }
                result.failure { error ->
                    error.printStackTrace()
                }
            }
        }
        // Logged as soon as the request is sent, whatever its outcome.
        AnalyticsLogger.EventTracker.logBlogFollow(blog.blogId, blog.title, !details)
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.bookmarkArticle((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), article, vender, articlePosition, screenName, tsEvent)
        val screenView = findViewById<View>(android.R.id.content) as? ViewGroup
        screenView?.getChildAt(0)?.let {
            AnalyticsLogger.EventTracker.logBookmark(ArticleStore.bookmarkState(it.context, article), "search_result", null, articlePosition, article.debugType, article, vender = vender)
        }
    }

    override fun onNetworkDisconnected() {
        val info = if (tabSelected) {
            ui.networkErrorView
        } else {
            ui.listNetworkErrorView
        }
        info.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    override fun openArticleTap(article: Article, index: Int, relative: Boolean, vender: Vender?, source: String?, position: Int) {
        if (!interactive) return
        val it = Intent(applicationContext, ArticleActivity::class.java)
        ArticleIntents.putArticle(it, article, vender, source)
        it.putExtra("KEY_ACTIVITY_FROM", position)
        it.putExtra(AppResources.getString(R.string.article_position_key), index)
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
        AnalyticsLogger.EventTracker.tapSearchResult(article.id, index, AppResources.getString(R.string.key_article), keyword)
    }

    override fun onArticleClicked(data: Article) {
        adapter.removeArticle(data)
    }

    override fun favoriteArticle(article: Article, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.favoriteArticle((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), article, vender, articlePosition, screenName, tsEvent, true)
        val screenView = findViewById<View>(android.R.id.content) as? ViewGroup
        screenView?.getChildAt(0)?.let {
            AnalyticsLogger.EventTracker.logFavorite(ArticleStore.favoriteState(it.context, article), "search_result", null, articlePosition, article.debugType, article, vender = vender)
        }
    }

    override fun onCategoryTapped(category: String, id: String, position: Int) {
        if (!interactive) return
        startActivity<SearchCategoriesActivity>("category" to Category(id, category))
    }

    /**
     * Paging fires only when the last visible index is within one of the list end. With 20 items,
     * last 19 gives 1 and loads, while last 18 gives 2 and does nothing. The loadingMore flag
     * stops a second request while one is running.
     */
    fun loadMoreIfNeeded(last: Int) {
        if (displayItems.size - last <= 1) {
            if (!loadingMore) loadNextPage()
        }
    }
}
