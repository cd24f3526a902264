/*
 * When a history message arrives, removes this article from the history kept by ArticleStore,
 * using the activity as context; the message itself is never read.
 */
package com.linecorp.livedoornews.app.article

import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.HistoryMessage
import com.linecorp.livedoornews.utils.ArticleStore as ApiCache

class HistorySavedHandler(private val article: Article, private val activity: ArticleActivity) : (HistoryMessage) -> Unit{
    override fun invoke(p1: HistoryMessage) {
        onHistoryMessage(p1)
    }

    private fun onHistoryMessage(historyMessage: HistoryMessage) {
        ApiCache.removeHistory(article, activity)
    }
}
