/*
 * Decides whether live-track delta transfer is on by combining the local debug config with a
 * remote feature flag.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.kotlin_common.adapter.KFeaturesAdapter
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.feature.StdFirebaseUtils

class StdKFeaturesAdapter : KFeaturesAdapter {

    override fun isLiveTrackDeltaTransferEnabled(): Boolean {
        val debug = StdCfgManager.get().isDebug
        val enabledForLocalApp = StdFirebaseUtils.isEnabledForLocalApp(
            "live_track_delta_transfer_enabled", false
        )
        // Either source is enough, so with isDebug true the flag's value does not matter.
        return debug || enabledForLocalApp
    }
}
