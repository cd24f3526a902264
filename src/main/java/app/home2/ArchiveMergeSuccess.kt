/*
 * Success callback that merges a topics-archive response into the home content. With no earlier
 * content, the response itself goes to the social-ranking load. Otherwise the callback copies the
 * archive list into the existing content and rebuilds the fragment's recommendations from archive
 * entries that are not already in headlines or topics. It then clears the latest list and
 * continues with that content.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

internal class ArchiveMergeSuccess(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {
    override fun invoke(response: ArticlesContentNew) = handleResult(response)

    fun handleResult(response: ArticlesContentNew) {
        Timber.d("HomeFragment httpGetTopicsArchive size : %s", response.topicsarchivesArticles?.size)
        if (content == null) {
            home.loadSocialRanking(response, callback, done)
        } else {
            // manually set the article list
            ArticleUtils.setTopicTimes(response?.topicsarchivesArticles)
            content.topicsarchivesArticles = response.topicsarchivesArticles

            // collect archive articles not already shown in headlines or topics
            response.topicsarchivesArticles?.let { archives ->
                home.recommendArticles = arrayListOf()
                archives.forEach { archive ->
                    val archiveId = archive.article?.id
                    // Set to false when the archive id equals any headline or topic article or
                    // feature id; a null archive id never matches, so that entry is kept. For
                    // example, archive id 5 with headline ids 3 and 5 is dropped. Return@forEach
                    // only ends the current item's lambda, so the scan goes on, but the flag stays
                    // false once set.
                    var ableToAdd = true
                    content.headlinesArticles?.forEach { headline ->
                        if (archiveId != null &&
                            (archiveId == headline.article?.id ||
                            archiveId == headline.feature?.id)
                        ) {
                            ableToAdd = false
                            return@forEach
                        }
                    }
                    content.topicsArticles?.forEach { topic ->
                        if (archiveId != null &&
                            (archiveId == topic.article?.id ||
                            archiveId == topic.feature?.id)
                        ) {
                            ableToAdd = false
                            return@forEach
                        }
                    }

                    if (ableToAdd) {
                        home.recommendArticles.add(archive)
                    }
                }
            }
            home.latestArticles = arrayListOf()

            home.loadSocialRanking(content, callback, done)
        }
    }
}
