/*
 * Fuel response handler for the topics request. It sends the result to a success callback or a
 * failure callback, both built from the same content, fragment, load type and completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.ArticlesContentNew

internal class TopicsResponse(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) =
            handleResponse(request, response, result)

    fun handleResponse(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) {
        // Result.success acts only on a success value, and Result.failure acts only on an error.
        // So only one of these callbacks continues the load.
        result.success(TopicsSuccess(content, home, callback, done))
        result.failure(TopicsFailure(content, home, callback, done))
    }
}
