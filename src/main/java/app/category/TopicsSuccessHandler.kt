/*
 * Handles topics content: sets topic times, stores the topics list on the fragment's content, then
 * either ends the load or requests the archive.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

internal class TopicsSuccessHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {

    override fun invoke(it: ArticlesContentNew) {

        Timber.d("category httpGetTopics success")

        ArticleUtils.instance.setTopicTimesInContent(it)

        fragment.articlesContent?.topicsArticles = it.topicsArticles

        // The archive is skipped only when all three hold: load type EXECUTE, fragment not yet
        // fetched, and not the home screen; then an empty archive list is stored instead.
        if (loadType == HomeFragment.LoadType.EXECUTE && !fragment.fetched && !fragment.checkHomeScreen()) {
            // EXECUTE 時で未取得かつホーム画面でなければトピックスアーカイブ取得を省略
            fragment.articlesContent?.topicsarchivesArticles = mutableListOf()

            fragment.endProcessing(loadType, onComplete)
        } else {
            fragment.getTopicsArchive(loadType, onComplete)
        }
    }
}
