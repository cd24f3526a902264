/*
 * Error callback for a following-page request: it hands the FuelError and its load type to the
 * fragment's handleFetchError.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError

class FollowNextPageError(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (FuelError) -> Unit {
    override fun invoke(err: FuelError) {
        handleAppendError(err)
    }

    private fun handleAppendError(error: FuelError) {
        fragment.handleFetchError(error, loadType)
    }
}
