/*
 * Fetches a user's subscription topics from the subscription status endpoint as an extension on
 * MainActivity. The user id and instance ID token go out as query parameters whose names come from
 * string resources, with the shared app token headers attached. The JSON body is decoded by an
 * inline Moshi deserializer, and the caller's handler receives the request, response and result.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.squareup.moshi.Json
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import timber.log.Timber

/**
 * topics is nullable, so a body without that key decodes with topics set to null.
 */
data class SubscriptionTopics(
    @Json(name = "topics") var topics: List<String>?
)

fun MainActivity.httpGetTopics(user_id: String, token:String, handler: (Request, Response, Result<SubscriptionTopics, FuelError>) -> Unit) {
    val API_URL = "${ApiConfig.apiBaseUrl}/subscription/status"
    val API_PARAM_IID_TOKEN = token
    val API_PARAM_USER_ID = user_id

    val params = listOf(
        AppResources.getString(R.string.api_param_user_id) to API_PARAM_USER_ID,
        AppResources.getString(R.string.api_param_iid_token) to API_PARAM_IID_TOKEN
    )

    /**
     * When the network is down no request is sent and the handler is never invoked, so callers get
     * no callback at all.
     */
    if(ApiConfig.isNetworkAvailable(this)){
        API_URL.httpGet(params)
            .header(ApiConfig.appTokens)
            .response(object: ResponseDeserializable<SubscriptionTopics> {
                // A fresh Moshi with Kotlin reflection support decodes the body on each response.
                override fun deserialize(content: String): SubscriptionTopics? {
                    return Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(SubscriptionTopics::class.java)
                        .fromJson(content)
                }
            }, handler)
    } else {
        // Only a log line records the skipped request.
        Timber.e("WARNING network is not available")
    }
}
