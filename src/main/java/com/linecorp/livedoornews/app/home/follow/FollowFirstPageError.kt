/*
 * Error callback for the first-page request: it hands the FuelError and the load type it was built
 * with to the fragment's handleFetchError.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError

class FollowFirstPageError(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (FuelError) -> Unit {
    override fun invoke(err: FuelError) {
        handleFirstPageError(err)
    }

    private fun handleFirstPageError(error: FuelError) {
        fragment.handleFetchError(error, loadType)
    }
}
