/*
 * Wraps one StdSensor in a view model that keeps a set of per-feature data holders up to date. A
 * sensor listener runs between start and stop. It drops callbacks for other sensor ids and calls
 * refresh, which launches one coroutine that refreshes every holder in turn. Polling counts
 * consecutive disconnected polls into a StateFlow and also triggers periodic refreshes. Equality
 * and hashing come from the sensor id, and ordering comes from the sensor comparator.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.fitness.utils.WFSensorComparator
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataHeadwind
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataInfo
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickr
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrAdvanced
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrBike
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrCfg
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrRollr
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrRun
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataPowrlink
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataRunCalibration
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataSpindown
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataWftnp
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelViewModelDataBatteryInfo
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager

import java.text.DecimalFormat

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModel(
    val sensor: StdSensor,
    private val cfg : WFSensorViewModelCfg = WFSensorViewModelCfg()
) : WFComposeViewModel(), Comparable<WFSensorViewModel> {

    companion object {
        private const val TAG = "WFSensorViewModel"

        internal val DF1 = DecimalFormat("0.0")
        internal val DF3 = DecimalFormat("0.000")
    }

    val sensorId get() = sensor.sensorId

    override fun TAG() = "$TAG/${sensor.name}"

    /**
     * Runs once per poll tick. The counter grows by one on each tick while the sensor is
     * disconnected and drops to 0 on the first connected tick.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        viewModelScope.launch {
            if (!sensor.isConnected) {
                _disconnectedCounter.value = _disconnectedCounter.value + 1
            } else {
                _disconnectedCounter.value = 0
            }
        }
        // Refreshes only when the tick count is a multiple of cfg.pollHz. With pollHz 5, ticks 0,
        // 5 and 10 refresh and the rest do not. pollHz must be nonzero, because Int modulo by zero
        // throws.
        if (pollCountSec.toInt() % cfg.pollHz == 0) refresh()
    }

    /**
     * Resume refreshes on the main dispatcher instead of the IO default that polling and sensor
     * callbacks use.
     */
    override fun onResume(context: Context) = refresh(Dispatchers.Main)

    /**
     * Start and stop must be paired, or sensor callbacks keep arriving after the screen stops.
     */
    override fun onStart(context: Context) {
        mStdSensorListener.start(context)
    }
    override fun onStop(context: Context) {
        mStdSensorListener.stop()
    }

    /**
     * Two view models are equal when their sensor ids match, even if they hold different sensor
     * objects. Any other object is compared by the superclass.
     */
    override fun equals(other: Any?) : Boolean {
        if (other != null && other is WFSensorViewModel) {
            return sensor.sensorId == other.sensor.sensorId
        } else {
            return super.equals(other)
        }
    }
    /**
     * Consistent with equals, because equal ids give equal hashes. For example, id 7 hashes to 38.
     */
    override fun hashCode() = sensor.sensorId + 31

    /**
     * Ordering is delegated to a fresh comparator on the two sensors, not on the ids used by
     * equals.
     */
    override fun compareTo(other: WFSensorViewModel) = WFSensorComparator().compare(this.sensor, other.sensor)

    // DisconnectedCounter

    private val _disconnectedCounter = MutableStateFlow(0)
    val disconnectedCounter = _disconnectedCounter.asStateFlow()

    /**
     * The reset goes through viewModelScope like the poll updates, so it is applied on the same
     * dispatcher as the increments.
     */
    fun resetDisconnectedCounter() {
        viewModelScope.launch {
            _disconnectedCounter.value = 0
        }
    }

    // Unpair

    fun unpairSensor() {
        // Unpairs through the profile manager before releasing the sensor. The view model still
        // holds the sensor afterwards.
        StdSensorProfileManager.get().unpair(sensor, true, "WFSensorViewModel.unpairSensor")
        sensor.releaseAll()
    }

    // Data

    val info = WFSensorViewModelDataInfo(sensor)
    val batteryInfo = WFSensorViewModelViewModelDataBatteryInfo(sensor)
    val bike = WFSensorViewModelDataKickrBike(sensor)
    val headwind = WFSensorViewModelDataHeadwind(sensor)
    val kickr = WFSensorViewModelDataKickr(sensor)
    val kickrAdvanced = WFSensorViewModelDataKickrAdvanced(sensor)
    val kickrCfg = WFSensorViewModelDataKickrCfg(sensor)
    /**
     * This holder and powrlink receive refresh as a callback, so they can request a refresh of
     * every holder, not just themselves.
     */
    val kickrRollr = WFSensorViewModelDataKickrRollr(sensor, ::refresh)
    val kickrRun = WFSensorViewModelDataKickrRun(sensor)
    val powrlink = WFSensorViewModelDataPowrlink(sensor, ::refresh)
    val runCalibration = WFSensorViewModelDataRunCalibration(sensor)
    val spindown = WFSensorViewModelDataSpindown(sensor)
    val wftnp = WFSensorViewModelDataWftnp(sensor)

    /**
     * Each call launches a new coroutine, so calls that overlap can run their holder refreshes at
     * the same time. Within one call, holders are refreshed in the listed order with the same
     * dispatcher.
     */
    private fun refresh(  dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            info.refresh(dispatcher)
            batteryInfo.refresh(dispatcher)
            bike.refresh(dispatcher)
            headwind.refresh(dispatcher)
            kickr.refresh(dispatcher)
            kickrAdvanced.refresh(dispatcher)
            kickrCfg.refresh(dispatcher)
            kickrRollr.refresh(dispatcher)
            kickrRun.refresh(dispatcher)
            powrlink.refresh(dispatcher)
            runCalibration.refresh(dispatcher)
            spindown.refresh(dispatcher)
            wftnp.refresh(dispatcher)
        }
    }

    // StdSensor.Listener

    private fun onConnectionStateChanged(connectionState: HardwareConnectorEnums.SensorConnectionState) {
        // A connection change refreshes all holders, and kickr is also handed the new state in its
        // own coroutine.
        refresh()
        viewModelScope.launch {
            kickr.onSensorConnectionStateChanged(connectionState)
        }
    }

    /**
     * Every callback compares the reported id with this sensor's id and ignores events from other
     * sensors.
     */
    private val mStdSensorListener = object : StdSensor.Listener() {

        override fun onAvailabilityChanged(sensorId: Int, available: Boolean) {
            if (sensor.sensorId == sensorId) {
                refresh()
            }
        }

        override fun onConnectionStateChanged(sensorId: Int, sensorConnectionState: HardwareConnectorEnums.SensorConnectionState) {
            if (sensor.sensorId == sensorId) {
                this@WFSensorViewModel.onConnectionStateChanged(sensorConnectionState)
            }
        }

        override fun onCapabilityDetected(sensorId: Int, capabilityType: Capability.CapabilityType) {
            if (sensor.sensorId == sensorId) {
                refresh()
            }
        }

        override fun onFwuStatusChanged(sensorId: Int) {
            if (sensor.sensorId == sensorId) {
                refresh()
            }
        }

        override fun onInnerSensorConnectionStateChanged(sensorId: Int) {
            if (sensor.sensorId == sensorId) {
                refresh()
            }
        }

        // Merge events match on the outer sensor id, so only the view model for the merged outer
        // sensor refreshes.
        override fun onMerged(outerSensorId: Int) {
            if (sensor.sensorId == outerSensorId) {
                refresh()
            }
        }
    }
}
