package com.ralrevio.kotlin_common

import com.ralrevio.kotlin_common.platform.KMustLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The internal subscriber callback will be called when its AppEventType is published
 *
 *   @param appEventSubType An object defining the sub type, as required for flexible event details.
 *   @param eventObject (optional) The data object provided in the event
 */
public typealias InternalSubscriberCallback = (appEventSubType: Any, eventObject: Any?) -> Unit

/**
 * The app event bus allows publishing of an app specific event to all who are subscribed.
 *
 * This generic event is intended for application internal use only.
 */
public class KAppEventBus internal constructor() {

    companion object {
        private const val TAG = "KAppEventBus"
    }

    private val ML = object : KMustLock() {
        val subscribers: MutableMap<KAppEventType, MutableList<KAppEventBusSubscriber>> = mutableMapOf()
    }

    /**
     * Publish an app event to all subscribers
     *
     * @param appEventType (mandatory) The specific event type
     * @param appEventSubType An object defining the sub type, as required for flexible event details.
     * @param eventObject (optional) The data object provided in the event
     */
    public fun publish(appEventType: KAppEventType, appEventSubType: Any, eventObject: Any?) {
        // publish returns at once; callbacks run later on the Main dispatcher, never inline on the
        // caller's thread.
        CoroutineScope(Dispatchers.Main).launch {
            var snapshot: List<KAppEventBusSubscriber>? = null
            ML.lock {
                // Copies the list under the same lock taken by subscribe and unsubscribe, then calls
                // subscribers outside it. A type with no subscribers delivers nothing.
                snapshot = ML.subscribers[appEventType]?.toList()
            }
            snapshot?.forEach { subscriber ->
                subscriber.callback(appEventSubType, eventObject)
            }
        }
    }

    public fun subscribe(appEventType: KAppEventType, callback: InternalSubscriberCallback): KAppEventBusSubscriber {
        val subscriber = KAppEventBusSubscriber(appEventType, callback)
        subscribe(subscriber)
        return subscriber
    }

    public fun subscribe(subscriber: KAppEventBusSubscriber) {
        ML.lock {
            // The list is created on the first subscription for a type. Subscribing the same
            // object twice adds it twice, so it is called twice per publish.
            val list = ML.subscribers.getOrPut(subscriber.appEventType) { mutableListOf() }
            list.add(subscriber)
        }
    }

    public fun unsubscribe(subscriber: KAppEventBusSubscriber) {
        ML.lock {
            // Matches by id because data class equality ignores id. Every entry with that id is
            // removed, including duplicates.
            ML.subscribers[subscriber.appEventType]?.removeAll { it.id == subscriber.id }
        }
    }

    /**
     * Call this method when app available subscribers are neither needed nor expected.
     */
    public fun release() {
        ML.lock {
            // Drops subscribers for every type. Later subscribe calls still work.
            ML.subscribers.clear()
        }
    }
}
