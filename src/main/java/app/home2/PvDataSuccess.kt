/*
 * Success callback for the request logged as getPvData. It stores the response as the fragment's
 * social ranking, then continues to the weather load, the same step the failure path reaches.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.SocialRankingContent
import timber.log.Timber

internal class PvDataSuccess(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (SocialRankingContent) -> Unit {
    override fun invoke(response: SocialRankingContent) = handleResult(response)

    fun handleResult(response: SocialRankingContent) {
        Timber.d("HomeFragment getPvData size : %s", response.articles.size)
        // Each ranking article's type is overwritten with 1 before the response is stored on the
        // fragment.
        response.articles.forEach { article ->
            article.type = 1
        }
        home.socialRanking = response
        home.loadWeather(content, callback, done)
    }
}
