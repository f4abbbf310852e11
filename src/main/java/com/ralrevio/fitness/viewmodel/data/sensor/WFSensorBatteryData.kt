/*
 * Holds a sensor's battery percent, charging flag and optional level.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.capabilities.Battery

data class WFSensorBatteryData(val percent: Int, val isCharging: Boolean, val level: Battery.BatteryLevel?)
