/*
 * When a history message arrives, adds the article, its vender and the tracking path to the
 * history kept by ArticleStore, using the activity as context.
 */
package com.linecorp.livedoornews.app.article

import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.HistoryMessage
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache

class VenderHistorySavedHandler(private val article: Article,
                                private val vender: Vender,
                                private val activity: ArticleActivity,
                                private val  trackingPath: String): (HistoryMessage) -> Unit{
    override fun invoke(p1: HistoryMessage) {
        onHistoryMessage(p1)
    }
    /**
     * The message only signals success, and its contents are never read.
     */
    private fun onHistoryMessage(historyMessage: HistoryMessage) =
        ApiCache.addHistory(article, vender, activity, trackingPath)
}
