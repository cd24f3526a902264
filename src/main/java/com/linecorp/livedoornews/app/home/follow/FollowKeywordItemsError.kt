package com.linecorp.livedoornews.app.home.follow

import core.ui.base.common.app.home2.HomeFragment
import com.github.kittinunf.fuel.core.FuelError

/**
 * A keyword item failure goes to the shared handler; no keyword list or blog fetch follows.
 */
class FollowKeywordItemsError(
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (FuelError) -> Unit {
    override fun invoke(err: FuelError) {
        handleKeywordItemsError(err)
    }

    private fun handleKeywordItemsError(error: FuelError) {
        fragment.handleFetchFailure(error, loadType)
    }
}
