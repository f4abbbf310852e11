// A plain stand-in for Ionic Portals' PortalsPubSub, not the library: it delivers each published
// message, on the publisher's thread, to the handlers subscribed to that topic.
package io.ionic.portals

data class SubscriptionResult(val topic: String, val data: Any?, val subscriptionRef: Int)

class PortalsPubSub {
    private val subscriptions = HashMap<String, LinkedHashMap<Int, (SubscriptionResult) -> Unit>>()
    private var lastRef = 0

    @Synchronized
    fun subscribe(topic: String, callback: (result: SubscriptionResult) -> Unit): Int {
        val ref = ++lastRef
        subscriptions.getOrPut(topic) { LinkedHashMap() }[ref] = callback
        return ref
    }

    @Synchronized
    fun unsubscribe(topic: String, subscriptionRef: Int) {
        subscriptions[topic]?.remove(subscriptionRef)
    }

    fun publish(topic: String, message: Any?) {
        val handlers = synchronized(this) { subscriptions[topic]?.entries?.toList() } ?: return
        for ((ref, callback) in handlers) {
            callback(SubscriptionResult(topic, message, ref))
        }
    }

    companion object {
        private val shared = PortalsPubSub()

        fun getShared(): PortalsPubSub = shared
    }
}
