/*
 * Maps the platform network check onto the shared reachability enum, asking NetworkChecker with
 * the stored Context on every call so nothing is cached.
 */
package com.ralrevio.support.kc.kadapter

import android.content.Context
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.kotlin_common.adapter.KAppAdapter
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus

class StdKAppAdapter(
    val context: Context,
) : KAppAdapter {

    /**
     * Only two results come from here: available gives REACHABLE, anything else UNREACHABLE.
     */
    override fun getNetworkReachabilityStatus(): KNetworkReachabilityStatus =
        if (NetworkChecker.isNetworkAvailable(context))
            KNetworkReachabilityStatus.REACHABLE
        else
            KNetworkReachabilityStatus.UNREACHABLE

    companion object {
        private const val TAG = "StdKAppAdapter"
    }
}
