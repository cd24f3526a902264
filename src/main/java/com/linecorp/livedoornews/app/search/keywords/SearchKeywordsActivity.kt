/*
 * Shows search results for the keyword passed in the launching intent, with a search box on top
 * that suggests terms as the user types. onCreate subscribes to event bus streams, builds the
 * adapters and UI, and then calls searchBlogs, which starts a chain of network requests whose
 * handler objects receive this activity. The items list is shared: the handlers, the event
 * subscribers and the paging code all change it and pass it to adapter.setItems. offset and
 * isLoading control paging from onScrollEnded, and interactive makes many tap callbacks return
 * early while the search field is being edited.
 */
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
import app.actiondialog.CustomDialog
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

class SearchKeywordsActivity : LDNSubActivity(), ChannelCell.ChannelManageListener,
        SearchItemListener,
        ArticleClickListener,
        KeywordListener,
        BlogsListener,
        BlogListener {
    /**
     * Read from the "keyword" intent extra, defaulting to an empty string, and reused for every
     * request, analytics call and re-search on this screen.
     */
    private lateinit var keyword: String
    /**
     * Holds the latest non-empty text typed into the search field.
     */
    private lateinit var queryText: String
    lateinit var ui: SearchKeywordsUI
    lateinit var adapter: ArticleOutlineAdapter
    private lateinit var suggestAdapter: SearchAdapter
    private lateinit var tsEvent: TrackingParams
    /**
     * Rows for the suggestion list; rebuilt from each suggestion response and emptied when the
     * query text becomes empty.
     */
    private var suggestItems: MutableList<CellItem> = mutableListOf()
    /**
     * The main result rows. They are changed in place by the event subscribers and by
     * updateBookmarkStatus, and they are pushed to the adapter after each change.
     */
    var items: MutableList<ArticleOutlineAdapter.CellItem> = mutableListOf()
    var deduplicatedItems: MutableList<ArticleOutlineAdapter.CellItem> = mutableListOf()
    /**
     * Ids of bookmarked articles and features. Each bookmark load replaces the whole list, and
     * updateBookmarkStatus matches rows against it.
     */
    var bookmarkIds: MutableList<Int> = mutableListOf()
    /**
     * Created on the first subscribeEvents call and cleared in onDestroy, which ends every bus
     * subscription added here.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Used only to restore interactive after a delay once the search field loses focus.
     */
    private val handler = Handler()
    /**
     * False while the search field has focus and its overlay is showing. It becomes true again 300
     * ms after focus leaves, or at once when non-empty text is typed or submitted. While it is
     * false, the guarded tap callbacks return without acting.
     */
    private var interactive = true
    private val screenName = "search_result"
    var searchBlogContents: SearchBlogContents? = null
    /**
     * Chooses which network banner the connectivity callbacks toggle: ui.network when true,
     * ui.notFoundNetwork when false.
     */
    private var tabSelected = true
    /**
     * Page position sent with the next-page request. searchBlogs resets it to 0.
     */
    var offset = 0
    /**
     * Set when a next-page request starts, so that onScrollEnded does not start a second one.
     */
    var isLoading = false
    /**
     * Article and feature rows added so far.
     */
    var articleCount = 0

    private fun clearState() {
    }

    /**
     * Makes the part of the message that matches R.string.error_link_insertion tappable, opening a
     * help page in the in-app web view. The span runs from the match start to start plus the link
     * text length: a match at index 10 with 4 characters covers 10 up to, but not including, 14.
     * Without LinkMovementMethod, the TextView would not deliver taps to the span.
     */
    fun onSearchError(message: String) {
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
        ui.notFoundTextView.text = spannable
        ui.notFoundTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Starts a fresh search for the keyword. It shows the spinner when online, then resets the
     * rows, the article count, the paging offset and the cached blog contents before the first
     * request goes out.
     */
    private fun searchBlogs(keyword: String) {
        if (LivedoorNews.isOnline()) {
            ui.loadingView.visibility = View.VISIBLE
        }
        items.clear()
        articleCount = 0
        offset = 0

        searchBlogContents = null

        // Items are built in a fixed order: the blogs, the news label, then related keywords, then
        // articles. Each request starts only inside the previous callback, so that order holds
        // even though the calls are asynchronous.
        httpGetSearchBlog(MainActivity.userId, keyword, 0, null) { _, _, result ->
            items.clear()
            // Only the branch that matches the Result runs: SearchBlogsHandler on success,
            // SearchBlogsErrorHandler on failure. The news label is added after either outcome.
            result.success(SearchBlogsHandler(this, keyword))
            result.failure(SearchBlogsErrorHandler)
            items.add(ArticleOutlineAdapter.LabelItem().apply { text = AppResources.getString(R.string.search_label_news) })

            // The related-keyword request starts only after the blog response has been handled,
            // and SearchRequestHandler gets the same keyword and this activity.
            httpSearchRelatedKeyword(MainActivity.userId, keyword, SearchRequestHandler(keyword, this))
        }
    }

    /**
     * Fetches the page at the current offset. Success goes to MoreContentsHandler and failure to
     * MoreContentsErrorHandler, and both are given this activity.
     */
    private fun loadNextPage() {
        Timber.d("SearchKeywordsActivity fetchMore call page: %s", offset)
        // An offset of 0 means there is no further page. The first page is always requested by
        // searchBlogs, never from here.
        if (offset != 0 && NetworkUtil.isConnected(this)) {
            isLoading = true
            // The footer row is the last entry, which MoreContentsHandler removes again.
            items.add(ArticleOutlineAdapter.LoadingItem())
            // The list goes to the adapter before the request, so the loading footer shows while
            // the page is in flight.
            adapter.setItems(items)
            httpGet(MainActivity.userId, keyword, offset) { _, _, result ->
                result.success(MoreContentsHandler(this))
                result.failure(MoreContentsErrorHandler(this))
            }
        }
    }

    /**
     * A contents page has arrived: the not-found state of an earlier search goes away.
     */
    fun onContentsLoaded() {
        ui.notFoundLayout.visibility = View.GONE
    }

    /**
     * Same effect as onContentsLoaded: it hides the not-found layout.
     */
    fun updateHeader() = onContentsLoaded()

    /**
     * Replaces the suggestion rows with the response keywords, ordered by
     * SuggestionsDateComparator. When no result arrives, the current suggestions stay as they are
     * and the error's stack trace is printed.
     */
    private fun loadSuggestions(keyword: String) {
        httpGet(keyword) { _, _, (ret, error) ->
            if (ret != null) {
                suggestItems.clear()

                ret.keywords.sortedWith(SuggestionsDateComparator())
                        .forEach { suggest -> suggestItems.add(SuggestCellItem(suggest)) }

                suggestAdapter.setItems(suggestItems)
            }
            error?.printStackTrace()
        }
    }

    /**
     * Clearing before adding means a repeated call replaces the subscriptions rather than stacking
     * duplicates. Each stream is serialized and observed on the main thread, because the
     * subscribers change views and the items list.
     */
    private fun subscribeEvents() {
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
                                // An event at the ARTICLE position closes this results screen.
                                finish()
                            }
                        })

        disposables?.add(
                EventBus.ofType(ArticleUpdateEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            Timber.d("ViscumEvent SearchKeywordsActivity event: %s", event.event)
                            // Only ADD_TEXT updates reach the adapter. An exception from applying
                            // one is logged here, so it does not escape the subscriber.
                            if (event.event === ArticleUpdateEvent.Kind.ADD_TEXT) {
                                try {
                                    adapter.applyViscumEvent(event)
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
                            val isRead = event.event === ArticleListEvent.Kind.ADD
                            val article = event.article.article
                            val feature = event.article.feature
                            val id = article?.id ?: feature?.id ?: 0
                            if (id != 0) {
                                var refresh = false
                                for (item in items) {
                                    if (item.content is Articles) {
                                        val i = item.content as Articles
                                        val identify = i.article?.id ?: i.feature?.id ?: 0
                                        if (identify == id) {
                                            i.article?.alreadyRead = isRead
                                            i.feature?.alreadyRead = isRead
                                            refresh = true
                                        }
                                    }
                                }

                                // The adapter is refreshed only when at least one row matched.
                                if (refresh) {
                                    adapter.setItems(items)
                                }
                            }
                        })

        disposables?.add(
                EventBus.ofType(FollowEvent::class.java).serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { t -> Timber.d("rx event bus error : %s", t.message) }
                        .subscribe { event ->
                            when (event.event) {
                                // Copies the new follow state onto every matching keyword inside
                                // FlexKeywordsItem rows. onKeywordNotifyChanged on this screen
                                // posts this event too, so the chips here update that way.
                                FollowEvent.Kind.CHANGED_FOLLOW -> {
                                    val keyword = event.keyword
                                    if (keyword != null) {
                                        for (item in items) {
                                            if (item is ArticleOutlineAdapter.FlexKeywordsItem) {
                                                val keywords = item.content.keywords

                                                val which = keywords.filter { it.keywordId == keyword.keywordId }
                                                for (k in which) {
                                                    k.isFollow = keyword.isFollow
                                                }
                                            }
                                        }

                                        adapter.setItems(items)
                                    }

                                    val blog = event.blog
                                    if (blog != null) {
                                        for (item in items) {
                                            if (item is ArticleOutlineAdapter.PopularBlogItem && blog.blogId == item.content.blogId) {
                                                // followFlag is set to 0 when the event's blog is
                                                // followed, and to 1 otherwise.
                                                item.content.followFlag = if (blog.isFollow) 0 else 1
                                            }
                                        }

                                        adapter.setItems(items)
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
                            when (event.event) {
                                // A deleted article triggers a full new search, rebuilding the
                                // list from the first page.
                                ArticleDeleteEvent.Action.DELETE_ARTICLE -> {
                                    searchBlogs(keyword)
                                }
                                else -> {
                                }
                            }
                        })
    }

    /**
     * Reloads bookmark ids from ArticleStore and then sets each article or feature row's
     * isBookmarked from bookmarkIds.
     */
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

        if (items.isNotEmpty()) {
            for (item in items) {
                Timber.d("tag %s", item.content.toString())
                if (item is ArticleOutlineAdapter.ArticleItem || item is ArticleOutlineAdapter.FeatureItem) {
                    // Ad and placeholder cells do not carry Articles
                    if (item.content.toString().contains("PublisherAdRequest") || item.content.toString().contains("kotlin.Unit")) {
                        continue
                    }
                    // Example: with bookmarkIds [7, 9], article 9 is set to bookmarked and article
                    // 8 to not bookmarked.
                    if ((item.content as Articles).article != null) {
                        (item.content as Articles).article?.status?.isBookmarked = bookmarkIds.contains((item.content as Articles).article?.id)
                    }

                    if ((item.content as Articles).feature != null) {
                        (item.content as Articles).feature?.status?.isBookmarked = bookmarkIds.contains((item.content as Articles).feature?.id)
                    }
                }
            }
        }

        // Rows were changed in place rather than replaced, so the whole adapter is told to rebind.
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the first-follow dialog once. A boolean in the "key_first_follow" preferences starts
     * as true and is written false after the first display, so later calls do nothing. apply()
     * writes to storage in the background.
     */
    internal fun checkFirstFollow() {
        val pref = getSharedPreferences("key_first_follow", Context.MODE_PRIVATE)
        val editor = pref.edit()
        val isFirstFollow = pref.getBoolean("key_first_follow", true)
        if (isFirstFollow) {
            if (supportFragmentManager != null) {
                val fm = supportFragmentManager
                showFirstFollowDialog(fm)
            }
            editor.putBoolean("key_first_follow", false)
            editor.apply()
        }
    }

    /**
     * Not cancelable, so a back press or a tap outside the dialog does not dismiss it.
     */
    private fun showFirstFollowDialog(manager: FragmentManager) {
        val dialog = CustomDialog.newInstance("first_follow_dialog")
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
        keyword = extras?.getString("keyword", "") ?: ""

        // The adapter is created before the UI because the recycler is given it right after
        // setContentView.
        adapter = ArticleOutlineAdapter(this, 5, this, true, this, this, this)
        adapter.searchKeyword = screenName
        adapter.channelManageCallback = this
        suggestAdapter = SearchAdapter(this, this, this)
        listener = this@SearchKeywordsActivity

        // The keyboard overlays the screen without resizing or panning the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        ui = SearchKeywordsUI()
        ui.setContentView(this)

        setSupportActionBar(ui.toolbar)
        ui.recycler.adapter = adapter

        // Raises the pool limit for feature and article views to 200 each (RecyclerView keeps 5
        // per type by default), so scrolling reuses more views instead of inflating new ones.
        ui.recycler.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.FEATURE.value, 200)
        ui.recycler.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.ARTICLE.value, 200)

        ui.suggestRecyclerView.adapter = suggestAdapter

        // Plain text input that starts sentences with a capital letter.
        ui.search.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        val ed = ui.search.find<EditText>(R.id.search_src_text)
        // NFC normalization shows composed characters as single code points. For example, か
        // followed by a combining voiced mark becomes が.
        ed.setText(Normalizer.normalize(keyword, Normalizer.Form.NFC))

        // Moving focus to the list keeps the keyboard closed and stops the focus listener from
        // entering edit mode on launch.
        ui.search.clearFocus()
        ui.recycler.requestFocus()
        ui.loadingView.visibility = View.GONE

        // On focus it shows a dimmed close icon and the hideView overlay and sets interactive to
        // false. On focus loss it removes the icon and overlay and re-enables taps 300 ms later,
        // so a tap made within that window does not also act on a result row.
        ui.search.setOnQueryTextFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                val searchClose = ui.search.find<ImageView>(R.id.search_close_btn)
                searchClose.setImageResource(R.drawable.ic_action_close)
                searchClose.alpha = 0.6f
                ui.hideView.visibility = View.VISIBLE
                interactive = false
            } else {
                val searchClose = ui.search.find<ImageView>(R.id.search_close_btn)
                searchClose.setImageDrawable(null)
                val searchEditText = ui.search.find<EditText>(R.id.search_src_text)
                searchEditText.clearFocus()
                ui.hideView.visibility = View.GONE

                handler.postDelayed({
                    interactive = true
                }, 300L)
            }
        }

        ui.search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Empty text hides and empties the suggestions and restores the search icon. Any other
            // text requests suggestions on every change. Returning false leaves default handling
            // to SearchView.
            override fun onQueryTextChange(newText: String?): Boolean {
                val searchIcon = ui.search.find<ImageView>(R.id.search_mag_icon)
                searchIcon.setImageDrawable(null)
                Timber.d("SearchKeywordsActivity input text: %s", newText)

                if (newText == null || newText.isEmpty()) {
                    ui.suggestRecyclerView.visibility = View.GONE
                    if (ui.hideView.visibility == View.VISIBLE) {
                        interactive = false
                    }
                    searchIcon.setImageResource(R.drawable.ic_search)
                    suggestItems.clear()
                    suggestAdapter.setItems(suggestItems)
                } else {
                    interactive = true
                    queryText = newText
                    loadSuggestions(newText)
                    ui.suggestRecyclerView.visibility = View.VISIBLE
                }
                return false
            }

            // interactive is set to true first because onSearchItemTapped returns early otherwise.
            // Position -1 with details false sends the analytics to tapSearchKeyword.
            override fun onQueryTextSubmit(text: String?): Boolean {
                if (text != null && !text.isEmpty()) {
                    interactive = true
                    onSearchItemTapped(text, -1, false)
                    ui.search.clearFocus()
                    val editText = ui.search.find<EditText>(R.id.search_src_text)
                    // Puts the NFC-normalized form of the submitted text back into the field.
                    editText.setText(Normalizer.normalize(text, Normalizer.Form.NFC))
                }
                return false
            }
        })

        // Touching the overlay closes it and drops focus from the search field. Returning false
        // leaves the touch unconsumed.
        ui.hideView.setOnTouchListener { _, _ ->
            ui.hideView.visibility = View.GONE
            ui.search.clearFocus()
            false
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The first search runs only after the adapter and UI exist, because searchBlogs and its
        // handlers touch both.
        searchBlogs(keyword)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends all event bus subscriptions, so no subscriber touches the views after destruction.
        disposables?.clear()
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity for network changes, which arrive through onOnline and
        // onOffline.
        LivedoorNews.networkChecker.setListener(this)
        LivedoorNews.onActivityResumed()

        // The banner stays hidden only when the app-wide online flag and the connectivity check
        // both say connected.
        if (LivedoorNews.isOnline() && NetworkUtil.isConnected(applicationContext)) {
            if (tabSelected) {
                ui.network.visibility = View.GONE
            } else {
                ui.notFoundNetwork.visibility = View.GONE
            }
        } else {
            if (tabSelected) {
                ui.network.visibility = View.VISIBLE
            } else {
                ui.notFoundNetwork.visibility = View.VISIBLE
            }
        }
        // Bookmarks may have changed on another screen, so rows are re-marked on each resume.
        updateBookmarkStatus()

        ui.search.clearFocus()
        val editText = ui.search.find<EditText>(R.id.search_src_text)
        editText.clearFocus()

        // The keyword is stored in the SEARCH_RESULT screen parameters and sent with the screen
        // tracking call.
        ScreenType.SEARCH_RESULT.params["keyword"] = keyword
        AnalyticsLogger.ScreenEvents.trackSearchKeyword(keyword)
    }

    override fun onSubscriptionToggled(channel: Channel, index: Int, details: Boolean, follow: Boolean) {
        // details false adds the channel and details true removes it.
        if (!details) {
            ArticleStore.addChannel(channel, this)
        } else {
            ArticleStore.removeChannel(channel, this)
        }
    }

    /**
     * Runs the base behaviour only while taps are allowed.
     */
    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, articlePosition: Int) {
        if (!interactive) return

        super.sendArticleEvent(article, vender, scene, articlePosition)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        // The first child of the content view is passed to ArticleStore as the view argument; it
        // is null if the content view has no children.
        ArticleStore.toggleBookmark((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), feature, vender, articlePosition, screenName, tsEvent)
    }

    override fun openFeature(feature: Feature, articlePosition: Int, vender: Vender?, activityFrom: Int, debugType: String?) {
        if (!interactive) return

        Timber.d("SearchKeywordsActivity openFeature call")
        // Opens the feature with the source, debug type and list position as extras.
        // FLAG_ACTIVITY_SINGLE_TOP reuses a FeatureActivity already at the top of the stack
        // instead of stacking another. The tap is then logged with the search keyword.
        val it = Intent(applicationContext, FeatureActivity::class.java)
        it.putExtra("KEY_ACTIVITY_FROM", activityFrom)
        it.putExtra("debugType", debugType)
        it.putExtra(AppResources.getString(R.string.article_position_key), articlePosition)
        ArticleIntents.putFeatureExtrasNoStack(it, feature, vender)
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
        AnalyticsLogger.EventTracker.tapSearchResult(feature.id, articlePosition, AppResources.getString(R.string.key_feature), keyword)
    }

    /**
     * Opens the blog list for the keyword and logs a read-more tap.
     */
    override fun onKeywordSearched(keyword: String) {
        val intent = Intent(applicationContext, SearchBlogListActivity::class.java)
        intent.putExtra("keyword", keyword)
        startActivity(intent)
        AnalyticsLogger.EventTracker.trackReadMoreBlog()
    }

    /**
     * Drops the clicked feature's row from the adapter.
     */
    override fun onFeatureClicked(feature: Feature) {
        adapter.removeFeature(feature)
    }

    /**
     * A suggestion with a blog id opens that blog, and any other suggestion starts a new search
     * for its keyword. details chooses which tap event is logged.
     */
    override fun onSuggestionTapped(suggestions: Suggestions, position: Int, details: Boolean) {
        if (!interactive) return
        val blogId = suggestions.blogId

        if (blogId != null) {
            startActivity<BlogArticlesActivity>("blog_id" to blogId)
        } else {
            startActivity<SearchKeywordsActivity>("keyword" to suggestions.keyword)
        }

        ui.suggestRecyclerView.visibility = View.GONE
        if (details) {
            AnalyticsLogger.EventTracker.trackSuggestionKeywordTap(suggestions.keyword, position)
        } else {
            AnalyticsLogger.EventTracker.tapSearchKeyword(suggestions.keyword)
        }
    }

    /**
     * details true means the keyword is currently followed, so it becomes unfollowed: isFollow =
     * !details. Matching entries in a copy of the following list are updated, a keyword not yet in
     * the list is appended, and the list is saved before the change is broadcast. Example: details
     * true sets isFollow to false and logs an unfollow.
     */
    override fun onKeywordNotifyChanged(keyword: Keyword, details: Boolean) {
        if (!interactive) return
        val follows = FollowUtils.getFollowingKeywords().keywords.toMutableList()
        var i = 0
        var exists = false
        for (k in follows) {
            if (k.keywordId == keyword.keywordId) {
                exists = true
                follows[i].isFollow = !details
            }
            i++
        }

        keyword.isFollow = !details
        if (!exists) {
            follows.add(keyword)
        }

        FollowUtils.updateFollowingKeywords(follows)
        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword))

        val screenType = AnalyticsLogger.EventTracker.ScreenType.SEARCH_RESULT
        if (details) {
            AnalyticsLogger.EventTracker.trackUnfollowKeyword(keyword, screenType, null)
        } else {
            AnalyticsLogger.EventTracker.trackFollowKeyword(keyword, screenType, null)
        }
    }

    /**
     * Opens the selected blog's articles and logs the blog id, title and position.
     */
    override fun onBlogsItemSelected(item: Blogs, position: Int) {
        startActivity<BlogArticlesActivity>("blog_id" to item.blogId)
        AnalyticsLogger.EventTracker.tapSearchBlogFromSearch(item.blogId, item.blogTitle, position)
    }

    /**
     * Articles and features open their share URL in the in-app web view; items of any other type
     * are ignored.
     */
    override fun openInAppBrowser(item: Any, articlePosition: Int, relative: Boolean, vender: Vender?) {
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

    /**
     * Hides the feature, records it as deleted, removes its bookmark and drops its row.
     */
    override fun hideFeature(data: Feature, debugType: Int, position: Int) {
        ArticleStore.hideArticle(data.id, this)
        ArticleStore.addDeletedArticle(data.id, this)

        ArticleStore.removeBookmark(data, this)
        adapter.removeFeature(data)
    }

    /**
     * Opens the keyword's articles screen with startActivityForResult and logs the keyword button
     * tap.
     */
    override fun onClickMoveKeyword(keyword: Keyword, position: Int, scene: String) {
        if (!interactive) return
        val intent = Intent(this@SearchKeywordsActivity,
                KeywordArticlesActivity::class.java)
        intent.putExtra(AppResources.getString(R.string.key_keyword), keyword)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, requestCode)
        AnalyticsLogger.EventTracker.logKeywordButton(keyword, AnalyticsLogger.EventTracker.ScreenType.SEARCH_RESULT)
    }

    /**
     * Opens the channel detail screen, passing the channel and the source screen.
     */
    override fun onChannelSelected(channel: Channel, position: Int, source: Int) {
        val it = Intent(applicationContext, ChannelDetailActivity::class.java)
        it.putExtra("channel", channel)
        it.putExtra("KEY_ACTIVITY_FROM", source)
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.toggleFavorite((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), feature, vender, articlePosition, screenName, tsEvent)
    }

    /**
     * Starts a new instance of this screen for the keyword and hides the suggestions. details
     * chooses the analytics event, as in onSuggestionTapped.
     */
    override fun onSearchItemTapped(keyword: String, position: Int, details: Boolean) {
        if (!interactive) return
        startActivity<SearchKeywordsActivity>("keyword" to keyword)
        ui.suggestRecyclerView.visibility = View.GONE
        if (details) {
            AnalyticsLogger.EventTracker.trackSuggestionKeywordTap(keyword, position)
        } else {
            AnalyticsLogger.EventTracker.tapSearchKeyword(keyword)
        }
    }

    /**
     * Hides the banner chosen by tabSelected, sets the online flag and shows a reconnection
     * snackbar when the content view has a child.
     */
    override fun onOnline() {
        val info = if (tabSelected) {
            ui.network
        } else {
            ui.notFoundNetwork
        }
        info.visibility = View.GONE
        LivedoorNews.setOnline(true)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
            SnackbarUtil.show(this@SearchKeywordsActivity, it, AppResources.getString(R.string.information_connect_internet))
        }
    }

    /**
     * Same sequence as hideFeature, applied to an article row.
     */
    override fun hideArticle(article: Article, position: Int, articlePosition: Int) {
        ArticleStore.hideArticle(article.id, this)
        ArticleStore.addDeletedArticle(article.id, this)
        ArticleStore.removeBookmark(article, this)
        adapter.removeArticle(article)
    }

    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, articlePosition: Int) {
        if (!interactive) return
        super.openFeatureScene(feature, vender, scene, articlePosition)
    }

    /**
     * A blog without an id is ignored. details true sends a follow request and false sends an
     * unfollow request, and each handler gets a copy of the current notification settings. Request
     * errors only print a stack trace.
     */
    override fun onBlogFollowed(blog: Blog, details: Boolean) {
        val blogId = blog.blogId ?: return

        val notificationSettings = ArticleStore.getNotificationSettings()
        val token = MainActivity.userId
        if (details) {
            httpGetBlogFollowRegister(token, blogId) { _, _, result ->
                result.success {
                    // The handler marks the row followed, saves and subscribes the blog's topic, checks
                    // the first-follow guide (only after a follow, never an unfollow) and redraws.
                    FollowRegisterHandler(this, blog, notificationSettings.toMutableList())(it)
                }
                result.failure { error ->
                    error.printStackTrace()
                }
            }
        } else {
            httpGetBlogFollowDelete(token, blogId) { _, _, result ->
                result.success {
                    FollowDeleteHandler(this, blog, notificationSettings.toMutableList())(it)
                }
                result.failure { error ->
                    error.printStackTrace()
                }
            }
        }
        // Logged right after the request starts, before its response is known, with !details as
        // the follow flag.
        AnalyticsLogger.EventTracker.logBlogFollow(blog.blogId, blog.title, !details)
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.toggleBookmark((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), article, vender, articlePosition, screenName, tsEvent)
    }

    /**
     * Shows the banner chosen by tabSelected and clears the online flag; no snackbar appears here.
     */
    override fun onOffline() {
        val info = if (tabSelected) {
            ui.network
        } else {
            ui.notFoundNetwork
        }
        info.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    /**
     * Opens the article with its list index and source screen as extras, then logs the tap with
     * the search keyword.
     */
    override fun openArticle(article: Article, index: Int, relative: Boolean, vender: Vender?, source: String?, position: Int) {
        if (!interactive) return
        val it = Intent(applicationContext, ArticleActivity::class.java)
        ArticleIntents.putArticleExtrasNoStack(it, article, vender, source)
        it.putExtra("KEY_ACTIVITY_FROM", position)
        it.putExtra(AppResources.getString(R.string.article_position_key), index)
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
        AnalyticsLogger.EventTracker.tapSearchResult(article.id, index, AppResources.getString(R.string.key_article), keyword)
    }

    override fun onArticleClicked(data: Article) {
        // Drops the clicked article's row from the adapter.
        adapter.removeArticle(data)
    }

    override fun favoriteArticle(article: Article, vender: Vender?, articlePosition: Int, activityFrom: Int) {
        ArticleStore.toggleFavorite((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0), article, vender, articlePosition, screenName, tsEvent, true)
    }

    /**
     * Opens category search with a Category built from the tapped id and name.
     */
    override fun onCategoryTapped(category: String, id: String, position: Int) {
        if (!interactive) return
        startActivity<SearchCategoriesActivity>("category" to Category(id, category))
    }

    /**
     * Paging fires only when the last visible index is within one of the list end. With 20 items,
     * last 19 gives 1 and loads, while last 18 gives 2 and does nothing. The isLoading flag
     * stops a second request while one is running.
     */
    fun onScrollEnded(last: Int) {
        if (items.size - last <= 1) {
            if (!isLoading) loadNextPage()
        }
    }
}
