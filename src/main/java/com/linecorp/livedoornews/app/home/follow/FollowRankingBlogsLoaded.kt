package com.linecorp.livedoornews.app.home.follow

import core.ui.base.common.app.home2.HomeFragment
import com.linecorp.livedoornews.data.RankingBlogs

class FollowRankingBlogsLoaded(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (RankingBlogs) -> Unit {
    override fun invoke(blogItems: RankingBlogs) {
        handleRankingBlogs(blogItems)
    }

    /**
     * The blogs are stored first, then the load continues with the same load type.
     */
    private fun handleRankingBlogs(blogItems: RankingBlogs) {
        fragment.setBlogList(blogItems.blogs)
        fragment.fetchWithState(loadType)
    }
}
