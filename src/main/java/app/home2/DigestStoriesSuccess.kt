/*
 * Success callback for the digest-stories request. It stores the stories on the fragment and moves
 * on to the same prompt-news step the failure path takes, so both outcomes rejoin there.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.Stories
import com.linecorp.livedoornews.utils.ArticleStore
import timber.log.Timber

internal class DigestStoriesSuccess(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (Stories) -> Unit {
    override fun invoke(response: Stories) = handleResult(response)

    fun handleResult(response: Stories) {
        Timber.d("HomeFragment getDigestStories")
        // Story history is merged only while the fragment has a context. Without one, the stories
        // are still stored and loading continues.
        home.context?.let { context ->
            val existingStories = response
            ArticleStore.loadStories(context, HomeFragment.StoryHistoryMerger(existingStories))
        }
        home.stories = response
        home.loadPromptNewsWrapper(content, callback, done)
    }
}
