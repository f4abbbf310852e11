/*
 * Revokes workout sync authorization and sends the resulting share-service status for the event's
 * route to the settings manager.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.fitness.manager.healthConnect.WFHealthConnectWorkoutSyncManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.event.SettingsDeauthorizeShareServiceEvent

suspend fun deauthorizeShareService(
    event: SettingsDeauthorizeShareServiceEvent,
    settingsManager: SettingsManager
) {
    val type = event.type
    val success = WFHealthConnectWorkoutSyncManager.get().deauthorize()
    // Authorization is sent as !success, so a failed revoke is reported as still authorized;
    // availability is always sent as true.
    settingsManager.sendShareServiceStatus(
        getShareServiceStatusResponse(
            route = type,
            isAvailable = true,
            isAuthorized = !success
        )
    )
}
