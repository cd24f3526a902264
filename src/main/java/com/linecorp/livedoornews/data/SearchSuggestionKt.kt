/*
 * Requests keyword suggestions from /search/suggestions for SearchKeywordsActivity and
 * SearchFragment2 through the same steps: a GET that carries the query as the keywords parameter
 * and the app token headers, decoded into SearchSuggestion by an inline Moshi deserializer. The
 * handler receives either the decoded Result or a FuelError. Without a network, both only log a
 * warning and never call the handler.
 */
@file:JvmName("SearchSuggestionKt")

package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.Fuel

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.app.search.SearchFragment2
import com.linecorp.livedoornews.app.search.keywords.SearchKeywordsActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

fun SearchKeywordsActivity.httpGet(
    query: String,
    handler: (Request, Response, Result<SearchSuggestion, FuelError>) -> Unit
) {
    // The activity is itself a Context, so unlike the fragment version it needs no null check
    // here.
    if (ApiConfig.isNetworkAvailable(this)) {
        // For a GET, Fuel appends the pair to the URL, so the query "abc" becomes ?keywords=abc.
        val request = Fuel.get(
            ApiConfig.getApiBaseUrl() + "/search/suggestions",
            listOf("keywords" to query)
        )
        request.header(ApiConfig.getAppTokens())
        request.responseObject(object : ResponseDeserializable<SearchSuggestion> {
            override fun deserialize(content: String) =
                Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                    .adapter(SearchSuggestion::class.java)
                    .fromJson(content)
        }, handler)
    } else {
        Timber.d("WARNING NO NETWORK")
    }
}

fun SearchFragment2.httpGet(
    query: String,
    handler: (Request, Response, Result<SearchSuggestion, FuelError>) -> Unit
) {
    // A fragment's context is null while it is detached, so it is checked first; only then can the
    // network test safely unwrap it with !!.
    if (context != null && ApiConfig.isNetworkAvailable(context!!)) {
        val request = Fuel.get(
            ApiConfig.getApiBaseUrl() + "/search/suggestions",
            listOf("keywords" to query)
        )
        request.header(ApiConfig.getAppTokens())
        request.responseObject(object : ResponseDeserializable<SearchSuggestion> {
            override fun deserialize(content: String) =
                Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                    .adapter(SearchSuggestion::class.java)
                    .fromJson(content)
        }, handler)
    }  else {
        // Unlike the recommendation request, this branch shows no snackbar and leaves the progress
        // view as it is.
        Timber.d("WARNING NO NETWORK")
    }
}
