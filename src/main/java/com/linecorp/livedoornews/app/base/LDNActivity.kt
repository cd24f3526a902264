/*
 * Provides the shared base for the app's screens. It sets slide transitions and a transparent
 * status bar, and handles article and feature actions coming from lists. Each action either shows
 * an ArticleActionSheet configured from the enabled flags, updates state through ArticleStore, or
 * starts the article, pager or feature screen. Those screens are started with a request code
 * derived from the screen currently tracked for impressions, and onActivityResult maps the code
 * back so tracking resumes on the returning screen. Each instance also observes the whole
 * process's lifecycle: a process stop sets refresh flags and posts a pause event, and the next
 * process start posts a resume event.
 */
package com.linecorp.livedoornews.app.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.actiondialog.ArticleActionSheet
import app.actiondialog.ArticleClickListener
import app.event.EventBus
import app.event.LifecycleEvent
import app.home.HomePagerFragment
import app.list.listener.FeatureArticleActions
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.FeatureSeriesItem
import com.linecorp.livedoornews.data.KeywordItem
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetVenders
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.NetworkChecker
import com.linecorp.livedoornews.utils.StatusBarUtils
import com.linecorp.livedoornews.utils.TrackingParams
import timber.log.Timber

/**
 * 基本Activity
 */
abstract class LDNActivity :
        AppCompatActivity(),
        FeatureArticleActions,
        NetworkChecker.NetworkListener,
        LifecycleObserver {

    /**
     * Delegate handed to every action sheet this activity opens, but only while it is non-null.
     */
    var listener: ArticleClickListener? = null

    var bookmarkEnabled = false
    var shareEnabled = false
    var likeEnabled = false
    var skipExitAnimation = false
    /**
     * Passed as the view argument to the ArticleStore favorite and bookmark toggles. When it is
     * not set explicitly, the getter falls back to the first child of the content frame, which can
     * itself be null before a layout is set.
     */
    var snackView: View? = null
        get() = field ?: (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
    /**
     * Set by a process stop and cleared by the next process start, so one resume event is posted
     * per background round trip and none on the first start.
     */
    private var pendingResume = false
    var commentsEnabled = true
    /**
     * Screen tag recorded by sendArticleEvent. The favorite and bookmark toggles pass this string
     * instead of their own integer scene argument.
     */
    var scene: String = ""
    var referrer: String = ""

    /**
     * One TrackingParams instance shared by all four ArticleStore toggle calls in this class.
     */
    private val impressions: TrackingParams = TrackingParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Incoming screen slides in from the right.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        StatusBarUtils.setTransparentStatusBar(this)
        // Registering here makes the onApp methods below fire on app-wide foreground and
        // background changes. The observer is removed in onDestroy so the process owner does not
        // keep calling a destroyed activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()

        LivedoorNews.onActivityResumed()
    }

    override fun onPause() {
        super.onPause()

        // The reverse slide plays unless a subclass set skipExitAnimation. The flag is reset right
        // after, so it affects a single pause only.
        if (!skipExitAnimation) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        }
        skipExitAnimation = false

        LivedoorNews.onActivityPaused()
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    // The network checker's callbacks, handed to the hooks that subclasses override.
    override fun onConnected() = onOnline()

    override fun onDisconnected() = onOffline()

    /**
     * Default no-op hooks for the network callbacks; subclasses override only the ones they need.
     */
    open fun onOnline() {
        // do nothing
    }

    open fun onOffline() {
        // do nothing
    }

    override fun sendArticleEvent(article: Article,
                                  vender: Vender?,
                                  tag: String,
                                  scene: Int) {
        // Article and vender go into the sheet's arguments as serializables, keyed by string
        // resources; the vender may be null.
        val actionSheet = ArticleActionSheet()
        val b = Bundle()
        b.putSerializable(AppResources.getString(R.string.key_article), article)
        b.putSerializable(AppResources.getString(R.string.key_vender), vender)
        actionSheet.arguments = b
        actionSheet.screenName = tag
        // Remembered so that later favorite and bookmark toggles report this tag as their scene.
        this@LDNActivity.scene = tag
        actionSheet.showLabels = commentsEnabled
        actionSheet.showFavourite = bookmarkEnabled
        actionSheet.showBookmark = shareEnabled
        actionSheet.trackingEnabled = likeEnabled
        actionSheet.scene = scene
        actionSheet.listener = this
        // With no listener set, the sheet's delegate keeps its own default.
        if (listener != null) {
            actionSheet.delegate = listener!!
        }
        actionSheet.show(supportFragmentManager, actionSheet.tag)
    }


    override fun hideArticle(article: Article, scene: Int, pos: Int) {
        // Records the article id as not interested; scene and position play no part.
        ArticleStore.addNotInterested(article.id, this@LDNActivity)
    }

    override fun hideFeature(feature: Feature, scene: Int, pos: Int) {
        ArticleStore.addNotInterested(feature.id, this@LDNActivity)
    }

    override fun favoriteArticle(article: Article, vender: Vender?, pos: Int, scene: Int) {
        // Uses the activity's string scene recorded by sendArticleEvent, not the integer scene
        // parameter.
        ArticleStore.toggleFavorite(snackView, article, vender, pos, this@LDNActivity.scene, impressions, true, referrer)
    }

    override fun bookmarkArticle(article: Article, vender: Vender?, pos: Int, scene: Int) {
        ArticleStore.toggleBookmark(snackView, article, vender, pos, this@LDNActivity.scene, impressions, referrer)
    }

    override fun openArticle(article: Article, pos: Int, pin: Boolean, vender: Vender?, code: String?, scene: Int) {
        // The request code reflects the screen tracked at launch time, so onActivityResult can
        // restore it when the article closes.
        startActivityForResult(createArticleIntent(article, pos, vender, code, scene), requestCode)
    }

    override fun openArticleFromKeyword(article: Article, scene: Int, pin: Boolean, vender: Vender?, tag: String, pos: Int, keyword: KeywordItem) {
        openArticle(article, scene, pin, vender, null, pos)
    }

    fun createArticleIntent(article: Article,
                          pos: Int,
                          vender: Vender?,
                          code: String?,
                          scene: Int,
                          previews: List<ArticlesNew>? = null): Intent {
        // The pager is chosen only for a non-empty preview list; null or empty opens a single
        // ArticleActivity.
        val intent = if (previews != null && !previews.isEmpty()) {
            Intent(this.applicationContext, ArticlePagerActivity::class.java)
        } else {
            Intent(this.applicationContext, ArticleActivity::class.java)
        }
        ArticleIntents.putArticleExtrasNoStack(intent, article, vender, code, previews)
        intent.putExtra("KEY_ACTIVITY_FROM", scene)
        intent.putExtra(AppResources.getString(R.string.article_position_key), pos)
        // SINGLE_TOP reuses the target instance if it is already on top of the task instead of
        // stacking a copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return intent
    }

    override fun openFeature(feature1: Feature, pos: Int, vender: Vender?, scene: Int, code: String?) {
        Timber.d("LDNActivity openFeature call")
        startActivityForResult(createFeatureIntent(feature1, pos, vender, scene, code), requestCode)
    }

    override fun openFeatureWithExtra(feature1: Feature, scene: Int, vender: Vender?, pos: Int, code: String?, extra: Any?) {
        super.openFeatureWithExtra(feature1, scene, vender, pos, code, extra)
    }

    override fun openArticleWithExtra(article1: Article, scene: Int, pin: Boolean, vender: Vender?, code: String?, pos: Int, extra: Any?) {
        super.openArticleWithExtra(article1, scene, pin, vender, code, pos, extra)
    }

    override fun favoriteFeature(feature: Feature, vender: Vender?, pos: Int, scene: Int) {
        ArticleStore.toggleFavorite(snackView, feature, vender, pos, this@LDNActivity.scene, impressions, referrer)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, pos: Int, scene: Int) {
        ArticleStore.toggleBookmark(snackView, feature, vender, pos, this@LDNActivity.scene, impressions, referrer)
    }

    fun createFeatureIntent(deal: Feature,
                                    pos: Int,
                                    vender: Vender?,
                                    scene: Int,
                                    code: String?,
                                    previews: List<ArticlesNew>? = null): Intent {

        // Same rule as createArticleIntent: a non-empty preview list opens the pager, otherwise
        // FeatureActivity.
        val intent = if (previews != null && !previews.isEmpty()) {
            Intent(this.applicationContext, ArticlePagerActivity::class.java)
        } else {
            Intent(this.applicationContext, FeatureActivity::class.java)
        }
        intent.putExtra("KEY_ACTIVITY_FROM", scene)
        ArticleIntents.putFeatureExtrasNoStack(intent, deal, vender, previews)
        // The code may be null, in which case the extra is stored as null.
        intent.putExtra("debugType", code)
        intent.putExtra(AppResources.getString(R.string.article_position_key), pos)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return intent
    }

    override fun openInAppBrowser(url: Any, scene: Int, pin: Boolean, vender: Vender?) {
        super.openInAppBrowser(url, scene, pin, vender)
    }

    override fun openInAppBrowserWithTitle(title: Any, scene: Int, pin: Boolean, vender: Vender?, url: Any?) {
        super.openInAppBrowserWithTitle(title, scene, pin, vender, url)
    }

    override fun openFeatureScene(feature: Feature, vender: Vender?, tag: String, scene: Int) {
        // Same sheet setup as sendArticleEvent but with the feature key, and it leaves the
        // recorded scene string unchanged.
        val actionSheet = ArticleActionSheet()
        val b = Bundle()
        b.putSerializable(AppResources.getString(R.string.key_feature), feature)
        b.putSerializable(AppResources.getString(R.string.key_vender), vender)
        actionSheet.arguments = b
        actionSheet.screenName = tag
        actionSheet.showLabels = commentsEnabled
        actionSheet.showFavourite = bookmarkEnabled
        actionSheet.showBookmark = shareEnabled
        actionSheet.trackingEnabled = likeEnabled
        actionSheet.scene = scene
        actionSheet.listener = this
        if (listener != null) {
            actionSheet.delegate = listener!!
        }
        actionSheet.show(supportFragmentManager, actionSheet.tag)
    }

    override fun openFeatureSeries(series: FeatureSeriesItem, pos: Int) {
        super.openFeatureSeries(series, pos)
    }


    /**
     * Derived on every read from the tracker's current screen. For example, the home key gives
     * 8801, which onActivityResult maps back to the home key. Any unlisted screen gives 9999,
     * which maps back to an empty name and so skips tracking.
     */
    val requestCode: Int
        get() {
            val str = ImpressionTracker.helper.nowScreen

            return when (str) {
                AppResources.getString(R.string.key_home) -> 8801
                "search" -> 8802
                "category" -> 8803
                "preview" -> 8800
                else -> 9999
            }
        }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reverse of requestCode; any code not listed, including results of unrelated requests,
        // yields an empty name.
        val nowScreen: String = when (requestCode) {
            8800 -> {
                "preview"
            }
            8801 -> {
                AppResources.getString(R.string.key_home)
            }
            8802 -> {
                "search_result"
            }
            8803 -> {
                "category"
            }
            else -> ""
        }
        Timber.d("nowScreen call LDNActivity onActivityResult : %s %d", nowScreen, resultCode)
        // Only a recognised code re-announces the screen and lets the tracker send a restart; an
        // empty name leaves tracking untouched.
        if (!TextUtils.isEmpty(nowScreen)) {
            ImpressionTracker.helper.onScreenChanged(nowScreen)
            ImpressionTracker.helper.sendRestartIfNeeded()
        }
    }

    fun loadVenders() {
        // Result is handled only on success, so a failed request adds nothing. For each vender
        // with statusFlg true and a non-empty domain, the domain is added to
        // ArticleUtils.excludedWords.
        httpGetVenders(MainActivity.userId) { _, _, result ->
            result.success {
                for (venderItem in it.venders) {
                    if (venderItem.statusFlg == true) {
                        if (!venderItem.domain.isNullOrEmpty()) {
                            ArticleUtils.excludedWords.add(
                                venderItem.domain ?: "")
                        }
                    }
                }
            }
        }
    }

    override fun cancel() {
        super.cancel()
    }

    /**
     * アプリ（プロセス）全体のライフサイクルイベント
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Suppress("UNUSED_PARAMETER")
    fun onAppCreate() {
        Timber.i("process onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Suppress("UNUSED_PARAMETER")
    fun onAppResume() {
        Timber.i("process onStart")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Suppress("UNUSED_PARAMETER")
    fun onAppStart() {
        Timber.i("process onStart")
        // Posts ON_RESUME only when a process stop came first, then clears the flag so repeated
        // starts do not post again.
        if (pendingResume) {
            EventBus.post(LifecycleEvent(LifecycleEvent.Kind.ON_RESUME))
            pendingResume = false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Suppress("UNUSED_PARAMETER")
    fun onAppPause() {
        Timber.i("process onPause")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("UNUSED_PARAMETER")
    fun onAppStop() {
        // When the whole app goes to the background, the home, main and search screens are flagged
        // to refresh when it returns.
        HomePagerFragment.needsHomeCheck = true
        MainActivity.setReturnFromBackground(true)
        SearchFragment.setRefreshRequired(true)
        Timber.i("process onStop")
        // Armed here so the next process start posts the matching resume event.
        pendingResume = true
        EventBus.post(LifecycleEvent(LifecycleEvent.Kind.ON_PAUSE))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Suppress("UNUSED_PARAMETER")
    fun onAppDestroy() {
        Timber.i("process onDestroy")
    }
}
