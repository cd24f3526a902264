/*
 * Serves as the Fuel response callback for an articles request, routing the parsed result to one
 * of two handlers. Both handlers get the same fragment, load type and completion callback.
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

class ArticlesResponseHandler(
    private val articles: ArticlesContentNew?,
    private val homeFragment: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val onDone: (() -> Unit)?
) : ((Request, Response, Result<ArticlesContentNew,FuelError>) -> Unit) {

    override fun invoke(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) {
        onResponse(request, response, result)
    }

    private fun onResponse(request: Request, response: Response, result: Result<ArticlesContentNew, FuelError>) {
        // Only one of these two calls runs, because success acts on a Success result and failure
        // on a Failure. The existing articles therefore reach only the success handler.
        result.success(ArchiveMergeSuccess(articles, homeFragment, callback, onDone))
        result.failure(ArchiveMergeFailure(homeFragment, callback, onDone))
    }
}
