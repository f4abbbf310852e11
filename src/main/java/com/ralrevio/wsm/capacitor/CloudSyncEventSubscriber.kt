package com.ralrevio.wsm.capacitor

/* Sends common sub type events directly to their specific subscriber sub-functions */

internal class CloudSyncEventSubscriber(
    private val subscribers: SensorManagerPlugin.MyKotlinCommonSubscribers
) :
    (Any, Any?) -> Unit {

    /**
     * Both arguments are passed on unchanged to the shared subscriber set.
     */
    override fun invoke(subType: Any, value: Any?) {
        subscribers.onCloudSyncEvent(subType, value)
    }
}
