package app.http

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Request

/**
 * Builds Fuel GET requests; the parameters travel in the query string. Nothing is sent until a
 * response function is called on the returned request.
 */
object HttpRequests {

    @JvmStatic
    fun httpGet(url: String, params: List<Pair<String, Any?>>? = null): Request =
        Fuel.get(url, params)

    @JvmStatic
    fun get(url: String, params: List<Pair<String, Any?>>? = null): Request = httpGet(url, params)
}
