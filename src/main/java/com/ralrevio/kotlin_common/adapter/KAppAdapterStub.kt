/*
 * Fallback that reports KNetworkReachabilityStatus.UNREACHABLE for every query when no host
 * adapter is registered.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus

internal object KAppAdapterStub : KAppAdapter {
    override fun getNetworkReachabilityStatus(): KNetworkReachabilityStatus = KNetworkReachabilityStatus.UNREACHABLE
}
