/*
 * Success callback for the ranking-blogs request. It stores the blogs on the fragment as blogList
 * before calling fetchWithState with the same load type.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.data.RankingBlogs

class FollowRankingBlogsLoaded(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (RankingBlogs) -> Unit {
    override fun invoke(blogItems: RankingBlogs) {
        handleRankingBlogs(blogItems)
    }

    private fun handleRankingBlogs(blogItems: RankingBlogs) {
        fragment.blogList = blogItems.blogs
        fragment.fetchWithState(loadType)
    }
}
