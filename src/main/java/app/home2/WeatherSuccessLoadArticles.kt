/*
 * Handles a successful weather request by storing the content on the fragment, then loading
 * stories with the given articles, load type and completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import timber.log.Timber
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.WeatherContent

class WeatherSuccessLoadArticles(
    private val homeFragment: HomeFragment,
    private val articles: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val onDone: (() -> Unit)?

) : (WeatherContent) -> Unit {

    override fun invoke(response: WeatherContent) {
        onSuccess(response)
    }

    private fun onSuccess(it: WeatherContent) {
        Timber.d("HomeFragment getWeather")
        // Assigned before loadStories, so the weather is already on the fragment when stories
        // load.
        homeFragment.weatherContent = it
        homeFragment.loadStories(articles, callback, onDone)
    }
}
