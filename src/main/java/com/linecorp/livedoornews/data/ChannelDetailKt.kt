/*
 * Fetches the channel list from /channels for two activities. Both extensions check connectivity
 * and build a Fuel GET on ApiConfig.apiBaseUrl carrying the ApiConfig.appTokens headers. They then
 * pass ChannelDetailDeserializer and the caller's handler, which receives the request, the
 * response and the parsed Result. When offline, only a debug line is logged and the handler never
 * runs.
 */
@file:JvmName("ChannelDetailKt")

package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.app.library.channel.ChannelActivity
import com.linecorp.livedoornews.app.library.channel.manage.ChannelManageActivity
import com.linecorp.livedoornews.utils.ApiConfig

/**
*  チャンネルリストを受け取るためのAPIを呼び出す機構
*/
fun ChannelManageActivity.httpGet(
    handler: (
        Request,
        Response,
        Result<List<ChannelDetail>, FuelError>
    ) -> Unit
) {
    if (ApiConfig.isNetworkAvailable(this)) {
        // httpGet here is Fuel's extension on the URL String, not this function, so the call does
        // not recurse.
        val request=(ApiConfig.apiBaseUrl + "/channels").httpGet()
        request.header(ApiConfig.appTokens)
        request.responseObject(ChannelDetailDeserializer(), handler)
    } else {
        // WRITE YOUR OWN CUSTOM ACTION
        Timber.d("WARNING NO NETWORK")
    }
}
fun ChannelActivity.httpGetRecommends(
        handler: (
                Request,
                Response,
                Result<List<ChannelDetail>, FuelError>
        ) -> Unit
) {
    if (ApiConfig.isNetworkAvailable(this)) {
        val request=(ApiConfig.apiBaseUrl + "/channels").httpGet()
        request.header(ApiConfig.appTokens)
        request.responseObject(ChannelDetailDeserializer(), handler)
    } else {
        // WRITE YOUR OWN CUSTOM ACTION
        Timber.d("WARNING NO NETWORK")
    }
}
