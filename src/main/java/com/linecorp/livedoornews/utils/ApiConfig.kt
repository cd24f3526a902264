/*
 * Builds the server base URL, domain and token header map from string resources and exposes them
 * under several getter names, together with a connectivity check. ApiConfig's values are fixed on
 * first access. The top-level functions read the same object, so every path returns the same
 * instances. The network check reports true only when the active network has Wi-Fi or cellular
 * transport.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.linecorp.livedoornews.R

/**
 * The one server config: values are read from resources once, on first use of ApiConfig. Callers
 * reach it also as NetworkUtil and NetworkUtils, and by the getter names below.
 */
object ApiConfig {
    /**
     * The JVM getter is renamed so it does not clash with the explicit getApiBaseUrl() below, and
     * domain and appTokens are renamed for the same reason.
     */
    @get:JvmName("apiBaseUrl")
    val apiBaseUrl: String = AppResources.getString(R.string.app_domain_production) +
            AppResources.getString(R.string.api_suffix)

    // Built but never read.
    private val newApiBaseUrl: String = AppResources.getString(R.string.app_domain_new_production) +
            AppResources.getString(R.string.api_suffix)

    @get:JvmName("domain")
    val domain: String = AppResources.getString(R.string.app_domain_production)

    @get:JvmName("appTokens")
    val appTokens: HashMap<String, String> = hashMapOf(
            AppResources.getString(R.string.app_token_name) to
                    AppResources.getString(R.string.app_token)
    )

    val baseUrl: String
        get() = apiBaseUrl

    @JvmStatic
    fun getApiBaseUrl(): String = apiBaseUrl

    @JvmStatic
    fun getDomain(): String = domain

    @JvmStatic
    fun getAppTokens(): HashMap<String, String> = appTokens

    /**
     * Returns the same mutable map instance as appTokens, so a caller's edits show up in every
     * later call.
     */
    @JvmStatic
    fun requestHeaders(): HashMap<String, String> = appTokens

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
            com.linecorp.livedoornews.utils.isNetworkAvailable(context)

    @JvmStatic
    fun isConnected(context: Context): Boolean =
            com.linecorp.livedoornews.utils.isNetworkAvailable(context)
}

fun getApiBaseUrl(): String = ApiConfig.apiBaseUrl

fun getAppTokens(): HashMap<String, String> = ApiConfig.appTokens

fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)

    // Null capabilities, as when no network is active, give false, and a network with only
    // Ethernet transport also gives false.
    return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
}
