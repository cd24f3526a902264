/*
 * Fetches search recommendations for SearchFragment2 through Fuel. With a context and a live
 * network, it sends a GET to the base URL plus /search/recommends with the app token headers, and
 * the handler gets a Result decoded by SearchRecommendDeserializer. Otherwise it shows an error
 * snackbar if a context exists, hides beforeProgress and logs a warning; the handler is then never
 * called.
 */
@file:JvmName("SearchRecommendKt")

package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.Fuel

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.utils.ApiConfig

fun SearchFragment2.httpGet(handler: (Request, Response, Result<SearchRecommend, FuelError>) -> Unit) {
    if (context != null && ApiConfig.isNetworkAvailable(context!!)) {
        val request = Fuel.get(ApiConfig.getApiBaseUrl() + "/search/recommends")
        request.header(ApiConfig.getAppTokens())
        request.responseObject(SearchRecommendDeserializer(), handler)
    } else {
        context?.let { app.ui.feedback.SnackbarUtil.show(this, ui.coordinatorLayout, it.getString(R.string.error_fail_get_keyword)) }
        ui.beforeProgress.visibility = android.view.View.GONE
        Timber.d("WARNING NO NETWORK")
    }
}
