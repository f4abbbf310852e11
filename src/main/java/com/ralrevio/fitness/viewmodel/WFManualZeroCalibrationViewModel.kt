/*
 * Tracks the manual zero calibration of a sensor and exposes its progress to the UI through state
 * flows. The two processor listeners forward only events for this sensor. Those events update the
 * calibration status and the last pedal offset status. Polling looks for a right power pedal among
 * the sensor's remote sensors and publishes its connection and pairing state. When a manual zero
 * completes, that pairing state and the last offset status decide whether the time is stored in
 * preferences.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The sensor is a var, and each listener compares against its current sensorId whenever an event
 * arrives.
 */
class WFManualZeroCalibrationViewModel(var sensor: StdSensor) : WFComposeViewModel() {

    /**
     * Events for any sensor other than this one are ignored.
     */
    private val mManualZeroProcessorListener = object : StdManualZeroProcessor.Listener() {
        override fun onManualZeroStarted(sensorId: Int) {
            if (sensorId != sensor.sensorId) return
            this@WFManualZeroCalibrationViewModel.onManualZeroStarted()
        }

        override fun onManualZeroComplete(sensorId: Int, ticks: Int, degC: Int, torqueOffset: Int) {
            if (sensorId != sensor.sensorId) return
            this@WFManualZeroCalibrationViewModel.onManualZeroComplete(ticks, degC, torqueOffset)
        }

        override fun onManualZeroFailed(sensorId: Int) {
            if (sensorId != sensor.sensorId) return
            this@WFManualZeroCalibrationViewModel.onManualZeroFailed()
        }

    }

    /**
     * Forwards the pedal offset status for this sensor only, and onManualZeroComplete reads that
     * status later.
     */
    private val mPowrlinkProcessorListener = object : StdPowrlinkProcessor.Listener() {
        override fun onPedalOffsetCalibrationStatus(sensorId: Int, calibStatus: Int) {
            if (sensorId != sensor.sensorId) return
            this@WFManualZeroCalibrationViewModel.onPedalOffsetCalibrationStatus(calibStatus)
        }
    }

    private val _isRightPowrlinkPaired = MutableStateFlow(false)
    val isRightPowrlinkPaired: StateFlow<Boolean> = _isRightPowrlinkPaired.asStateFlow()

    private val _powrlinkRightPedalConnectionState = MutableStateFlow(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED)
    val powrlinkRightPedalConnectionState: StateFlow<HardwareConnectorEnums.SensorConnectionState> = _powrlinkRightPedalConnectionState.asStateFlow()

    private val _lastCalibrationStatus: MutableStateFlow<Int?> = MutableStateFlow(null)
    val lastCalibrationStatus: StateFlow<Int?> = _lastCalibrationStatus.asStateFlow()

    /**
     * Starts at Ready and then changes only through the started, complete and failed callbacks.
     */
    private val _calibrationStatus = MutableStateFlow<Status>(Status.Ready)
    val calibrationStatus: StateFlow<Status> = _calibrationStatus.asStateFlow()

    /**
     * The remote sensors are scanned on the IO dispatcher, and the first one whose product type is
     * the right pedal is used. If none is found, the connection state falls back to DISCONNECTED.
     * The paired flag is left as it was, so it keeps any earlier value.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        viewModelScope.launch {
            var rightPedal: StdRemoteSensor? = null
            withContext(Dispatchers.IO) {
                for (remote in sensor.getRemoteOnlySensors(false)) {
                    if (remote.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                        rightPedal = remote
                        break
                    }
                }
            }
            _powrlinkRightPedalConnectionState.value = rightPedal?.connectionState
                ?: HardwareConnectorEnums.SensorConnectionState.DISCONNECTED

            rightPedal?.let { _isRightPowrlinkPaired.value = it.isPaired }
        }
    }

    /**
     * The listeners get events only between onStart and onStop, so calibration results that arrive
     * outside that window are missed.
     */
    override fun onStart(context: Context) {
        mManualZeroProcessorListener.start(context)
        mPowrlinkProcessorListener.start(context)
    }

    override fun onStop(context: Context) {
        mManualZeroProcessorListener.stop()
        mPowrlinkProcessorListener.stop()
    }

    /**
     * The key holds the sensor id, so sensor 12 reads "PowerPedals-12". The result is -1 when no
     * time has been stored.
     */
    fun getLastCalibrationTime(context: Context) = getCalibrationPrefs(context).getLong("PowerPedals-${sensor.sensorId}", -1L)

    /**
     * If the sensor has no manual zero processor, the problem is logged and nothing changes, so
     * the status stays as it was.
     */
    fun startManualZeroCalibration() {
        val manualZeroProcessor = sensor.getProcessor(com.ralrevio.support.stdprocessors.StdManualZeroProcessor::class.java)
            ?: run {
                Log.e(TAG, "startPowrlinkCalibration CALIBRATE manual zero processor is null")
                return
            }

        viewModelScope.launch {
            // The old offset status is cleared first so a value from an earlier run cannot decide
            // whether this run's time is stored.
            _lastCalibrationStatus.value = null
            manualZeroProcessor.startManualZero()
        }
    }

    /**
     * The time is stored when the right pedal is not paired, when no offset status has arrived, or
     * when that status is 0 or 7. With any other status, such as 3 while paired, the time is not
     * stored, but Success is still posted.
     */
    internal fun onManualZeroComplete(ticks: Int, degC: Int, torqueOffset: Int) {
        when {
            !isRightPowrlinkPaired.value -> {
                putLastCalibrationTime(StdApp.getContext())
            }
            lastCalibrationStatus.value == null -> {
                putLastCalibrationTime(StdApp.getContext())
            }
            lastCalibrationStatus.value == 0 -> {
                putLastCalibrationTime(StdApp.getContext())
            }
            lastCalibrationStatus.value == 7 -> {
                putLastCalibrationTime(StdApp.getContext())
            }
            else -> {}
        }
        viewModelScope.launch {
            _calibrationStatus.value = Status.Success(ticks, degC, torqueOffset)
        }
    }

    internal fun onManualZeroFailed() {
        viewModelScope.launch {
            _calibrationStatus.value = Status.Failed
        }
    }

    internal fun onManualZeroStarted() {
        viewModelScope.launch {
            _calibrationStatus.value = Status.Calibrating
        }
    }

    internal fun onPedalOffsetCalibrationStatus(calibStatus: Int) {
        viewModelScope.launch {
            _lastCalibrationStatus.value = calibStatus
        }
    }

    /**
     * The stored value is the current time in milliseconds, under the same per-sensor key that
     * getLastCalibrationTime reads.
     */
    private fun putLastCalibrationTime(context: Context) = getCalibrationPrefs(context).putLong("PowerPedals-${sensor.sensorId}", TimeInstant.nowMs())

    private fun getCalibrationPrefs(context: Context): Prefs {
        return Prefs(context, "PowerPedals_Calibration")
    }

    override fun TAG(): String {
        return TAG
    }

    sealed class Status {
        data object Ready : Status()
        data object Calibrating : Status()
        /**
         * Success is a plain class, so equality is by identity. Because of that, two results with
         * the same numbers are still different values, and the StateFlow emits each of them.
         */
        class Success(val ticks: Int, val degC: Int, val torqueOffset: Int) : Status()
        data object Failed : Status()
    }

    companion object {
        private const val TAG = "WFManualZeroCalibrationViewModel"
    }

}
