/*
 * Exposes the host app's network reachability to shared code. On each call, get() returns the
 * KApp-registered implementation, or logs a warning and returns KAppAdapterStub if none is found.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus
import com.ralrevio.kotlin_common.utils.KLog

interface KAppAdapter : KAdapter {
    fun getNetworkReachabilityStatus(): KNetworkReachabilityStatus

    companion object {
        private const val TAG = "KAppAdapter"
        fun get(): KAppAdapter = KApp.get().getAdapter(KAppAdapter::class) ?: run {
            KLog.w(TAG, "No KAppAdapter registered, using stub")
            KAppAdapterStub
        }
    }
}
