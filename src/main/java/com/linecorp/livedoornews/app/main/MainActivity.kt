/*
 * Hosts the app's bottom-navigation shell. It swaps the five tab fragments kept in fragmentMap,
 * routes incoming deep links, app links and push extras to article, feature, settings and preview
 * screens, and shows a badge on a menu item. Startup runs in a fixed order: onCreate either
 * fetches keyword tabs behind a spinner, whose handlers call triggerStartSetup, or goes straight
 * to startSetup when offline; startSetup then builds the UI, loads stores and tab labels, and ends
 * with checkCurrentAppVersion reading remote config. Intent routing waits for the first layout
 * pass and for the stored agreement flag; without agreement, the intent's background flag is
 * parked in pendingBackground until the AGREE_YES event replays it, and a required newer version
 * stops routing at a force-update dialog. Values shared with other screens, such as userId, badge
 * state and remote config results, live in the companion object.
 */
package com.linecorp.livedoornews.app.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.crashlytics.android.Crashlytics
import com.elvovia.ad.FiveAd
import com.elvovia.ad.FiveAdConfig
import com.elvovia.ad.FiveAdFormat
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.blog.BlogArticlesActivity
import com.linecorp.livedoornews.app.config.ConfigActivity
import com.linecorp.livedoornews.app.config.document.ConfigDocumentActivity
import com.linecorp.livedoornews.app.config.edittab.EditTabActivity
import com.linecorp.livedoornews.app.config.tabpreview.TabPreviewActivity
import com.linecorp.livedoornews.app.config.weather.WeatherConfigActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryBookmarkActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryFavoritedActivity
import com.linecorp.livedoornews.app.library.stocks.LibraryHistoryActivity
import com.linecorp.livedoornews.app.notify.NotifyFragment
import com.linecorp.livedoornews.app.notify.NotifyInformationActivity
import com.linecorp.livedoornews.app.search.SearchFragment as FollowFragment
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.app.tutorial.TutorialActivity
import com.linecorp.livedoornews.common.notification.MessagingService
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.NotificationListContent
import com.linecorp.livedoornews.data.NotificationSetting
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.data.httpGetAreaIndex
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.data.httpGetBlackLists
import com.linecorp.livedoornews.data.httpGetKeyword
import com.linecorp.livedoornews.data.httpGetTopics
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore as AppUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.InitialDataStore
import com.linecorp.livedoornews.utils.ArticleIntents as IntentUtils
import com.linecorp.livedoornews.utils.AdUtils
import com.linecorp.livedoornews.utils.LocalCacheStore
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtils
import com.linecorp.livedoornews.utils.NotificationTopicUtils as NotificationUtils
import com.linecorp.livedoornews.utils.PreferenceUtils
import com.linecorp.livedoornews.utils.AppResources as ResourceUtils
import com.linecorp.livedoornews.utils.TabUtils as SortLabelUtils
import com.linecorp.livedoornews.utils.DownloadCache as StorageUtils
import com.linecorp.livedoornews.utils.UserSettingStore
import com.linecorp.livedoornews.utils.Version
import app.actiondialog.CustomDialog as CommonDialogFragment
import app.event.ArticleDeleteEvent
import app.event.ClickEvent
import app.event.MainViewEvent
import app.event.ArticlePositionEvent
import app.event.EventBus
import app.home.HomePagerFragment as HomeFragment
import app.home.feed.HomeSummaryFragment as MatomeFragment
import app.library.LibraryMenuFragment as LibraryFragment
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.Serializable
import kotlin.jvm.internal.Ref
import java.util.Date
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import timber.log.Timber

class MainActivity : LDNActivity() {

    /**
     * Set in checkBackgroundNotifications from the system notification switch and handed to
     * NotificationUtils.updateTopicIds before the notification list is fetched.
     */
    private var notificationsDisabled = false
    /**
     * Created by initEvent on first use and cleared in onDestroy; it holds both event-bus
     * subscriptions.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * True while a remote-config fetch that will open the tutorial is in flight, so onResume does
     * not start a second fetch; reset once the tutorial activity is started.
     */
    private var tutorialRequested = false
    /**
     * Recorded in onCreate when the launch intent carries a "type" extra, and reported later in
     * the session status log of startSetup.
     */
    private var hasNotifyExtra = false
    /**
     * Inflated once by showBadge and afterwards only toggled between visible and invisible.
     */
    private var badgeView: View? = null
    /**
     * Marks that showBadge has already inflated and attached the badge, so later calls only change
     * visibility.
     */
    private var badgeInitialized = false
    /**
     * Read by openArticle to choose between the web view, feature and article screens; this class
     * never assigns it.
     */
    var articles: Articles? = null
    var feature: Feature? = null
    /**
     * Back-press confirmation: a second back press while it is shown or queued finishes the
     * activity.
     */
    private var snackbar: Snackbar? = null
    internal var currentFragment: Fragment? = null
    /**
     * Set by checkCurrentAppVersion when the remote required version is newer; from then on
     * getIntentExtras shows the force-update dialog instead of routing.
     */
    private var needsUpdate = false
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Keeps initAd from configuring the ad SDK more than once per activity instance.
     */
    private var adInitialized = false
    /**
     * Created in startSetup; dismissSplash checks isInitialized because the agreement event or
     * onResume can arrive while the loading spinner is still shown.
     */
    lateinit var ui: MainActivityUi
    /**
     * Remembers a splash dismissal requested before ui existed; startSetup replays it once the
     * layout is built.
     */
    private var splashDismissed = false
    /**
     * Flipped through setTabReady after the first layout; selectTabWhenReady uses it to choose
     * between selecting now and waiting for the next layout pass.
     */
    private var tabReady = false
    /**
     * Keeps showAgreeDialog from stacking a new dialog on every resume; cleared when the AGREE_YES
     * event arrives.
     */
    private var agreeShown = false
    /**
     * Background flag of an intent that arrived before the user agreed: false from the
     * first-layout path in checkCurrentAppVersion, true from onNewIntent. null means nothing is
     * waiting.
     */
    private var pendingBackground: Boolean? = null
    /**
     * Lets onDestroy unregister the connectivity receiver only when startSetup actually got as far
     * as registering it.
     */
    private var receiverRegistered = false
    /**
     * Read from the "userId" preferences in startSetup and copied to the companion userId; an
     * absent value leaves it empty.
     */
    private var userIdValue = ""
    /**
     * Holds the bottomMenuNames entry of the last selected tab; notificationContentConfirm
     * compares it with "notification" and showFragment compares it with R.string.key_home.
     */
    private var currentTabName: String? = ResourceUtils.getString(R.string.key_home)
    /**
     * Remote config fetch cache age in seconds: a fetch within 3600 s, one hour, of the last one
     * reuses the cached values.
     */
    private val cacheExpiration = 3600L
    /**
     * Filled in startSetup only when the network is connected; used there to count subscribed blog
     * topics.
     */
    private var notificationSettings: List<NotificationSetting> = ArrayList()

    /**
     * One fragment instance per bottom menu id for the life of this activity, so switching tabs
     * hides and shows the same instances and keeps their state. showFragment falls back to a fresh
     * HomeFragment for ids not found here.
     */
    val fragmentMap: Map<Int, Fragment> = mapOf(
        R.id.bottom_menu_home to HomeFragment(),
        R.id.bottom_menu_follow to FollowFragment(),
        R.id.bottom_menu_search to SearchFragment2(),
        R.id.bottom_menu_account to LibraryFragment(),
        R.id.bottom_menu_notice to NotifyFragment()
    )

    /**
     * Starts true, but onCreate overwrites it with the key_from_tutorial extra, which is false
     * when absent.
     */
    private var fromTutorialFlag = true

    /**
     * Routes the intent in a fixed priority: an app-link URI with a last path segment, then any
     * other data string as a deep link, then push extras. When an update is required nothing is
     * routed and the force-update dialog appears instead; background is only logged here.
     */
    private fun getIntentExtras(intent: Intent?, background: Boolean) {
        val dataString = intent?.dataString
        val extras = intent?.extras
        val data = intent?.data
        Timber.d("data background: %s deepLinkData: %s pushData: %s appLinkData: %s", background, dataString, extras, data)
        if (needsUpdate) {
            if (dataString != null || extras != null) {
                // Only intents carrying a link or extras move to the menu item at position 3,
                // deferred until layout allows.
                selectTabWhenReady(3)
            }
            showForceUpdateDialog(supportFragmentManager)
            return
        }
        // Example: a URI ending in ".../123" gives the segment "123" and loads article 123; a
        // non-numeric segment becomes article id 0.
        if (data != null && data.lastPathSegment != null) {
            val lastPathSegment = data.lastPathSegment
            Timber.d("data appLinkData.lastPathSegment : %s", lastPathSegment)
            if (TextUtils.isEmpty(lastPathSegment)) {
                Timber.d("data appLinkData exclude same id")
                return
            }
            loadArticleFromPush(lastPathSegment?.toIntOrNull() ?: 0)
        } else if (dataString != null) {
            handleDeepLink(dataString, data)
        } else if (extras != null) {
            val type = extras.getString("type", null)
            // The push's "url" extra is a path appended to the API domain, and a missing extra
            // leaves only the domain; the id is taken from that URL's last path segment.
            val url = NetworkUtils.getDomain() + (extras.getString("url", "") ?: "")
            val id = MessagingService.getLastPathSegment(url)
            Timber.d("data push type: %s url: %s id: %s", type, url, id)
            // PushExtrasHandler runs on the main thread, where it can start activities.
            GlobalScope.launch(Dispatchers.Main) {
                PushExtrasHandler(extras, type, this@MainActivity, id, url)
            }
        }
    }

    /**
     * The ad SDK gets the app id from an integer resource, the custom-layout format only and test
     * mode off; FiveAd.isInitialized avoids a second SDK initialization when it is already set up.
     */
    private fun initAd() {
        if (adInitialized) return
        val config = FiveAdConfig(ResourceUtils.getInteger(R.integer.ad_five_app_id).toString())
        config.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT)
        config.isTest = false
        if (!FiveAd.isInitialized()) {
            FiveAd.initialize(this, config)
        }
        adInitialized = true
    }

    /**
     * Clears earlier subscriptions first, so a repeated call does not register the handlers twice.
     * Both streams are serialized and observed on the main thread, and each handler catches its
     * own exceptions so one failing event does not end the subscription.
     */
    private fun initEvent() {
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(
            EventBus.listen(ArticlePositionEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
                .subscribe { event ->
                    try {
                        // ARTICLE position: the first bottom tab is selected after a 500 ms delay.
                        if (event.position == ArticlePositionEvent.Position.ARTICLE) {
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(500)
                                selectTab(0)
                            }
                        } else if (event.position == ArticlePositionEvent.Position.AGREE_YES) {
                            // AGREE_YES stores the agreement, fades the splash and routes any
                            // parked intent with its saved background flag; AGREE_NO closes the
                            // activity.
                            agreeShown = false
                            PreferenceUtils.put(this, R.string.pref_agree, true)
                            dismissSplash()
                            pendingBackground?.let {
                                getIntentExtras(intent, it)
                                pendingBackground = null
                            }
                        } else if (event.position == ArticlePositionEvent.Position.AGREE_NO) {
                            finish()
                        }
                    } catch (e: Exception) {
                        Timber.d("fail mainActivity %s", e.message)
                    }
                }
        )
        disposables?.add(
            EventBus.listen(ClickEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
                .subscribe { event ->
                    try {
                        when (event.type) {
                            // Any OPEN click hides the notification badge; other click types are
                            // ignored.
                            ClickEvent.Action.OPEN -> removeBadge()
                            else -> {
                            }
                        }
                    } catch (e: Exception) {
                        Timber.d("fail mainActivity %s", e.message)
                    }
                }
        )
    }

    /**
     * Takes a screen name from the URI query and either launches the matching activity, selects a
     * tab, or builds a SortLabel that is previewed. Type 0, from handleDeepLink's fallback, reads
     * the whole query; any other type reads the third &-separated part. Unknown names do nothing.
     */
    private fun openScreen(uri: Uri?, type: Int?) {
        var screen: String
        if (type == null || type != 0) {
            // Example: the query "a&b&follow" gives the screen "follow".
            screen = (uri?.query ?: "").split("&")[2]
        } else {
            // Example: the query "follow" is used as it is, while "x?follow&y" becomes "follow".
            screen = uri?.query ?: ""
            if (screen.contains("?")) {
                screen = screen.split("?")[1].split("&")[0]
            }
        }
        // Cases that open something themselves return; only summary, feature, theme and
        // regularly_notification fall through to the preview below, each label created at index 0.
        val label: SortLabel = when (screen) {
            "notification_setting" -> {
                startActivity<ConfigActivity>("screen" to "notify")
                return
            }
            "instance_id" -> {
                // Shows the messaging token in a dialog whose button copies it to the clipboard; a
                // failed token task only logs.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Timber.tag("Firebase").d("Unable to get Installation auth token")
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    Timber.tag("Firebase").d("Installation auth token: %s", token)
                    AlertDialog.Builder(this).setTitle("Firebase Instance ID").setMessage(token)
                        .setPositiveButton("") { _, _ ->
                            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Firebase Instance ID", token))
                        }.show()
                }
                return
            }
            "summary" -> SortLabelUtils.createSummaryLabel(0)
            "weather_setting" -> {
                startActivity<WeatherConfigActivity>()
                return
            }
            "follow" -> {
                selectTabWhenReady(1)
                return
            }
            "matome" -> {
                // Selects the home tab once for each pager page holding a MatomeFragment, passing
                // that page index; without a home fragment or adapter nothing happens.
                val home = fragmentMap[R.id.bottom_menu_home] as? HomeFragment
                if (home != null) {
                    val adapter = home.adapter
                    if (adapter != null) {
                        for (i in 0 until adapter.count) {
                            if (adapter.getItem(i) is MatomeFragment) {
                                selectTabWhenReady(0, i)
                            }
                        }
                    }
                }
                return
            }
            "feature" -> SortLabelUtils.createFeatureLabel(0)
            "search" -> {
                startActivity<SubActivity>("arg_page" to "search")
                return
            }
            "keyword" -> {
                if (uri == null) return
                // A missing or non-numeric keyword id ends the case. The active flag comes from
                // the saved label with that keyword id and is false when none is saved;
                // KeywordsResultHandler receives an empty Ref.ObjectRef along with it.
                val keywordId = uri.getQueryParameter("")?.toIntOrNull() ?: return
                val saved = SortLabelUtils.savedLabels.firstOrNull { it.keywordId == keywordId }
                val isActive = saved?.isActive ?: false
                httpGetKeyword(MainActivity.userId, KeywordsResultHandler(Ref.ObjectRef<SortLabel>(), keywordId, isActive, this))
                return
            }
            "read_later" -> {
                startActivity<LibraryBookmarkActivity>()
                return
            }
            "theme" -> SortLabelUtils.createThemeLabel(0, false)
            "library" -> {
                startActivity<SubActivity>("arg_page" to "library")
                return
            }
            "notification" -> {
                startActivity<SubActivity>("arg_page" to "notification")
                return
            }
            "privacy_policy" -> {
                startActivity<ConfigDocumentActivity>("screen" to "privacy")
                return
            }
            "history" -> {
                startActivity<LibraryHistoryActivity>()
                return
            }
            "agreement" -> {
                startActivity<ConfigDocumentActivity>("screen" to "usage")
                return
            }
            "favorite" -> {
                startActivity<LibraryFavoritedActivity>()
                return
            }
            "regularly_notification" -> SortLabelUtils.createRegularNotificationLabel(0)
            "edit_tab" -> {
                startActivity<EditTabActivity>("screen" to "sort_tab")
                return
            }
            "setting" -> {
                startActivity<ConfigActivity>("screen" to "")
                return
            }
            else -> return
        }
        // The label takes the active state of the matching saved tab before it is shown in the
        // preview.
        applyActiveState(label)
        showTabPreview(label)
    }

    /** Set once the first layout after startSetup has passed (ActivityLayoutListener). */
    internal fun setTabReady(ready: Boolean) {
        tabReady = ready
    }

    /**
     * Before the first layout the tab UI may not be ready, so selection is deferred to a one-shot
     * global-layout listener that removes itself before selecting. Example: a push handled at
     * launch calls this with 3 while tabReady is false, and the selection happens on the next
     * layout pass.
     */
    internal fun selectTabWhenReady(index: Int, page: Int? = null) {
        if (tabReady) {
            selectTab(index, page)
        } else {
            ui.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    ui.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    selectTab(index, page)
                }
            })
        }
    }

    /**
     * Handles a fetched notification list: while the notification tab is current the badge is
     * cleared at once; otherwise the list goes to updateNotificationBadge on the main thread.
     */
    private fun notificationContentConfirm(list: List<NotificationListContent>) {
        Timber.d("#call badge notificationContentConfirm() start")
        if (currentTabName == "notification") {
            Timber.d("#call badge off(tab NOTIFICATION)")
            removeBadge()
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                updateNotificationBadge(this@MainActivity, list)
            }
        }
    }

    /**
     * ファイアベース Remote Configの値を読み込む
     */
    private fun refreshRemoteConfigValues() {
        // Both booleans come from remote config keys whose names are stored in string resources.
        todayTabCarousel = mFirebaseRemoteConfig.getBoolean(ResourceUtils.getString(R.string.today_tab_carousel))
        Timber.d("MainActivity today tab carousel: %s", todayTabCarousel)
        todayTabCarouselTitle = mFirebaseRemoteConfig.getBoolean(ResourceUtils.getString(R.string.today_tab_carousel_title))
        Timber.d("MainActivity today tab section title: %s", todayTabCarouselTitle)
        val itemType = mFirebaseRemoteConfig.getString(ResourceUtils.getString(R.string.today_tab_carousel_item))
        // Listeners are told only when the item type changed; startSetup seeds carouselItemType
        // before the version check, so the first refresh publishes only on a real change.
        if (carouselItemType != itemType) {
            EventBus.publish(MainViewEvent(MainViewEvent.Kind.CHANGE_CAROUSEL_MODE))
        }
        carouselItemType = itemType
        Timber.d("MainActivity today tab carousel item type: %s", itemType)
    }

    // For updateNotificationBadge: the first change after the tutorial clears the flag only.
    internal fun isFromTutorial() = fromTutorialFlag

    internal fun setFromTutorial(fromTutorial: Boolean) {
        fromTutorialFlag = fromTutorial
    }

    /**
     * Wrappers that let handlers outside this class show or hide the badge.
     */
    internal fun showBadgeIfNeeded() = showBadge()

    internal fun hideBadgeIfNeeded() = removeBadge()

    /**
     * badgeVisible is cleared even when no badge view exists yet, so onPause then saves false.
     */
    private fun removeBadge() {
        Timber.d("#call badge remove")
        if (badgeView != null && badgeVisible) {
            badgeView?.visibility = View.INVISIBLE
        }
        badgeVisible = false
    }

    /**
     * The first call inflates the badge layout and attaches it to the menu item at position 3,
     * centered horizontally, 6 dp from the top, with a left margin from a dimension resource.
     * Later calls only make the existing view visible again.
     */
    private fun showBadge() {
        if (!badgeInitialized) {
            val menuView = ui.bottomNavigation.getChildAt(0) as? BottomNavigationMenuView
            val noticeItem = menuView?.getChildAt(3) as? BottomNavigationItemView
            val view = LayoutInflater.from(this).inflate(R.layout.badge_layout, menuView, false)
            badgeView = view
            val params = view?.layoutParams?.let {
                FrameLayout.LayoutParams(it).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = DisplayHelper.dpToPx(6)
                    leftMargin = resources.getDimension(R.dimen.bagde_left_margin).toInt()
                }
            }
            noticeItem?.addView(badgeView, params)
            badgeInitialized = true
        } else {
            badgeView?.visibility = View.VISIBLE
        }
        badgeVisible = true
    }

    // Copies the active state of the saved label that matches the given one.
    private fun applyActiveState(label: SortLabel): SortLabel {
        // Every saved label is checked, so when several match, the last one decides the active
        // state.
        for (saved in SortLabelUtils.savedLabels) {
            if (SortLabelUtils.isSameLabel(saved, label)) {
                label.isActive = saved.isActive
            }
        }
        return label
    }

    /**
     * Hands the callback the messaging token, or null when the token task failed.
     */
    private fun getToken(callback: (String?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            callback(if (task.isSuccessful) task.result else null)
        }
    }

    /**
     * Routes a notification tap. With a notification and a type other than "info", a numeric id
     * opens the information screen with that id; otherwise a numeric id loads the article and its
     * success and failure handlers take over. An "info" type without a usable id ends silently;
     * every other case opens the information screen without an id.
     */
    internal fun callNotificationInfo(type: String?, id: String?, notification: Notification?) {
        Timber.d("callNotificationInfo type: %s id: %s server: %s", type, id, notification)
        if (notification != null && type != "info") {
            Timber.d("callNotificationInfo NotifyInformationActivity")
            if (id != "" && id != null) {
                try {
                    // A non-numeric id throws here and falls through to the id-less information
                    // screen at the end.
                    showNotifyInformation(type, Integer.parseInt(id), notification)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (id != "" && id != null) {
            Timber.d("callNotificationInfo Activity")
            try {
                httpGetArticle(Integer.parseInt(id), MainActivity.userId) { _, _, result ->
                    result.success(CallNotificationInfoSuccess(this))
                    result.failure(CallNotificationInfoFailure(type, this, notification))
                }
                return
            } catch (e: Exception) {
                Timber.d("callNotificationInfo Exception")
                e.printStackTrace()
                // Example: type "info" with id "abc" returns here, while type "push" with id "abc"
                // and no notification ends at the id-less information screen.
                if (type == "info") return
            }
        } else if (type == "info") {
            return
        }
        showNotifyInformation(type, 0, notification)
    }

    /**
     * バージョンチェック
     */
    private fun checkCurrentAppVersion() {
        // Fetches remote config, decides between the force update and the notification check, and
        // finally schedules intent routing for the next layout pass.
        Timber.d("MainActivity checkCurrentAppVersion start")
        val versionName = "4.1.0"
        // Values are refreshed right away from what is already active, and once more after a
        // successful fetch has been activated.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activate().addOnCompleteListener {
                    refreshRemoteConfigValues()
                }
            }
            refreshRemoteConfigValues()
            requiredVersion = mFirebaseRemoteConfig.getString(ResourceUtils.getString(R.string.force_update_version_key))
            Timber.d("MainActivity checkCurrentAppVersion required version : %s", requiredVersion)
            if (!TextUtils.isEmpty(requiredVersion)) {
                // When Version orders the built-in name below the required one, needsUpdate is set
                // and the notification check is skipped; an empty remote value counts as no
                // requirement.
                if (Version(versionName) < Version(requiredVersion)) {
                    needsUpdate = true
                    Timber.d("MainActivity checkCurrentAppVersion update必要")
                } else {
                    Timber.d(
                        "MainActivity checkCurrentAppVersion update不要(サーバ: %s このアプリ: %s)",
                        requiredVersion,
                        versionName
                    )
                    checkBackgroundNotifications()
                }
            } else {
                Timber.d("MainActivity checkCurrentAppVersion fetch empty")
                checkBackgroundNotifications()
            }
            val recommendKey = ResourceUtils.getString(R.string.ab_test_recommend)
            abTestRecommend = mFirebaseRemoteConfig.getString(recommendKey)
            Timber.d("MainActivity ab test recommend: %s", abTestRecommend)
            abTestRecommend = ResourceUtils.getString(R.string.ab_test_recommend_old_value)
            // Routing waits for the next layout pass; without the stored agreement the intent is
            // parked with background false for the AGREE_YES handler.
            ui.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    ui.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    Timber.d("MainActivity checkCurrentAppVersion execute getIntentExtras(background)")
                    if (PreferenceUtils.get(this@MainActivity, R.string.pref_agree, false)) {
                        getIntentExtras(intent, false)
                    } else {
                        pendingBackground = false
                    }
                }
            })
        }
    }

    /**
     * The dialog cannot be cancelled, and agreeShown stays set until the AGREE_YES event clears
     * it.
     */
    private fun showAgreeDialog(manager: FragmentManager) {
        if (!agreeShown) {
            val title = ResourceUtils.getString(R.string.agree_title)
            val message = ResourceUtils.getString(R.string.agree_body)
            val dialog = CommonDialogFragment.newInstanceWithTexts("agree_dialog", title, message)
            dialog.isCancelable = false
            dialog.show(manager, "")
            Timber.d("ダイアログを表示しました。")
            agreeShown = true
        }
    }

    internal fun showDeleteArticleDialog() {
        AlertDialog.Builder(this).setTitle(R.string.common_error)
            .setMessage(R.string.error_delete_article).setCancelable(false)
            .setPositiveButton(R.string.common_OK) { _, _ -> }.show()
    }

    /**
     * The topic ids are updated from the system notification switch before the list is fetched for
     * them; fetched contents drive the badge and are also saved to storage, while errors are only
     * printed.
     */
    private fun checkBackgroundNotifications() {
        notificationsDisabled = !NotificationManagerCompat.from(this).areNotificationsEnabled()
        NotificationUtils.updateTopicIds(notificationsDisabled)
        httpGet(MainActivity.userId, NotificationUtils.getTopicIds()) { _, _, (contents, error) ->
            if (contents != null) {
                contents.contents?.let { notificationContentConfirm(it.toList()) }
                contents.contents?.let { StorageUtils.saveNotificationList(it.toList()) }
            }
            error?.printStackTrace()
        }
    }

    /**
     * Not cancellable; the message wraps requiredVersion, which is always assigned before
     * needsUpdate can be set.
     */
    private fun showForceUpdateDialog(manager: FragmentManager) {
        val title = ResourceUtils.getString(R.string.force_update_title)
        val message = ResourceUtils.getString(R.string.force_update_body_front) +
                requiredVersion +
                ResourceUtils.getString(R.string.force_update_body_end)
        val dialog = CommonDialogFragment.newInstanceWithTexts("force_update", title, message)
        dialog.isCancelable = false
        dialog.show(manager, "")
        Timber.d("ダイアログを表示しました。")
    }

    /** The home pager calls this when the network is back, so a pending badge check runs. */
    fun onNetworkConnected() = checkNotificationBadge()

    /**
     * Runs the notification fetch only when needsBadgeCheck is set and the app is flagged as in
     * background or the network is connected; the flag is then cleared, so one return triggers one
     * fetch.
     */
    private fun checkNotificationBadge() {
        val context = applicationContext
        val connected = if (context != null) NetworkUtils.isConnected(context) else false
        if (LivedoorNews.isBackground || connected) {
            if (needsBadgeCheck) {
                checkBackgroundNotifications()
                needsBadgeCheck = false
            } else {
                Timber.d("#call badge check not(not in background")
            }
        }
    }

    /**
     * With no article loaded, the menu item at position 3 is selected instead. A vendor whose name
     * matches R.string.vender_blogos opens its share URL in the web view and is added to history;
     * otherwise a vendor code "special" or an attached feature opens the feature screen, and
     * anything else opens the article screen.
     */
    internal fun openArticle(o: Any? = null) {
        val article = articles?.article
        if (article == null) {
            selectTabWhenReady(3)
            return
        }
        if (articles?.vender?.name == ResourceUtils.getString(R.string.vender_blogos)) {
            startActivity<CommonWebViewActivity>("url" to articles?.article?.shareURL)
            articles?.article?.let {
                AppUtils.addHistory(it, articles?.vender, this, articles?.debugType)
            }
            return
        }
        val isFeature = article.vender?.code == "special" || articles?.feature != null
        val intent = if (isFeature) {
            Timber.d("push start FeatureActivity")
            Intent(applicationContext, FeatureActivity::class.java)
                .putExtra(ResourceUtils.getString(R.string.key_feature), articles?.feature)
                .putExtra(ResourceUtils.getString(R.string.key_vender), articles?.vender)
        } else {
            Timber.d("push start ArticleActivity")
            Intent(applicationContext, ArticleActivity::class.java)
                .putExtra(ResourceUtils.getString(R.string.key_article), articles?.article)
                .putExtra(ResourceUtils.getString(R.string.key_vender), articles?.vender)
        }
        IntentUtils.putDebugType(intent, articles?.debugType)
        // A Notification argument is marked version 1 and attached as an extra only for the
        // article screen.
        if (o is Notification) {
            o.version = 1
            if (!isFeature) {
                intent.putExtra(ResourceUtils.getString(R.string.key_notification), o as Serializable)
            }
        }
        // A failure to start the screen is printed rather than thrown.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fades the splash to transparent over 300 ms and hides it when the animation ends; before ui
     * exists it only records the request.
     */
    private fun dismissSplash() {
        Timber.d("Processing #dismissSplash ")
        if (::ui.isInitialized) {
            ui.splashView.animate().alpha(0f).setDuration(300).setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ui.splashView.visibility = View.GONE
                    }
                })
        } else {
            splashDismissed = true
        }
    }

    /**
     * Chooses a handler by markers in the link text. Without "screen?": "blog_id?" and "blog_id&"
     * open a blog's article list, "screen&" goes to openScreen with type 1, and a link without
     * "matome" is read as an article link. Links containing "screen?" or "matome" fall to
     * openScreen with type 0.
     */
    private fun handleDeepLink(deepLinkData: String, uri: Uri?) {
        Timber.d("data deepLink : %s", deepLinkData)
        if (deepLinkData.indexOf("screen?") < 0) {
            if (deepLinkData.indexOf("blog_id?") >= 0) {
                // Example: the query "7" is used directly, while "x?7&y" yields "7"; a non-numeric
                // result opens nothing.
                var id = uri?.query ?: ""
                if (id.toIntOrNull() == null) {
                    id = id.split("?")[1].split("&")[0]
                }
                if (!id.isBlank() && id.toIntOrNull() != null) {
                    val intent = Intent(this, BlogArticlesActivity::class.java)
                    intent.putExtra(ResourceUtils.getString(R.string.key_blog_id), Integer.parseInt(id))
                    startActivity(intent)
                }
                return
            }
            if (deepLinkData.indexOf("screen&") >= 0) {
                openScreen(uri, 1)
                return
            }
            if (deepLinkData.indexOf("blog_id&") >= 0) {
                // The id is the third &-separated part of the query, so "a&b&7" gives "7".
                val id = (uri?.query ?: "").split("&")[2]
                if (!id.isBlank() && id.toIntOrNull() != null) {
                    val intent = Intent(this, BlogArticlesActivity::class.java)
                    intent.putExtra(ResourceUtils.getString(R.string.key_blog_id), Integer.parseInt(id))
                    startActivity(intent)
                }
                return
            }
            if (!deepLinkData.contains("matome")) {
                val query = uri?.query ?: ""
                // Example: ".../456?ref" has no "article_id?" marker, so the text between the last
                // "/" and the last "?" gives "456"; with no "?" the id runs to the end.
                val id = if (deepLinkData.indexOf("article_id&") >= 0) {
                    query.split("&")[2]
                } else {
                    val index = deepLinkData.lastIndexOf("?")
                    if (deepLinkData.indexOf("article_id?") < 0) {
                        deepLinkData.substring(deepLinkData.lastIndexOf("/") + 1, if (index < 0) deepLinkData.length else index)
                    } else {
                        query.split("?")[1].split("&")[0]
                    }
                }
                // Only numeric ids are fetched; the success and failure handlers take over from
                // there.
                if (!TextUtils.isEmpty(id) && id.toIntOrNull() != null) {
                    httpGetArticle(Integer.parseInt(id), MainActivity.userId) { _, _, result ->
                        result.success(DeepLinkArticleSuccess(this))
                        result.failure(DeepLinkArticleFailure(this))
                    }
                }
                return
            }
        }
        openScreen(uri, 0)
    }

    internal fun showNotifyInformation(type: String?, notifyId: Int, notification: Notification?) {
        val intent = Intent(this, NotifyInformationActivity::class.java)
        intent.putExtra("type", type)
        // notify_id is left out for 0, which callers pass when no id is known.
        if (notifyId != 0) {
            intent.putExtra("notify_id", notifyId)
        }
        intent.putExtra("data", notification)
        startActivity(intent)
    }

    // Shows a progress indicator until startSetup replaces the content with the main layout.
    private fun showLoading() {
        setContentView(FrameLayout(this).apply {
            addView(android.widget.ProgressBar(this@MainActivity), FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
    }

    /** Starts the setup once the keyword tabs are saved (KeywordsLoadedHandler, KeywordsFailureHandler). */
    internal fun triggerStartSetup() = startSetup()

    /**
     * Must run before anything reads ui. It builds the layout, then in a main-thread coroutine
     * loads the stores and tab labels, adds the home fragment, reads the user id, logs the session
     * status when online, subscribes to topics, registers the connectivity receiver, starts ads
     * and ends with the remote-config version check.
     */
    private fun startSetup() {
        ui = MainActivityUi()
        ui.setContentView(this)
        GlobalScope.launch(Dispatchers.Main) {
            InitialDataStore.load()
            UserSettingStore.load()
            LocalCacheStore.load()
            SortLabelUtils.load()
            val savedLabels = SortLabelUtils.savedLabels
            // With no saved tabs, the defaults are saved with an extra summary label at the end,
            // but the home pager gets the defaults without it. Example: 5 defaults give 6 saved
            // labels with the summary at index 5, and 5 home tabs.
            val tabLabels = if (savedLabels.isNotEmpty()) {
                SortLabelUtils.filterLabels(savedLabels)
            } else {
                val defaults = SortLabelUtils.defaultLabels
                val withSummary = defaults.toMutableList()
                withSummary.add(SortLabelUtils.createSummaryLabel(defaults.size))
                SortLabelUtils.saveLabels(withSummary)
                defaults
            }
            HomeFragment.sortLabels = tabLabels
            // Registered before the first fragment transaction; its layout callback is what sets
            // tabReady through setTabReady.
            ui.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(ActivityLayoutListener(this@MainActivity))
            fragmentMap[R.id.bottom_menu_home]?.let {
                supportFragmentManager.beginTransaction().add(ui.container.id, it).commit()
            }
            currentFragment = fragmentMap[R.id.bottom_menu_home]
            // previousFragment lives in the companion object, so it is shared by every instance of
            // this activity.
            previousFragment = currentFragment
            val userPreferences = getSharedPreferences("userId", Context.MODE_PRIVATE)
            userPreferences.getString("USER_ID", "")?.let { userIdValue = it }
            MainActivity.userId = userIdValue
            AnalyticsLogger.setUserId(userIdValue)
            // Replays a splash dismissal that was requested while the spinner was shown.
            if (splashDismissed) {
                dismissSplash()
            }
            if (NetworkUtils.isConnected(this@MainActivity)) {
                val loadedSettings = ArrayList<NotificationSetting>()
                FirebaseMessaging.getInstance().subscribeToTopic("ldnews_all")
                // TopicSubscriber receives loadedSettings, the same list the session log below
                // reports.
                AppUtils.loadNotificationSettings(this@MainActivity) { settings ->
                    TopicSubscriber(this@MainActivity, loadedSettings)(settings.toMutableList())
                }
                notificationSettings = AppUtils.getNotificationSettings()
                val blogTopicPrefix = ResourceUtils.getString(R.string.key_push_topic_blog)
                // Example with prefix P: the topics "P12" and "P7" count, while "P", "Pnews" and
                // empty topics do not, giving 2.
                var blogCount = 0
                // Counts the subscribed blog topics.
                for (setting in notificationSettings.asSequence()
                    .filter { it.topic.isNotEmpty() }
                    .filter { it.topic.startsWith(blogTopicPrefix) }
                    .filter { it.topic != blogTopicPrefix }
                    .filter { it.topic.replace(blogTopicPrefix, "").toIntOrNull() != null }
                    .toList()) {
                    Integer.parseInt(setting.topic.replace(ResourceUtils.getString(R.string.key_push_topic_blog), ""))
                    blogCount++
                }
                val tabPreferences = getSharedPreferences("tab", Context.MODE_PRIVATE)
                AnalyticsLogger.SessionStatusTracker.logSessionStatus(
                    userIdValue,
                    Date(),
                    UserSettingStore.settings,
                    hasNotifyExtra,
                    tabPreferences.getBoolean("is_edit_tab", false),
                    loadedSettings,
                    blogCount
                )
            }
            subscribeToTopics()
            // Registered on each setup; onDestroy unregisters it only when receiverRegistered is
            // set.
            registerReceiver(LivedoorNews.connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            receiverRegistered = true
            (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
            initAd()
            AdUtils.init(this@MainActivity)
            // Seeds carouselItemType so the first refreshRemoteConfigValues publishes only on a
            // real change.
            carouselItemType = mFirebaseRemoteConfig.getString(ResourceUtils.getString(R.string.today_tab_carousel_item))
            Timber.d("MainActivity today tab carousel item type: %s", carouselItemType)
            AppUtils.loadNotificationSettings(applicationContext) { }
            httpGetBlackLists(MainActivity.userId, BlackListResponseHandler(this@MainActivity))
            httpGetAreaIndex(MainActivity.userId, AreaIndexResponseHandler)
            // Runs last, once the user id is known, because it can start notification fetches and
            // intent routing.
            checkCurrentAppVersion()
        }
    }

    /** Shows the keyword label that KeywordsResultHandler found, as a tab preview. */
    internal fun selectSortLabel(label: SortLabel) = showTabPreview(label)

    /**
     * Passes the title, subtitle, topic id, keyword id and active flag as extras, with "screen"
     * set to "preview".
     */
    private fun showTabPreview(label: SortLabel) {
        startActivity<TabPreviewActivity>(
            "screen" to "preview",
            "key_title" to label.title,
            "key_sub_title" to label.subTitle,
            "key_topic_id" to label.topicsId,
            "key_keyword_id" to label.keywordId,
            "key_active" to label.isActive
        )
    }

    /**
     * The fetched article for articleId goes to the push article success or failure handler.
     */
    private fun loadArticleFromPush(articleId: Int) {
        Timber.d("MainActivity data push getArticle articleId: %s", articleId)
        httpGetArticle(articleId, MainActivity.userId) { _, _, result ->
            result.success(PushArticleSuccess(this))
            result.failure(PushArticleFailure(this))
        }
    }

    /**
     * No request is made when the token is null or empty.
     */
    private fun subscribeToTopics() {
        getToken { token ->
            if (token.isNullOrEmpty()) return@getToken
            httpGetTopics(MainActivity.userId, token, SubscriptionResultHandler)
        }
    }

    /**
     * Checks the menu item at index and shows its fragment; ui must exist, so early callers go
     * through selectTabWhenReady.
     */
    fun selectTab(index: Int, page: Int? = null) {
        val item = ui.bottomNavigation.menu.getItem(index)
        item.isChecked = true
        showFragment(item.itemId, page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 7777 that carries an article extra publishes
        // DELETE_ARTICLE; the article value itself is not passed on.
        if (resultCode == RESULT_OK && requestCode == 7777) {
            Timber.d(
                "onActivityResult requestCode : REQUEST_CODE_NOTIFY(%s) ID : %s",
                7777,
                data?.extras?.get(ResourceUtils.getString(R.string.key_article))
            )
            data?.extras?.get(ResourceUtils.getString(R.string.key_article))?.let {
                EventBus.publish(ArticleDeleteEvent(ArticleDeleteEvent.Action.DELETE_ARTICLE))
            }
        }
    }

    override fun onBackPressed() {
        if (applicationContext == null) return
        try {
            // The first back press shows a short snackbar on the content's first child; a press
            // while it is still shown or queued finishes the activity.
            val shown = snackbar?.isShownOrQueued ?: false
            if (snackbar == null || !shown) {
                val group = findViewById<View>(android.R.id.content) as? ViewGroup
                val child = group?.getChildAt(0)
                snackbar = child?.let {
                    Snackbar.make(
                        it,
                        ResourceUtils.getString(R.string.information_one_more_push_finish),
                        Snackbar.LENGTH_SHORT
                    )
                }
                snackbar?.view?.find<TextView>(R.id.snackbar_text)
                    ?.setTextColor(ResourceUtils.getColor(R.color.colorPrimary))
                snackbar?.show()
                return
            }
            finish()
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Event subscriptions and remote config defaults are set up before either setup path or the
     * tutorial fetch reads any values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Fabric.with(this, Crashlytics())
        } catch (e: Exception) {
            Timber.d("MainActivity fabric Exception %s", e.message)
        }
        // Read later through isFromTutorial when the notification badge is updated.
        fromTutorialFlag = intent.getBooleanExtra(keyFromTutorial, false)
        DisplayHelper(this)
        hasNotifyExtra = intent.extras?.getString("type", null) != null
        initEvent()
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Online, keyword tabs are fetched first and their handlers start setup while a spinner is
        // shown; offline, setup starts at once with saved tabs. isOffline records which path was
        // taken.
        isOffline = !NetworkUtils.isConnected(this)
        if (NetworkUtils.isConnected(this)) {
            httpGetKeyword(MainActivity.userId) { _, _, result ->
                result.success(KeywordsLoadedHandler(this))
                result.failure(KeywordsFailureHandler(this))
            }
            showLoading()
        } else {
            startSetup()
        }
        // On first launch the tutorial opens after remote config is fetched and activated,
        // whatever the outcome; tutorialRequested keeps onResume from starting a second fetch
        // meanwhile.
        if (PreferenceUtils.get(this, R.string.pIsFirstTime, true)) {
            tutorialRequested = true
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
                mFirebaseRemoteConfig.getString(ResourceUtils.getString(R.string.ab_test_tutorial_type))
                val tutorialIntent = intentFor<TutorialActivity>()
                tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(tutorialIntent)
                tutorialRequested = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered only if startSetup registered it; pending impressions are
        // sent before the subscriptions are dropped.
        if (receiverRegistered) unregisterReceiver(LivedoorNews.connectivityReceiver)
        ImpressionTracker.sendImpressions()
        disposables?.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("data call onNewIntent getIntentExtras Intent:%s", intent)
        // Only VIEW intents are routed, after a 2 s delay; without the agreement flag the intent
        // is parked with background true.
        if (Intent.ACTION_VIEW == intent?.action) {
            Timber.d("data call onNewIntent getIntentExtras")
            GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                Timber.d("data call execute getIntentExtras(onNewIntent)")
                if (PreferenceUtils.get(this@MainActivity, R.string.pref_agree, false)) {
                    getIntentExtras(intent, true)
                } else {
                    pendingBackground = true
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The badge state is saved under "badgeState" on every pause.
        StorageUtils.putBoolean("badgeState", badgeVisible)
        Timber.d("#call badge save(onPause) : %s)", badgeVisible)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
        var latitude = 0.0
        var longitude = 0.0
        // Runs only on first launch, for request code 0, when fine location is granted (0 is
        // PERMISSION_GRANTED) and the GPS provider is enabled; the listener removes itself after
        // the first network fix.
        if (PreferenceUtils.get(this, R.string.pIsFirstTime, true) && requestCode == 0 && permission == 0) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (manager.isProviderEnabled("gps")) {
                manager.requestLocationUpdates("network", 0L, 0f, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        latitude = location.latitude
                        longitude = location.longitude
                        manager.removeUpdates(this)
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                    override fun onProviderEnabled(provider: String) {}

                    override fun onProviderDisabled(provider: String) {}
                })
            }
        }
    }

    /**
     * Agreed users get the splash faded after 500 ms and analytics collection enabled when online;
     * returning users without agreement get the agree dialog; first-time users get the tutorial
     * unless a request is already pending. The badge check runs in every case.
     */
    override fun onResume() {
        super.onResume()
        LivedoorNews.onResumeActivity()
        if (PreferenceUtils.get(this, R.string.pref_agree, false)) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                dismissSplash()
            }
            if (NetworkUtils.isConnected(this)) {
                try {
                    AnalyticsLogger.setCollectionEnabled(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (!PreferenceUtils.get(this, R.string.pIsFirstTime, true)) {
            showAgreeDialog(supportFragmentManager)
        } else if (!tutorialRequested) {
            tutorialRequested = true
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
                mFirebaseRemoteConfig.getString(ResourceUtils.getString(R.string.ab_test_tutorial_type))
                val tutorialIntent = intentFor<TutorialActivity>()
                tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(tutorialIntent)
                tutorialRequested = false
            }
        }
        checkNotificationBadge()
    }

    /**
     * Same refresh pattern as checkCurrentAppVersion without the version logic: refresh now, then
     * again once a successful fetch is activated.
     */
    fun fetchRemoteConfig() {
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activate().addOnCompleteListener {
                    refreshRemoteConfigValues()
                }
            }
            refreshRemoteConfigValues()
        }
    }

    /**
     * Example: tapping the notification item hides the current fragment, shows the notification
     * fragment, clears the badge, publishes DISMISS_ONLY and moves impression tracking to
     * "notification".
     */
    fun showFragment(itemId: Int, page: Int? = null) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = fragmentMap[itemId] ?: HomeFragment()
        val id = fragment.id
        if (supportFragmentManager.findFragmentById(id) == null) {
            transaction.add(R.id.main_container, fragment)
        }
        // The hide, show and commit happen only when a current fragment exists.
        currentFragment?.let {
            transaction.hide(it)
            transaction.show(fragment)
            transaction.commit()
        }
        previousFragment = currentFragment
        currentFragment = fragment
        if (itemId == R.id.bottom_menu_notice) {
            removeBadge()
        }
        if (itemId != R.id.bottom_menu_home) {
            EventBus.publish(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
        }
        if (page != null) {
            (fragment as? HomeFragment)?.selectPage(page)
        }
        val tabName = bottomMenuNames[itemId] ?: ResourceUtils.getString(R.string.key_home)
        val bottomTabName = bottomMenuTabNames[itemId]
        // Impressions are flushed for the old screen before tracking moves to the new tab;
        // returning to home from another tab also calls sendRestartIfNeeded.
        ImpressionTracker.sendImpressions()
        ImpressionTracker.onScreenChanged(tabName)
        if (tabName == ResourceUtils.getString(R.string.key_home)) {
            val previousTab = currentTabName
            if (previousTab != null && previousTab != ResourceUtils.getString(R.string.key_home)) {
                ImpressionTracker.sendRestartIfNeeded()
            }
        }
        Timber.d("Tab Move %s to %s", currentTabName, tabName)
        currentTabName = tabName
    }

    /**
     * State shared by every MainActivity instance and read by other screens; these values outlive
     * a single activity within the process.
     */
    companion object {
        /** The extra that tells MainActivity it was started from the tutorial. */
        val keyFromTutorial = "key_from_tutorial"

        /** Set when the app goes to the background, so the next resume checks the badge. */
        fun setReturnFromBackground(returned: Boolean) {
            // Read and cleared by checkNotificationBadge on the next resume or network reconnect.
            needsBadgeCheck = returned
        }

        /**
         * Tab names stored in currentTabName and sent to impression tracking; "notification" is
         * the value notificationContentConfirm checks.
         */
        val bottomMenuNames: Map<Int, String> = mapOf(
            R.id.bottom_menu_home to "home",
            R.id.bottom_menu_follow to "follow",
            R.id.bottom_menu_search to "search",
            R.id.bottom_menu_notice to "notification",
            R.id.bottom_menu_account to "library"
        )

        /**
         * The same menu ids mapped to names with a "_tab" suffix; showFragment reads the entry for
         * the selected item.
         */
        val bottomMenuTabNames: Map<Int, String> = mapOf(
            R.id.bottom_menu_home to "home_tab",
            R.id.bottom_menu_follow to "follow_tab",
            R.id.bottom_menu_search to "search_tab",
            R.id.bottom_menu_notice to "notification_tab",
            R.id.bottom_menu_account to "library_tab"
        )

        var isFirstLaunch = true
        var userId = ""
        var storyKey = ""
            private set
        var matomeTitle = ResourceUtils.getString(R.string.story_title_matome)
            private set
        var newUiLabel = ResourceUtils.getString(R.string.story_ui_new)
            private set
        var addCategoryLabel = ResourceUtils.getString(R.string.story_category_add_3)
            private set

        var isOffline = false
        var needsBadgeCheck = false
        /**
         * Written by showBadge and removeBadge and saved in onPause; as a companion field it is
         * shared across instances.
         */
        private var badgeVisible = false
        var previousFragment: Fragment? = null
        /**
         * Assigned in checkCurrentAppVersion's fetch callback; showForceUpdateDialog is reached
         * only after needsUpdate was set there.
         */
        lateinit var requiredVersion: String
        var abTestRecommend: String? = null
        /** Which of the two region lists the location settings screen shows. */
        var homeSelected = false
        /**
         * Set from remote config; null until the first refresh, which isTopicPagerMode treats as
         * false.
         */
        var todayTabCarousel: Boolean? = null
            private set
        private var todayTabCarouselTitle: Boolean? = null
        var carouselItemType: String? = null
        var isMatomeStoryShown = false
            private set
        var isNewUiStoryShown = false
            private set
        var isCategoryAddStoryShown = false
            private set

        /** The today tab shows its topics as carousel pages (remote config today_tab_carousel). */
        fun isTopicPagerMode(): Boolean = todayTabCarousel == true

        /** The headline joins the carousel pages; no remote config value turns this on. */
        fun isHeadlinePagerMode(): Boolean = false

        /** Image size of the today tab's headline cells: the original size. */
        fun headlineSize(): String = ResourceUtils.getString(R.string.topics_image_size_origin)

        /** Thumbnail mode of the today tab's cells: the carousel item type from remote config. */
        fun thumbnailMode(): String = carouselItemType.orEmpty()
    }
}
