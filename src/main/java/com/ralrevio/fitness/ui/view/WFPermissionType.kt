/*
 * Maps each permission problem to three string resource ids: a title, a description and a button
 * label. Each is chosen by an exhaustive when, so adding a constant forces all three to be
 * updated.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.compose.R

enum class WFPermissionType {
    NEARBY_DEVICES,
    ACCESS_FINE_LOCATION,
    LOCATION_SERVICES,
    BLUETOOTH,
    CAMERA;

    fun title() = when (this) {
        NEARBY_DEVICES -> R.string.Nearby_wifi_devices_required
        ACCESS_FINE_LOCATION -> R.string.Location_permissions_required
        LOCATION_SERVICES -> R.string.Location_services_disabled
        BLUETOOTH -> R.string.Bluetooth_required
        CAMERA -> R.string.settings_camera_required
    }

    fun description() = when (this) {
        NEARBY_DEVICES -> R.string.Pairing_sensors_wifi_error_description
        ACCESS_FINE_LOCATION -> R.string.FINE_Location_Permissions_required_BT_desc
        LOCATION_SERVICES -> R.string.workout_tab_gps_disconnected_desc
        BLUETOOTH -> R.string.Turn_on_Bluetooth_to_allow_sensors_to_be_connected
        CAMERA -> R.string.settings_camera_required_desc
    }

    /**
     * Returns 0 where no action button exists. 0 is never a valid Android resource id, and callers
     * test for it before resolving the string.
     */
    fun button() = when (this) {
        NEARBY_DEVICES -> R.string.Enable_nearby_wifi_devices_sentence_cased
        ACCESS_FINE_LOCATION -> R.string.Grant_location_permissions
        LOCATION_SERVICES, BLUETOOTH -> 0
        CAMERA -> R.string.settings_ios_Open_settings
    }
}
