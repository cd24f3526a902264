/*
 * Error callback for the ranking-blogs request: it hands the FuelError and its load type to the
 * fragment's handleFetchError.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError

class FollowRankingBlogsError(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (FuelError) -> Unit {

    override fun invoke(err: FuelError) {
        handleRankingBlogsError(err)
    }

    private fun handleRankingBlogsError(error: FuelError) {
        fragment.handleFetchError(error, loadType)
    }
}
