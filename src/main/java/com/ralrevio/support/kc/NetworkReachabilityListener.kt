/*
 * Maps Android network state changes to KApp reachability: CONNECTED reports REACHABLE, and every
 * other state, such as CONNECTING or DISCONNECTED, reports UNREACHABLE.
 */
package com.ralrevio.support.kc

import android.net.NetworkInfo
import com.ralrevio.common.intents.NetworkIntentListener
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus

class NetworkReachabilityListener : NetworkIntentListener() {
    override fun onNetworkConnectionStateChanged(state: NetworkInfo.State, prevState: NetworkInfo.State) {
        if (state == NetworkInfo.State.CONNECTED) {
            KApp.get().onNetworkReachabilityStatusChanged(KNetworkReachabilityStatus.REACHABLE)
        } else {
            KApp.get().onNetworkReachabilityStatusChanged(KNetworkReachabilityStatus.UNREACHABLE)
        }
    }
}
