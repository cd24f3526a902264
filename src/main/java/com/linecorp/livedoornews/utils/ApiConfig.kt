package com.linecorp.livedoornews.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.linecorp.livedoornews.R

/**
 * Top-level values are read from resources once, on first use of this file.
 */
val apiBaseUrl: String = AppResources.getString(R.string.app_domain_production) +
        AppResources.getString(R.string.api_suffix)

// Built but never read.
private val newApiBaseUrl: String = AppResources.getString(R.string.app_domain_new_production) +
        AppResources.getString(R.string.api_suffix)

val domain: String = AppResources.getString(R.string.app_domain_production)

val appTokens: HashMap<String, String> = hashMapOf(
        AppResources.getString(R.string.app_token_name) to
                AppResources.getString(R.string.app_token)
)

fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)

    // Only Wi-Fi or cellular counts. Other transports, or no active network, give false.
    return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
}
