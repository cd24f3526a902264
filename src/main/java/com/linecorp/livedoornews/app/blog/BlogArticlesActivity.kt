/*
 * Shows one blog's article list by hosting a BlogFragment inside the BlogArticlesUI layout and
 * reacting to the callbacks that the fragment and the UI send back. The blog id comes from the
 * launching intent and is handed to the fragment before the fragment is added. Connectivity
 * callbacks toggle the offline banner and the shared online flag, and lifecycle callbacks switch
 * impression tracking on and off. Follow changes go through the follow register or delete
 * requests; on success they update the cached notification settings, the matching push topic
 * subscription and the header state, and they post a FollowEvent. Follow taps are ignored until
 * the first loading callback arrives.
 */
package com.linecorp.livedoornews.app.blog

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.actiondialog.CustomDialog
import app.event.EventBus
import app.event.FollowEvent
import app.list.listener.BlogListener
import app.list.listener.BlogUiListener
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Blog
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.httpGetBlogFollowDelete
import com.linecorp.livedoornews.data.httpGetBlogFollowRegister
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.setContentView

class BlogArticlesActivity : LDNSubActivity(), BlogListener, BlogUiListener {

    private val KEY_FIRST_FOLLOW = "key_first_follow"

    private lateinit var fragment: Fragment
    private lateinit var ui: BlogArticlesUI
    private var blogId: Int = 0
    private var followEnabled = false // true になるまでフォロー操作を無視する

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent.extras ?: return
            // Bundle.getInt returns 0 when the key is absent, so a missing id reaches the fragment
            // as 0.
            blogId = intent.getInt(AppResources.getString(R.string.key_blog_id))

        ui = BlogArticlesUI()
        // The UI gets this activity as its presenter before setContentView builds the views, so
        // its listeners can call back here.
        ui.presenter = this
        ui.setContentView(this)

        // Toolbar
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.toolbar.setNavigationOnClickListener { onBackPressed() }

        // Blog Fragment
        fragment = BlogFragment().apply {
            blogId = this@BlogArticlesActivity.blogId
            rootView = ui.coordinatorLayout
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The FragmentManager restores fragments when the activity is recreated, so any earlier
        // "preview" fragment is removed in the same transaction, leaving a single fragment in the
        // container.
        supportFragmentManager.findFragmentByTag("preview")?.let { transaction.remove(it) }
        transaction.add(ui.preview.id, fragment, "preview").commit()

        // onStop turns tracking off and onRestart turns it back on with the same screen name, so
        // impressions are counted only while the activity is visible.
        ImpressionTracker.helper.setEnabled(true)
        ImpressionTracker.helper.nowScreen = "preview"
    }

    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)

        // Both branches report the resume to LivedoorNews. Only the offline banner's visibility
        // depends on the app flag and the actual network state both reporting online.
        if (LivedoorNews.isOnline() && ApiConfig.isNetworkAvailable(applicationContext)) {
            ui.network.visibility = View.GONE
            LivedoorNews.onActivityResumed()
        } else {
            ui.network.visibility = View.VISIBLE
            LivedoorNews.onActivityResumed()
        }
    }

    override fun onPause() {
        super.onPause()
        LivedoorNews.onActivityPaused()
    }

    override fun onRestart() {
        super.onRestart()
        ImpressionTracker.helper.setEnabled(true)
        ImpressionTracker.helper.nowScreen = "preview"
    }

    override fun onStop() {
        super.onStop()
        ImpressionTracker.helper.setEnabled(false)
    }


    private fun showFirstFollowDialogIfNeeded() {
        // The preferences file and the boolean inside it share one name. The flag defaults to
        // true, so the dialog appears on the first successful follow, and the stored false
        // suppresses it after that.
        val preferences = getSharedPreferences(KEY_FIRST_FOLLOW, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        var isFirst = preferences.getBoolean(KEY_FIRST_FOLLOW, true)
        if (isFirst) {
            showFirstFollowDialog(supportFragmentManager)
            isFirst = false
            editor.putBoolean(KEY_FIRST_FOLLOW, isFirst)
            editor.apply()
        }
    }

    private fun showFirstFollowDialog(fm: FragmentManager) {
        // ダイアログ表示
        val customDialog: DialogFragment = CustomDialog.factory.create("first_follow_dialog")
        // The dialog cannot be cancelled, so the user must close it through its own controls.
        customDialog.isCancelable = false
        customDialog.show(fm, "")
        Timber.d("ダイアログを表示しました。")
    }

    override fun onConnected() {
        ui.network.visibility = View.GONE

        LivedoorNews.setOnline(true)
        SnackbarUtil.show(fragment, ui.coordinatorLayout, AppResources.getString(R.string.information_connect_internet))
        Timber.d("TabPreviewActivity changedToOnline")
    }

    override fun onDisconnected() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
        Timber.d("TabPreviewActivity changedToOffline")
    }

    override fun onLoadingChanged(started: Boolean) {
        // started is copied into the header's follow state. Any call, whether loading starts or
        // ends, unlocks follow handling.
        ui.following = started
        followEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only when both codes equal 8800 is that result code passed on and this activity finished
        // as well. Every other result is ignored.
        if (requestCode == 8800) {
            if (resultCode == 8800) {
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun onBlogFollowed(blog: Blog, follow: Boolean) {
        if (!followEnabled) return

        // The settings list is copied once here, and that same copy is edited and saved inside the
        // response callbacks below.
        var settings: MutableList<NotificationSetting> = ApiCache.getNotificationSettings().toMutableList()
        // A blog without an id sends no request.
        blog.blogId ?: return

        if (follow) {
            // When follow is true the delete request is sent. A success is acted on only if the
            // response carries a non-empty blogId; otherwise only its message is logged.
            httpGetBlogFollowDelete(MainActivity.userId, blog.blogId!!.toInt()) { _, _, responseResult ->
                responseResult.success {
                    if (it.blogId != null && it.blogId.toString().isNotEmpty()) {
                        blog.isFollow = true

                        // The first setting whose topic is this blog's topic is taken.
                        var setting = settings.firstOrNull {
                            // The topic is the push topic prefix resource followed by the id, so
                            // blogId 42 with prefix P gives topic P42.
                            it.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId
                        }

                        // With no stored setting the topic is not unsubscribed, but the header,
                        // toast, event and analytics still update.
                        if (setting != null) {
                            settings.remove(setting)
                            ApiCache.saveNotificationSettings(this, settings)
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(setting.topic)
                            Timber.d("update Notification Setting unsubscribeFromTopic : %s", setting.topic)
                        }
                        ui.following = false
                        SnackbarUtil.showToast(applicationContext, AppResources.getFormattedString(R.string.blog_unfollow_toast, blog.title))
                        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, blog))
                        // The analytics call uses the activity's blogId, not the id on the blog
                        // passed in.
                        AnalyticsLogger.EventTracker.tapUnfollowBlog(blogId, blog.title)
                    } else {
                        Timber.d("update Follow Setting subscribeToTopic : %s", it.message);
                    }
                }
                responseResult.failure {
                    it.printStackTrace()
                }
            }
        } else {
            // When follow is false the register request is sent, with the same non-empty blogId
            // check on success.
            httpGetBlogFollowRegister(MainActivity.userId, blog.blogId!!.toInt()) { _, _, responseResult ->
                responseResult.success {
                    if (it.blogId != null && it.blogId.toString().isNotEmpty()) {
                        blog.isFollow = false
                        // check if exists or not
                        var setting = settings.firstOrNull {
                            it.topic == AppResources.getString(R.string.key_push_topic_blog) + blog.blogId
                        }
                        // A setting is added only when none matches, which keeps one entry per
                        // topic, so repeated follows do not duplicate it. The new setting is
                        // stored enabled, together with the blog title.
                        if (setting == null) {
                            val topic = AppResources.getString(R.string.key_push_topic_blog) + blog.blogId
                            settings.add(NotificationSetting(topic, true, blog.title))
                            ApiCache.saveNotificationSettings(this, settings)
                            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                            Timber.d("update Notification Setting subscribeToTopic : %s", topic)
                        }
                        ui.following = true
                        SnackbarUtil.showToast(applicationContext, AppResources.getFormattedString(R.string.blog_follow_toast, blog.title))
                        // This runs after the toast, and only on this successful follow path.
                        showFirstFollowDialogIfNeeded()
                        EventBus.post(FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, blog))
                        AnalyticsLogger.EventTracker.trackBlogFollowButton(blogId, blog.title)
                    } else {
                        Timber.d("update Follow Setting subscribeToTopic : %s", it.message);
                    }
                }
                responseResult.failure {
                    it.printStackTrace()
                }
            }
        }
    }

    override fun onBlogSelected(blog: Blog?) {
        ui.blog = blog
        // The title is null when no blog is given. The logged id is the one taken from the intent.
        AnalyticsLogger.ScreenEvents.trackBlogerArticleList(blogId, blog?.title)

    }
}
