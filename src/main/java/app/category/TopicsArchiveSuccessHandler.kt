/*
 * Last request step of the category load: copies only the archive list into the content stored
 * earlier, then finishes the load with endProcessing.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class TopicsArchiveSuccessHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {

    override fun invoke(it: ArticlesContentNew) {

        Timber.d("category httpGetTopicsArchive success")

        // If no content is stored on the fragment, the copy is skipped.
        fragment.articlesContent?.topicsarchivesArticles = it.topicsarchivesArticles

        fragment.endProcessing(loadType, onComplete)
    }
}
