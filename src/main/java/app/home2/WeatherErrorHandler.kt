/*
 * Handles a failed weather request by logging its exception at debug level, then running the
 * optional completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError

class WeatherErrorHandler(
    private val onDone: (() -> Unit)?
) : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        onError(error)
    }

    private fun onError(it: FuelError) {
        Timber.d("HomeFragment getWeather fail : %s", it.exception.toString())
        // Nothing runs when onDone is null.
        onDone?.let { it() }
    }
}
