/*
 * Callback with Fuel's request, response and result shape that ignores the request and response.
 * Only a successful result's SubscriptionTopics is passed on to SubscriptionTopicsHandler, and a
 * FuelError is dropped without any action.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.data.SubscriptionTopics

internal object SubscriptionResultHandler :
    (Request, Response, Result<SubscriptionTopics, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<SubscriptionTopics, FuelError>
    ) {
        result.success(SubscriptionTopicsHandler)
    }
}
