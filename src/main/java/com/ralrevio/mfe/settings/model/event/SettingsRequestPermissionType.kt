/*
 * onReceive maps permissionType strings to these constants by exact, case-sensitive name.
 */
package com.ralrevio.mfe.settings.model.event

enum class SettingsRequestPermissionType {
    none,
    emailNotifications,
    msgNotifications,
    phoneNotifications,
    batteryUnrestricted
}
