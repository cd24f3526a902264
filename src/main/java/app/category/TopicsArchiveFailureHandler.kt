/*
 * Handles a failed topics archive request, the last request in this chain, by logging it and
 * passing the error, load type and callback to failProcessing.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal class TopicsArchiveFailureHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (FuelError) -> Unit {

    override fun invoke(it: FuelError) {
        Timber.d("category httpGetTopicsArchive failure")

        fragment.failProcessing(it, loadType, onComplete)
    }
}
