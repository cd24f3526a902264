/*
 * Receives a finished area index request as a Fuel response callback and routes its Result to the
 * success or failure handler; the request and response go unused.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.AreaIndex

internal object AreaIndexResponseHandler :
    (Request, Response, Result<AreaIndex, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<AreaIndex, FuelError>
    ) {
        // Only one of these two calls runs its handler, because a Result holds either a value or
        // an error.
        result.success(AreaIndexSuccessHandler)
        result.failure(AreaIndexFailureHandler)
    }
}
