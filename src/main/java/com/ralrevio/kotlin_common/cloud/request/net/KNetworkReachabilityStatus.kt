/*
 * Reports network reachability; UNKNOWN counts as not reachable.
 */
package com.ralrevio.kotlin_common.cloud.request.net

enum class KNetworkReachabilityStatus {
    REACHABLE, UNREACHABLE, UNKNOWN;

    fun isReachable(): Boolean {
        return this == REACHABLE
    }
}
