/*
 * Forwards each cloud entity change to the shared subscribers, passing only the entity, not its
 * type.
 */
package com.ralrevio.wsm.capacitor

internal class CloudEntityChangedSubscriber(
    private val subscribers: SensorManagerPlugin.MyKotlinCommonSubscribers
) : (Any, Any?) -> Unit {

    override fun invoke(
        entityType: Any,
        entity: Any?
    ) {
        subscribers.onCloudEntityChanged(entity)
    }
}
