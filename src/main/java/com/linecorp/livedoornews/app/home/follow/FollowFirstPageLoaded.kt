/*
 * Success callback for the first page of followed-keyword contents. It updates badges from a
 * shared-preferences flag, stores the contents on the fragment and records each item's blog id in
 * pendingKeywordIds. It then picks the next fetch from the item count, the offset and
 * isLoadingMore. Finally it saves the offset as moreCursor and sets canUpdateBlogs.
 */
package com.linecorp.livedoornews.app.home.follow

import android.content.Context.MODE_PRIVATE
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.KeywordContents

class FollowFirstPageLoaded(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (KeywordContents) -> Unit {
    override fun invoke(it: KeywordContents) {
        handleFirstPage(it)
    }

    private fun handleFirstPage(initKeywordContents: KeywordContents) {
        // When context is null the badge step is skipped, but the contents are still stored and
        // the next fetch still runs.
        val sharedPreferences = fragment.context?.getSharedPreferences("key_is_show_follow_tab_badge", MODE_PRIVATE)
        if (sharedPreferences != null) {
            val hasNewPost = sharedPreferences.getBoolean("key_is_show_follow_tab_badge", false)

            if (hasNewPost) {
                fragment.updateHomeTabBadge(true)
            } else {
                // New-item badges are only computed while moreCursor is still null.
                if (fragment.moreCursor == null) {
                    fragment.updateNewBadges(initKeywordContents)
                }
            }
        }
        fragment.keywordContents = initKeywordContents

        val list = ArrayList(fragment.keywordContents?.contents ?: listOf())
        // Collect the blog ids of the loaded contents
        fragment.pendingKeywordIds.clear()
        list.forEach {
            // Items with no blog or no blog id are skipped rather than adding null.
            fragment.pendingKeywordIds.add(it.blog?.blogId ?: return@forEach)
        }

        // Example: 7 items with a null offset and no load in progress call fetchTopicKeywords. 7
        // items with an offset call fetchWithState and clear isLoadingMore. 12 items call
        // fetchWithState and set isLoadingMore.
        if ((fragment.keywordContents?.contents?.size ?: 0) < 10) {
            if (initKeywordContents.offset == null && !fragment.isLoadingMore) {
                val isLoadingMore = fragment.followedKeywords.isNotEmpty() || fragment.pendingKeywordIds.isNotEmpty()
                fragment.fetchTopicKeywords(loadType, isLoadingMore)
            } else {
                fragment.fetchWithState(loadType)
                fragment.isLoadingMore = false
            }
        } else {
            fragment.fetchWithState(loadType)
            fragment.isLoadingMore = true
        }

        fragment.moreCursor = initKeywordContents.offset
        fragment.canUpdateBlogs = true
    }
}
