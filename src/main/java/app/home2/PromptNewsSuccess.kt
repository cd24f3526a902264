/*
 * Success callback for the prompt-news request. It stores the response on the fragment, then
 * resumes loading exactly as the failure path does, so both outcomes lead to the same next step.
 */
package app.home2

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.ArticlesContentNew
import com.linecorp.livedoornews.data.PromptNewsContent
import timber.log.Timber

internal class PromptNewsSuccess(
    private val home: HomeFragment,
    private val content: ArticlesContentNew?,
    private val callback: HomeFragment.LoadType,
    private val done: (() -> Unit)?
) : (PromptNewsContent) -> Unit {
    override fun invoke(response: PromptNewsContent) = handleResult(response)

    fun handleResult(response: PromptNewsContent) {
        Timber.d("HomeFragment getDigestStories")
        home.promptNews = response
        home.continueLoading(content, callback, done)
    }
}
