package com.ralrevio.kotlin_common

import kotlin.random.Random

/**
 * Defines information for subscribing and unsubscribing
 *
 * @param appEventType (mandatory) The specific event type
 * @param callback (mandatory) This will be called when an appEvent with the appEventType specified above is published.
 */
public data class KAppEventBusSubscriber internal constructor(
    val appEventType: KAppEventType,
    internal val callback: InternalSubscriberCallback,
) {
    /**
     * Ranges from 0 to 64534. It is declared outside the constructor, so equals and hashCode
     * ignore it.
     */
    internal val id = Random.nextInt(65535)

    public fun subscribe() {
        KApp.get().subscribe(this)
    }

    public fun unsubscribe() {
        KApp.get().unsubscribe(this)
    }
}
