/*
 * Shows a list of articles and features as pages that swipe sideways, and keeps the toolbar's
 * favourite state, the read history and page tracking in step with the page on screen. onCreate
 * reads the list and the tapped item from the intent extras, then builds the pager. It sets up the
 * first page by hand, because the page listener is added only after the first item is chosen. Each
 * later swipe goes through onPageChanged: the page being left is told it was left, current moves
 * to the new page, and a history request is sent. current is the shared state that changeFavorite
 * and shareArticle act on.
 */
package com.linecorp.livedoornews.app.article_pager

import android.os.Bundle
import androidx.core.app.ShareCompat
import androidx.viewpager.widget.ViewPager
import app.event.ArticlePositionEvent
import app.event.EventBus
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article_pager.feature.BaseArticleFragment
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Channel
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.httpGetHistoryRegister
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.setContentView
import timber.log.Timber
import java.text.Normalizer

/**
 * Swipes through a list of articles and features (key_pager_articles), starting at the one that
 * was tapped (key_article or key_feature). Each page is an ArticlePagerFragment or a
 * FeaturePageFragment; the toolbar's favourite and share buttons act on the page shown.
 */
class ArticlePagerActivity : LDNSubActivity(), ChannelCell.ChannelManageListener {

    private val ui = ArticlePagerUi()
    private lateinit var adapter: ArticlePagerAdapter
    private var pageList: List<ArticlesNew> = emptyList()
    /** The caller's key_until_stack plus one, handed to every page. */
    private var pageMode = 0
    private var campaignId: String? = null
    private var debugType: String? = null
    private var current: ArticlesNew? = null
    private var currentPosition = 0
    private var disposables: CompositeDisposable? = null

    /** Screen name the pages' lists report their cells under. */
    val trackingPath: String = AppResources.getString(R.string.key_article)

    fun getPageList(): List<ArticlesNew> = pageList

    fun getPageMode(): Int = pageMode

    fun getTrackingSource(): String? = campaignId

    /**
     * Called by each page as its view is built; only the page on screen sets the toolbar state.
     */
    fun setArticles(articles: ArticlesNew) {
        // The check is by identity, so a page built in advance for a neighbouring position does
        // not take over the toolbar, even if its data is equal to the data of the page on screen.
        if (pageList.getOrNull(currentPosition) === articles) {
            current = articles
            ui.setFavorited(isFavorited(articles))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extras, pageList stays empty, so page() returns null before it can touch the
        // adapter, which was never set up.
        val extras = intent.extras ?: return
        // Elements that are not ArticlesNew are dropped, and an extra that is not an array gives
        // an empty list.
        pageList = (extras.getSerializable(AppResources.getString(R.string.key_pager_articles)) as? Array<*>)
                ?.filterIsInstance<ArticlesNew>() ?: emptyList()
        // A missing key reads as 0, so pageMode is then 1.
        pageMode = extras.getInt(AppResources.getString(R.string.key_until_stack)) + 1
        campaignId = extras.getString("campaign_id")
        debugType = extras.getString("debugType")
        val article = extras.getSerializable(AppResources.getString(R.string.key_article)) as? Article
        val feature = extras.getSerializable(AppResources.getString(R.string.key_feature)) as? Feature
        // The tapped item's page; an item missing from the list starts at the first page.
        currentPosition = pageList.indexOfFirst {
            (article != null && it.article?.id == article.id) || (feature != null && it.feature?.id == feature.id)
        }.coerceAtLeast(0)

        ui.setContentView(this)
        snackView = ui.content
        ui.toolbar.title = ""
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ui.toolbar.setNavigationOnClickListener { onBackPressed() }

        adapter = ArticlePagerAdapter(this, supportFragmentManager)
        ui.viewPager.adapter = adapter
        // The items must be set before currentItem, or the pager has no page at that index to move
        // to.
        adapter.setItems(pageList)
        ui.attachPager()
        // The page listener is not attached yet, so this jump does not call onPageChanged, and the
        // lines below do its work for the first page.
        ui.viewPager.currentItem = currentPosition
        current = pageList.getOrNull(currentPosition)
        current?.let {
            ui.setFavorited(isFavorited(it))
            registerHistory(it)
        }
        ui.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
        })

        // The first page is tracked once the pager has built it.
        ui.viewPager.post { page(currentPosition)?.onPositionChanged(currentPosition) }

        subscribeEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the event bus subscription so that it cannot finish a destroyed activity.
        disposables?.clear()
    }

    override fun onBackPressed() {
        // The page on screen hears onPageSelected on leaving, just as it does when the user swipes
        // away from it.
        page(currentPosition)?.onPageSelected()
        super.onBackPressed()
    }

    override fun onOnline() {
        ui.network.visibility = android.view.View.GONE
    }

    override fun onOffline() {
        ui.network.visibility = android.view.View.VISIBLE
    }

    /**
     * The page left hears onPageSelected (it ends its lap count and impression), the page shown
     * hears its position for tracking, and its read is registered.
     */
    private fun onPageChanged(position: Int) {
        // This has to run before currentPosition is overwritten, so that the page being left, not
        // the new one, is told.
        page(currentPosition)?.onPageSelected()
        currentPosition = position
        // A position outside the list leaves current and the toolbar as they were.
        val articles = pageList.getOrNull(position) ?: return
        current = articles
        ui.setFavorited(isFavorited(articles))
        page(position)?.let {
            it.setPosition(position)
            it.onPositionChanged(position)
        }
        registerHistory(articles)
    }

    private fun page(position: Int): BaseArticleFragment? {
        if (position !in pageList.indices) return null
        // Returns null for a page that is not a BaseArticleFragment.
        return adapter.instantiateItem(ui.viewPager, position) as? BaseArticleFragment
    }

    private fun isFavorited(articles: ArticlesNew): Boolean {
        // When an entry holds both an article and a feature, the article decides.
        articles.article?.let { return ArticleStore.isFavorite(this, it) }
        articles.feature?.let { return ArticleStore.isFavorite(this, it) }
        return false
    }

    private fun registerHistory(articles: ArticlesNew) {
        val vender = articles.vender
        val article = articles.article
        val feature = articles.feature
        // The article's id is used first, then the feature's id; with neither, no request is sent.
        val id = article?.id ?: feature?.id ?: return
        // Local history is added only after the server accepts the read; a failure is only
        // printed, and nothing is stored.
        httpGetHistoryRegister(MainActivity.userId, vender?.id, null, id) { _, _, result ->
            result.success {
                if (article != null) {
                    ArticleStore.addHistory(article, vender, this, debugType)
                } else if (feature != null) {
                    ArticleStore.addHistory(feature, vender, this, AppResources.getString(R.string.key_feature))
                }
            }
            result.failure { error ->
                error.printStackTrace()
            }
        }
    }

    private fun subscribeEvents() {
        // Clearing first means that a repeat call leaves one subscription, not two.
        disposables?.clear()
        if (disposables == null) disposables = CompositeDisposable()
        disposables?.add(
            EventBus
                .ofType(ArticlePositionEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { Timber.d("rx event bus error : %s", it.message) }
                .subscribe {
                    // The home button of a page goes back to the main screen.
                    if (it.position == ArticlePositionEvent.Position.ARTICLE) {
                        setResult(8800)
                        finish()
                    }
                }
        )
    }

    /**
     * Toggles the favourite of the page shown, with the snackbar, and sets the toolbar icon.
     */
    fun changeFavorite(position: Int, scene: Int) {
        // With no page on screen, a tap does nothing.
        val articles = current ?: return
        val article = articles.article
        val feature = articles.feature
        if (article != null) {
            favoriteArticle(article, articles.vender, position, scene)
        } else if (feature != null) {
            favoriteFeature(feature, articles.vender, position, scene)
        }
        // The icon is read back from the store after the toggle, so it shows the stored result,
        // not an assumed flip.
        ui.setFavorited(isFavorited(articles))
    }

    fun shareArticle() {
        val articles = current ?: return
        // Sharing needs both a title and an id, taken from the article first and then from the
        // feature.
        val title = articles.article?.title ?: articles.feature?.title ?: return
        val id = articles.article?.id ?: articles.feature?.id ?: return
        skipExitAnimation = true
        // The production share URL is used only when the flavor_production string resource reads
        // exactly "production"; otherwise the dev URL is used.
        val shareUrl = if ("production" == AppResources.getString(R.string.flavor_production)) {
            AppResources.getString(R.string.share_url)
        } else {
            AppResources.getString(R.string.dev_share_url)
        }
        val builder = ShareCompat.IntentBuilder.from(this)
        // NFC normalisation merges combining characters in the title, so receiving apps get
        // composed characters.
        builder.setSubject(Normalizer.normalize(title, Normalizer.Form.NFC))
        builder.setChooserTitle(Normalizer.normalize(title, Normalizer.Form.NFC))
        // For title "T" and id 42, the text is "T", a line break, then the share URL followed by
        // "42/".
        builder.setText(Normalizer.normalize(title, Normalizer.Form.NFC) + "\n" + shareUrl + id + "/")
        builder.setType("text/plain")
        builder.startChooser()

        // The article and the feature are logged separately, so an entry holding both logs two
        // share events.
        articles.article?.let { AnalyticsLogger.EventTracker.tapArticleShare(it, debugType, articles.vender) }
        articles.feature?.let { AnalyticsLogger.EventTracker.shareFeature(it, debugType, articles.vender) }
    }

    override fun onSubscriptionToggled(channel: Channel, position: Int, subscribed: Boolean, fromUser: Boolean) {
        // The store follows the toggle; position and fromUser are not used here.
        if (subscribed) {
            ArticleStore.addChannel(channel, this)
        } else {
            ArticleStore.removeChannel(channel, this)
        }
    }

    override fun onChannelSelected(channel: Channel, position: Int, from: Int) {
    }
}
