/*
 * Keeps three observable lists of sensor view models for ELEMNT units, devices and other sensors,
 * and rebuilds them when asked. refresh builds a working group from each current list, updates all
 * three on the given dispatcher, then publishes new lists through the StateFlows. The lifecycle
 * and poll methods forward each call to every item in the three current lists, so they act on
 * whatever the last refresh published.
 */
package com.ralrevio.fitness.viewmodel.data

import android.content.Context
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.utils.toSensorViewModelGroup
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.ralrevio.support.stdsensors.StdSensorManager

class WFPairedDevicesViewModelData : WFViewModelData() {

    /**
     * Only refresh replaces this value; it starts empty, so lifecycle calls made before the first
     * refresh reach no items.
     */
    private val _elemnts = MutableStateFlow<List<WFSensorViewModel>>(emptyList())

    val elemnts: StateFlow<List<WFSensorViewModel>> = _elemnts.asStateFlow()

    private val _devices = MutableStateFlow<List<WFSensorViewModel>>(emptyList())

    val devices: StateFlow<List<WFSensorViewModel>> = _devices.asStateFlow()

    private val _sensors = MutableStateFlow<List<WFSensorViewModel>>(emptyList())

    val sensors: StateFlow<List<WFSensorViewModel>> = _sensors.asStateFlow()


    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // Groups are built from the current values before the thread switch, so each refresh
        // starts from the items published last time.
        val newElemnts = _elemnts.value.toSensorViewModelGroup()
        val newDevices = _devices.value.toSensorViewModelGroup()
        val newSensors = _sensors.value.toSensorViewModelGroup()

        withContext(dispatcher) {
            // Paired ELEMNTs, leaving out the RIVAL
            newElemnts.refresh(
                StdSensorManager.get().pairedElemnts
                    .mapNotNull { it.elemnt },
                { it.productType != ProductType.WAHOO_ELEMNT_RIVAL }
            )

            // Devices and sensors use the same query with opposite isDevice predicates, so each
            // queried entry passes exactly one of the two filters.
            newDevices.refresh(
                WFApplication.defaultPairedSensorQuery(true),
                { WFSensorQueryUtils.isDevice(it) }
            )

            newSensors.refresh(
                WFApplication.defaultPairedSensorQuery(true),
                { !WFSensorQueryUtils.isDevice(it) }
            )
        }
        // Collectors are told of new lists only here, after withContext returns, so observers
        // never see a partly refreshed set.
        _elemnts.value = newElemnts.toMutableList()
        _devices.value = newDevices.toMutableList()
        _sensors.value = newSensors.toMutableList()
    }

    /**
     * Calls go to elemnts, then devices, then sensors.
     */
    fun onResume(context: Context) {
        _elemnts.value.forEach { it.onResume(context) }
        _devices.value.forEach { it.onResume(context) }
        _sensors.value.forEach { it.onResume(context) }
    }

    fun onStart(context: Context) {
        _elemnts.value.forEach { it.onStart(context) }
        _devices.value.forEach { it.onStart(context) }
        _sensors.value.forEach { it.onStart(context) }
    }

    fun onStop(context: Context) {
        _elemnts.value.forEach { it.onStop(context) }
        _devices.value.forEach { it.onStop(context) }
        _sensors.value.forEach { it.onStop(context) }
    }

    fun onPoll(
        pollCountSec: Long,
        context: Context,
    ) {
        _elemnts.value.forEach { it.onPoll(pollCountSec, context) }
        _devices.value.forEach { it.onPoll(pollCountSec, context) }
        _sensors.value.forEach { it.onPoll(pollCountSec, context) }
    }

}
