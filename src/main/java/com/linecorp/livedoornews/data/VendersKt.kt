/*
 * Adds a GET of the vender list to LDNActivity. When the network is available, it sends the user
 * id as a parameter, with the app token headers, to the venders endpoint under the API base URL.
 * Fuel then hands the caller's handler the request, the response and a Result holding either the
 * Venders parsed by Moshi or a FuelError.
 */
@file:JvmName("VendersKt")

package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.AppResources
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import timber.log.Timber
import app.http.HttpRequests as RequestFactory

fun LDNActivity.httpGetVenders(user_id: String, handler: (Request, Response, Result<Venders, FuelError>) -> Unit) {

    // Without a network the handler is never called, so the caller gets neither a result nor an
    // error, only a logged warning.
    if (ApiConfig.isNetworkAvailable(this)) {
        val elements: List<Pair<String, Any?>> = listOf(Pair(AppResources.getString(R.string.api_param_user_id), user_id))
        val fuelRequest = RequestFactory.get(
                ApiConfig.apiBaseUrl + "/venders",
                elements
        )

        fuelRequest.header(ApiConfig.getAppTokens())
        fuelRequest.responseObject<Venders>(object : ResponseDeserializable<Venders> {
            override fun deserialize(content: String): Venders? {
                // A new Moshi instance with the Kotlin adapter factory is built for each response,
                // so Kotlin constructor defaults such as Venders' empty list can apply.
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter: JsonAdapter<Venders> = moshi.adapter<Venders>(Venders::class.java)
                return adapter.fromJson(content)
            }
        }, handler)
    } else {
        Timber.w("WARNING NO NETWORK")
    }
}
