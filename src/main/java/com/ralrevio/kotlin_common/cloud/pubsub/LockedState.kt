/*
 * Holds the subscription lists, clientId and handshake flags that KPubSubClient reads and changes
 * only inside lock blocks.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

import com.ralrevio.kotlin_common.platform.KMustLock

internal class LockedState : KMustLock() {
    val pendingSubscriptions = mutableListOf<KPubSubSubscription>()
    val activeSubscriptions = mutableListOf<KPubSubSubscription>()
    var clientId: String? = null
    var handshakeRequested = false
    var handshakeProcessed = false
}
