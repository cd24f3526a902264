/*
 * Routes the blacklist request's Result either to a success handler bound to the activity or to
 * the shared failure handler; the request and response go unused.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.BlackLlist

internal class BlackListResponseHandler(private val activity: MainActivity) :
    (Request, Response, Result<BlackLlist, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<BlackLlist, FuelError>
    ) {
        // A new success handler is built for each response because it needs this activity's
        // context to save the list.
        result.success(BlackListSuccessHandler(activity))
        result.failure(BlackListFailureHandler)
    }
}
