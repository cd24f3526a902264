/*
 * Error callback for the keyword-items request: it hands the FuelError and its load type to the
 * fragment's handleFetchError.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError

class FollowKeywordItemsError(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (FuelError) -> Unit {
    override fun invoke(err: FuelError) {
        handleKeywordItemsError(err)
    }

    private fun handleKeywordItemsError(error: FuelError) {
        fragment.handleFetchError(error, loadType)
    }
}
