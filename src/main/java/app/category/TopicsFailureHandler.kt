/*
 * Handles a failed topics request by logging it and passing the error, load type and callback to
 * failProcessing, so no archive request is made.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal class TopicsFailureHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (FuelError) -> Unit {

    override fun invoke(it: FuelError) {

        Timber.d("category httpGetTopics failure")

        fragment.failProcessing(it, loadType, onComplete)
    }
}
