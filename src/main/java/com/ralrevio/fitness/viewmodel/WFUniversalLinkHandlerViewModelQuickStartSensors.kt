/*
 * Finds sensors that match the link's product type and advertised BLE name. The result comes back
 * through two reference holders rather than a return value: either one sensor picked automatically
 * or a list of suggestions.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlin.jvm.internal.Ref

internal suspend fun WFUniversalLinkHandlerViewModel.findQuickStartSensors(
    bleAdvName: String?,
    productType: ProductType?,
    localSensor: Ref.ObjectRef<StdSensor?>,
    sensorSuggestions: Ref.ObjectRef<List<StdSensor>>
) {
    // The filter's default depends on whether a name was given: true is passed only when
    // bleAdvName is null.
    val query = WFApplication.defaultSensorDiscoveryFilter(bleAdvName == null)
    if (productType != null) {
        query.allow(productType)
    }
    if (bleAdvName != null) {
        query.nameEquals(bleAdvName)
    }
    val sensors = StdSensorManager.get().getSensors(query).toMutableList()
    // A single match is only picked automatically after at least 5 seconds of polling
    if (sensors.size == 1 && internalPollCountSec >= 5L) {
        localSensor.element = sensors[0]
    } else {
        // Zero matches, several matches, or one match found too early all become suggestions, and
        // localSensor is left unchanged.
        sensorSuggestions.element = sensors
    }
}
