package com.ralrevio.fitness.ui.activity

import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType

class StdCfgManagerListener : StdCfgManager.Listener() {
    /**
     * This one override is empty, so config change callbacks do nothing here.
     */
    override fun onCfgChanged(
        appToken: String?,
        profileId: Int,
        cfgType: StdCfgType,
        intentTag: String?
    ) {
        // Config changes need no handling on this screen
    }
}
