package com.ralrevio.fitness.viewmodel

import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import kotlin.jvm.internal.Ref

/**
 * Results are returned only through the two Ref holders. Only the serial-number branch and the
 * type-filtering branch assign sensorSuggestions; the other branches leave it as it was.
 */
internal fun WFUniversalLinkHandlerViewModel.processFirmwareUpdateSensorSearch(
    query: StdSensorQuery,
    serialNumber: String?,
    sensorSuggestions: Ref.ObjectRef<List<StdSensor>>,
    localSensor: Ref.ObjectRef<StdSensor?>,
    productTypeId: Int?,
    bleAdvName: String?
) {
    val sensors = StdSensorManager.get().getSensors(query)
    val sensorList = sensors.toMutableList()

    if (serialNumber != null) {
        // all sensors are suggested, the one with the matching serial number is selected
        sensorSuggestions.element = sensorList
        val foundSensor = sensorList.firstOrNull { it.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER) == serialNumber }
        localSensor.element = foundSensor
    } else {
        // Both values are needed here: a sensor matches only if its mapped product type and its
        // name agree.
        if ((productTypeId != null) && (bleAdvName != null)) {
            // simple by product type and ble adv name
            val foundSensor = sensorList.firstOrNull {
                val sensorProductType = CruxWahooProductTypeUtils.fromProductType(it.productType)
                val result = sensorProductType == productTypeId && bleAdvName == it.name
                result
            }
            localSensor.element = foundSensor

        } else if (productTypeId == null) {
            // simple by name only
            val foundSensor = sensorList.firstOrNull { it.name == bleAdvName }
            localSensor.element = foundSensor

        } else {
            // In this branch only productTypeId is known. Automatic selection waits until
            // internalPollCountSec reaches 5, so earlier calls never choose a sensor.
            if (sensorList.count() == 1 && internalPollCountSec >= 5L) {
                // if only one sensor of type and we have minimum poll count try to select automatically
                val sensor = sensorList[0]
                val sensorProductType = CruxWahooProductTypeUtils.fromProductType(sensor.productType)
                // If the single sensor is of another type, localSensor keeps its previous value
                // rather than being cleared.
                if (sensorProductType == productTypeId) {
                    localSensor.element = sensor
                }
            } else {
                // too many to automatically choose, so only show those of the right type
                sensorSuggestions.element = sensorList.filter {
                    val sensorProductType = CruxWahooProductTypeUtils.fromProductType(it.productType)
                    sensorProductType == productTypeId
                }
                // if there is now only one sensor of the right type and we have minimum poll count, try to select
                if (sensorSuggestions.element.count() == 1 && internalPollCountSec >= 5L) {
                    localSensor.element = sensorSuggestions.element.firstOrNull()
                }
            }
        }
    }
}
