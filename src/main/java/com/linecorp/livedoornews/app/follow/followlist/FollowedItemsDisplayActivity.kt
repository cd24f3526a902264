/*
 * Shows the user's followed keywords and blogs as a list of cells. From these cells the user can
 * follow or unfollow each one, or open the keyword, blog or channel screen. onCreate builds the
 * adapter and UI, subscribes to the app event bus and requests the latest icons for the followed
 * keyword ids; the response fills the shared items list. Every follow handler changes that list in
 * place and then passes it to the adapter again. Follow toggles save their state through
 * FollowUtils, or through the server and notification settings, then post FollowEvents that this
 * same activity also receives in handleFollowEvent.
 */
package com.linecorp.livedoornews.app.follow.followlist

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
import app.actiondialog.CustomDialog
import app.event.ArticlePositionEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.FollowEvent
import app.article.outline.ArticleOutlineAdapter
import app.article.outline.ArticleOutlineAdapter.CellItem
import app.article.outline.ArticleOutlineAdapter.FollowBlogsItem
import app.article.outline.ArticleOutlineAdapter.FollowKeywordsItem
import app.list.listener.BlogListener
import app.list.listener.BlogsListener
import app.list.listener.KeywordListener
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.keyword.KeywordArticlesActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.BlogItemData
import com.linecorp.livedoornews.data.Blogs
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.data.httpGetBlogsAndKeywordsLatestIcon
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * Passed to the adapter as several listener types, so taps and toggles in channel, blog, blogs and
 * keyword cells all come back to the overrides below.
 */
class FollowedItemsDisplayActivity: LDNSubActivity(), ChannelCell.ChannelManageListener,
    BlogListener, BlogsListener, KeywordListener {

    private lateinit var ui: FollowedItemDisplayUI

    private lateinit var adapter: ArticleOutlineAdapter
    private var disposables: CompositeDisposable? = null
    /**
     * Shared by the icon response and every follow handler; entries are changed in place, so the
     * adapter sees changes only when setItems is called again.
     */
    private var items = mutableListOf<CellItem>()
    /**
     * Created with the activity and used only to hide the network banner after a delay.
     */
    private val handler = Handler()
    private val searchKeyword = "search_result"
    /**
     * Read once, when the activity is constructed, and used only by onCreate to build the icon
     * request; later follow changes do not update it.
     */
    private var keywords = FollowUtils.getFollowingKeywords().keywords.toMutableList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes before the adapter and UI exist; subscribeEvents itself touches neither, only
        // the handlers do.
        subscribeEvents()
        adapter = ArticleOutlineAdapter(
            this,
            5,
            this,
            true,
            this,
            this,
            this
        )
        adapter.searchKeyword = searchKeyword
        adapter.channelManageCallback = this
        // Keeps the window from resizing or panning when a soft keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        ui = FollowedItemDisplayUI()
        ui.setContentView(this)
        setSupportActionBar(ui.toolbar)
        ui.keywordText.text = AppResources.getString(R.string.follow_list_screen)

        with(ui.recycler) {
            // The qualified this is needed because inside with, a bare adapter names the
            // RecyclerView's own property.
            adapter = this@FollowedItemsDisplayActivity.adapter
        }

        // Lets up to 200 views of each of these two view types wait in the recycled pool before
        // any are discarded.
        ui.recycler.recycledViewPool.setMaxRecycledViews(
            ArticleOutlineAdapter.ViewType.FEATURE.value,
            200
        )

        ui.recycler.recycledViewPool.setMaxRecycledViews(
            ArticleOutlineAdapter.ViewType.ARTICLE.value,
            200
        )

        ui.loadingView.visibility = View.GONE
        // The listener returns false, so the touch is not consumed and still reaches the views
        // underneath after the overlay hides.
        ui.hideView.setOnTouchListener { v, event ->
            ui.hideView.visibility = View.GONE
            false
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadKeywordIcons(keywords)
        AnalyticsLogger.ScreenEvents
            .trackFollowList()

    }


    /**
     * Asks the server for the latest icons of the given keyword ids and rebuilds items from the
     * reply; the list is cleared first, so it stays empty until a successful response arrives.
     */
    private fun loadKeywordIcons(keywords: List<Keyword>) {
        items.clear()
        ui.loadingView.visibility = View.GONE
        val keywordsId = mutableListOf<Int>()
        // Keywords with a null id are left out of the request.
        keywords.forEach {
            it.keywordId?.let { id ->
                keywordsId.add(id)
            }
        }

        httpGetBlogsAndKeywordsLatestIcon(
            MainActivity.userId,
            keywordsId
        ) { _, _, result ->
            result.success {
                // Each content entry can add a keyword cell and then a blog cell, so the two kinds
                // interleave: entries (keyword 3, blog 7) and (keyword 5, blog 0) give [K3, B7,
                // K5].
                for (data in it.contents) {
                    // Keywords with no id or id 0 are not listed
                    if (data.keyword.id != 0 && data.keyword.id != null) {
                        items.add(ArticleOutlineAdapter.FollowKeywordsItem(data.keyword))
                    }

                    if (data.blog.id != 0 && data.blog.id != null) {
                        items.add(ArticleOutlineAdapter.FollowBlogsItem(data.blog))
                    }
                }
                adapter.setItems(items)
            }

            // On failure the trace is only printed; items stays empty and the adapter is not
            // updated.
            result.failure {
                it.printStackTrace()
            }
        }
    }

    // ChannelManageListener
    override fun onChannelSelected(channel: Channel, position: Int, activityFrom: Int) {
        val channelIntent = Intent(applicationContext, ChannelDetailActivity::class.java)
        channelIntent.putExtra("channel", channel)
        channelIntent.putExtra("KEY_ACTIVITY_FROM", activityFrom)
        // SINGLE_TOP reuses the detail screen if it is already at the top of the task instead of
        // stacking a second copy.
        channelIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(channelIntent)
    }

    override fun onSubscriptionToggled(
        channel: Channel,
        position: Int,
        subscribe: Boolean,
        isAllArticlesChannel: Boolean
    ) {
        if (!subscribe) {
            ArticleStore.addChannel(channel, this)
        } else {
            ArticleStore.removeChannel(channel, this)
        }
    }


    private fun subscribeEvents() {
        // Clearing first makes a repeated call drop earlier subscriptions rather than double them;
        // the container is created only once and reused.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        // serialize makes emissions from several threads arrive one at a time, and observeOn moves
        // handling to the main thread where the views are touched.
        disposables?.add(
            EventBus.ofType(ArticlePositionEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e ->
                    Timber.d("rx event bus error : %s", e.message)
                }
                .subscribe { e ->
                    handlePositionEvent(e)
                }
        )

        disposables?.add(
            EventBus.ofType(ArticleUpdateEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e ->
                    Timber.d("rx event bus error : %s", e.message)
                }
                .subscribe { e ->
                    handleUpdateEvent(e)
                }
        )

        disposables?.add(
            EventBus.ofType(FollowEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e ->
                    Timber.d("rx event bus error : %s", e.message)
                }
                .subscribe { e ->
                    handleFollowEvent(e)
                }
        )

    }

    /**
     * Brings the follow flags in items in line with a FollowEvent, including the events this
     * activity posts itself after a toggle.
     */
    private fun handleFollowEvent(event: FollowEvent) {
        when (event.event) {
            FollowEvent.Kind.CHANGED_FOLLOW -> {
                // For CHANGED_FOLLOW the keyword flag is set to the inverse of isFollow; the
                // CHANGED_FOLLOW_LIST branch below copies isFollow directly.
                if (event.keyword != null) {
                    items.forEach { item ->
                        if (item is FollowKeywordsItem) {
                            if (event.keyword?.keywordId == item.content.id) {
                                item.content.isUnFollow = !event.keyword!!.isFollow
                            }
                        }
                    }
                    // When the event has a keyword but no blog, this is the only refresh, because
                    // the blog branch returns before the final setItems.
                    adapter.setItems(items)
                }

                if (event.blog != null) {
                    // Only the first blog cell with a matching id is updated; later duplicates
                    // keep their old flag.
                    var firstInit = false
                    items.forEach { item ->
                        if (item is FollowBlogsItem) {
                            if (event.blog?.blogId == item.content.id && !firstInit) {
                                item.content.isUnFollow = event.blog!!.isFollow
                                firstInit = true
                            }
                        }
                    }
                } else {
                    return
                }
            }

            FollowEvent.Kind.CHANGED_FOLLOW_LIST -> {
                // A list event without a keyword changes nothing and skips the refresh.
                if (event.keyword == null) {
                    return
                }

                items.forEach { item ->
                    if (item is FollowKeywordsItem) {
                        if (event.keyword?.keywordId == item.content.id) {
                            item.content.isUnFollow = event.keyword!!.isFollow
                        }
                    }
                }
            }

            else -> return
        }

        adapter.setItems(items)
    }

    private fun handlePositionEvent(event: ArticlePositionEvent) {
        // Leaving for an article closes this screen.
        if (event.position == ArticlePositionEvent.Position.ARTICLE) {
            finish()
        }
    }

    private fun handleUpdateEvent(event: ArticleUpdateEvent) {
        Timber.d("ViscumEvent SearchKeywordsActivity event: %s", event.event)
        when (event.event) {
            ArticleUpdateEvent.Kind.ADD_TEXT -> {
                // Adapter failures are logged and swallowed so a bad update cannot crash the
                // screen.
                try {
                    adapter.applyViscumEvent(event)
                } catch (e: Exception) {
                    Timber.d("fail ui change %s", e.message)
                }
            }
            else -> return
        }
    }

    private fun showFirstFollowDialogIfNeeded() {
        val preferences = getSharedPreferences("key_first_follow", Context.MODE_PRIVATE)
        val editor = preferences.edit()

        // A missing preference reads as true, so the dialog shows on the first call and the stored
        // false prevents it on every later call.
        val visited = preferences.getBoolean("key_first_follow", true)

        if (visited) {
            if (supportFragmentManager != null) {
                showFirstFollowDialog(supportFragmentManager)
            }

            // The flag is stored even if no fragment manager was available, so the dialog is never
            // retried.
            editor.putBoolean(
                "key_first_follow",
                false
            )
            editor.apply()
        }
    }

    private fun showFirstFollowDialog(supportFragmentManager: FragmentManager) {
        val dialog = CustomDialog.newInstance("first_follow_dialog")
        // The user cannot dismiss the dialog with back or an outside tap.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "")

        Timber.d("ダイアログを表示しました。")
    }

    // KeywordListener
    override fun onKeywordFollowChanged(keyword: Keyword, isFollowing: Boolean, position: Int) {
        // Reads the stored list again rather than the keywords field, so changes made elsewhere
        // since onCreate are kept when it is saved.
        val keywords = FollowUtils.getFollowingKeywords().keywords.toMutableList()
        var exist = false
        var tmpIndex: Int? = null
        // exist only records whether the id is already stored; the index is unused.
        keywords.forEachIndexed { _, any ->
            if (any.keywordId == keyword.keywordId) {
                exist = true
            }
        }
        if (exist) {
            keywords.forEach { followingKeyword ->
                if (followingKeyword.keywordId == keyword.keywordId) {
                    followingKeyword.isFollow = isFollowing
                }
            }
        } else {
            // An id not yet stored is appended with its new flag, so the saved list can grow with
            // ids this screen toggles.
            keyword.isFollow = isFollowing
            keywords.add(keyword)
        }

        // Saved before the event is posted, so listeners that read FollowUtils see the new state.
        FollowUtils.updateFollowingKeywords(keywords)

        // Index counts keyword items only
        var index = 0
        // tmpIndex is the position among keyword cells, last match winning: for [K10, B7, K20] and
        // keyword 20 it is 1, and it stays null if no cell matches.
        items.forEach { item ->
            if (item is FollowKeywordsItem) {
                if (item.content.id == keyword.keywordId) {
                    item.content.isUnFollow = isFollowing
                    tmpIndex = index
                }
                index++
            }
        }

        // Post Event Bus
        EventBus.post(
            FollowEvent(
                FollowEvent.Kind.CHANGED_FOLLOW_LIST,
                keyword
            )
        )

        // Send event analytics_log
        EventTracker.logFollowListKeyword(
            keyword.keywordId,
            keyword.keyword,
            position,
            !isFollowing
        )
        // The same flag is passed inverted to the list log above and chooses the unfollow tracker
        // here, so both calls record the same direction.
        if (isFollowing) {
            // Unfollow event
            EventTracker.trackUnfollowKeyword(
                keyword,
                EventTracker.ScreenType.HOME,
                tmpIndex
            )
        } else {
            // Follow event
            EventTracker.trackFollowKeyword(
                keyword,
                EventTracker.ScreenType.HOME,
                tmpIndex
            )
        }
    }

    override fun onBlogsItemSelected(item: Blogs, position: Int) {
        // Blog screens are started by the blog id alone.
        startActivity<BlogArticlesActivity>("blog_id" to item.blogId)

        // Open blog list tapped event
        EventTracker.trackFollowListBlogIcon(item.blogId, item.blogTitle, position)
    }

    // Blog's listener
    override fun onBlogBookmarked(blog: Blog, isFollowing: Boolean, position: Int) {
        // Without a blog id nothing is sent or changed.
        blog.blogId ?: return
        // A copy of the notification settings taken before the request; both branches edit and
        // save this copy.
        val settings = ArticleStore.getNotificationSettings().toMutableList()
        if (isFollowing) {
            httpGetBlogFollowRegister(MainActivity.userId, blog.blogId.toInt()) { _, _, result ->
                result.success { blogFollow ->
                    items.forEach { item ->
                        if (item.content is BlogItemData && (item.content as BlogItemData).id == blog.blogId) {
                            // Runs once for each item whose content has this blog id, and posts
                            // one event per match.
                            var exist = false
                            var blogTopic = ""
                            // A setting counts as this blog's when its topic is this blog's topic;
                            // the last match wins.
                            settings.forEach { setting ->
                                if (setting.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId) {
                                    exist = true
                                    blogTopic = setting.topic
                                }
                            }

                            // A topic is subscribed and saved only if no setting for it exists.
                            // For blog 42 the topic is the blog-topic prefix followed by 42; a
                            // second matching item then finds the entry added here and skips this
                            // step.
                            if (!exist) {
                                blogTopic = "${AppResources.getString(R.string.key_push_topic_blog)}${blog.blogId}"
                                settings.add(
                                    NotificationSetting(
                                        blogTopic,
                                        true,
                                        blog.title
                                    )
                                )
                                // Settings are saved before the topic subscription is requested.
                                ArticleStore.saveNotificationSettings(this, settings)
                                FirebaseMessaging.getInstance().subscribeToTopic(blogTopic)
                                Timber.d("update Notification Setting subscribeToTopic : %s", blogTopic)
                            }
                            // The event carries the Blog as passed in; handleFollowEvent takes its
                            // flag from that object's isFollow, which this method does not set.
                            EventBus.post(
                                FollowEvent(
                                    FollowEvent.Kind.CHANGED_FOLLOW,
                                    blog
                                )
                            )
                        }
                    }

                    // Runs on every successful follow and shows the dialog only the first time.
                    showFirstFollowDialogIfNeeded()
                    adapter.setItems(items)

                    // TAPPED EVENT
                    EventTracker.tapFollowListToggle(
                        blog.blogId,
                        blog.title,
                        position,
                        false
                    )
                }

                result.failure {
                    it.printStackTrace()
                }
            }
        } else {
            // Unfollow mirrors the follow path: server call first, then the local settings and
            // topic, then the event.
            httpGetBlogFollowDelete(MainActivity.userId, blog.blogId.toInt()) { _, _, result ->
                result.success {
                    items.forEach { item ->
                        if (item.content is BlogItemData && (item.content as BlogItemData).id == blog.blogId) {
                            // setting is found again for each matching item; after the first
                            // removal later matches find nothing, so only one setting is removed
                            // and one topic unsubscribed.
                            var setting: NotificationSetting? = null
                            settings.forEach {
                                // Only the first setting whose topic is this blog's topic is
                                // removed and unsubscribed.
                                if (setting == null && it.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId) {
                                    setting = it
                                }
                            }

                            // If no setting matches, settings are not saved and no topic is
                            // touched, but the event is still posted.
                            setting?.let {
                                settings.remove(it)
                                ArticleStore.saveNotificationSettings(
                                    this,
                                    settings
                                )
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(it.topic)
                                Timber.d("update Notification Setting unsubscribeFromTopic : %s", it.topic)
                            }

                            EventBus.post(
                                FollowEvent(
                                    FollowEvent.Kind.CHANGED_FOLLOW,
                                    blog
                                )
                            )
                        }
                    }
                    adapter.setItems(items)

                    // TAPPED EVENT
                    EventTracker.tapFollowListToggle(
                        blog.blogId,
                        blog.title,
                        position,
                        true
                    )
                }

                result.failure {
                    it.printStackTrace()
                }
            }
        }
    }

    override fun onClickMoveKeyword(keyword: Keyword, position: Int, tag: String) {
        val branchIntent = Intent(applicationContext, KeywordArticlesActivity::class.java)
        branchIntent.putExtra(AppResources.getString(R.string.key_keyword), keyword)
        // SINGLE_TOP reuses the keyword screen if it is already on top.
        branchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(branchIntent, requestCode)

        // Open keyword list tapped event
        EventTracker.trackFollowListKeywordIcon(keyword.keywordId, keyword.keyword, position)
    }

    /**
     * The connected banner is shown for 2000 ms and then hidden through the handler.
     */
    override fun onConnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(true)
        ui.network.text = AppResources.getString(R.string.information_connect_internet)
        handler.postDelayed({ ui.network.visibility = View.GONE }, 2000)
        Timber.d("TabPreviewActivity changedToOnline")
    }

    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume, so this activity receives the checker's callbacks while it
        // is in front.
        LivedoorNews.networkChecker.setListener(this)
        LivedoorNews.startNetworkCheck()

        // In debug mode the banner follows the current network availability.
        if (LivedoorNews.isDebugMode) {
            if (NetworkUtil.isNetworkAvailable(applicationContext)) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }
        } else {
            ui.network.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Stops all bus subscriptions before the activity is torn down, so handlers no longer
        // touch its views.
        disposables?.clear()
        super.onDestroy()
    }
}
