/*
 * Dispatches the outcome of a history request for one article. A HistoryMessage goes to
 * HistorySavedHandler, which removes the article from ArticleStore's history. A FuelError goes to
 * HistoryErrorPrinter.
 */
package com.linecorp.livedoornews.app.article

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.HistoryMessage

class HistoryRequestCallback(private val article: Article, private val activity: ArticleActivity) : (
    Request, Response, Result<HistoryMessage, FuelError>
) -> Unit {
    override fun invoke(p1: Request, p2: Response, p3: Result<HistoryMessage, FuelError>) {
        onHistoryResult(p1, p2, p3)
    }

    private fun onHistoryResult(request: Request, response: Response, result: Result<HistoryMessage, FuelError>) {
        // The success and failure calls each run their handler only for the matching case, so
        // exactly one of these two lines acts.
        result.success(HistorySavedHandler(article, activity))
        result.failure(HistoryErrorPrinter)
    }
}
