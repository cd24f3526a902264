/*
 * Handles a failed weather request by logging it and still asking the fragment to load stories, so
 * a weather error does not stop article loading.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.ArticlesContentNew

class WeatherErrorLoadArticles(
    private val homeFragment: HomeFragment,
    private val articles: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val onDone: (() -> Unit)?
) : (FuelError) -> Unit {

    override fun invoke(error: FuelError) {
        onError(error)
    }

    private fun onError(it: FuelError) {
        Timber.d("HomeFragment getWeather fail : %s", it.exception.toString())
        // onDone is passed on to loadStories here instead of being run directly.
        homeFragment.loadStories(articles, callback, onDone)
    }
}
