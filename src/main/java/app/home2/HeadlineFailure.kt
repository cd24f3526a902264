/*
 * Failure callback for the headline request. It logs the error and continues to the topics load
 * with null content, so the chain goes on without headline data.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal class HeadlineFailure(
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment httpGetHeadLine fail : %s", error.exception.toString())
        home.loadTopics(null, callback, done)
    }
}
