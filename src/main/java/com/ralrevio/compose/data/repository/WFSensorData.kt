package com.ralrevio.compose.data.repository

import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.conn.connections.params.ProductType

/**
 * State holder object for current state of a single sensor.
 * */
data class WFSensorData(
    val sensorId: Int,
    val isPairedToAnyProfile: Boolean = false,

    val productType: ProductType = ProductType.UNKNOWN,
    val sensorType: HardwareConnectorTypes.SensorType = HardwareConnectorTypes.SensorType.UNKNOWN,

    val manufacturer: String = "",
    val name: String = "",

    val connectionState: HardwareConnectorEnums.SensorConnectionState = HardwareConnectorEnums.SensorConnectionState.DISCONNECTED,
    val healthCheckState: Int = 1,

    val isRequested: Boolean = false,
    val antId: Int = -1,
    val networkType: HardwareConnectorTypes.NetworkType = HardwareConnectorTypes.NetworkType.BTLE,
    val firmwareVersion: String = "",

    val isMultiSensor: Boolean = false,

    val  odometerM: Long = 0xFFFFFFFFL,
    val  chargeCount: Int = 0XFFFF,
    val  levTalL: Int = 255,
    val  levTalCount: Int = 0,
    val  pioneerMode: Int = 0,

    val supportsSpindown: Boolean = false,
    val crankLengthM: Float = 0f,

    val battery: WFBatteryProcessorData = WFBatteryProcessorData(),
    val rssiBars: Int = 0,
    val lightMode: Int = 0,
)
