/*
 * Success callback for keyword items. Each item's isFollow is set when a followed keyword with the
 * same id is itself followed, and unfollowed items are kept apart. With loadMore it passes only as
 * many unfollowed keywords as fit in 10 slots to fetchFollowKeywords. Otherwise it stores every
 * item as keywordList, followed ones included, and fetches ranking blogs.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordItems

class FollowKeywordItemsLoaded(
    private val loadMore: Boolean,
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (KeywordItems) -> Unit {
    override fun invoke(it: KeywordItems) {
        handleKeywordItems(it)
    }

    private fun handleKeywordItems(keywordItems: KeywordItems) {
        val keywords = mutableListOf<Keyword>()
        keywordItems.keywords.forEach { keywordItem ->
            keywordItem.isFollow =
                fragment.followedKeywords.any {
                    keywordItem.keywordId == it.keywordId && it.isFollow
                }
            if (!keywordItem.isFollow) {
                keywords.add(keywordItem)
            }
        }

        if (loadMore) {
            val list = ArrayList<Keyword>()
            // Only as many keywords as are left to fill up 10 items
            val keywordCount = 10 -
                (fragment.followedKeywords.size + fragment.pendingKeywordIds.size)

            // Example: 3 followed keywords and 4 pending ids leave 3 slots, so at most 3
            // unfollowed keywords are passed on.
            list.addAll(
                if (keywords.size >= keywordCount) {
                    keywords.subList(0, keywordCount)
                } else {
                    keywords
                }
            )

            fragment.fetchFollowKeywords(loadType, list)
        } else {
            fragment.keywordList = keywordItems.keywords
            fragment.fetchRankingBlogs(loadType)
        }
    }
}
