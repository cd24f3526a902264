/*
 * Stores the headline content on the fragment, then continues the load by requesting topics with
 * the same load type and callback.
 */
package app.category

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class HeadLineSuccessHandler(
    private val fragment: CategoryFragment,
    private val loadType: HomeFragment.LoadType,
    private val onComplete: (() -> Unit)?
) : (ArticlesContentNew) -> Unit {

    override fun invoke(it: ArticlesContentNew) {
        Timber.d("category getHeadLine success")

        // This is set before getTopics because the topics and archive handlers write their lists
        // into this object.
        fragment.articlesContent = it
        fragment.getTopics(loadType, onComplete)
    }
}
