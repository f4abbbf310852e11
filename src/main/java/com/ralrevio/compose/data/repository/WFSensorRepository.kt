package com.ralrevio.compose.data.repository

import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.capabilities.Battery
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Utility to replace an element in an [Iterable]
 * */
fun <E> Iterable<E>.replace(old: E, new: E): List<E> = map { if (it == old) new else it }

/**
 * [StdSensor] extension function to determine if the
 * input sensor is a multi-sensor (i.e. Wahoo Left Power Pedal).
 * @return true if the left pedal has a paired right pedal
 */
val StdSensor.isMultiSensor: Boolean
    get() {
        // Only a left pedal can count as a multi-sensor, so any other product type always yields
        // false and the remote sensor list is never read for it.
        val isLeft = productType == ProductType.WAHOO_POWER_PEDALS_LEFT
        // An empty remote sensor list, or one with no match, gives false; one matching right pedal
        // is enough.
        return isLeft && getRemoteOnlySensors(false).any {
            // A right pedal that is listed but not paired does not make the left pedal a
            // multi-sensor.
            it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT &&
                    it.isPaired
        }
    }

/**
 * [StdSensor] extension function to get the sensor icon.
 * Uses the product photo from [WFProductTypeResources] and falls back
 * to the icon from [ProductTypeResources].
 * @see [ProductTypeResources]
 * @see [isMultiSensor]
 * */
internal fun StdSensor.getIcon(): Int =
    WFProductTypeResources.getProductPhotoRes(productType, isMultiSensor) ?:
        ProductTypeResources.getIcon(productType, isMultiSensor)

/**
 * [WFSensorData] extension function to get the sensor icon.
 * Uses the product photo from [WFProductTypeResources] and falls back
 * to the icon from [ProductTypeResources].
 * @see [ProductTypeResources]
 * @see [WFSensorData.isMultiSensor]
 * */
fun WFSensorData.getIcon(): Int =
    WFProductTypeResources.getProductPhotoRes(productType, isMultiSensor) ?:
        ProductTypeResources.getIcon(productType, isMultiSensor)

/**
 * [WFBatteryProcessorData] extension function to determine if it has a known battery state
 * @return true if the input battery data has a known battery level or
 * a valid battery percent
 * */
val WFBatteryProcessorData.hasKnownBatteryState: Boolean
    get() = batteryLevel != Battery.BatteryLevel.UNKNOWN || batteryPercent ?: -1 >= 0
