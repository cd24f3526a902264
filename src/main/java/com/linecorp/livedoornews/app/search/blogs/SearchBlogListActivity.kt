/*
 * Shows the blogs that match a search keyword from the launching intent, as rows of an
 * ArticleOutlineAdapter in a recycler. onCreate subscribes to the event bus, builds the UI and
 * calls searchBlogs, which refills the shared items list with a label row and one row per blog.
 * loadMoreBlogs appends later pages when onLastVisiblePositionChanged reports the end of the list,
 * using the offset from the previous response. onBlogFollowed calls the follow or unfollow API,
 * updates matching rows, the stored push settings and the topic subscription, then posts a
 * FollowEvent. Event-bus handlers keep flags in items in step with other screens, and each change
 * is shown by handing items to adapter.setItems again.
 */
package com.linecorp.livedoornews.app.search.blogs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import app.article.outline.ArticleOutlineAdapter
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.event.ArticleListEvent
import app.event.ArticlePositionEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.FollowEvent
import app.actiondialog.CustomDialog
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.data.httpGetSearchBlog
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.google.firebase.messaging.FirebaseMessaging
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import java.util.Date

class SearchBlogListActivity : LDNSubActivity(),
    ChannelCell.ChannelManageListener,
    BlogListener,
    BlogsListener {

    private lateinit var ui: SearchBlogListCellUI
    private lateinit var adapter: ArticleOutlineAdapter
    private lateinit var keyword: String
    /**
     * Starts null, is replaced by the offset in each successful response and is sent with the next
     * request; while it is null, onLastVisiblePositionChanged starts no further page load.
     */
    private var offset: Int? = null
    /**
     * Time in milliseconds of the last end-of-list report, used to space out page loads by more
     * than 1000 ms.
     */
    private var lastLoadTime = 0L
    /**
     * Created lazily by subscribeEvents and cleared in onDestroy, which ends every event-bus
     * subscription this screen holds.
     */
    private var disposables:CompositeDisposable? = null
    /**
     * The single list given to the adapter; handlers change its rows in place and then pass the
     * same list to setItems.
     */
    private var items = mutableListOf<ArticleOutlineAdapter.CellItem>()
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; used to hide the network banner after a delay.
     */
    private val handler = Handler()
    private val screenName = "search_result"
    /**
     * Page loads are only triggered while the reported last visible index is below this value.
     */
    private val loadLimit = 90

    /**
     * subscribeEvents runs before the extras check, so when the intent has no extras the
     * subscriptions are active but the UI and adapter are never set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscribeEvents()
        val extras = intent.extras ?: return
        // A missing "keyword" extra gives an empty search term.
        keyword = extras.getString("keyword","")

        adapter = ArticleOutlineAdapter(this, 5, this,true,null,this,this)
        adapter.searchKeyword = screenName
        adapter.channelManageCallback = this
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        ui = SearchBlogListCellUI()
        ui.setContentView(this)
        setSupportActionBar(ui.toolbar)
        ui.keywordText.text = keyword
        ui.recycler.adapter = adapter
        // Keeps up to 200 spare views each for the FEATURE and ARTICLE view types, so scrolling
        // can reuse them instead of inflating new ones.
        ui.recycler.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.FEATURE.value, 200)
        ui.recycler.recycledViewPool.setMaxRecycledViews(ArticleOutlineAdapter.ViewType.ARTICLE.value, 200)
        ui.loadingView.visibility = View.GONE
        // The first touch on hideView hides it; returning false leaves the touch unconsumed by
        // this listener.
        ui.hideView.setOnTouchListener { _, _ ->
            ui.hideView.visibility = View.GONE
            false
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        searchBlogs(keyword)
    }

    /**
     * An unselected channel is added to the store and a selected one is removed; position and
     * shouldShowWarning are not used here.
     */
    override fun onSubscriptionToggled(channel: Channel, position: Int, isSelected: Boolean, shouldShowWarning: Boolean) {
        if (!isSelected) {
            ApiCache.addChannel(channel, this)
        } else {
            ApiCache.removeChannel(channel, this)
        }
    }

    override fun onBlogBookmarked(blog: Blog, isBookmarked: Boolean, position: Int) {
        // Passes the call to the BlogListener default body; qualified super is needed because the
        // class implements more than one listener interface.
        super<BlogListener>.onBlogBookmarked(blog, isBookmarked, position)
    }

    override fun onKeywordSearched(query: String) {
        super<BlogsListener>.onKeywordSearched(query)
    }

    /**
     * Opens the blog's article list by blog id, then logs the tap with the row index.
     */
    override fun onBlogsItemSelected(item: Blogs, index: Int) {
        startActivity<BlogArticlesActivity>("blog_id" to item.blogId)
        AnalyticsLogger.EventTracker.tapSearchBlog(item.blogId,item.blogTitle,index)
    }

    override fun onChannelSelected(channel: Channel, position: Int, channelType: Int) {
        // FLAG_ACTIVITY_SINGLE_TOP replaces any other flags on this intent and lets a
        // ChannelDetailActivity already at the top receive it instead of a new instance being
        // created.
        val intent = Intent(applicationContext, ChannelDetailActivity::class.java).apply {
            putExtra("channel", channel)
            putExtra("KEY_ACTIVITY_FROM", channelType)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as the network listener on every resume, so it gets onOnline and
        // onOffline while in front.
        LivedoorNews.networkChecker.setListener(this)
        LivedoorNews.resume()
        // The banner is hidden only when both the app-wide flag and the live connectivity check
        // report online.
        if(LivedoorNews.isOnline() && ApiConfig.isNetworkAvailable(applicationContext)) {
            ui.network.visibility = View.GONE
        } else {
            ui.network.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        disposables?.clear()
        super.onDestroy()
    }

    override fun onOnline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(true)
        // Shows the connected message, then hides the banner 2000 ms later through handler.
        ui.network.text = AppResources.getString(R.string.information_connect_internet)
        handler.postDelayed({
            ui.network.visibility = View.GONE
        }, 2000)
        Timber.d("TabPreviewActivity changedToOnline")
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }

    /**
     * Shows the first-follow dialog only once per install: the flag defaults to true, so the first
     * call shows it, and it is then stored as false even if no fragment manager was available.
     */
    private fun restoreFirstFollowDialog() {
        val firstFollowPreference = this.getSharedPreferences("key_first_follow", Context.MODE_PRIVATE)
        val editor = firstFollowPreference.edit()
        val isFirstFollowPreference = firstFollowPreference.getBoolean("key_first_follow", true)
        if (isFirstFollowPreference) {
            // ダイアログを表示
            supportFragmentManager?.let { fragmentManager ->
                showFirstFollowDialog(fragmentManager)
            }
            editor.putBoolean("key_first_follow", false)
            editor.apply()

        }
    }

    private fun showFirstFollowDialog(fragmentManager: FragmentManager) {
        // isCancelable false keeps back presses and outside touches from dismissing the dialog.
        val dialog = CustomDialog.newInstance("first_follow_dialog").apply {
            isCancelable = false
        }
        dialog.show(fragmentManager, "")
        Timber.d("ダイアログを表示しました。")
    }

    /**
     * Clears items before the request; on failure only the stack trace is printed and the adapter
     * keeps its old rows while items stays empty.
     */
    private fun searchBlogs(keyword: String) {
        items.clear()
        ui.loadingView.visibility = View.GONE
        // The current offset is sent, which is null on the call from onCreate.
        httpGetSearchBlog(MainActivity.userId, keyword, 1, offset) { _, _, result ->
            result.success {
                val blogCount = it.blogCount
                // A null blogCount shows as 0; for example blogCount 25 with 3 blogs gives items
                // of one label row followed by 3 blog rows.
                items.add(ArticleOutlineAdapter.LabelBlogItem(AppResources.getString(R.string.search_label_blog), false, blogCount?:0))
                val blogs = it.blogs
                for (i in blogs) {
                    val blog = Blogs(
                        blogId = i.blogId,
                        blogTitle = i.blogTitle,
                        blogIcon = i.blogIcon,
                        followFlag = i.followFlag)
                    items.add(ArticleOutlineAdapter.PopularBlogItem(blog))
                }
                adapter.setItems(items)
                offset = it.offset
            }
            result.failure {
                it.printStackTrace()
            }
        }
    }

    private fun subscribeEvents() {
        // Clearing first drops any earlier subscriptions, so calling this again does not
        // double-register handlers.
        disposables?.clear()
        if(disposables == null)
            disposables = CompositeDisposable()
        // Each stream is serialized and observed on the main thread, so handlers can touch items
        // and views directly.
        disposables?.add(EventBus.ofType(ArticlePositionEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Timber.d("rx event bus error : %s", it.message)
            }.subscribe {
                // Closes this screen when an article-position event reports ARTICLE.
                if (it.position == ArticlePositionEvent.Position.ARTICLE) {
                    finish()
                }
            })
        disposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Timber.d("rx event bus error : %s", it.message)
            }.subscribe {
                Timber.d("ViscumEvent SearchKeywordsActivity event: %s", it.event)
                // Only ADD_TEXT updates reach the adapter, and any exception it throws is logged
                // and dropped so the subscription keeps running.
                if (it.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
                    try {
                        adapter.applyViscumEvent(it)
                    } catch (e: Exception) {
                        Timber.d("fail ui change %s", e.message)
                    }
                }
            })

        disposables?.add(EventBus.ofType(ArticleListEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Timber.d("rx event bus error : %s", it.message)
            }.subscribe { event ->
                val alreadyRead = event.event == ArticleListEvent.Kind.ADD
                val article = event.article
                // The match key is the article id, else the feature id, else 0, and 0 is ignored;
                // for key 42, every Articles row whose article id, or feature id when no article,
                // is 42 gets the new read flag.
                val key = article.article?.id ?: article.feature?.id ?: 0
                if (key == 0) return@subscribe
                var shouldUpdate = false
                items.forEach {
                    val cell = it.content
                    if (cell is Articles) {
                        val itemKey = cell.article?.id ?: cell.feature?.id ?: 0
                        if (itemKey == key) {
                            cell.article?.alreadyRead = alreadyRead
                            cell.feature?.alreadyRead = alreadyRead
                            shouldUpdate = true
                        }
                    }
                }
                // setItems is called only when at least one row matched.
                if (shouldUpdate) {
                    adapter.setItems(items)
                }
            })
        disposables?.add(EventBus.ofType(FollowEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Timber.d("rx event bus error : %s", it.message)
            }.subscribe { event ->
                if (event.event == FollowEvent.Kind.CHANGED_FOLLOW) {
                    val keyword = event.keyword
                    if (keyword != null) {
                        items.forEach { i ->
                            if (i is ArticleOutlineAdapter.FlexKeywordsItem) {
                                val listData = i.content.keywords
                                val filteredList = listData.filter { it.keywordId == keyword.keywordId }
                                filteredList.forEach {
                                    it.isFollow = keyword.isFollow
                                }
                            }
                        }
                        adapter.setItems(items)
                    }
                    val blog = event.blog
                    if (blog != null) {
                        items.forEach {
                            if (it is ArticleOutlineAdapter.PopularBlogItem) {
                                if (blog.blogId == it.content.blogId) {
                                    val follow = blog.isFollow
                                    // Maps isFollow false to followFlag 1 and isFollow true to
                                    // followFlag 0 for every blog row with the same blogId.
                                    it.content.followFlag = if (!follow) 1 else 0
                                }
                            }
                        }
                        adapter.setItems(items)
                    }
                }
            })
    }

    /**
     * Appends a page to items without clearing it or adding a label row; the response's offset,
     * possibly null, becomes the next one.
     */
    private fun loadMoreBlogs(keyword: String, offset: Int) {
        httpGetSearchBlog(MainActivity.userId, keyword, 1, offset) { _, _, result ->
            result.success {
                val blogs = it.blogs
                for (i in blogs) {
                    val blog = Blogs(
                        blogId = i.blogId,
                        blogTitle = i.blogTitle,
                        blogIcon = i.blogIcon,
                        followFlag = i.followFlag)
                    items.add(ArticleOutlineAdapter.PopularBlogItem(blog))
                }
                adapter.setItems(items)
                this.offset = it.offset
            }
            result.failure {
                it.printStackTrace()
            }
        }
    }

    override fun onBlogFollowed(item: Blog, isSelected: Boolean) {
        // Returns at once when the blog has no id, so no request or analytics event happens.
        item.blogId?:return
        // A mutable copy of the stored settings, taken before the request; the callbacks edit and
        // save this copy.
        val notificationSettings = ApiCache.getNotificationSettings().toMutableList()
        val userId = MainActivity.userId
        val blogId: Int = item.blogId
        if (isSelected) {
            httpGetBlogFollowRegister(userId, blogId) { _, _, result ->
                result.success {
                    // For each blog row with this id, the flag becomes 1, a setting is added only
                    // when no topic equals the blog-topic string followed by the id (string P and
                    // id 7 give topic P7), and a FollowEvent is posted; the first-follow dialog
                    // check then runs whether or not a row matched.
                    items.forEach {
                        val cell = it.content
                        if (cell is Blogs) {
                            if (cell.blogId == item.blogId) {
                                cell.followFlag = 1
                                var targetSetting: NotificationSetting? = null
                                notificationSettings.forEach {
                                    // The topic must equal the blog topic built from this id. Because this
                                    // loop keeps overwriting, the last matching setting wins.
                                    if (it.topic == AppResources.getString(R.string.key_push_topic_blog) + item.blogId) {
                                        targetSetting = it
                                    }
                                }
                                if(targetSetting == null){
                                    val topic = AppResources.getString(R.string.key_push_topic_blog) + item.blogId
                                    // The new setting is saved and its topic subscribed, so this
                                    // device gets pushes for the blog.
                                    notificationSettings.add(NotificationSetting(topic, true, item.title))

                                    ApiCache.saveNotificationSettings(this, notificationSettings)
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                    Timber.d("update Notification Setting subscribeToTopic : %s", topic)
                                }
                                EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, item))

                            }

                        }
                    }
                    // 初めてのフォロー時の表示
                    restoreFirstFollowDialog()
                    adapter.setItems(items)

                }
                result.failure {
                    it.printStackTrace()
                }
            }
        } else {
            // The unfollow request sets matching rows to 0 and removes the first setting whose
            // topic matches, saving the list and unsubscribing that topic; when no setting
            // matches, only the flag changes and the event is posted.
            httpGetBlogFollowDelete(userId, blogId) { _, _, result ->
                result.success {
                    items.forEach {
                        val cell = it.content
                        if (cell is Blogs) {
                            if (cell.blogId == item.blogId) {
                                cell.followFlag = 0
                                var targetSetting: NotificationSetting? = null
                                notificationSettings.forEach {
                                    // Unlike the follow branch, the first setting whose topic
                                    // equals the blog topic for the id is kept and removed.
                                    if (targetSetting == null && it.topic == AppResources.getString(R.string.key_push_topic_blog) + item.blogId) {
                                        targetSetting = it
                                    }
                                }
                                if(targetSetting != null){
                                    notificationSettings.remove(targetSetting!!)
                                    ApiCache.saveNotificationSettings(this, notificationSettings)
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(targetSetting!!.topic)
                                    Timber.d("update Notification Setting unsubscribeFromTopic : %s", targetSetting!!.topic)
                                }
                                EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, item))
                            }
                        }
                    }
                    adapter.setItems(items)

                }
                result.failure {
                    it.printStackTrace()
                }
            }
        }
        // Runs right after the request is started, before any result, and logs the inverse of
        // isSelected.
        AnalyticsLogger.EventTracker.logBlogFollow(item.blogId,item.title,!isSelected)
    }

    /**
     * Called with the last visible row index; it loads the next page only near the end of the
     * list, at most once a second, below loadLimit and while an offset exists.
     */
    fun onLastVisiblePositionChanged(index: Int) {
        val itemCount = items.size
        // Continues only when index is at or past the last row; with 20 items, index 19 gives 1
        // and continues, while index 18 gives 2 and returns.
        if (itemCount - index > 1) return
        val time = Date().time
        if (time - lastLoadTime > 1000 && index < loadLimit) {
            if (offset != null)
                loadMoreBlogs(keyword, offset!!)
        }
        // Updated on every end-of-list report, even when no load starts; the first report loads
        // since lastLoadTime is 0, but reports 600 ms apart after it never pass the 1000 ms gap.
        lastLoadTime = time
    }

}
