/*
 * Shows one news article in a WebView inside a nested scroll view, with lists below it of related
 * topics, further information, keywords, external sites and "read more" items, all filled from a
 * single detail request. onCreate reads the article, vendor, notification and stack depth from the
 * intent extras. It then builds the four ArticleAdapters, the keyword carousel adapter and the
 * ArticleUI, and installs a WebViewClient that sends every link tap through handleUrlClick.
 * onResume starts the lap timer and the 300 ms lap loop, and it calls fetchDetail while topicItems
 * is still empty; onPause stops the timer and loop again. Navigation taps share the isClickLocked
 * flag, so only the first tap acts until the screen resumes. Bookmark, favorite, follow and delete
 * changes go to ArticleStore, FollowUtils and the EventBus, and this activity listens on the bus
 * for follow and position events.
 */
package com.linecorp.livedoornews.app.article

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.widget.NestedScrollView
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import app.actiondialog.ArticleActionSheet
import app.actiondialog.ArticleClickListener
import com.linecorp.livedoornews.app.base.LDNSubActivity
import app.event.ArticleDeleteEvent
import app.event.ArticlePositionEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.FollowEvent
import app.event.MainViewEvent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.keyword.KeywordArticlesActivity
import com.linecorp.livedoornews.app.library.channel.detail.ChannelDetailActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import app.article.outline.KeywordsCarouselAdapter
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import app.ui.feedback.SnackbarUtil
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.Status
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.VenderContent
import com.linecorp.livedoornews.data.httpGet
import com.linecorp.livedoornews.data.httpGetFeature
import com.linecorp.livedoornews.data.httpGetHistoryDelete
import com.linecorp.livedoornews.data.httpGetHistoryRegister
import com.linecorp.livedoornews.data.httpGetVenderInfoList
import com.linecorp.livedoornews.utils.AdUtils
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.FollowUtils
import com.linecorp.livedoornews.utils.LogUtils
import com.linecorp.livedoornews.utils.ApiConfig as NetworkUtil
import com.linecorp.livedoornews.utils.TrackingParams
import java.net.MalformedURLException
import java.net.URL
import java.text.Normalizer
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class ArticleActivity : LDNSubActivity(),
    FeatureArticleActions,
    ArticleClickListener,
    ChannelCell.ChannelManageListener,
    KeywordListener {

    /**
     * Position of the article in the list it was opened from, read from the extras; it is only
     * passed on to LogUtils.sendArticleTrack.
     */
    private var articlePosition: Int = 0
    /**
     * Set by the first navigation tap and cleared only in onResume, so further taps before this
     * screen comes back are ignored instead of opening a second screen.
     */
    private var isClickLocked: Boolean = false
    /**
     * Incremented on the UI thread once per article_lap_time interval by refreshTimer;
     * onBackPressed sends the impression event only when it has reached 1.
     */
    var lapCount: Int = 0
    /**
     * Fraction of the WebView height scrolled past, kept between 0 and 1 by onScrollChanged.
     */
    private var scrollProgress: Float = 0.toFloat()
    /**
     * Running sum of all scroll deltas; it can go negative when scrolling up past the start point,
     * which onScrollChanged maps to progress 0.
     */
    private var scrollOffset: Int = 0
    /**
     * Latest vertical scroll position; syncLap compares it with lastSyncedLap.
     */
    private var lastScrollY: Int = 0
    /**
     * Scroll position recorded at the last syncLap that changed it; 0 means nothing has been
     * recorded yet.
     */
    private var lastSyncedLap: Int = 0
    /**
     * Scroll range, computed as the content height minus the viewport height on each scroll event.
     */
    private var maxScrollY: Int = 0
    /**
     * Set by deleteArticle; once true, onCreate skips history registration and keeps the floating
     * button hidden.
     */
    private var isDeleted: Boolean = false
    /**
     * Source screen code from KEY_ACTIVITY_FROM. deleteArticle uses it to pick the store: 1
     * removes from history, 2 from favorites, 3 the channel article, and any other value posts an
     * ArticleUpdateEvent instead.
     */
    private var fromActivity: Int = 0
    /**
     * Read and written only inside cancelLapTimer under lock; volatile so other threads see the
     * cleared value.
     */
    @Volatile private var lapTimer: Timer? = null
    /**
     * Created anew in each onResume, because a cancelled java.util.Timer cannot schedule tasks
     * again; onPause and onBackPressed cancel it.
     */
    private lateinit var refreshTimer: Timer
    /**
     * Depth of this screen in the chain of article screens: the incoming key_until_stack value
     * plus one. It is passed to each child intent, and at 5 or more the floating button is shown.
     */
    private var stackDepth: Int = 0
    /**
     * Created lazily by subscribeEvents and cleared in onDestroy, which ends both bus
     * subscriptions.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * True when the article's vendor id is in ArticleUtils.bookmarkIds and is not 0; confirmDelete
     * then treats the article as deleted.
     */
    private var isSelfVender: Boolean = false
    private var campaignId: String? = null
    private var isNotInterestedMarked: Boolean = false
    /**
     * Chooses the vertical enter and exit animations, both when opening in onCreate and when
     * leaving in onPause.
     */
    private var isBottomToTop: Boolean = false
    /**
     * With this set and no vendor, onResume never calls fetchDetail.
     */
    private var isReport: Boolean = false
    lateinit var article: Article
    /**
     * Detail content fetched by handleUrlClick; its readMore keyword is sent with the tapHome
     * analytics events.
     */
    private var articleDetail: ArticleDetailContent? = null

    private var vender: Vender? = null
    /**
     * Set by handleVenderContent; until then openVenderDetail does nothing.
     */
    private var venderContent: VenderContent? = null
    /**
     * Its version picks the layout variant: a null version enables the keyword box updates, and
     * version 1 enables the ad-under area and the alternate topic and read-more styles.
     */
    private var notification: Notification? = null

    lateinit var furtherInfoAdapter: ArticleAdapter
    lateinit var externalAdapter: ArticleAdapter
    lateinit var moreAdapter: ArticleAdapter

    /**
     * Shared tracking parameters passed to every bookmark and favorite toggle.
     */
    private lateinit var tsEvent: TrackingParams

    lateinit var ui: ArticleUI
    private var debugType: String? = ""

    /**
     * Resolved once when the activity is constructed; used as the label and tracking path of the
     * adapters.
     */
    private val articleKey = AppResources.getString(R.string.key_article)
    /**
     * Created on the main thread with the activity, so posted runnables such as the lap loop run
     * on the UI thread; onPause removes all of them.
     */
    val handler = Handler()
    /**
     * Monitor that makes cancelling and clearing lapTimer one step.
     */
    private val lock = Any()

    /**
     * Shares the article through the system chooser. The text is the NFC-normalized title followed
     * by " #ldnews", a newline, the share base URL, the article id and "/". For id 123 and title
     * "A" it reads "A #ldnews", then the base URL followed by "123/".
     */
    fun onClickShare() {

        // Inherited flag that onPause resets to false.
        skipExitAnimation = true

        val intentBuilder = ShareCompat.IntentBuilder.from(this)

        intentBuilder.setSubject(Normalizer.normalize(article.title, Normalizer.Form.NFC))
        intentBuilder.setChooserTitle(Normalizer.normalize(article.title, Normalizer.Form.NFC))

        // The production share base is chosen when the flavor_production string resource equals
        // "production"; otherwise the dev base is used.
        val articleUrl: String =
            if ("production" == AppResources.getString(R.string.flavor_production)) {
                buildString {
                    append(" #ldnews")
                    append("\n")
                    append(AppResources.getString(R.string.share_url))

                    append(article.id)
                    append("/")
                }
            } else {
                buildString {
                    append(" #ldnews")
                    append("\n")
                    append(AppResources.getString(R.string.dev_share_url))

                    append(article.id)
                    append("/")
                }
            }

        Timber.d("ArticleActivity share : %s", articleUrl)
        intentBuilder.setText(Normalizer.normalize(article.title, Normalizer.Form.NFC) + articleUrl)
        intentBuilder.setType("text/plain")
        intentBuilder.startChooser()

        AnalyticsLogger.EventTracker.tapArticleShare(article, debugType, vender)
    }

    /**
     * Synchronized so that cancelling and clearing happen together even if another thread touches
     * lapTimer.
     */
    private fun cancelLapTimer() {
        synchronized(lock) {
            lapTimer?.cancel()
            lapTimer = null
        }
    }

    /**
     * Return value is used as shouldOverrideUrlLoading: true stops the WebView from loading the
     * URL itself, and false, returned only when an exception reaches the outer catch, lets it load
     * in place. Shortened-URL matches and the about-blank URL are swallowed. While isClickLocked
     * is set, every other URL is swallowed too.
     */
    private fun handleUrlClick(url: String): Boolean {
        val cache_time_out_dialog_url =
            AppResources.getString(R.string.common_webview_tw_shortened_url)
        if (url.indexOf(cache_time_out_dialog_url) >= 0) {
            return true
        }
        val about_blank_dialog_url = AppResources.getString(R.string.common_webview_about_blank)
        if (url == about_blank_dialog_url) {
            return true
        }
        try {
            if (isClickLocked.not()) {
                isClickLocked = true

                // A URL that cannot be parsed leaves host null, which skips both host checks below
                // and ends at the excluded-words or system-viewer branch.
                var host: String? = null
                try {
                    host = URL(url).host
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Links to the article site open natively. When offline nothing opens, yet the
                // method still returns true and the lock stays set until onResume.
                if (host != null && host.contains(AppResources.getString(R.string.article_site_host))) {

                    if (NetworkUtil.isNetworkAvailable(this)) {

                        // an article link inside the page is opened natively
                        val articleIdText = url.substringAfter("detail/").replace("/", "")
                        val articleId = Integer.parseInt(articleIdText)
                        val hashUserId = MainActivity.userId
                        val notiId = notification?.id
                        val notiVersion = notification?.version

                        // The detail is fetched asynchronously. The callback chooses the screen by
                        // vendor code: key_feature needs a second feature request before
                        // FeatureActivity opens, "special" opens FeatureActivity with the feature
                        // already in the detail, and any other code opens another ArticleActivity.
                        // All three pass stackDepth and request code 9998.
                        httpGet(articleId, 0, hashUserId, 10, 3, notiId, notiVersion) { _, _, result ->
                            result.component1()?.let { content ->
                                ArticleUtils.syncStatusFlg(content)
                                articleDetail = content
                                if (content.articleUnder.vender?.code == AppResources.getString(R.string.key_feature)) {
                                    httpGetFeature(
                                        articleIdText.toInt(),
                                        MainActivity.userId
                                    ) { _, _, featureResult ->
                                        featureResult.component1()?.let { detail ->
                                            val intent = Intent(applicationContext, FeatureActivity::class.java)
                                            ArticleIntents.putFeatureExtras(intent, detail.feature, content.articleUnder.vender, stackDepth)
                                            this@ArticleActivity.startActivityForResult(intent, 9998)
                                        }
                                    }
                                } else if (content.articleUnder.vender?.code == "special") {
                                    val intent = Intent(applicationContext, FeatureActivity::class.java)
                                    ArticleIntents.putFeatureExtras(
                                        intent,
                                        content.articleUnder.feature,
                                        content.articleUnder.vender,
                                        stackDepth
                                    )
                                    this@ArticleActivity.startActivityForResult(intent, 9998)

                                } else {
                                    val article = ArticleUtils.toArticle(content.articleUnder.article)
                                    val vender = content.articleUnder.vender
                                    val intent = Intent(applicationContext, ArticleActivity::class.java)
                                    ArticleIntents.putArticleExtras(intent, article, vender, debugType, stackDepth)
                                    this@ArticleActivity.startActivityForResult(intent, 9998)
                                }
                            }
                        }
                    }
                } else {
                    // Hosts listed in ArticleUtils.domains, and URLs containing any excluded word,
                    // open in the in-app CommonWebViewActivity; every other URL goes to the system
                    // ACTION_VIEW handler.
                    if (host != null && ArticleUtils.domains.any { host.contains(it) }) {
                        startActivity<CommonWebViewActivity>("url" to url)
                        return true
                    }
                    if (ArticleUtils.excludedWords.any { url.contains(it) }) {
                        startActivity<CommonWebViewActivity>("url" to url)
                    } else {
                        val intentUri = Uri.parse(url)
                        startActivity(Intent(Intent.ACTION_VIEW, intentUri))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * The success value is handed to a VenderContentHandler built with this activity; a failure is
     * only logged.
     */
    private fun fetchVenderInfo(vender: Vender) {
        httpGetVenderInfoList(MainActivity.userId, vender.id) { _, _, result ->
            result.success(VenderContentHandler(this))
            result.failure { Timber.d("ArticleActivity fetchVenderInfo error: %s", it) }
        }
    }

    /**
     * Server-side history removal; the response is ignored.
     */
    private fun deleteHistory(article: Article) {
        httpGetHistoryDelete(
            MainActivity.userId,
            article.vender?.id,
            article.id,
            "news"
        ) { _, _, _ -> }
    }

    /**
     * Removes the article locally according to fromActivity, marks it deleted, hides the floating
     * button and adds its id to DownloadCache's excluded articles.
     */
    private fun deleteArticle() {
        Timber.d("deleteCache from: %s", fromActivity)
        when (fromActivity) {
            1 -> ArticleStore.removeHistory(article, this)
            2 -> ArticleStore.removeFavorite(article, this)
            3 -> article.channel?.let { ArticleStore.removeChannelArticle(it, this) }
            else -> EventBus.post(
                ArticleUpdateEvent(
                    ArticleUpdateEvent.Kind.ADD_TEXT,
                    AppResources.getString(R.string.information_delete_article_title),
                    article,
                    null,
                    null,
                    notification
                )
            )
        }

        isDeleted = true
        // onCreate reaches this through confirmDelete before ui is assigned, so the check prevents
        // an uninitialized lateinit access.
        if (::ui.isInitialized) {
            ui.setFloatingButtonVisible(false)
        }
        DownloadCache.addExcludedArticle(article.id)
    }

    /**
     * Does nothing when offline. Because onResume calls this again while topicItems is empty, a
     * failed or empty load is retried on the next resume.
     */
    private fun fetchDetail() {
        Timber.d("ArticleActivity fetchDetail start: %s", article.id)
        if (NetworkUtil.isNetworkAvailable(this)) {
            Timber.d("ArticleActivity fetchDetail call success")
            httpGet(
                article.id,
                article.topicCategoryId ?: 0,
                MainActivity.userId,
                10,
                3,
                notification?.id,
                notification?.version
            ) { _, _, result ->
                val (content, error) = result

                // A missing body is treated as a deleted article. It is removed from local
                // history, and the error message goes through the connectivity filter in
                // showDeleteError.
                if (content == null) {
                    ArticleStore.removeHistory(article, this)
                    showDeleteError(error?.toString() ?: "")
                } else {
                    ArticleUtils.syncStatusFlg(content)
                    Timber.d("ArticleActivity fetchDetail content related size: obsolete")
                    // Each list is rebuilt only when confirmDelete returns false. That happens
                    // when the fetched title is not the empty string and the vendor is not
                    // self-owned; a null title counts as not empty.
                    if (!confirmDelete(
                            content.articleUnder.article?.title,
                            isSelfVender
                        )
                    ) {
                        // Clearing first keeps a repeated fetch from appending a second copy of
                        // every item.
                        topicItems.clear()
                        furtherInfoItems.clear()
                        keywordItems.clear()

                        // show keywords
                        for (keyword in content.keywords ?: listOf()) {
                            keyword.isFollow = FollowUtils.isFollowingKeyword(keyword)

                            keywordItems.add(KeywordsCarouselAdapter.KeywordCellItem(keyword))
                        }
                        // Keyword cells are always rebuilt, but the carousel only receives them
                        // when the notification has no version.
                        if (notification?.version == null) {
                            keywordBoxAdapter.updateItems(keywordItems)
                        }

                        // download furtherInfo
                        for (under in content.furtherInfo ?: listOf()) {
                            ArticleUtils.syncUnderStatus(under)
                            if (under.article != null
                                && !ArticleUtils.isExcludedUnder(under)
                            ) {
                                val tmp = ArticleAdapter.fromArticlesUnder(under)
                                ArticleUtils.markAlreadyRead(tmp)
                                tmp.debugType = AppResources.getString(R.string.debug_type_furtherinfo)
                                furtherInfoItems.add(ArticleAdapter.FurtherInfoItem(tmp))
                            }
                        }
                        // Removes the article being shown and then duplicates, so further info
                        // never links back to this page.
                        furtherInfoItems = ArticleUtils.removeArticleById(furtherInfoItems, article.id)
                        furtherInfoItems = ArticleUtils.removeDuplicateArticles(furtherInfoItems)
                        furtherInfoAdapter.setItems(furtherInfoItems)

                        // headline
                        if (content.headlines.isNotEmpty()) {
                            // Only the first headline is used, and it is placed before the topics.
                            val headline = content.headlines[0]
                            ArticleUtils.syncUnderStatus(headline)
                            if (!ArticleUtils.isExcludedUnder(headline)) {
                                val tmp = ArticleAdapter.fromArticlesUnder(headline)
                                ArticleUtils.markAlreadyRead(tmp)
                                tmp.debugType = AppResources.getString(R.string.debug_type_headline)
                                topicItems.add(ArticleAdapter.TopicItem(tmp))
                            }
                        }

                        // download topics
                        for (topic in content.topics) {
                            ArticleUtils.syncUnderStatus(topic)
                            if (!ArticleUtils.isExcludedUnder(topic)) {
                                val tmp = ArticleAdapter.fromArticlesUnder(topic)
                                ArticleUtils.markAlreadyRead(tmp)
                                tmp.debugType = AppResources.getString(R.string.debug_type_topics)
                                topicItems.add(ArticleAdapter.TopicItem(tmp))
                            }
                        }

                        // drop the current article and duplicates across the sections
                        topicItems = ArticleUtils.removeArticleById(topicItems, article.id)
                        topicItems = ArticleUtils.removeDuplicateArticles(topicItems)
                        // Topics already present in furtherInfoItems are dropped here, so an
                        // article appears in only one of the two sections.
                        topicItems = ArticleUtils.excludeBase(topicItems, furtherInfoItems)

                        // add the footer button
                        val topicList = ArrayList<ArticleAdapter.ListItem>().also {
                            topicItems.forEach { items -> it.add(items) }
                            // The ad item always comes last, so topicList has topicItems.size + 1
                            // entries and is never empty.
                            it.add(ArticleAdapter.GoogleAdTopicItem())
                        }

                        ui.setTopic(topicList, notification?.version == 1)
                        topicAdapter.setItems(topicList)

                        // Counted once per successful fetch that is not treated as a deletion.
                        ArticleUtils.incrementReadingCount(this@ArticleActivity)

                        // Called after each readiness change, here and from onPageFinished and
                        // onAmpTap.
                        ui.finishCheck()

                        // external links
                        val external = emptyList<ArticleAdapter.ListItem>().toMutableList()
                        for (site in content.externalSites ?: listOf()) {
                            external.add(ArticleAdapter.ExternalSiteItem(site))
                        }
                        ui.setExternalItems(external)
                        externalAdapter.setItems(external)
                        // The external frame is hidden even after items are set; external sites
                        // only reach ArticleUI through setExternalItems.
                        ui.hideExternalFrame()

                        // read more
                        content.readMore?.let { readMore ->
                            val more = emptyList<ArticleAdapter.ListItem>().toMutableList()
                            for (readMoreArticle in readMore.articles) {
                                // Keeps at most the first three valid articles: five valid items
                                // give three MoreItems, and invalid ones do not use up a slot.
                                if (ArticleUtils.isValid(readMoreArticle) && more.size < 3) {
                                    more.add(ArticleAdapter.MoreItem(ArticleAdapter.fromArticlesNew(readMoreArticle)))
                                }
                            }
                            // The section header appears only when at least one item survived. Its
                            // label is the keyword, else the theme, else "".
                            if (more.isNotEmpty()) {
                                ui.setReadMore(
                                    readMore.keyword ?: (readMore.theme ?: ""),
                                    more,
                                    notification?.version == 1
                                )
                            }
                            moreAdapter.setItems(more)
                        }
                    }

                    if (error != null) {
                        Timber.d("ArticleActivity fetchDetail error: %s", error.toString())
                        error.printStackTrace()
                        ArticleStore.removeHistory(article, this)
                        showDeleteError(error.toString())
                    }
                }
            }
        }
    }

    /**
     * Its size tells onResume whether detail content has already been loaded.
     */
    private var topicItems: MutableList<ArticleAdapter.ListItem> = ArrayList()
    private var furtherInfoItems: MutableList<ArticleAdapter.ListItem> = ArrayList()
    private var keywordItems: MutableList<KeywordsCarouselAdapter.KeywordsCarouselItem> = ArrayList()
    private lateinit var keywordBoxAdapter: KeywordsCarouselAdapter
    private lateinit var topicAdapter: ArticleAdapter

    /**
     * Records the scroll position and cancels the lap timer when the position has moved since the
     * last sync, or when nothing has been synced yet. Example: lastSyncedLap 0 and lastScrollY 400
     * record 400 and cancel; the next call, still at 400, does nothing.
     */
    private fun syncLap() {
        if (lastSyncedLap != lastScrollY || lastSyncedLap == 0) {
            lastSyncedLap = lastScrollY
            cancelLapTimer()
        }
    }

    /**
     * Clearing first keeps a repeated call from stacking duplicate subscriptions. serialize and
     * observeOn make both handlers run one at a time on the main thread.
     */
    private fun subscribeEvents() {
        disposables?.clear()
        if (disposables == null) disposables = CompositeDisposable()
        disposables?.add(
            EventBus
                .ofType(ArticlePositionEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventError(it) }
                .subscribe { onOpenArticleEvent(it) }
        )

        disposables?.add(
            EventBus
                .ofType(FollowEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logKeywordEventError(it) }
                .subscribe { onKeywordFollowEvent(it) }
        )
    }

    private fun logEventError(error: Throwable) {
        Timber.d("rx event bus error : %s(%s)", error.message, localClassName)
    }

    /**
     * For the ARTICLE position, sets result 8800 and starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task, this finishes every
     * activity above it, this one included.
     */
    private fun onOpenArticleEvent(event: ArticlePositionEvent) {
        if (event.position == ArticlePositionEvent.Position.ARTICLE) {
            setResult(8800)
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    private fun logKeywordEventError(error: Throwable) {
        Timber.d("rx event bus error : %s(%s)", error.message, localClassName)
    }

    /**
     * Copies the follow state onto each keyword cell with the same keywordId. FollowEvents that
     * this activity posts in onKeywordFollowChanged come back here as well.
     */
    private fun onKeywordFollowEvent(follow: FollowEvent) {
        when (follow.event) {
            FollowEvent.Kind.CHANGED_FOLLOW -> follow.keyword?.let { keyword ->
                for (item in keywordItems) {
                    if (item.content is Keyword && (item.content as Keyword).keywordId == keyword.keywordId) {
                        (item.content as Keyword).isFollow = keyword.isFollow
                    }
                }
                if (notification?.version == null) {
                    keywordBoxAdapter.updateItems(keywordItems)
                }
            }
            else -> {
                // nothing to do for other events
            }
        }
    }

    /**
     * Returns false and does nothing when the title is non-empty and the vendor is not self-owned.
     * Otherwise it shows a non-cancelable notice, deletes the article locally, posts an
     * ArticleDeleteEvent and returns true. It is called with the intent's title from onCreate and
     * with the fetched title from fetchDetail.
     */
    private fun confirmDelete(title: String?, isSelfVender: Boolean): Boolean {
        if (title != "" && !isSelfVender) {
            return false
        }
        applicationContext?.run {
            AlertDialog.Builder(this@ArticleActivity)
                .setMessage(R.string.information_delete_article)
                .setCancelable(false)
                .setPositiveButton(R.string.common_OK) { _, _ -> cancel() }
                .show()
            deleteArticle()
            EventBus.post(
                ArticleDeleteEvent(
                    ArticleDeleteEvent.Action.DELETE_ARTICLE,
                    Articles(article, null, article.vender, false, false, "article")
                )
            )
        }
        return true
    }

    /**
     * Checks whether the thumbnail already appears in the page HTML. Two candidate forms are
     * built: one with the media prefix and the scheme words removed, and one with the cloud
     * prefix, scheme words and "-a" image suffixes removed. A match on either counts. A thumbnail
     * ending in "photo-a.jpg" thus also matches HTML containing "photo.jpg". A null url gives
     * false.
     */
    private fun isSameImage(url: String?, htmlTag: String): Boolean {
        val urlTrimmed = url?.replace("https://static.example/media/img/".toRegex(), "")
            ?.replace("https", "")?.replace("http", "")
        var urlClean = url?.replace("https://static.example/media/img/cloud/".toRegex(), "")
        for (type in arrayOf("https", "http", "-a.jpg", "-a.jpeg", "-a.png", "-a.gif", "-a.bmp", "-a.tiff"))
            urlClean = urlClean?.replace(type, "")

        val sameUrl = urlTrimmed != null && htmlTag.contains(urlTrimmed)
        val sameUrlClean = urlClean != null && htmlTag.contains(urlClean)
        Timber.d(
            "ArticleActivity HTML isSameImage isSame : %s (#1:%s (%s) #2:%s (%s))",
            sameUrl || sameUrlClean,
            sameUrl,
            urlTrimmed,
            sameUrlClean,
            urlClean
        )
        return sameUrl || sameUrlClean
    }

    /**
     * Messages containing UnknownHostException or ConnectException are treated as connectivity
     * problems and ignored. Any other message, including null, which maps to -1, shows an error
     * dialog whose OK button finishes the screen, deletes the article locally and on the server,
     * and posts an ArticleDeleteEvent. Exceptions are only printed.
     */
    private fun showDeleteError(message: String?) {
        try {
            if ((message?.indexOf("UnknownHostException") ?: -1) < 0
                && (message?.indexOf("ConnectException") ?: -1) < 0
                && applicationContext != null
            ) {
                AlertDialog
                    .Builder(this@ArticleActivity)
                    .setTitle(R.string.common_error)
                    .setMessage(R.string.error_delete_article)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_OK) { _, _ -> finish() }
                    .show()
                deleteArticle()
                deleteHistory(article)
                EventBus.post(
                    ArticleDeleteEvent(
                        ArticleDeleteEvent.Action.DELETE_ARTICLE,
                        Articles(article, null, article.vender, false, false, "article")
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts the share URL (base, id, "/") on the clipboard under the label "url", choosing the base
     * the same way onClickShare does, without the title or hashtag.
     */
    private fun copyUrl(id: Int) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("url", buildString {
            AppResources.getString(R.string.share_url).let {
                if ("production" == AppResources.getString(R.string.flavor_production)) it
                else AppResources.getString(R.string.dev_share_url)
            }.also { append(it) }
            append(id)
            append("/")
        })
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Opens the same share URL in whatever app handles ACTION_VIEW.
     */
    private fun openInBrowser(id: Int) {
        val shareUrl =
            if ("production" == AppResources.getString(R.string.flavor_production))
                AppResources.getString(R.string.share_url)
            else
                AppResources.getString(R.string.dev_share_url)

        val url = buildString {
            append(shareUrl)
            append(id)
            append("/")
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribing comes before the extras check, so the bus listeners exist even if the method
        // returns early.
        subscribeEvents()

        ImpressionTracker.helper.onScreenChanged("recommend_channels")

        EventBus.post(MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY))

        // Without extras the method stops here, and nothing below runs.
        val extras = intent.extras ?: return

        isReport = extras.getBoolean("isreport")
        campaignId = extras.getString("campaign_id")

        article =
            extras.getSerializable(AppResources.getString(R.string.key_article)) as Article
        Timber.d("ArticleActivity article title: %s(%s)", article.title, article.id)
        articlePosition = extras.getInt(AppResources.getString(R.string.article_position_key))
        isBottomToTop = extras.getBoolean(AppResources.getString(R.string.article_bottom_to_top_show))
        if (isBottomToTop) {
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top)
        }
        // Example: an incoming depth of 4 gives 5, which shows the floating button at the end of
        // onCreate.
        this.stackDepth = extras.getInt(AppResources.getString(R.string.key_until_stack)) + 1
        debugType = extras.getString("debugType")
        fromActivity = extras.getInt("KEY_ACTIVITY_FROM")

        // A vendor id of 0 never marks the article as self-owned, even if 0 is in bookmarkIds.
        for (bookmarkId in ArticleUtils.bookmarkIds)
            if (article.vender?.id == bookmarkId
                && !(article.vender?.id == 0)
            ) {
                isSelfVender = true
                break
            }
        // Runs before ui exists, so a deletion here only changes state and the store; the floating
        // button is handled by the check at the end of onCreate.
        confirmDelete(article.title, isSelfVender)

        if (extras.getSerializable(
                AppResources.getString(R.string.key_vender)
            ) != null
        ) {
            this.vender = extras.getSerializable(
                AppResources.getString(R.string.key_vender)
            ) as Vender
        }
        notification =
            extras.getSerializable(AppResources.getString(R.string.key_notification)) as Notification?

        vender?.run { fetchVenderInfo(this) }

        topicAdapter = ArticleAdapter(this, 9, this, this)
        keywordBoxAdapter = KeywordsCarouselAdapter(this, this)
        keywordBoxAdapter.setItemsLabel(articleKey)
        externalAdapter = ArticleAdapter(this, 9, this, this)
        externalAdapter.trackingPath = articleKey
        moreAdapter = ArticleAdapter(this, 9, this, this)
        moreAdapter.trackingPath = articleKey
        furtherInfoAdapter = ArticleAdapter(this, 9, this, this)
        furtherInfoAdapter.trackingPath = articleKey

        tsEvent = TrackingParams()

        listener = this

        // Loads the vendor lists only when online and only while ArticleUtils.excludedWords is
        // still empty, so later screens reuse the data.
        if (NetworkUtil.isNetworkAvailable(this) && ArticleUtils.excludedWords.size == 0) {
            loadVenders()
        }

        ui = ArticleUI(article)
        ui.setContentView(this)

        ui.run {
            setArticle(this.article)
            vender?.run { bindVender(this) }
            topicRecycler.adapter = topicAdapter
            // A pool size of 0 for view type 1 means views of that type are never kept for reuse
            // and are created fresh each time.
            topicRecycler.recycledViewPool.run { setMaxRecycledViews(1, 0) }
            keywordBox.adapter = keywordBoxAdapter
            externalRecycler.adapter = externalAdapter
            externalRecycler.recycledViewPool.run { setMaxRecycledViews(1, 0) }
            moreRecycler.adapter = moreAdapter
            moreRecycler.recycledViewPool.run { setMaxRecycledViews(1, 0) }
            furtherInfoRecycler.adapter = furtherInfoAdapter
            furtherInfoRecycler.recycledViewPool.run { setMaxRecycledViews(1, 0) }
            channelListener = this@ArticleActivity
            setFurtherInfoVisible(notification != null && notification?.version == null)
            setAdUnderVisible(notification?.version == 1)
            // Without a Status, the status?. assignments in refreshFavoriteBookmark would do
            // nothing; an article that already has one is synced with the stores instead.
            if (this.article.status == null) this.article.status = Status(false, false)
            else refreshFavoriteBookmark()
            webview.pageUp(true)
            webview.webViewClient = object : WebViewClient() {
                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    Timber.d("ArticleActivity webview progress: %s", ui.webview.progress)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Timber.d("ArticleActivity onPageFinished call")
                    // Reads the inner HTML of the fourth div on the page. evaluateJavascript
                    // delivers the result JSON-encoded, so the string arrives quoted and escaped
                    // before the image check searches it.
                    ui.webview.evaluateJavascript("(function() { return (document.getElementsByTagName('div')[3].innerHTML); })();") { html ->
                        checkHtmlForImage(this@ArticleActivity, html)
                    }
                    // Passes the ad id and the package name to the page's setParamsForAndroidApp
                    // function; no result callback is needed.
                    ui.webview.evaluateJavascript(
                        "window.setParamsForAndroidApp('" + AdUtils.adId + "', 'com.linecorp.livedoornews');",
                        null
                    )
                    // Marks the page as loaded so finishCheck can reveal the content once the
                    // image side is also ready.
                    ui.dataLoaded = true
                    ui.finishCheck()
                }

                override fun onReceivedError(
                    view: WebView?,
                    errodCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errodCode, description, failingUrl)
                    Timber.d("ArticleActivity onReceivedError code: %s description: %s", errodCode, description)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    Timber.d("ArticleActivity onReceivedError error: %s(%s)", error?.description, error?.errorCode)
                }

                // Both overloads route through handleUrlClick. A null request or URL reaches it as
                // the string "null", which fails URL parsing and ends at the system-viewer branch.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Timber.d("ArticleActivity shouldOverrideUrlLoading url: %s", request?.url.toString())
                    return handleUrlClick(request?.url.toString())
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Timber.d("ArticleActivity shouldOverrideUrlLoading(4.4) url: %s", url.toString())
                    return handleUrlClick(url.toString())
                }
            }
        }

        // ignite scroll listener
        ui.nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> onScrollChanged(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) })

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.toolbar.setNavigationOnClickListener { _ -> onNavigationClick() }

        // History is written locally and on the server only when a vendor came with the intent and
        // the article was not found deleted.
        if (vender != null && !isDeleted) {
            ArticleStore.addHistory(article, vender, this, debugType)
            registerHistory(article, vender, debugType)
        }

        if (stackDepth >= 5 && !isDeleted) {
            ui.setFloatingButtonVisible(true)
        } else {
            ui.setFloatingButtonVisible(false)
        }
    }

    /**
     * If the thumbnail is missing from the page HTML, the native image is set and the method
     * returns before markImageLoaded. If the page already contains it, the native thumbnail and
     * caption are hidden so the image does not show twice. A blank thumbnail URL goes straight to
     * markImageLoaded.
     */
    private fun checkHtmlForImage(that: ArticleActivity, html: String) {
        Timber.d("ArticleActivity Article Activity HTML : %s", html)
        if (!that.article.thumbURL.isNullOrBlank()) {
            if (!that.isSameImage(that.article.thumbURL, html)) {
                Timber.d("ArticleActivity HTML not include")
                // The flag passed is true only for a notification of version 1; without a
                // notification it is false.
                that.ui.setImage(that.article, if (that.notification != null) that.notification?.version == 1 else false)
                return
            }
            that.ui.thumbnail.visibility = View.GONE
            that.ui.caption.visibility = View.GONE
        }
        // Show Bottom Banner
        that.ui.markImageLoaded()
    }

    /**
     * Ends the bus subscriptions and detaches the listeners and ads so they no longer reference
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
        listener = null
        ui.run {
            nestedScrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
            toolbar.setNavigationOnClickListener(null)
            destroyAds()
        }
    }

    /**
     * Only replaces the stored intent; the extras already parsed in onCreate are not read again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.intent = intent
    }

    /**
     * Stops the lap timer, the lap loop posted on handler, the WebView and the ads. onResume
     * restarts all of them.
     */
    override fun onPause() {
        super.onPause()
        LivedoorNews.networkChecker.setListener(null)
        refreshTimer.cancel()
        skipExitAnimation = false
        ui.webview.onPause()
        LivedoorNews.pause()
        handler.removeCallbacksAndMessages(null)
        ui.pauseAds()
        if (isBottomToTop) {
            overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom)
        }
    }

    /**
     * Clears isClickLocked, so returning from any child screen allows navigation again.
     */
    override fun onResume() {
        super.onResume()
        LivedoorNews.networkChecker.setListener(this)

        isClickLocked = false

        refreshFavoriteBookmark()

        // The offline banner is hidden only when the app-wide state is online and the network
        // check also passes.
        if (LivedoorNews.isOnline()) {
            if (NetworkUtil.isNetworkAvailable(applicationContext)) {
                ui.network.visibility = View.GONE
            } else {
                ui.network.visibility = View.VISIBLE
            }
        } else {
            ui.network.visibility = View.VISIBLE
        }

        // TimerTask runs on the timer's own thread, so the increment is posted to the UI thread.
        // The first tick comes one interval after resume, and then one comes every interval.
        refreshTimer = Timer()
        refreshTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    lapCount = lapCount + 1
                }
            }
        }, AppResources.getInteger(R.integer.article_lap_time).toLong(), AppResources.getInteger(R.integer.article_lap_time).toLong())

        ui.webview.onResume()
        // Example: with isReport true and no vendor, the detail is never fetched; otherwise it is
        // fetched while topicItems is empty.
        if (vender != null || !isReport) {
            if (topicItems.size == 0) {
                fetchDetail()
            }
        }

        // Article tracking and the screen event are sent on every resume, including returns from
        // child screens.
        LogUtils.sendArticleTrack(article, vender, fromActivity, articlePosition, debugType)

        if (notification != null) {
            AnalyticsLogger.ScreenEvents.trackRegularlyNotification()
        } else {
            AnalyticsLogger.ScreenEvents.trackArticle(article, vender, campaignId)
        }

        LivedoorNews.resume()

        startLapLoop()

        ui.resumeAds()
    }

    fun isNotificationVersionOne(): Boolean {
        return notification?.version == 1
    }

    /**
     * Besides the banner, both callbacks update the app-wide online flag that onResume reads.
     */
    override fun onOnline() {
        ui.network.visibility = View.GONE
        LivedoorNews.setOnline(true)
        SnackbarUtil.show(this, ui.coordinatorLayout, getString(R.string.information_connect_internet))
    }

    override fun onOffline() {
        ui.network.visibility = View.VISIBLE
        LivedoorNews.setOnline(false)
    }

    override fun onClickMoveKeyword(keyword: Keyword, position: Int, type: String) {
        val intent = Intent(this, KeywordArticlesActivity::class.java)
        intent.putExtra(AppResources.getString(R.string.key_keyword), keyword)
        // SINGLE_TOP reuses a KeywordArticlesActivity that is already at the top instead of
        // stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, requestCode)
        AnalyticsLogger.EventTracker.logKeywordButton(keyword, AnalyticsLogger.EventTracker.ScreenType.ARTICLE)
    }

    /**
     * Opens the feature under the click lock, with stackDepth, scene, debugType and position as
     * extras. Without a notification the tap is logged with this screen's debugType; with one,
     * tapHomeFeature gets the parameter's debugType and the read-more keyword.
     */
    override fun openFeature(
        feature: Feature,
        position: Int,
        vender: Vender?,
        scene: Int,
        debugType: String?
    ) {
        if (isClickLocked.not()) {
            isClickLocked = true
            val intent = Intent(applicationContext, FeatureActivity::class.java)
            ArticleIntents.putFeatureExtras(intent, feature, vender, stackDepth)
            intent.putExtra("KEY_ACTIVITY_FROM", scene)
            intent.putExtra("debugType", debugType)
            intent.putExtra(AppResources.getString(R.string.article_position_key), position)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivityForResult(intent, 9998)
            if (notification == null) {
                AnalyticsLogger.EventTracker.logFeatureTap(feature, position, this.debugType)
            } else {
                AnalyticsLogger.EventTracker.tapHomeFeature(feature, position, debugType ?: "", 0, 0, vender, articleDetail?.readMore?.keyword)
            }
        }
    }

    /**
     * The bookmark state is read before toggling, so the icon is set to the opposite of the old
     * state. Only an exception from the icon update shows the failure snackbar.
     */
    override fun bookmarkArticle(article: Article, vender: Vender?, filter: Int, from: Int) {
        val isBookmarked = ArticleStore.isBookmark(ui.coordinatorLayout.context, article)
        ArticleStore.toggleBookmark(
            ui.coordinatorLayout,
            article,
            vender,
            filter,
            AppResources.getString(R.string.key_article),
            tsEvent
        )
        try {
            if (isBookmarked) {
                ui.setFavoritedIcon(false)
            } else {
                ui.setFavoritedIcon(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SnackbarUtil.show(
                this,
                ui.coordinatorLayout,
                if (isBookmarked)
                    getString(R.string.error_fail_remove)
                else
                    getString(R.string.error_fail_add_bookmark)
            )
        }
    }

    /**
     * Same order as bookmarkArticle, with the old state also choosing between the delete-favorite
     * and add-favorite analytics events.
     */
    override fun favoriteArticle(article: Article, vender: Vender?, filter: Int, from: Int) {
        val isFavorite = ArticleStore.isFavorite(ui.coordinatorLayout.context, article)
        ArticleStore.toggleFavorite(
            ui.coordinatorLayout,
            article,
            vender,
            filter,
            AppResources.getString(R.string.key_article),
            tsEvent,
            false
        )
        try {
            if (isFavorite) {
                ui.setFavorited(false)
                AnalyticsLogger.EventTracker.logDeleteFavorite(article, debugType, vender)
            } else {
                ui.setFavorited(true)
                AnalyticsLogger.EventTracker.logAddFavorite(article, debugType, vender)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SnackbarUtil.show(
                this,
                ui.coordinatorLayout,
                if (isFavorite)
                    getString(R.string.error_fail_remove_favorite)
                else
                    getString(R.string.error_fail_add_favorite)
            )
        }
    }

    /**
     * Opens another ArticleActivity under the click lock, passing stackDepth so the child counts
     * one level deeper. Tracking runs only when shouldTrack is set.
     */
    override fun openArticle(
        article: Article,
        filter: Int,
        shouldTrack: Boolean,
        vender: Vender?,
        debugType: String?,
        scene: Int
    ) {
        if (isClickLocked.not()) {
            isClickLocked = true
            val intent = Intent(applicationContext, ArticleActivity::class.java)
            ArticleIntents.putArticleExtras(intent, article, vender, debugType, stackDepth)
            intent.putExtra("KEY_ACTIVITY_FROM", scene)
            startActivityForResult(intent, 9998)
            if (shouldTrack) {
                if (notification == null) {
                    AnalyticsLogger.EventTracker.logArticleTap(article, filter, debugType)
                } else {
                    AnalyticsLogger.EventTracker.tapHomeArticle(article, filter, debugType ?: "", 0, 0, vender, articleDetail?.readMore?.keyword)
                }
            }
        }
    }

    /**
     * Shows the article action sheet, with bookmark shown, labels, tracking and editing turned
     * off, and this activity as delegate and listener.
     */
    override fun sendArticleEvent(article: Article, vender: Vender?, scene: String, from: Int) {
        val fragment = ArticleActionSheet()
        val args = Bundle()
        args.putSerializable(AppResources.getString(R.string.key_article), article)
        fragment.arguments = args
        fragment.screenName = scene
        fragment.showBookmark = true
        fragment.showLabels = false
        fragment.trackingEnabled = false
        fragment.editable = false
        fragment.scene = from
        fragment.delegate = this
        fragment.listener = this
        fragment.show(this.supportFragmentManager, fragment.tag)
    }

    /**
     * Same sheet setup as sendArticleEvent, with the feature instead of the article in the
     * arguments.
     */
    override fun openFeatureScene(feature: Feature, vender: Vender?, scene: String, from: Int) {
        val fragment = ArticleActionSheet()
        val args = Bundle()
        args.putSerializable(AppResources.getString(R.string.key_feature), feature)
        fragment.arguments = args
        fragment.screenName = scene
        fragment.showBookmark = true
        fragment.showLabels = false
        fragment.trackingEnabled = false
        fragment.editable = false
        fragment.scene = from
        fragment.delegate = this
        fragment.listener = this
        fragment.show(this.supportFragmentManager, fragment.tag)
    }

    /**
     * The scene argument is replaced by 0 before delegating to the base class.
     */
    override fun favoriteFeature(feature: Feature, vender: Vender?, position: Int, scene: Int) {
        super<LDNSubActivity>.favoriteFeature(feature, vender, position, 0)
    }

    override fun bookmarkFeature(feature: Feature, vender: Vender?, position: Int, scene: Int) {
        super<LDNSubActivity>.bookmarkFeature(feature, vender, position, 0)
    }

    /**
     * Removes the item from the read-more list once it has been opened from the action sheet.
     */
    override fun onArticleClicked(article: Article) {
        moreAdapter.removeArticle(article)
    }

    override fun onFeatureClicked(feature: Feature) {
        moreAdapter.removeFeature(feature)
    }

    /**
     * Sets the follow flag on every stored keyword with a matching id, or appends the keyword if
     * none matched, then saves the list. The FollowEvent lets onKeywordFollowEvent and other
     * subscribers update their keyword cells.
     */
    override fun onKeywordFollowChanged(keyword: Keyword, unfollow: Boolean, position: Int) {
        val list = FollowUtils.loadFollowData().keywords.toMutableList()
        var isUpdate = false
        for (list_keyword in list) {
            if (list_keyword.keywordId == keyword.keywordId) {
                list_keyword.isFollow = !unfollow
                isUpdate = true
            }
        }

        if (!isUpdate) {
            keyword.isFollow = !unfollow
            list.add(keyword)
        }

        FollowUtils.updateFollowingKeywords(list)

        EventBus.post(
            FollowEvent(FollowEvent.Kind.CHANGED_FOLLOW, keyword)
        )
        if (unfollow) {
            AnalyticsLogger.EventTracker.trackUnfollowKeyword(keyword, AnalyticsLogger.EventTracker.ScreenType.ARTICLE, null)
        } else {
            AnalyticsLogger.EventTracker.trackFollowKeyword(keyword, AnalyticsLogger.EventTracker.ScreenType.ARTICLE, null)
        }
    }

    /**
     * Only Article items open in the in-app browser. Any other type still sets the lock and opens
     * nothing.
     */
    override fun openInAppBrowser(snsItem: Any, position: Int, tracking: Boolean, vender: Vender?) {
        if (isClickLocked.not()) {
            isClickLocked = true
            when (snsItem) {
                is Article -> {
                    startActivity<CommonWebViewActivity>("url" to snsItem.shareURL)
                    if (tracking) {
                        AnalyticsLogger.EventTracker.logArticleTap(snsItem, position, debugType)
                    }
                }
            }
        }
    }

    override fun onChannelSelected(
        channel: Channel,
        position: Int,
        scene: Int
    ) {
        val intent = Intent(this, ChannelDetailActivity::class.java)
        intent.putExtra("channel", channel)
        intent.putExtra("KEY_ACTIVITY_FROM", scene)
        // SINGLE_TOP reuses a ChannelDetailActivity that is already at the top of the task.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * With saveChannel set, a shouldMark of false adds the channel and true removes it; without
     * saveChannel nothing is stored.
     */
    override fun onSubscriptionToggled(channel: Channel, position: Int, shouldMark: Boolean, saveChannel: Boolean) {
        if (saveChannel) {
            if (shouldMark.not()) {
                ArticleStore.addChannel(channel, this)
            } else {
                ArticleStore.removeChannel(channel, this)
            }
        }
    }

    /**
     * The main content has loaded or was tapped: it is shown as soon as the image is ready too.
     */
    fun onAmpTap() {
        ui.dataLoaded = true
        ui.finishCheck()
    }

    fun handleVenderContent(content: VenderContent) {
        venderContent = content
    }

    fun openVenderDetail() {
        venderContent?.let {
            startActivity<CommonWebViewActivity>("url" to it.venderDetail.url, "screen_type" to "provide")
        }
    }

    /**
     * Anchors the menu to the share button; item taps go to onMenuItemClick.
     */
    fun showPopupMenu() {
        val menu = PopupMenu(this, ui.shareButton)
        menu.menuInflater.inflate(R.menu.campaignwebview, menu.menu)
        menu.setOnMenuItemClickListener { item -> onMenuItemClick(this, item) }
        menu.show()
    }

    /**
     * Returns false for ids it does not handle, so the menu's default handling can take them.
     */
    private fun onMenuItemClick(activity: ArticleActivity, item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.share -> activity.onClickShare()
            R.id.open_browser -> {
                activity.openInBrowser(activity.article.id)
            }
            R.id.copy_url -> {
                activity.copyUrl(activity.article.id)
            }
            R.id.report_article_issue ->
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            AppResources.getString(R.string.option_menu_report_article_url)
                        )
                    )
                )
            else -> result = false
        }
        return result
    }

    /**
     * scrollOffset accumulates scrollY - oldScrollY. Progress
     * is that offset over the WebView height, clamped to 0..1. For example, an offset of 500 over
     * a 2000 px WebView gives 0.25.
     */
    private fun onScrollChanged(nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        lastScrollY = scrollY
        val child = nestedScrollView.getChildAt(0)
        // Recomputed on each event because the content height changes as the page and lists load.
        maxScrollY = child.measuredHeight - nestedScrollView.measuredHeight
        this.scrollOffset = scrollY - oldScrollY + this.scrollOffset
        this.scrollProgress = when {
            this.scrollOffset < 0        -> 0f
            this.scrollOffset > ui.webview.measuredHeight -> 1f
            else                         -> this.scrollOffset.toFloat() / ui.webview.measuredHeight.toFloat()
        }
    }

    private fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * A runnable that reposts itself every 300 ms to call syncLap. onPause removes it through
     * handler, and each onResume starts one new loop.
     */
    private fun startLapLoop() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                syncLap()
                handler.postDelayed(this, 300L)
            }
        }, 300L)
    }

    /**
     * Registers the view on the server; the response is ignored.
     */
    private fun registerHistory(
        article: Article,
        vender: Vender?,
        debugType: String?
    ) {
        httpGetHistoryRegister(MainActivity.userId, vender?.id, null, article.id) { _, _, _ -> }
    }

    /**
     * Both store reads are callbacks. A favorite with this id sets the flag and the icon; a
     * non-empty list without a match leaves the flag as it was, and an empty list clears it. For
     * bookmarks, the stored entry's flag is copied, and an empty list clears it.
     */
    private fun refreshFavoriteBookmark() {
        ArticleStore.getFavorites(this) {
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (item.article?.id == article.id) {
                        article.status?.isFavourited = true
                        ui.setFavorited(true)
                    }
                }
            } else {
                article.status?.isFavourited = false
            }
        }

        ArticleStore.getBookmarks(this) {
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (item.article?.id == article.id) {
                        article.status?.isBookmarked = item.article?.status?.isBookmarked ?: false
                    }
                }
            } else {
                article.status?.isBookmarked = false
            }
        }
    }

    /**
     * Cancels the lap timer and logs the back tap. The impression is logged only after at least
     * one lap. When the article was marked not interested, it is stored as both not interested and
     * deleted.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        refreshTimer.cancel()

        AnalyticsLogger.EventTracker.logArticleBack(article, debugType)

        if(lapCount >= 1){
            AnalyticsLogger.ImpressionEvents.trackArticleImpression(
                article,
                debugType,
                vender
            )
        }

        if (isNotInterestedMarked) {
            ArticleStore.addNotInterested(
                article.id,
                applicationContext
            )
            ArticleStore.addDeletedArticle(
                article.id,
                applicationContext)
        }
    }

    /**
     * After any child screen returns, the lap timer is cleared and the scroll position is
     * resynced.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        cancelLapTimer()
        syncLap()
    }
}
