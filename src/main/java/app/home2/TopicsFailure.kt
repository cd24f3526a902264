/*
 * Failure callback for the topics request. If earlier content exists, the chain goes on to the
 * headline-archive load with that content and no topics. If the content is null, the error goes to
 * the fragment's shared failure handling and the chain stops there.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class TopicsFailure(
    private val content: ArticlesContentNew?,
    private val home: HomeFragment,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment httpGetTopics fail : %s", error.exception.toString())
        content?.let {
            home.loadHeadlineArchive(content, callback, done)
        } ?: run {
            home.failProcessingWrapper(error, callback, done)
        }
    }
}
