/*
 * Tracks whether the device has a usable network, exposes it as a state flow and pushes each
 * change to a callback the caller supplies. The flow starts from a one-time NetworkChecker query
 * at construction. After that, a ConnectivityManager default-network callback updates it; the
 * callback is registered in onStart and unregistered in onStop. onResume can optionally re-check
 * and notify without touching the flow.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.compose.viewModel.WFComposeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model to retrieve network reachability status.
 */
class WFNetworkReachabilityViewModel(
    context: Context,
    private val notifyReachabilityOnResume: Boolean = false,
    var onNetworkReachabilityChanged: (Boolean) -> Unit,
) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFNetworkReachabilityViewModel"
    }

    /**
     * Both handlers switch to Dispatchers.Main, so the flow write and the caller's callback run on
     * the main thread instead of the ConnectivityManager callback thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            CoroutineScope(Dispatchers.Main).launch {
                _isNetworkReachable.value = true
                onNetworkReachabilityChanged(true)
            }
        }

        override fun onLost(network: Network) {
            CoroutineScope(Dispatchers.Main).launch {
                _isNetworkReachable.value = false
                onNetworkReachabilityChanged(false)
            }
        }
    }

    /**
     * Seeded from a synchronous check so collectors have a value before onStart registers the
     * system callback.
     */
    private val _isNetworkReachable: MutableStateFlow<Boolean> = MutableStateFlow(
        NetworkChecker.isNetworkAvailable(context)
    )
    val isNetworkReachable: StateFlow<Boolean> = _isNetworkReachable.asStateFlow()

    /**
     * Only invokes the callback with a fresh check; isNetworkReachable stays unchanged until the
     * system callback fires.
     */
    override fun onResume(context: Context) {
        if (notifyReachabilityOnResume) {
            onNetworkReachabilityChanged(NetworkChecker.isNetworkAvailable(context))
        }
    }

    override fun onStart(context: Context) {
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStop(context: Context) {
        try {
            val cm: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(networkCallback)
        } catch (e: RuntimeException) {
            Log.e(TAG, e, "onStop", "Failed to unregister network callback, likely not registered.")
        }
    }

    override fun TAG(): String = TAG
}
