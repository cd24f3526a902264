/*
 * Fuel response handler that sends a request result to a success callback or a failure callback.
 * Both callbacks are built from the same content, fragment, load type and completion callback, so
 * either path continues the same load.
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

internal class TopicsArchiveResponse(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (Request, Response, Result<ArticlesContentNew, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) =
            handleResponse(request, response, result)

    fun handleResponse(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) {
        // Result.success runs its callback only for a success value, and Result.failure runs its
        // callback only for an error. So exactly one of the two callbacks continues the chain.
        result.success(TopicsArchiveSuccess(content, home, callback, done))
        result.failure(TopicsArchiveFailure(home, callback, done))
    }
}
