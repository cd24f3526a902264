/*
 * Routes the result of the search contents request: a success goes to ContentsHandler and a
 * failure to ContentsErrorHandler, and only the one that matches the result runs.
 */
package com.linecorp.livedoornews.app.search.keywords

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.Contents
import kotlin.jvm.internal.Ref

internal class ContentsResultHandler(
    private val activity: SearchKeywordsActivity,
    private val keywordsLoaded: Ref.BooleanRef
) : (Request, Response, Result<Contents, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<Contents, FuelError>) {
        // Both handlers get the same flag reference, so each sees the value KeywordItemsHandler
        // set.
        result.success(ContentsHandler(activity, keywordsLoaded))
        result.failure(ContentsErrorHandler(keywordsLoaded, activity))
    }
}
