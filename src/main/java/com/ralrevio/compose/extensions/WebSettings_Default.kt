/*
 * Configures WebView settings for autoplaying media, JavaScript and a fit-to-width layout with
 * zoom turned off. The cache mode depends on whether the active network uses a Wi-Fi, cellular,
 * Ethernet or Bluetooth transport.
 */
package com.ralrevio.compose.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebSettings

fun WebSettings.applyDefaults(context: Context) {
    this.mediaPlaybackRequiresUserGesture = false
    this.javaScriptEnabled = true
    this.loadWithOverviewMode = true
    this.useWideViewPort = true
    this.displayZoomControls = false
    this.setSupportZoom(false)

    // With a network, the cache follows normal HTTP rules; offline, cached pages are served even
    // when stale, and the network is used only if there is no cached copy.
    if (context.isNetworkAvailable()) {
        this.cacheMode = WebSettings.LOAD_DEFAULT
    } else {
        this.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
    }
}

// This library requires ACCESS_NETWORK_STATE permission
private fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A missing active network and missing capabilities both count as no network.
    val network = connectivityManager.activeNetwork ?: return false
    val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
}
