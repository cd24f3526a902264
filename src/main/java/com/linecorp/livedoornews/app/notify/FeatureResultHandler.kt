/*
 * Handles the feature request: a successful result opens the feature screen through
 * FeatureOpenHandler, and a failure only prints the error through PrintErrorHandler.
 */
package com.linecorp.livedoornews.app.notify

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.FeatureDetail

class FeatureResultHandler(private val frg: NotifyFragment):
        Function3<Request, Response, Result<FeatureDetail, FuelError>, Unit> {

    override fun invoke(request: Request, response: Response, result: Result<FeatureDetail, FuelError>) {
        // Only the callback that matches the result's case runs, so exactly one of these two lines
        // acts.
        result.success(FeatureOpenHandler(frg))
        result.failure(PrintErrorHandler)
    }
}
