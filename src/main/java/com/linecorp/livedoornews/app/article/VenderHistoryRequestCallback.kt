/*
 * Completes a vender history request for one article. On success it builds a
 * VenderHistorySavedHandler, which records the article, the vender and the tracking path in
 * ArticleStore's history. On failure it prints the FuelError through VenderErrorPrinter. The
 * request and response are ignored.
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
import com.linecorp.livedoornews.data.Vender

class VenderHistoryRequestCallback(private val article: Article,
                                   private val vender: Vender,
                                   private val activity: ArticleActivity,
                                   private val  trackingPath: String) : (Request, Response, Result<HistoryMessage, FuelError>) -> Unit {
    override fun invoke(p1: Request, p2: Response, p3: Result<HistoryMessage, FuelError>) {
        onVenderResult(p1, p2, p3)
    }

    private fun onVenderResult(request: Request, response: Response, result: Result<HistoryMessage, FuelError>) {
        // A new saved handler is built for each result and receives this callback's constructor
        // values unchanged.
        result.success(VenderHistorySavedHandler(article, vender, activity, trackingPath))
        result.failure(VenderErrorPrinter)
    }


}
