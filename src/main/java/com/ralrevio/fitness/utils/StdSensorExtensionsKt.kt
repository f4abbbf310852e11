package com.ralrevio.fitness.utils

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiConnectionState
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType
import com.ralrevio.support.database.StdCfgElemnt
import com.ralrevio.support.stdprocessors.StdBatteryProcessor
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdprocessors.StdSensorManagedFwuProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorElemnt

fun StdSensor.canSkipWifiSetup(): Boolean = when (productType) {
    ProductType.WAHOO_TREADMILL -> false
    else -> true
}

fun StdSensor.isFwuWifiCarouselSupported(): Boolean = when (productType) {
    ProductType.WAHOO_TREADMILL -> true
    else -> false
}

fun StdSensor.isFwuWifiOnly(): Boolean = when (productType) {
    ProductType.WAHOO_TREADMILL -> false
    else -> {
        val isWifiConnected = getProcessor(StdBoltWifiProcessor::class.java)?.wifiStatus?.let {
            // A missing wifi processor or status counts as not connected.
            it.connectionState == CruxCodecBtleBoltWifiConnectionState.CONNECTED
        } ?: false
        val isFwuCapable = getProcessor(StdSensorManagedFwuProcessor::class.java) != null
        // Both a wifi connection and a managed firmware-update processor are required.
        isWifiConnected && isFwuCapable
    }
}

fun StdSensor.isQuickStartWifiSupported(): Boolean = when (productType) {
    ProductType.WAHOO_TREADMILL -> true
    ProductType.WAHOO_KICKR -> StdHardwareRevisionHelper.isKickr24(this)
    else -> false
}

/**
 * A sensor has low battery if:
 * - the sensor is of mutliple types and either individual sensor has low battery (pedals)
 * - the sensor is of a single type and the sensor has low battery (primary battery only)
 *
 * @param threshold the threshold of battery percent to be considered low, inclusive.
 */
fun StdSensor.hasLowBattery(threshold: Int = 20): Boolean {
    // A sensor without a battery processor never reports low battery.
    val batteryProc = getProcessor(StdBatteryProcessor::class.java) ?: return false
    when (productType) {
        ProductType.WAHOO_POWER_PEDALS_LEFT -> {
            val rightPedalBattery =
                getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
            // A percent of -1 is never treated as low.
            val primaryLowBattery = if (batteryProc.batteryPercent == -1) {
                false
            } else {
                batteryProc.batteryPercent <= threshold
            }

            if (rightPedalBattery == null) {
                // if there's only the left, only go off the primary battery
                return primaryLowBattery
            } else {
                // if both, then check for either to be low battery
                if (!primaryLowBattery
                    && (rightPedalBattery.batteryPercent == -1
                            || rightPedalBattery.batteryPercent > threshold)
                ) {
                    return false
                }
                return true
            }
        }
        else -> {
            // A -1 percent is not low, and the threshold itself counts as low, so 20 with the
            // default gives true.
            if (batteryProc.batteryPercent == -1) return false
            return batteryProc.batteryPercent <= threshold
        }
    }
}

fun StdSensor.devEasterEggCanSkipWifiSetupAndFwu(): Boolean = when (productType) {
    ProductType.WAHOO_KICKR -> false
    else -> true
}

fun StdSensor.isGen3BikeComputer(): Boolean {
    // Only StdSensorElemnt instances can match. Every other sensor returns false.
    if (this is StdSensorElemnt) {
        val boltType = cruxBoltType
        if (boltType == CruxBoltType.ACE
            || boltType == CruxBoltType.BOLT_3
            || boltType == CruxBoltType.ROAM_3
        ) {
            return true

        }
    }

    return false
}

fun StdSensor.isGen3BikeComputerFirstRunComplete(): Boolean {
    // Other sensor types log a warning and are treated as complete.
    if (!isGen3BikeComputer()) {
        Log.w("StdSensor", "isGen3BikeComputerFirstRunComplete >> called on non-gen3 bike computer")
        return true
    }

    // first run state 1 means the first run is complete
    val isFirstRunComplete =
        StdCfgElemnt.getFirstRunState(appToken ?: "") == 1
    // A disconnected sensor counts as complete whatever the stored first-run state is.
    return isFirstRunComplete || !isConnected
}
