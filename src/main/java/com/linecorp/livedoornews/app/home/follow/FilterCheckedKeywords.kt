/*
 * Callback that receives checked keyword ids and passes the fragment's followed keywords with
 * those ids to FollowUtils.updateFollowingKeywords.
 */
package com.linecorp.livedoornews.app.home.follow

import com.linecorp.livedoornews.utils.FollowUtils

class FilterCheckedKeywords(
    private val fragment: FollowKeywordFragment
) : (List<Int>) -> Unit {
    override fun invoke(checkedKeywordIds: List<Int>) {
        onCheckedIdsChanged(checkedKeywordIds)
    }

    private fun onCheckedIdsChanged(checkedKeywordIds: List<Int>) {
        val unfollowingKeywords = fragment.followedKeywords
            .filter { checkedKeywordIds.contains(it.keywordId) }

        FollowUtils.updateFollowingKeywords(unfollowingKeywords)
        // The list is then read back from FollowUtils, so the fragment shows what was stored.
        fragment.followedKeywords = FollowUtils.getFollowingKeywords().keywords.toList()
    }
}
