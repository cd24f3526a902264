/*
 * Maps the stories payload and fetches it for the home screen. httpGetStories branches on the
 * fragment's context. With a context and a network, it sends a GET with user_id and the app token
 * headers, and Fuel parses the body through StoriesDeserializer into Stories. Otherwise the
 * handler is called at once with an error result.
 */
package com.linecorp.livedoornews.data

import app.news.ui.screen.home.top.HomeFragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.utils.ApiConfig
import java.net.URL
import com.squareup.moshi.Json

data class Stories(
    @Json(name = "stories") var stories: List<Story>
)

fun HomeFragment.httpGetStories(
    user_id: String,
    handler: (Request, Response, Result<Stories, FuelError>) -> Unit
) {
    val API_URL = "${ApiConfig.apiBaseUrl}/stories"
    val API_PARAM_USER_ID = user_id
    /**
     * This URL only fills the placeholder Response in the failure paths, and a malformed base URL
     * throws here, before any check.
     */
    val url = URL(API_URL)

    context?.let {
        if (ApiConfig.isNetworkAvailable(it)) {
            val params = listOf(
                "user_id" to API_PARAM_USER_ID
            )

            API_URL.httpGet(params)
                .header(ApiConfig.appTokens)
                .responseObject(StoriesDeserializer(), handler)
        } else {
            // Without a network the handler gets a failure and nothing is sent
            Fuel.get(API_URL).timeout(30).timeoutRead(30).also {
                handler(it, Response(url),
                    Result.error(FuelError.wrap(Exception()))
                )
            }
        }
    } ?: run {
        // A null context, such as a detached fragment, fails the same way.
        Fuel.get(API_URL).timeout(30).timeoutRead(30).also {
            handler(it, Response(url),
                Result.error(FuelError.wrap(Exception()))
            )
        }
    }
}
