/*
 * Pushes the manager's current cloud auth into KCloudAuthManager each time the cloud id changes,
 * whether logged on or off.
 */
package com.ralrevio.support.kc

import com.ralrevio.kotlin_common.manager.KCloudAuthManager
import com.ralrevio.support.cloud.StdCloudIdManager

internal class CloudIdListener(private val manager: StdKotlinCommonManager) : StdCloudIdManager.Listener() {
    override fun onCloudIdChanged(loggedOn: Boolean) {
        KCloudAuthManager.get().setCloudAuth(manager.cloudAuth)
    }
}
