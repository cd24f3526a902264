/*
 * Failure callback for the digest-stories request. It logs the error and leaves the fragment's
 * stories untouched, then continues the chain to prompt news with the unchanged content, load type
 * and completion callback.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.ArticlesContentNew
import timber.log.Timber

internal class DigestStoriesFailure(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (FuelError) -> Unit {
    override fun invoke(error: FuelError) = handleResult(error)

    fun handleResult(error: FuelError) {
        Timber.d("HomeFragment getDigestStories fail : %s", error.exception.toString())
        home.loadPromptNewsWrapper(content, callback, done)
    }
}
