/*
 * Handles a failed headline request by logging it and passing the error, load type and optional
 * completion callback to the fragment's failProcessing.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal class HeadLineFailureHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (FuelError) -> Unit {

    override fun invoke(it: FuelError) {
        Timber.d("category getHeadLine fail")

        fragment.failProcessing(it, loadType, onComplete)
    }
}
