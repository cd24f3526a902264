/*
 * Failure callback for the request logged as getPvData. It logs the error and sets the fragment's
 * social ranking to null, so no ranking from an earlier load is shown, then moves on to the
 * weather load.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class PvDataFailure(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment getPvData fail : %s", error.exception.toString())
        home.socialRanking = null
        home.loadWeather(content, callback, done)
    }
}
