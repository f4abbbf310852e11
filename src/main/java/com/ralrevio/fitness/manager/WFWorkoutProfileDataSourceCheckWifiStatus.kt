/*
 * Sets the holder to true when the sensor's Wi-Fi status is connecting, discoverable or paired to
 * the app, and false otherwise; with no sensor the holder is left unchanged.
 */
package com.ralrevio.fitness.manager

import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus.WftnpState
import kotlin.jvm.internal.Ref

internal fun checkWifiStatusCapability(
    source: WFWorkoutProfileDataSource,
    isWifiCapable: Ref.BooleanRef
) {
    source.sensor?.apply {
        val status = wftnpStatus
        // A null status makes all three comparisons false, so the holder ends up false.
        isWifiCapable.element =
            status?.wftnpState == WftnpState.CONNECTING_TO_NETWORK || status?.wftnpState == WftnpState.DISCOVERABLE || status?.wftnpState == WftnpState.PAIRED_TO_APP
    }
}
