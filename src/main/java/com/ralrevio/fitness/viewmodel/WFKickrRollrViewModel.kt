/*
 * Runs a screen that pairs one external power meter with the given StdSensor through that sensor's
 * remote processor. onStart begins discovery on the remote processor and in the shared discovery
 * manager under one wake lock object, and onStop must release that same object. Each poll launches
 * a coroutine that reads the sensor's remote sensor lists on the IO dispatcher. It then publishes
 * the paired power meter and the unpaired candidates as state flows. Pairing and unpairing each
 * forget only the first bike power remote sensor found.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFKickrRollrViewModel(var sensor: StdSensor) : WFComposeViewModel() {

	/**
	 * The same instance is passed to startDiscovery and stopDiscovery, so the manager can match
	 * each stop to its start. getMaxAgeMs returns null, and toString returns the view model's tag.
	 */
	private val WAKE_LOCK = object : StdDiscoveryWakeLock {
		override fun toString(): String {
			return TAG()
        }

        override fun getMaxAgeMs(): Long? {
            return null
        }
    };

    private val _pairedPowerMeter = MutableStateFlow<StdRemoteSensor?>(null)
    val pairedPowerMeter: StateFlow<StdRemoteSensor?> = _pairedPowerMeter.asStateFlow()

    private val _availablePowerMeters = MutableStateFlow<List<StdRemoteSensor>>(emptyList())
    val availablePowerMeters: StateFlow<List<StdRemoteSensor>> = _availablePowerMeters.asStateFlow()

    companion object {
        private const val TAG = "WFKickrRollrViewModel"
    }

    override fun TAG(): String = TAG

    /**
     * Both refreshes run in order in one coroutine, so the paired value is published before the
     * candidate list. Each poll launches a new coroutine and does not cancel earlier ones.
     */
    public override fun onPoll(pollCountSec: Long, context: Context) {
        viewModelScope.launch {
            refreshPairedPowerMeter()
            refreshAvailablePowerMeters()
        }
    }

    /**
     * Discovery on the remote processor is skipped when the sensor has none. Discovery in the
     * shared manager is started in every case.
     */
    public override fun onStart(context: Context) {
        val remoteProcessor = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
        remoteProcessor?.sendStartDiscovery()
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
    }

    public override fun onStop(context: Context) {
        val remoteProcessor = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
        remoteProcessor?.sendStopDiscovery()
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    /**
     * Searches the manager's bike power and fitness equipment sensors for the first one whose
     * antId equals the power meter's ANT device number. Returns null when the list is empty or
     * nothing matches.
     */
    fun getMatchingStdSensorForPairedPowerMeter(powerMeter: StdRemoteSensor): StdSensor? {
        val stdSensorManager = StdSensorManager.get()
        val stdScanResults = stdSensorManager.getSensors(
            StdSensorQuery().allow(
                HardwareConnectorTypes.SensorType.BIKE_POWER,
                HardwareConnectorTypes.SensorType.FITNESS_EQUIP
            )
        )
        var matchingSensor: StdSensor? = null
        for (stdScanResult in stdScanResults) {
            if (stdScanResult.antId == powerMeter.antDeviceNumber) {
                matchingSensor = stdScanResult
                break
            }
        }
        return matchingSensor
    }


    /**
     * Runs on the IO dispatcher and does nothing when the sensor has no remote processor. At most
     * one bike power remote sensor, the first in list order, is forgotten.
     */
    fun unpairPairedPowerMeter() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val remoteProcessor = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
                if (remoteProcessor != null) {
                    val remoteSensors = sensor.getAllRemoteSensors(true)
                    for (remoteSensor in remoteSensors) {
                        if (remoteSensor.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER) {
                            remoteProcessor.sendForgetSensor(remoteSensor.sensorId)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike unpairPairedPowerMeter, this runs on the caller's thread. Returns false when there is
     * no remote processor; otherwise it returns whatever sendPairSensor reports. The forget step
     * is sent before pairing, so it has already gone out even if pairing then fails.
     */
    fun pairPowerMeter(powerMeter: StdRemoteSensor): Boolean {
        var sent = false
        val remoteProcessor = sensor.getProcessor(StdRemoteSensorProcessor::class.java)
        if (remoteProcessor != null) {
            val remoteSensors = sensor.getAllRemoteSensors(true)
            // Forget the first bike power sensor before pairing the new one
            for (remoteSensor in remoteSensors) {
                if (remoteSensor.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER) {
                    remoteProcessor.sendForgetSensor(remoteSensor.sensorId)
                    break
                }
            }
            sent = remoteProcessor.sendPairSensor(powerMeter.sensorId)
        }
        return sent
    }

    private suspend fun refreshPairedPowerMeter() {
        var powerMeterSensor: StdRemoteSensor? = null
        withContext(Dispatchers.IO) {
            val remoteSensors = sensor.getAllRemoteSensors(true)
            for (remoteSensor in remoteSensors) {
                // The loop has no break, so if several paired bike power sensors exist, the last
                // one in list order wins. The value stays null when none exist.
                if (remoteSensor.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER &&
                    remoteSensor.isPaired
                ) {
                    powerMeterSensor = remoteSensor
                }
            }
        }

        _pairedPowerMeter.value = powerMeterSensor
    }

    private suspend fun refreshAvailablePowerMeters() {
        val powerMeters: MutableList<StdRemoteSensor> = ArrayList()

        withContext(Dispatchers.IO) {
            val remoteSensors = sensor.getRemoteOnlySensors(false)
            for (remoteSensor in remoteSensors) {
                // A power meter with no matching scan result counts as non-Kickr and is therefore
                // listed as a candidate.
                if (remoteSensor.productType.isPowerMeter && !remoteSensor.isPaired) {
                    // Make sure its not a powermeter from the kickr family
                    if (!isSensorMatchesKickrFamily(remoteSensor)) {
                        powerMeters.add(remoteSensor)
                    }
                }
            }
        }

        _availablePowerMeters.value = powerMeters.toMutableList()
    }

    /**
     * The manager is queried on every call, so one refresh runs one query per unpaired power
     * meter. Returns false when no scanned sensor has the same ANT number. Otherwise it returns
     * isKickr(true) for the first match.
     */
    private fun isSensorMatchesKickrFamily(powerMeter: StdRemoteSensor): Boolean {
        val stdSensorManager = StdSensorManager.get()
        val stdScanResults = stdSensorManager.getSensors(
            StdSensorQuery().allow(
                HardwareConnectorTypes.SensorType.BIKE_POWER,
                HardwareConnectorTypes.SensorType.FITNESS_EQUIP
            )
        )
        var isKickrFamily = false
        // Get the matching sensor by ant and check its product type
        for (stdScanResult in stdScanResults) {
            if (stdScanResult.antId == powerMeter.antDeviceNumber) {
                isKickrFamily = stdScanResult.productType.isKickr(true)
                break
            }
        }
        return isKickrFamily
    }

}
