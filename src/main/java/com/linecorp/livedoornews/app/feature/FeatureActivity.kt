/*
 * Shows one feature inside a WebView, keeps its bookmark, favourite and history state in step with
 * the server and the local store, and sends links tapped in the page to the right native screen.
 * onCreate reads the feature and its navigation context from the intent extras, builds FeatureUi,
 * loads the content, checks the feature against the API and registers history. If the check fails
 * or the feature has no title, deleteCache and deleteArticle clean up local lists and tell other
 * screens through EventBus. Tapped links go through launchChildScreen, launchFeature or
 * launchOther, which open new activities and pass along an incremented stack depth. onResume
 * starts a one-second Timer that feeds elapsedSeconds, and onPause cancels it.
 */
package com.linecorp.livedoornews.app.feature

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.widget.NestedScrollView
import app.event.ArticleDeleteEvent
import app.event.ArticlePositionEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent
import app.list.listener.FeatureArticleActions
import timber.log.Timber
import app.ui.feedback.SnackbarUtil
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.data.httpGetHistoryDelete
import com.linecorp.livedoornews.data.httpGetHistoryRegister
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.TrackingParams
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import java.net.URL
import java.text.Normalizer
import java.util.Timer
import java.util.TimerTask

/**
 * Featureを表示するActivity
 */
class FeatureActivity: LDNSubActivity(), FeatureArticleActions {
    /**
     * Built in onCreate only after the intent extras are read, so members that touch ui assume
     * onCreate has got past the extras check.
     */
    lateinit var ui: FeatureUi
    /**
     * Taken from the serialized extra under key_feature; its status flags are changed in place by
     * loadBookmarkState.
     */
    lateinit var feature: Feature
    /**
     * Counts whole seconds of foreground time, raised once per tick of timer on the UI thread;
     * onBackPressed sends the impression event only when it is at least 1.
     */
    var elapsedSeconds = 0
    /**
     * A new Timer is made in every onResume, because a cancelled java.util.Timer cannot schedule
     * tasks again.
     */
    private lateinit var timer: Timer
    private lateinit var tsEvent: TrackingParams
    private var vender: Vender? = null
    /**
     * Position of the feature in the list it was opened from, passed to LogUtils.sendFeatureTrack
     * in onResume.
     */
    private var articlePosition = 0
    /**
     * When true, the activity enters with the bottom-to-top transition and onPause plays the
     * reverse one.
     */
    private var bottomToTop = false
    /**
     * Share of the WebView height scrolled so far, clamped to 0..1 by the scroll listener.
     */
    private var scrollFraction = 0F
    /**
     * Running total of scroll deltas in pixels; scrollFraction is worked out from it.
     */
    private var scrollOffset = 0
    /**
     * Set by deleteCache; once true, onCreate skips history registration and keeps the floating
     * button hidden.
     */
    private var deleted = false
    /**
     * Source-list code from the KEY_ACTIVITY_FROM extra; deleteCache reads 1, 2 and 3 as history,
     * bookmark and favourite.
     */
    private var activityFrom = 0
    // 飛び先でのstack 数
    private var untilStack = 0
    /**
     * Holds the EventBus subscriptions made in subscribeEvents and is cleared in onDestroy.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Lets each visit open only one tapped link; it is set on the first handled link and reset in
     * onResume, so later taps are consumed and do nothing until the screen comes back.
     */
    var linkOpened = false
    private var debugType: String? = ""
    /**
     * System.nanoTime taken just before content loading; onPageFinished divides the difference by
     * 1,000,000 to log milliseconds.
     */
    private var startTime: Long = 0
    // キャンペーンID
    private var campaignId: String? = null

    /**
     * Fetches the item by id and, if the response holds a feature, starts a new FeatureActivity
     * with the current untilStack; a response without a feature opens nothing.
     */
    private fun launchFeature(id: Int) {
        Timber.d("FeatureActivity launchFeature id: %s", id)
        httpGetArticle(id, MainActivity.userId) { _, _, result ->
            val (resultData, ex) = result
            if (resultData != null) {
                // The status flag is synced before the feature is used, as in the other launch
                // paths.
                ArticleUtils.syncStatusFlg(resultData)
                val articleUnder = resultData.articleUnder
                articleUnder.feature.also { feature ->
                    if (feature != null) {
                        val intent = Intent(applicationContext, FeatureActivity::class.java)
                        intent.putExtra(
                            AppResources.getString(R.string.key_feature),
                            feature
                        )
                        intent.putExtra(
                            AppResources.getString(R.string.key_until_stack), untilStack
                        )
                        startActivity(intent)
                    }
                }
            }
            // Errors are only logged; no message is shown to the user on this path.
            ex?.printStackTrace()
        }
    }

    /**
     * Opens the screens that fit a fetched item: ArticleActivity when it holds an article, and
     * also FeatureActivity when it holds a feature, so both can start if both are present.
     */
    private fun launchOther(result: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(result)
        // The id is worked out only for the debug log below: the article id if there is one, else
        // the feature id, else null.
        var id: Int? = null
        val article = result.articleUnder.article
        article?.also {
            id = it.id
        } ?: run {
            val feature = result.articleUnder.feature
            feature?.also {
                id = feature.id
            }
        }
        Timber.d("FeatureActivity launchOther id: %s", id)
        article?.also {
            val vender = result.articleUnder.vender
            val intent = Intent(applicationContext, ArticleActivity::class.java)
            ArticleIntents.putArticleExtras(intent, ArticleUtils.toArticle(it), vender, "", untilStack)
            startActivity(intent)
        }
        result.articleUnder.feature.also { feature ->
            if (feature != null) {
                val intent = Intent(applicationContext, FeatureActivity::class.java)
                ArticleIntents.putFeatureExtras(intent, feature, result.articleUnder.vender, untilStack)
                startActivity(intent)
            }
        }
    }

    /**
     * Tells the server this feature was viewed, and only after the server succeeds adds it to the
     * local history under the key_feature type.
     */
    private fun registerHistory(feature: Feature, vender: Vender?) {
        httpGetHistoryRegister(MainActivity.userId, vender?.id, null, feature.id) { _, _, result ->
            result.success {
                ArticleStore.addHistory(feature, vender, this, AppResources.getString(R.string.key_feature))
            }
            result.failure { error ->
                error.printStackTrace()
            }
        }
    }

    /**
     * Copies the stored favourite and bookmark state onto feature.status. An empty stored list
     * resets the flag to false, while a non-empty list with no matching id leaves the flag as it
     * came in the intent.
     */
    private fun loadBookmarkState() {
        ArticleStore.loadFavorites(this) { favores ->
            if (favores.isNotEmpty()) {
                favores.forEach {
                    // Matching is by feature id alone; a match marks the feature favourited and
                    // updates the button straight away.
                    if (it.feature != null && it.feature?.id == feature.id) {
                        feature.status.isFavourited = true
                        ui.setFavorited(true)
                    }
                }
            } else {
                feature.status.isFavourited = false
            }
        }
        ArticleStore.loadBookmarks(this) { bookmarks ->
            if (bookmarks.isNotEmpty()) {
                bookmarks.forEach {
                    if (it.feature != null && it.feature?.id == feature.id) {
                        // The bookmark flag is copied from the stored entry rather than set to
                        // true, so a stored entry with a false or null flag clears it.
                        feature.status.isBookmarked = it.feature?.status?.isBookmarked == true
                    }
                }
            } else {
                feature.status.isBookmarked = false
            }
        }
    }

    /**
     * Builds a plain-text share of the NFC-normalized title followed by a hashtag, a newline and
     * the feature's public URL, then opens the system chooser and logs the share.
     */
    fun shareArticle() {
        // Flags the base activity to skip its exit animation while the chooser covers the screen.
        skipExitAnimation = true

        val builder = ShareCompat.IntentBuilder.from(this)
        builder.setSubject(Normalizer.normalize(feature.title, Normalizer.Form.NFC))
        // Picks the public share URL when the flavor resource equals production and the dev URL
        // otherwise; openInBrowser and copyUrl use the same test.
        val shareUrl = if ("production" == AppResources.getString(R.string.flavor_production)) {
            AppResources.getString(R.string.share_url)
        } else {
            AppResources.getString(R.string.dev_share_url)
        }
        // For feature id 42 the text becomes " #ldnews", a newline, the share URL, then "42/".
        val stringBuilder = StringBuilder()
            .append(" #ldnews")
            .append("\n")
            .append(shareUrl)
            .append(feature.id)
            .append("/")
        Timber.d("share : %s", stringBuilder.toString())
        builder.setText(Normalizer.normalize(feature.title, Normalizer.Form.NFC) + stringBuilder.toString())
        builder.setType("text/plain")
        builder.startChooser()

        AnalyticsLogger.EventTracker.shareFeature(feature, debugType, vender)
    }

    /**
     * Handles a feature the server no longer returns: shows a non-cancelable error dialog whose OK
     * closes the screen, removes local traces, asks the server to drop the history entry, and
     * posts DELETE_ARTICLE so lists elsewhere can remove it.
     */
    private fun deleteArticle() {
        applicationContext?.also {
                AlertDialog.Builder(this)
                    .setTitle(R.string.common_error)
                    .setMessage(R.string.error_delete_article)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_OK) { _, _ ->
                        finish()
                    }
                    .show()
            // These steps run at once, not after the dialog is dismissed.
            deleteCache()
            requestHistoryDelete(feature, vender)
            // Wraps the feature in an Articles entry of type feature, with null for the article,
            // so subscribers can find it by feature.
            val articles = Articles(null, feature, feature.vender, false, false, "feature")
            EventBus.post((ArticleDeleteEvent(ArticleDeleteEvent.Action.DELETE_ARTICLE, articles)))
        }
    }

    /**
     * Opens the feature's public page, share URL plus id plus a slash, in whatever app handles
     * ACTION_VIEW.
     */
    private fun openInBrowser(id: Int) {
        val shareUrl = if ("production" == AppResources.getString(R.string.flavor_production)) {
            AppResources.getString(R.string.share_url)
        } else {
            AppResources.getString(R.string.dev_share_url)
        }
        val stringBuilder = StringBuilder()
            .append(shareUrl)
            .append(id)
            .append("/")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString()))
        startActivity(intent)
    }

    /**
     * Puts the same public URL on the clipboard as plain text labelled url.
     */
    private fun copyUrl(id: Int) {
        val shareUrl = if ("production" == AppResources.getString(R.string.flavor_production)) {
            AppResources.getString(R.string.share_url)
        } else {
            AppResources.getString(R.string.dev_share_url)
        }
        val stringBuilder = StringBuilder()
            .append(shareUrl)
            .append(id)
            .append("/")
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("url", stringBuilder.toString())
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Removes the feature from the one local list the screen was opened from; when opened from
     * anywhere else it instead posts an ADD_TEXT update carrying the deleted-article title.
     */
    private fun deleteCache() {
        Timber.d("deleteCache from: %s", activityFrom)
        when (activityFrom) {
            1 -> {
                ArticleStore.removeHistory(feature, this)
            }
            2 -> {
                ArticleStore.removeBookmark(feature, this)
            }
            3 -> {
                ArticleStore.removeFavorite(feature, this)
            }
            else -> {
                Timber.d("FeatureActivity deleteCache call from other")
                EventBus.post((ArticleUpdateEvent(ArticleUpdateEvent.Kind.ADD_TEXT
                    , AppResources.getString(R.string.information_delete_article_title)
                    , null
                    , feature
                    , null
                    , null)))
            }
        }
        // Marks the feature deleted for the rest of onCreate and excludes it from DownloadCache so
        // it is not fetched again.
        deleted = true
        // onCreate can call this before ui is built, when the title is empty, so the button is
        // hidden only if ui already exists.
        if(::ui.isInitialized) {
            ui.setFloatingButtonVisible(false)
        }

        DownloadCache.addExcludedArticle(feature.id)
    }

    /**
     * Asks the server to drop the history entry, typed news, and removes it from the local history
     * only when the request succeeds.
     */
    private fun requestHistoryDelete(feature: Feature, vender:Vender?) {
        val userId = MainActivity.userId
        httpGetHistoryDelete(userId, vender?.id, feature.id, "news") { _, _, result ->
            result.success {
                ArticleStore.removeHistory(feature, this)
            }
            result.failure { error ->
                error.printStackTrace()
            }
        }
    }

    /**
     *  APIを呼び出してFeatureをチェックする（取得できなければ削除する）
     */
    private fun fetchDetail() {
        // Does nothing offline, so a deleted feature is only found when a network is there.
        if (ApiConfig.isNetworkAvailable(this)) {
            Timber.d("FeatureActivity fetchDetail call")
            httpGetArticle(feature.id, MainActivity.userId) { _, _, result ->
                Timber.d("FeatureActivity fetchDetail finish")
                val (resultData, ex) = result
                val title = resultData?.articleUnder?.feature?.title
                // A response counts as valid only if statusFlg is true and the feature title is
                // non-empty; a valid view raises the reading count.
                if (resultData != null && resultData.articleUnder.statusFlg
                    && title != null && title != "") {
                    ArticleUtils.incrementReadingCount(this)
                } else if (ex == null) {
                    ArticleStore.removeHistory(feature, this)
                    deleteArticle()
                }
                // A request error is treated the same way as a missing feature and also deletes
                // it.
                ex?.also {
                    it.printStackTrace()
                    ArticleStore.removeHistory(feature, this)
                    deleteArticle()
                }
            }
        }
    }

    /**
     * eventbusの購読を登録する
     */
    @SuppressLint("CheckResult")
    private fun subscribeEvents() {
        // Clearing first means a second call does not leave an older subscription running next to
        // the new one.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // Whenever any screen posts an ArticlePositionEvent with position ARTICLE, this activity
        // finishes with result code 8800, so stacked feature screens close together.
        disposables?.add(
            EventBus.ofType(ArticlePositionEvent::class.java)
                .serialize().observeOn(AndroidSchedulers.mainThread())
                .doOnError { e ->
                    Timber.d("rx event bus error : %s", e.message)
                }
                .subscribe { event ->
                    if (event.position == ArticlePositionEvent.Position.ARTICLE) {
                        setResult(8800)
                        finish()
                    }
                }
        )

    }

    /**
     * 子画面を開く
     */
    fun launchChildScreen(result: ArticleDetailContent, id: Int) {
        // Chooses the child screen from the vender code: the key_feature code fetches again
        // through launchFeature, special opens a FeatureActivity from the data already fetched,
        // and anything else goes to launchOther.
        ArticleUtils.syncStatusFlg(result)
        Timber.d("FeatureActivity launchChildScreen id: %s", id)
        val vender = result.articleUnder.vender
        if (vender?.code == AppResources.getString(R.string.key_feature)) {
            // 子のFeatureを表示
            launchFeature(id)
        } else if (vender?.code == "special") {
            // 子のFeatureを表示
            val intent = Intent(applicationContext, FeatureActivity::class.java)
            ArticleIntents.putFeatureExtras(intent, result.articleUnder.feature, result.articleUnder.vender, untilStack)
            startActivity(intent)
        } else {
            launchOther(result)
        }
    }

    /**
     * Reads the bookmark state before toggling, so bookmarked is the old value and the button is
     * set to its opposite.
     */
    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, from: Int) {
        val ctx = ui.coordinatorLayout.context
        val bookmarked = ArticleStore.isBookmark(ctx, feature)
        ArticleStore.toggleBookmark(ui.coordinatorLayout, feature, vender, position, AppResources.getString(R.string.key_feature), tsEvent)
        // The try only guards the button update; on failure a snackbar picks the remove or add
        // message from the old state.
        try {
            if (bookmarked) {
                ui.setBookmarked(false)
            } else {
                ui.setBookmarked(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val message = if (bookmarked) {
                getString(R.string.error_fail_remove)
            } else {
                getString(R.string.error_fail_add_bookmark)
            }
            SnackbarUtil.show(this, ui.coordinatorLayout, message)
        }
    }

    /**
     * Exposes the nanoTime taken in onCreate just before content loading.
     */
    fun getStartTime(): Long {
        return startTime
    }

    /**
     * Opens a nested feature with the tapping list's from code and debugType, so the new
     * instance's deleteCache and analytics see where it came from.
     */
    override fun openFeature(feature: Feature, position: Int, vender: Vender?, from: Int, debugType: String?) {
        Timber.d("FeatureActivity openFeature call")
        val intent = Intent(applicationContext, FeatureActivity::class.java)
        intent.putExtra("KEY_ACTIVITY_FROM", from)
        intent.putExtra("debugType", debugType)
        // putFeatureExtras gets this screen's untilStack, which the new instance raises by one in
        // onCreate.
        ArticleIntents.putFeatureExtras(intent, feature, vender, untilStack)
        startActivity(intent)

        AnalyticsLogger.EventTracker.logFeatureTap(feature, position, debugType)
    }

    //アプリブラウザでurlが開くようにする
    override fun openInAppBrowser(item: Any, position: Int, isRead: Boolean, vender: Vender?) {
        // Only Feature items are handled; any other item type is ignored and nothing is logged.
        if (item is Feature) {
            startActivity<CommonWebViewActivity>(
                "url" to item.shareURL)
            AnalyticsLogger.EventTracker.logFeatureTap(item, position, debugType)
        }
    }

    /**
     * Anchors the overflow menu on the social button; every handled item returns true to close the
     * menu, and unknown ids return false.
     */
    fun showOptionsMenu() {
        val popupMenu = PopupMenu(this, ui.socialButton)
        popupMenu.menuInflater.inflate(R.menu.campaignwebview, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.share -> {
                    shareArticle()
                    true
                }
                R.id.open_browser -> {
                    openInBrowser(feature.id)
                    true
                }
                R.id.copy_url -> {
                    copyUrl(feature.id)
                    true
                }
                R.id.report_article_issue -> {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppResources.getString(R.string.option_menu_report_article_url))))
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    /**
     * Same toggle pattern as bookmarkFeature, with the added or removed favourite also sent to
     * analytics.
     */
    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, from: Int) {
        val ctx = ui.coordinatorLayout.context
        val favorited = ArticleStore.isFavorite(ctx, feature)
        ArticleStore.toggleFavorite(ui.coordinatorLayout, feature, vender, position, AppResources.getString(R.string.key_feature), tsEvent)
        try {
            if (favorited) {
                ui.setFavorited(false)
                AnalyticsLogger.EventTracker.removeFavorite(feature, debugType, vender)
            } else {
                ui.setFavorited(true)
                AnalyticsLogger.EventTracker.addFavorite(feature, debugType, vender)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val message = if (favorited) {
                getString(R.string.error_fail_remove_favorite)
            } else {
                getString(R.string.error_fail_add_favorite)
            }
            SnackbarUtil.show(this, ui.coordinatorLayout, message)
        }
    }

    /**
     * Shows the offline banner and records the offline state in the application object.
     */
    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    /**
     * Hides the banner, records the online state and tells the user the connection is back.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(this, ui.coordinatorLayout, getString(R.string.information_connect_internet))
    }

    /**
     * Stops the foreground timer and logs the back tap; the impression counts only after at least
     * one full second.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.timer.cancel()
        AnalyticsLogger.EventTracker.tapBackFeature(feature, debugType, vender)
        if (elapsedSeconds >= 1) {
            AnalyticsLogger.ImpressionEvents.trackFeatureImpression(feature, debugType, vender)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribes before reading extras, so the ARTICLE finish event is heard even when
        // onCreate returns early.
        subscribeEvents()
        AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout)
        AnimationUtils.loadAnimation(this, R.anim.alpha_fadein)

        // Everything below depends on the extras; the method returns here when the intent carries
        // none.
        val extras = intent.extras ?: return

        ImpressionTracker.helper.onScreenChanged("recommend_channels")
        EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))
        campaignId = extras.getString("campaign_id")
        // A cast on the serialized extra; the caller must put a Feature under key_feature.
        feature = extras.getSerializable(AppResources.getString(R.string.key_feature)) as Feature

        Timber.d("FeatureActivity %s(%s) url: %s image:　%s", feature.title,feature.id,feature.contentURL, feature.thumbURL)

        articlePosition = extras.getInt(AppResources.getString(R.string.article_position_key))
        bottomToTop = extras.getBoolean(AppResources.getString(R.string.article_bottom_to_top_show))
        if (bottomToTop) {
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top)
        }
        debugType = extras.getString("debugType")
        //飛び先でのstack 数をセット
        untilStack = extras.getInt(AppResources.getString(R.string.key_until_stack)) + 1
        Timber.d("now stack : %s", untilStack)
        activityFrom = extras.getInt("KEY_ACTIVITY_FROM")
        Timber.d("ACTIVITY_FROM : %s", activityFrom)
        // ここでエラー用画面を表示させる
        if ((feature.title == "" || feature.title == null) && applicationContext != null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.information_delete_article)
                .setCancelable(false)
                .setPositiveButton(R.string.common_OK) { _, _ ->
                    cancel()
                }
                .show()
            deleteCache()
        }

        // The vender field is only set when the extra is present and otherwise stays null.
        if (extras.getSerializable(AppResources.getString(R.string.key_vender)) != null) {
            vender = extras.getSerializable(AppResources.getString(R.string.key_vender)) as Vender?
        }

        tsEvent = TrackingParams()

        ui = FeatureUi(feature)
        ui.setContentView(this)

        ui.toolbar.title = ""
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Page load ends the loading state; the two URL overrides send tapped links to native
        // screens instead of letting the WebView navigate.
        ui.webview.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("FeatureActivity webview onPageFinished 経過時間　%s(ms)", (System.nanoTime() - startTime)/1000000)
                ui.setReady(true)
                ui.hideLoadingView()
            }

            // Handles link taps on newer platforms. Returning true keeps the WebView where it is;
            // false is returned only when an exception is caught, and then the WebView loads the
            // URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Timber.d("FeatureActivity shouldOverrideUrlLoading(N) url: %s", request?.url.toString())
                // Links containing the shortened-URL marker are consumed with no action.
                if(request?.url.toString().indexOf(AppResources.getString(R.string.common_webview_tw_shortened_url)) >= 0) return true
                try {
                    if (!linkOpened) {
                        val url = request?.url
                        val host = url?.host
                        if (url != null && host != null) {
                            linkOpened = true
                            // For article-site links the id is the text after detail/ with slashes
                            // removed, so a path ending in detail/123/ gives 123. The features
                            // endpoint is probed first, and the article is fetched only when that
                            // reply body is non-empty.
                            if (host.endsWith(AppResources.getString(R.string.article_site_host))) {
                                if (ApiConfig.isNetworkAvailable(this@FeatureActivity)) {
                                    val urlString = url.toString()
                                    val id = urlString.substringAfter("detail/").replace("/", "")
                                    // ここではまだfeature/article/recommendのどれかは不明
                                    "${ApiConfig.getApiBaseUrl()}/features/$id".httpGet(
                                        listOf("user_id" to MainActivity.userId)
                                    )
                                        .header(ApiConfig.getAppTokens())
                                        .response { _, _, result ->
                                            result.success { data ->
                                                if(data.isNotEmpty()) {
                                                    // toInt needs the extracted id to be all digits; the
                                                    // result goes through launchChildScreen.
                                                    httpGetArticle(id.toInt(), MainActivity.userId) { _, _, result ->
                                                        val (result, ex) = result
                                                        result?.also {
                                                            launchChildScreen(it, id.toInt())
                                                        }
                                                        ex?.printStackTrace()
                                                    }
                                                }
                                            }
                                            result.failure { error ->
                                                error.printStackTrace()
                                            }
                                        }
                                }
                            } else if (host.endsWith("ldnewsapp-api.livedoor.com")
                                || host.endsWith("ldnewsapp-api.dev.livedoor.com")
                                || host.endsWith("ldnewsapp-api.rc.livedoor.com")) {
                                if (ApiConfig.isNetworkAvailable(this@FeatureActivity)) {
                                    val id = url.toString().substringAfter("detail/").replace("/", "")
                                    httpGetArticle(id.toInt(), MainActivity.userId) { _, _, result ->
                                        val (result, ex) = result
                                        result?.also {
                                            launchChildScreen(it, id.toInt())
                                        }
                                        ex?.printStackTrace()
                                    }
                                }
                            } else {
                                // 外部リンク
                                startActivity<CommonWebViewActivity>("url" to url.toString(),
                                    "screen_type" to "provide")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
                return true
            }

            @SuppressLint("MissingPermission")
            override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
                Timber.d("FeatureActivity shouldOverrideUrlLoading(L～M) url: %s", urlString)
                if(urlString == null || urlString.indexOf(AppResources.getString(R.string.common_webview_tw_shortened_url)) >= 0) return true
                try {
                    val url = URL(urlString)
                    if (!linkOpened) {
                        linkOpened = true
                        val host = url.host
                        if (host.endsWith(AppResources.getString(R.string.article_site_host))) {
                            if (ApiConfig.isNetworkAvailable(this@FeatureActivity)) {
                                var id = urlString.substringAfter("detail/").replace("/", "")
                                // ここではまだfeature/article/recommendのどれかは不明
                                "${ApiConfig.getApiBaseUrl()}/features/$id".httpGet(
                                    listOf("user_id" to MainActivity.userId)
                                )
                                    .header(ApiConfig.getAppTokens())
                                    .response { _, _, result ->
                                        result.success { data ->
                                            if(data.isNotEmpty()) {
                                                httpGetArticle(id.toInt(), MainActivity.userId) { _, _, result ->
                                                    val (result, ex) = result
                                                    result?.also {
                                                        launchChildScreen(it, id.toInt())
                                                    }
                                                }
                                            }
                                        }
                                        // Unlike the other overload, a failed probe here shows a
                                        // snackbar.
                                        result.failure { error ->
                                            error.printStackTrace()
                                            SnackbarUtil.show(this@FeatureActivity
                                                , ui.coordinatorLayout
                                                , getString(R.string.error_fail_get_news_detail))
                                        }
                                    }
                            }
                        } else if (host.endsWith("ldnewsapp-api.livedoor.com")
                            || host.endsWith("ldnewsapp-api.dev.livedoor.com")
                            || host.endsWith("ldnewsapp-api.rc.livedoor.com")) {
                            if (ApiConfig.isNetworkAvailable(this@FeatureActivity)) {
                                val id = urlString.substringAfter("detail/").replace("/", "")
                                httpGetArticle(id.toInt(), MainActivity.userId) { _, _, result ->
                                    val (result, ex) = result
                                    result?.also {
                                        val vender = it.articleUnder.vender
                                        // Unlike launchChildScreen, the special branch here also
                                        // opens ArticleActivity when the item holds an article, so
                                        // two screens can start from one tap.
                                        if (vender?.code == AppResources.getString(R.string.key_feature)) {
                                            launchFeature(id.toInt())
                                        } else if (vender?.code == "special") {
                                            val intent = Intent(applicationContext, FeatureActivity::class.java)
                                            ArticleIntents.putFeatureExtras(intent, it.articleUnder.feature, it.articleUnder.vender, untilStack)
                                            startActivity(intent)
                                            it.articleUnder.article?.also { article ->
                                                val articleIntent = Intent(applicationContext, ArticleActivity::class.java)
                                                ArticleIntents.putArticleExtras(articleIntent, ArticleUtils.toArticle(article), it.articleUnder.vender, "", untilStack)
                                                startActivity(articleIntent)
                                            }
                                        } else {
                                            launchOther(it)
                                        }
                                    }
                                    ex?.printStackTrace()
                                }
                            }
                        } else {
                            // 外部リンク
                            startActivity<CommonWebViewActivity>("url" to urlString,
                                "screen_type" to "provide")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
                return true
            }
        }

        // Adds each scroll delta to the running offset. With offset 300 and a WebView height of
        // 1200 the fraction is 0.25; a negative offset gives 0 and one past the height gives 1.
        ui.nestedScrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            scrollOffset += (scrollY - oldScrollY)
            scrollFraction = when {
                scrollOffset < 0 -> 0F
                scrollOffset > ui.webview.measuredHeight -> 1F
                else -> scrollOffset.toFloat() / ui.webview.measuredHeight
            }
        }

        // The start time is taken just before loading; a feature with id 0 loads no content or
        // thumbnail.
        startTime = System.nanoTime()
        if (feature.id != 0) {
            ui.loadContent(feature)
            vender?.also {
                ui.setVender(it)
            }
            val imageView: String? = null
            ui.loadThumbnail(imageView)
        }

        // fetchDetail and loadBookmarkState both run asynchronously, so their results can come
        // after the rest of onCreate has finished.
        fetchDetail()

        loadBookmarkState()

        Timber.d("FeatureActivity vender: %s(%s) isDel: %s", vender?.name, vender, deleted)
        // History is registered only when a vender was passed and the feature was not already
        // marked deleted.
        vender?.also {
            if (!deleted) {
                registerHistory(feature, it)
            }
        }
        // The floating button appears from depth 5 on: incoming depth 4 becomes untilStack 5 and
        // shows it.
        if (untilStack >= 5 && !deleted) {
            ui.setFloatingButtonVisible(true)
        } else {
            ui.setFloatingButtonVisible(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the EventBus subscriptions made in subscribeEvents.
        this.disposables?.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only replaces the stored intent; the fields parsed in onCreate are not refreshed here.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops counting foreground time; onResume makes a new timer.
        timer.cancel()

        LivedoorNews.isAdjustTracking

        if (bottomToTop) {
            overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom)
        }
    }

    override fun onResume() {
        super.onResume()
        // Takes over the network listener each time the screen is in front, so onOnline and
        // onOffline reach this activity.
        LivedoorNews.networkChecker.setListener(this)
        // Lets the next tapped link be handled again after returning from a screen it opened.
        linkOpened = false
        ui.toolbar.visibility = View.VISIBLE
        // The offline banner is hidden only when the app flag says online and the system also
        // reports a network.
        if (LivedoorNews.isOnline()) {
            if (ApiConfig.isNetworkAvailable(applicationContext)) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }
        } else {
            ui.network.visibility = View.VISIBLE
        }
        timer = Timer()
        // Ticks every 1000 ms after a 1000 ms delay, and posts each increment to the UI thread so
        // elapsedSeconds is only changed there.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread { elapsedSeconds++ }
            }
        }, 1000, 1000)

        // Sends the feature view with its source code and list position, then the screen event
        // with the campaign id from the intent.
        LogUtils.sendFeatureTrack(feature, vender, activityFrom, articlePosition)
        //集計関連対応
        AnalyticsLogger.ScreenEvents.trackFeature(feature, vender, campaignId)

        LivedoorNews.application
    }
}
