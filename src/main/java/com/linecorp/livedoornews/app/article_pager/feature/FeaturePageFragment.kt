package com.linecorp.livedoornews.app.article_pager.feature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.WebViewUtils
import org.jetbrains.anko.AnkoContext
import timber.log.Timber

/**
 * One pager page for a feature: its content page in the web view and its thumbnail. The feature
 * is checked against /articles/{id}; a gone feature leaves history and shows the empty view.
 */
class FeaturePageFragment : BaseArticleFragment {

    private lateinit var articles: ArticlesNew
    private var stackDepth = 0

    constructor(articles: ArticlesNew, activity: ArticlePagerActivity, stackDepth: Int = 0) : super(activity) {
        this.articles = articles
        this.stackDepth = stackDepth
    }

    /**
     * For the fragment manager, which recreates the page on rotation or process restore; the
     * feature and depth are taken from the host in onCreateView.
     */
    constructor() : super()

    private lateinit var ui: FeaturePageUI

    override fun getArticles(): ArticlesNew = articles

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!::articles.isInitialized) {
            articles = hostPage
            stackDepth = pagerActivity.getPageMode()
        }
        super.onCreateView(inflater, container, savedInstanceState)
        ui = FeaturePageUI(articles)
        val view = ui.createView(AnkoContext.create(pagerActivity, this, false))
        ui.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                    url == null || WebViewUtils.isTwShortenedUrl(url)

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                ui.dataLoaded = true
                ui.hideLoadingView()
            }
        }
        // A feature with id 0 loads no content, vendor or thumbnail.
        articles.feature?.takeIf { it.id != 0 }?.let { feature ->
            ui.loadContent(feature)
            articles.vender?.let { ui.bindVender(it) }
            ui.loadThumbnail(feature.thumbURL)
        }
        // As on the article pages, the home button shows only on a deep stack of pages.
        ui.setFloatingButtonVisible(stackDepth >= 2 && !isPageVisible)
        fetchDetail()
        return view
    }

    private fun fetchDetail() {
        val feature = articles.feature ?: return
        Timber.d("FeaturePageFragment fetchDetail call")
        httpGetArticle(feature.id, MainActivity.userId) { _, _, result ->
            val (resultData, ex) = result
            val title = resultData?.articleUnder?.feature?.title
            // The feature stays only when it came back with statusFlg set and a non-empty title.
            if (resultData == null || !resultData.articleUnder.statusFlg || title.isNullOrEmpty()) {
                ArticleStore.removeHistory(feature, pagerActivity)
                ui.nestedScrollView.visibility = View.GONE
                ui.emptyContent.visibility = View.VISIBLE
            }
            ex?.printStackTrace()
        }
    }

    override fun onPositionChanged(pos: Int) {
        articles.feature?.let {
            AnalyticsLogger.ScreenEvents.trackFeature(it, articles.vender, pagerActivity.getTrackingSource())
        }
    }

    override fun onPageSelected() {
    }
}
