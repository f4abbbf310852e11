/*
 * On invoke, copies the routeClIds entry for appToken into routeClId, leaving null when absent.
 */
package com.ralrevio.kotlin_common.cloud.manager

internal class GetSelectedRoutedClIdLambda(
    var routeClId: Long?,
    private val manager: KCloudLiveTrackManager,
    private val appToken: String,
) : () -> Unit {

    override fun invoke() {
        routeClId = manager.ML.routeClIds[appToken]
    }
}
