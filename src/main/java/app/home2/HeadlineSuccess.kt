/*
 * Success callback for the headline request. It passes the received content to the topics load,
 * where later success callbacks copy their lists into it.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew

internal class HeadlineSuccess(
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {
    override fun invoke(response: ArticlesContentNew) = handleResult(response)

    fun handleResult(response: ArticlesContentNew) {
        val content = response
        home.loadTopics(content, callback, done)
    }
}
