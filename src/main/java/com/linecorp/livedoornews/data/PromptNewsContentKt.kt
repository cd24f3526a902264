/*
 * Sends a GET to the notification/latest endpoint with the user id as a parameter and the app
 * token header. It parses the reply into PromptNewsContent and passes the outcome to the caller's
 * handler. When the fragment has no context or the network check fails, it only logs, and the
 * handler is never invoked.
 */
@file:JvmName("PromptNewsContentKt")

package com.linecorp.livedoornews.data

import android.content.Context
import app.news.ui.screen.home.top.HomeFragment
import app.http.HttpRequests
import timber.log.Timber
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.utils.ApiConfig

/**
 * This is the method that fetches the promptnewscontent object.
 *
 * @param handler A handler to handle whatever happens to the request
 */
fun HomeFragment.httpGetPromptNews(
    user_id: String,
    handler: (Request, Response, Result<PromptNewsContent, FuelError>) -> Unit
) {
    val context: Context? = context
    // A fragment that is not attached returns a null context, and the short-circuit keeps that
    // null out of the network check.
    if (context == null || !ApiConfig.isNetworkAvailable(context)) {
        Timber.d("WARNING NO NETWORK")
    } else {
        HttpRequests.httpGet(
            ApiConfig.apiBaseUrl + "/notification/latest",
            listOf("user_id" to user_id)
        ).apply {
            header(ApiConfig.appTokens)
            responseObject(
                PromptNewsContentDeserializer(),
                handler
            )
        }
    }
}
