/*
 * Wraps the weather endpoints of the news API in asynchronous Fuel GET calls. Each request helper
 * joins getApiBaseUrl() to a path, sends user_id with the getAppTokens() headers, and hands a
 * Moshi-based deserializer to responseObject, so the handler receives a typed Result. The fragment
 * variants check connectivity first; when offline or detached they call the handler at once with
 * an error and send nothing. The activity variants only log when offline, and
 * getNoPrefecturePoints reads WeatherUtils.areaIndex instead of the network.
 */
package com.linecorp.livedoornews.data

import timber.log.Timber
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.app.weather.WeatherForecastActivity
import com.linecorp.livedoornews.app.config.weather.location.LocationSettingFragment
import app.news.ui.screen.home.top.HomeFragment
import com.linecorp.livedoornews.utils.WeatherUtils
import com.linecorp.livedoornews.utils.getApiBaseUrl
import com.linecorp.livedoornews.utils.getAppTokens
import com.linecorp.livedoornews.utils.isNetworkAvailable

import java.net.URL

/**
 *
 * Get weather for the pinpointCode from api.
 *
 */
fun HomeFragment.httpGetWeather(
    user_id: String,
    pinpointCode: Int,
    handler: (Request, Response, Result<WeatherContent, FuelError>) -> Unit
): Unit {
    val weatherUrl = getApiBaseUrl() + "/weather"
    // Built so the offline branch can create a Response; a malformed base URL throws here, before
    // either branch runs.
    val url = URL(weatherUrl)
    // A null context, when the fragment is detached, counts as no connection, so
    // isNetworkAvailable is never called with null.
    val connectionAvailable = context?.let { isNetworkAvailable(it) } ?: false
    if (this.context == null || !connectionAvailable) {
        // This request only fills the handler's first argument and is never executed; the handler
        // runs synchronously on the calling thread with a wrapped empty Exception.
        val httpRequest = Fuel.get(weatherUrl).timeout(30).timeoutRead(30)
        val httpResponse = Response(url)
        handler(httpRequest, httpResponse, Result.error(FuelError.wrap(Exception())))
    }
    else {
        // For GET, Fuel puts these pairs in the query string, e.g. ?user_id=abc&pinpoint_code=42;
        // the call returns at once and the handler runs later.
        val request = Fuel.get(weatherUrl, listOf("user_id" to user_id, "pinpoint_code" to pinpointCode))
        request.header(getAppTokens())
        request.responseObject(WeatherContentDeserializer(), handler)
    }
    return
}

/**
 *
 * Get weather for the pinpointCode from api.
 *
 */
fun httpGetWeather(
    user_id: String,
    pinpointCode: Int,
    handler: (Request, Response, Result<WeatherContent, FuelError>) -> Unit
): Unit {
    val weatherUrl = getApiBaseUrl() + "/weather"
    // Fails early on a malformed url.
    URL(weatherUrl)
    // Unlike the HomeFragment overload, this makes no connectivity check, so an offline device
    // gets its failure from Fuel through the handler.
    val request = Fuel.get(weatherUrl, listOf("user_id" to user_id, "pinpoint_code" to pinpointCode))
    request.header(getAppTokens())
    request.responseObject(WeatherContentDeserializer(), handler)
}

/**
 *
 * Get weather pinpointCode from api.
 *
 */
fun LocationSettingFragment.httpGetPinpointCode(
    user_id: String,
    latitude: Double,
    longitude: Double,
    handler: (Request, Response, Result<WeatherContent, FuelError>) -> Unit
): Unit {
    val weatherUrl = getApiBaseUrl() + "/weather"
    val url = URL(weatherUrl)
    // Same detached-or-offline rule as httpGetWeather: the handler gets an immediate error and no
    // request is sent.
    val connectionAvailable = this.context?.let { isNetworkAvailable(it) } ?: false
    if (this.context == null || !connectionAvailable) {
        val httpRequest = Fuel.get(weatherUrl).timeout(30).timeoutRead(30)
        val httpResponse = Response(url)
        handler(httpRequest, httpResponse, Result.error(FuelError.wrap(Exception())))
    }
    else {
        // Sends coordinates instead of a pinpoint code, e.g. latitude 35.6895 becomes "35.6895"
        // and 139.0 becomes "139.0"; the reply is still parsed as WeatherContent.
        val request = Fuel.get(
            weatherUrl, listOf(
                "user_id" to user_id, "latitude" to latitude.toString(),
                "longitude" to longitude.toString()
            )
        )
        request.header(getAppTokens())
        request.responseObject(WeatherContentDeserializer(), handler)
    }
}

/**
 *
 * Get the weather points without prefecture.
 *
 */
fun getNoPrefecturePoints(): List<Point> {
    // Flattens the points of every prefecture in every area into one list, in area then prefecture
    // order, keeping duplicates.
    val points = ArrayList<Point>()
    val areaIndex = WeatherUtils.areaIndex
    // If the area index is null or has no areas, the result is an empty list.
    areaIndex?.areas?.forEach { item1 ->
        item1.prefectures.forEach { item2 ->
            points.addAll(item2.points)
        }
    }
    return points
}

/**
 *
 * Get weatherArticle from api.
 *
 */
fun WeatherForecastActivity.httpGetWeatherArticle(
    user_id: String,
    handler: (Request, Response, Result<WeatherArticle, FuelError>) -> Unit
): Unit {
    // When offline, only a log line is written and the handler is never called, so callers get no
    // result callback in that case.
    val connectionAvailable = isNetworkAvailable(this)
    if (connectionAvailable) {
        val url = "/weather/new_article"
        val request = Fuel.get(getApiBaseUrl() + url, listOf("user_id" to user_id))
        request.header(getAppTokens())
        request.responseObject(WeatherArticleDeserializer(), handler)
    }
    else {
        Timber.d("WARNING NO NETWORK")
    }
    return
}

/**
 *
 * Get weatherDetail from api.
 *
 */
fun WeatherForecastActivity.httpGetWeatherDetail(
    user_id: String,
    pinpointCode: Int,
    handler: (Request, Response, Result<WeatherDetail, FuelError>) -> Unit
): Unit {
    val connectionAvailable = isNetworkAvailable(this)
    if (connectionAvailable) {
        val url = "/weather/detail"
        // Same query shape as httpGetWeather, but the body is parsed as WeatherDetail.
        val request = Fuel.get(getApiBaseUrl() + url, listOf("user_id" to user_id, "pinpoint_code" to pinpointCode))
        request.header(getAppTokens())
        request.responseObject(WeatherDetailDeserializer(), handler)
    }
    else {
        Timber.d("WARNING NO NETWORK")
    }
    return
}

/**
 *
 * Get weatherArea from api.
 *
 */
fun MainActivity.httpGetAreaIndex(
    user_id: String,
    handler: (Request, Response, Result<AreaIndex, FuelError>) -> Unit
): Unit {
    // As with the other activity helpers, no handler call happens without a network.
    val connectionAvailable = isNetworkAvailable(this)
    if (connectionAvailable) {
        val url = "/weather/area/index"
        val request = Fuel.get(getApiBaseUrl() + url, listOf("user_id" to user_id))
        request.header(getAppTokens())
        request.responseObject(AreaIndexDeserializer(), handler)
    }
    else {
        Timber.d("WARNING NO NETWORK")
    }
    return
}
