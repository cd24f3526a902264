/*
 * Handles a successful weather request by storing the content on the fragment, then running the
 * optional completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import timber.log.Timber
import com.linecorp.livedoornews.data.WeatherContent

class WeatherSuccessHandler(
    private val homeFragment: HomeFragment,
    private val onDone: (() -> Unit)?
) : (WeatherContent) -> Unit {

    override fun invoke(response: WeatherContent) {
        onSuccess(response)
    }

    private fun onSuccess(it: WeatherContent) {
        Timber.d("HomeFragment getWeather")
        // Set before onDone runs, so the callback can already read the new weather.
        homeFragment.weatherContent = it
        onDone?.let { it() }
    }
}
