/*
 * Tracks whether the device has a validated internet connection and pushes that state to the rest
 * of the app. registerCallback fetches the ConnectivityManager and subscribes the shared callback
 * to networks that have both the internet and validated capabilities. Before registerCallback
 * runs, unregisterCallback does nothing, because the manager is still null. On each available or
 * lost event, the callback updates LivedoorNews' online flag. When network checks are enabled, it
 * also posts a FlagEvent carrying checkConnection's result, which rescans every network rather
 * than trusting the one named in the event.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.event.EventBus
import app.event.FlagEvent
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.main.MainActivity
import timber.log.Timber

class NetworkChecker2 (private val context: Context) {

    /**
     * Null until registerCallback runs, so checkConnection returns false before registration.
     */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Kept as one instance so unregisterCallback can pass the same object that was registered.
     */
    private val callback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            LivedoorNews.setOnline(true)
            if (LivedoorNews.isNetworkCheckEnabled()) {
                // An available event posts only while isOffline is set, which onLost does; the
                // flag is then cleared, so a second onAvailable does not post again.
                if (MainActivity.isOffline) {
                    try {
                        EventBus.post(FlagEvent(checkConnection()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    MainActivity.isOffline = false
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // The state is recomputed from all networks, because losing one network, such as
            // Wi-Fi, may leave another validated one, such as cellular; any exception counts as
            // offline.
            LivedoorNews.setOnline(try { checkConnection() } catch (e: Exception) { false })
            if (LivedoorNews.isNetworkCheckEnabled()) {
                try {
                    EventBus.post(FlagEvent(checkConnection()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Set even when network checks are disabled, so the next onAvailable posts once checks
            // are enabled.
            MainActivity.isOffline = true
        }
    }

    fun registerCallback() {
        Timber.d("NewNetworkChecker registerNetworkCallback")

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager?.registerNetworkCallback(networkRequest, callback)
    }

    fun unregisterCallback() {
        Timber.d("NewNetworkChecker unregisterNetworkCallback")
        connectivityManager?.unregisterNetworkCallback(callback)
    }

    //return false : network lost
    private fun checkConnection(): Boolean {
        var isConnected = false
        if (connectivityManager != null) {
            // getNetworkCapabilities can return null for a network that has already gone, and
            // mapNotNull drops those.
            val allNetworks = connectivityManager!!.allNetworks
            var capabilities = allNetworks?.let {
                it.mapNotNull { network ->
                    connectivityManager?.getNetworkCapabilities(network)
                }
            }
            capabilities = capabilities?.filter { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
            // For example, if Wi-Fi is lost but a validated cellular network remains, the filtered
            // list is non-empty and the result is true; isWiFi is only logged.
            val connected = capabilities?.isNotEmpty()
            val isWiFi = capabilities?.let {
                it.any { networkCapabilities ->
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
            }
            Timber.d("NewNetworkChecker checkConnection isConnected: %s isWiFi: %s", connected, isWiFi)
            isConnected = connected ?: false
        }
        return isConnected
    }
}
