package com.linecorp.livedoornews.app.home.follow

import core.ui.base.common.app.home2.HomeFragment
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
     * fetchFollowBlogs still runs.
     */
    private fun appendPage(keywordContentsResponse: KeywordContents) {
        for (index in 0 until keywordContentsResponse.contents.size) {
            fragment.keywordContents?.contents?.add(keywordContentsResponse.contents[index])
        }

        fragment.moreCursor = keywordContentsResponse.offset
        fragment.fetchFollowBlogs(loadType)
    }
}
