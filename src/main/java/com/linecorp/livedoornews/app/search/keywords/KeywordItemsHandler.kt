/*
 * Success callback for the keyword items request. A non-empty response sets the shared
 * keywords-loaded flag, copies follow state from the saved keywords and appends one keywords item
 * to the activity's list.
 */
package com.linecorp.livedoornews.app.search.keywords

import app.article.outline.ArticleOutlineAdapter
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.utils.FollowUtils
import kotlin.jvm.internal.Ref

internal class KeywordItemsHandler(
    private val keywordsLoaded: Ref.BooleanRef,
    private val activity: SearchKeywordsActivity
): (KeywordItems) -> Unit {

    override fun invoke(response: KeywordItems) {
        // An empty response adds nothing and leaves the flag false, so the contents handlers can
        // show not-found.
        if (response.keywords.isNotEmpty()) {
            keywordsLoaded.element = true
            response.keywords.forEach { keyword ->
                FollowUtils.getFollowingKeywords().keywords.forEach { savedKeyword ->
                    if (savedKeyword.keywordId == keyword.keywordId) {
                        keyword.isFollow = savedKeyword.isFollow
                    }
                }
            }
            activity.items.add(ArticleOutlineAdapter.FlexKeywordsItem(response, false))

        }
    }
}
