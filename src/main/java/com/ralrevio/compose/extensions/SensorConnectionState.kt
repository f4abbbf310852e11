package com.ralrevio.compose.extensions

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState

/**
 * Translates sensor connection state to priority to compare two states.
 */
fun SensorConnectionState.toCompare(): Int =
    when (this) {
        // Lower numbers mean more connected, so CONNECTED sorts first in ascending order.
        SensorConnectionState.CONNECTED -> 1
        SensorConnectionState.CONNECTING -> 2
        SensorConnectionState.DISCONNECTING -> 3
        SensorConnectionState.DISCONNECTED -> 4
    }
