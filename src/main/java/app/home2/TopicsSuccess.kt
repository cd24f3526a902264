/*
 * Success callback for the topics request. It sets topic times on the response, then continues to
 * the headline-archive load, either with the response itself or with the existing content updated
 * by it.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

internal class TopicsSuccess(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {
    override fun invoke(response: ArticlesContentNew) = handleResult(response)

    fun handleResult(response: ArticlesContentNew) {
        Timber.d("HomeFragment httpGetTopics size : %s", response.topicsArticles?.size)
        // With null content, the whole response moves on. Otherwise only its topics list is copied
        // into the existing content, so the headlines already held there are kept.
        if (content == null) {
            ArticleUtils.setTopicTimesInContent(response)
            home.loadHeadlineArchive(response, callback, done)
        } else {
            // manually set the article list
            ArticleUtils.setTopicTimesInContent(response)
            content.topicsArticles = response?.topicsArticles
            home.loadHeadlineArchive(content, callback, done)
        }
    }
}
