/*
 * On invoke, copies the current state's trackingAppToken into value, possibly null.
 */
package com.ralrevio.kotlin_common.cloud.manager

internal class TrackingAppTokenLambda(
    var value: String?,
    private val manager: KCloudLiveTrackManager,
) : () -> Unit {

    override fun invoke() {
        value = manager.ML.state.trackingAppToken
    }
}
