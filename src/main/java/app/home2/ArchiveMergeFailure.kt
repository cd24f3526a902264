/*
 * Failure callback for a Fuel request. It logs the error, then hands the error, the same load type
 * and the completion callback to the fragment's shared failure handling.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import timber.log.Timber

internal class ArchiveMergeFailure(
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment httpGetTopicsArchive fail : %s", error.exception.toString())
        home.failProcessingWrapper(error, callback, done)
    }
}
