/*
 * Failure callback for the prompt-news request. It logs the error, leaves the fragment's prompt
 * news as it was, and continues loading with the same content, load type and completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class PromptNewsFailure(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment getDigestStories fail : %s", error.exception.toString())
        home.continueLoading(content, callback, done)
    }
}
