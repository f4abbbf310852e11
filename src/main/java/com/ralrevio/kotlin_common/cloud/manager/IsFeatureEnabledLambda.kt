/*
 * Reports whether live track delta transfer is enabled via isFeatureEnabled, caching the answer
 * with the uptime it was fetched so the features adapter is queried no more than once per minute.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.adapter.KFeaturesAdapter
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog

internal class IsFeatureEnabledLambda(
    var isFeatureEnabled: Boolean,
    private val manager: KCloudLiveTrackManager,
) : () -> Unit {

    override fun invoke() {
        isFeatureEnabled = manager.ML.featureCheck.first
        val mapCheckTimeMs = manager.ML.featureCheck.second
        // A negative time is treated as never checked and forces a fresh query.
        if (mapCheckTimeMs < 0 || KTimePeriod.upTimeHasElapsed(mapCheckTimeMs, 60000L) // 1 minute
        ) {
            isFeatureEnabled =
                KFeaturesAdapter.get().isLiveTrackDeltaTransferEnabled()
            manager.ML.featureCheck = Pair(isFeatureEnabled, KTimePeriod.upTimeMs())
            KLog.v(
                "KCloudLiveTrackManager",
                "isFeatureEnabled updating cache $isFeatureEnabled"
            )
        }
    }
}
