/*
 * Serializable event carrying the type of share service to deauthorize.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

@Serializable
data class SettingsDeauthorizeShareServiceEvent(
    val type : String
) : java.io.Serializable {
}
