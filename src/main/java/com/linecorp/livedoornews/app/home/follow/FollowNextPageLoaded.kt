/*
 * Success callback for a following page. It appends the page's contents to the fragment's stored
 * contents, moves moreCursor to the new offset and requests keyword data for the current followed
 * keywords.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.KeywordContents

class FollowNextPageLoaded(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (KeywordContents) -> Unit {
    override fun invoke(it: KeywordContents) {
        appendPage(it)
    }

    /**
     * When keywordContents is null nothing is appended, yet the cursor still advances and
     * fetchFollowKeywords still runs.
     */
    private fun appendPage(keywordContentsResponse: KeywordContents) {
        // Each step builds a new list and a new copy of KeywordContents and assigns it to the
        // fragment.
        for (index in 0 until keywordContentsResponse.contents.size) {
            fragment.keywordContents = fragment.keywordContents?.let { it.copy(contents = it.contents + keywordContentsResponse.contents[index]) }
        }

        fragment.moreCursor = keywordContentsResponse.offset
        fragment.fetchFollowKeywords(loadType, fragment.followedKeywords)
    }
}
