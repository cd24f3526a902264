/*
 * Response handler for the keyword-items request that splits the Fuel Result into two paths. On
 * success, the KeywordItems go to a FollowKeywordItemsLoaded built with the same loadMore flag,
 * fragment and load type. On failure, the FuelError goes to FollowKeywordItemsError. Request and
 * response are passed in but not read.
 */
package com.linecorp.livedoornews.app.home.follow

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.KeywordItems

class FollowKeywordItemsResult(
    private val loadMore: Boolean,
    private val fragment: FollowKeywordFragment,
    private val loadType: HomeFragment.LoadType
) : (
    Request,
    Response,
    Result<KeywordItems, FuelError>
) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<KeywordItems, FuelError>
    ) {
        handleKeywordItemsResult(request, response, result)
    }

    private fun handleKeywordItemsResult(
        request: Request,
        response: Response,
        result: Result<KeywordItems, FuelError>
    ) {
        result
            .success(
                FollowKeywordItemsLoaded(
                    loadMore,
                    fragment,
                    loadType
                )
            )
        // A Result holds either a value or an error, so only one of the two callbacks runs.
        result
            .failure(
                FollowKeywordItemsError(
                    fragment,
                    loadType
                )
            )
    }
}
