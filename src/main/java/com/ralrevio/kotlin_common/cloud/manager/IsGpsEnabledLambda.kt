/*
 * On invoke, copies gpsEnabled map entry for appToken into gpsEnabled field, null if absent.
 */
package com.ralrevio.kotlin_common.cloud.manager

internal class IsGpsEnabledLambda(
    var gpsEnabled: Boolean?,
    private val manager: KCloudLiveTrackManager,
    private val appToken: String,
) : () -> Unit {

    override fun invoke() {
        gpsEnabled = manager.ML.gpsEnabled[appToken]
    }
}
