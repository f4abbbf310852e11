/*
 * A callable that, when invoked, copies the manager's current trackingStats from ML.state into the
 * shared ObjectRef.
 */
package com.ralrevio.kotlin_common.cloud.manager

import kotlin.jvm.internal.Ref

private class TrackingStatsGetter(
    private val value: Ref.ObjectRef<KCloudLiveTrackManager.KCloudLiveTrackStats?>,
    private val manager: KCloudLiveTrackManager
) : () -> Unit {
    override fun invoke() {
        value.element = manager.ML.state.trackingStats
    }
}
