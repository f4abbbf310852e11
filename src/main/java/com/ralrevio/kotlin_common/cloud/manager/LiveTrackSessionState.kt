package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.platform.KMustLock

/** State specific for live track manager */
internal class LiveTrackSessionState(manager: KCloudLiveTrackManager) : KMustLock() {
    val workoutInfos = mutableListOf<KCloudLiveTrackManager.WorkoutInfo>()

    var state: KCloudLiveTrackManager.State = manager.State_READY()

    var ltToken: String? = null

    /** Maps appToken to routeClId*/
    val routeClIds: MutableMap<String, Long?> = mutableMapOf() // appToken

    val gpsEnabled: MutableMap<String, Boolean?> = mutableMapOf() // appToken

    /**
     * A negative check time means never checked, so the first feature query always asks the
     * adapter instead of trusting the false default.
     */
    var featureCheck: Pair<Boolean, Long> =
        Pair(false, -1) // isEnabled, lastCheckedTimeSinceBootMs
}
