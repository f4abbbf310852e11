/*
 * Keeps a sorted list of sensor view models in step with a current set of sensors. Each refresh
 * overload gets sensors from a different source (a supplier lambda, a manager query or a given
 * list), filters them, and hands the result to replace. replace drops models whose sensor id
 * vanished, adds models for new ids and then sorts.
 */
package com.ralrevio.fitness.utils

import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery

class WFSensorViewModelGroup(
    collection: Collection<WFSensorViewModel> = emptyList()
) : ArrayList<WFSensorViewModel>(collection) {

    fun refresh(
        fetchSensors: () -> List<StdSensor>,
        filter: (StdSensor) -> Boolean = { true },
    ) {
        val stdSensors = fetchSensors().filterTo(ArrayList(), filter)
        replace(stdSensors)
    }

    fun refresh(
        query: StdSensorQuery = StdSensorQuery(),
        filter: (StdSensor) -> Boolean = { true },
    ) {
        val stdSensors = StdSensorManager.get().getSensors(query).filterTo(ArrayList(), filter)
        replace(stdSensors)
    }

    fun refresh(
        sensors: List<StdSensor>,
        filter: (StdSensor) -> Boolean = { true },
    ) {
        val stdSensors = sensors.filterTo(ArrayList(), filter)
        replace(stdSensors)
    }

    private fun replace(sensors: List<StdSensor>) {
        // Remove models whose sensor is no longer in the list.
        for (model in toMutableList()) {
            if (sensors.none { it.sensorId == model.sensor.sensorId }) {
                remove(model)
            }
        }
        // Add models for sensors not yet in the group.
        for (sensor in sensors) {
            if (none { it.sensor.sensorId == sensor.sensorId }) {
                add(WFSensorViewModel(sensor))
            }
        }
        sort()
    }
}
