/*
 * Success callback for the topics-archive request. When there is no content yet, the response
 * itself goes on to the next archive load. Otherwise only the response's headline-archive list is
 * copied into the existing content, which then continues, keeping its headlines and topics.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class TopicsArchiveSuccess(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {
    override fun invoke(response: ArticlesContentNew) = handleResult(response)

    fun handleResult(response: ArticlesContentNew) {
        Timber.d("HomeFragment httpGetTopicsArchive size : %s", response.headlinearchivesArticles?.size)
        if (content == null) {
            home.loadTopicsArchive(response, callback, done)
        } else {
            // manually set the article list
            content.headlinearchivesArticles = response.headlinearchivesArticles
            home.loadTopicsArchive(content, callback, done)
        }
    }
}
