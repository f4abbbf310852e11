/*
 * Asks the workout sync manager whether it is authorized and available, then sends both values,
 * tied to the event's route, as a share-service status to the settings manager.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.fitness.manager.healthConnect.WFHealthConnectWorkoutSyncManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.event.SettingsRequestShareServiceStatusEvent

suspend fun requestShareServiceStatus(
    event: SettingsRequestShareServiceStatusEvent,
    settingsManager: SettingsManager
) {
    val manager = WFHealthConnectWorkoutSyncManager.get()
    val authorized = manager.isAuthorized()
    // Called with launchIfUpdateRequired set to false because this is only a status query.
    val availabilityStatus =
        manager.getAvailabilityStatus(launchIfUpdateRequired = false)
    settingsManager.sendShareServiceStatus(
        getShareServiceStatusResponse(
            route = event.type,
            isAvailable = availabilityStatus.isAvailable(),
            isAuthorized = authorized
        )
    )
}
