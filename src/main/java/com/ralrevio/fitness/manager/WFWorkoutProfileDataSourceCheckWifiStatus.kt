package com.ralrevio.fitness.manager

import kotlin.jvm.internal.Ref

internal fun checkWifiStatusCapability(
    source: WFWorkoutProfileDataSource,
    isWifiCapable: Ref.BooleanRef
) {
    // With no sensor, isWifiCapable keeps its prior value. A null status yields false.
    source.sensor?.apply {
        val status = wftnpStatus
        // WFTNP states 0, 1 and 3 mean the sensor supports Wi-Fi
        isWifiCapable.element =
            status?.wftnpState == 0 || status?.wftnpState == 1 || status?.wftnpState == 3
    }
}
