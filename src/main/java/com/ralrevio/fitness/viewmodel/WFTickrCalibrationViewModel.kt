/*
 * Drives a run-sensor speed calibration screen through the SELECTION, PRE_CALIBRATION, CALIBRATING
 * and RESULT states, starting and stopping the sensor's calibration processor and exposing
 * progress, live speed and accuracy as state flows. A processor listener, started in onStart and
 * stopped in onStop, filters callbacks by sensor id. It stores reference, current and calibrated
 * speed samples in value lists, then calls refreshCalibrationData, which turns tail means of those
 * lists into error fractions. onPoll separately samples live speed and whether the processor is
 * calibrating. Flow updates are posted through viewModelScope.launch rather than set inline.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.RunCalibration
import com.ralrevio.connector.util.ValueList
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.calibration.TreadmillSpeedProvider
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The calibration processor is looked up from sensor on every call rather than cached, so a
 * missing processor is handled at each use.
 */
class WFTickrCalibrationViewModel(var sensor: StdSensor) :
    WFWorkoutProfilesViewModel() {

    companion object {
        private const val TAG = "WFTickrCalibrationViewModel"

        val INDOOR_SPEED_MIN_MPS =
            Speed.kph_to_mps(7.0)       // Speed in mps. Minimum allowable speed is 7 kph which is 1.94 mps.
        val INDOOR_SPEED_MAX_MPS =
            Speed.kph_to_mps(20.0)      // Speed in mps. Maximum allowable speed is 20 kph which is 5.55 mps.
        val INDOOR_SPEED_DELTA_METRIC_MPS =
            Speed.kph_to_mps(0.1)       // Delta increment for speed in Metric units (.1 kph corresponds with .0278 mps)
        val INDOOR_SPEED_DELTA_IMPERIAL_MPS =
            Speed.mph_to_mps(0.1)       // Delta increment for speed in Imperial units (.1 mph corresponds with .0447 mps)

        /**
         * Starting scale for the error fractions; refreshCalibrationData raises maxErrorMps above
         * it when an observed speed difference is larger.
         */
        const val DEFAULT_MAX_ERROR_MPS = 1.4f
    }

    enum class State {
        SELECTION,
        PRE_CALIBRATION,
        CALIBRATING,
        RESULT
    }

    enum class CalibrationType {
        INDOOR,
        OUTDOOR
    }

    /**
     * Moves to PRE_CALIBRATION in selectCalibrationType, CALIBRATING in onCalibrationStarted or
     * retryCalibration, and RESULT in onCalibrationStopped; setState can set any value.
     */
    private val _state = MutableStateFlow(State.SELECTION)
    val state = _state.asStateFlow()

    private val _calibrationType = MutableStateFlow(CalibrationType.INDOOR)
    val calibrationType = _calibrationType.asStateFlow()

    /**
     * Stays BUSY until the first onCalibrationStopped for this sensor delivers a result.
     */
    private val _calibrationResult = MutableStateFlow(RunCalibration.Result.BUSY)
    val calibrationResult = _calibrationResult.asStateFlow()

    private val _isCalibrating = MutableStateFlow(false)
    val isCalibrating = _isCalibrating.asStateFlow()

    // Speed represented in MPH
    private val _currentSpeedMph = MutableStateFlow(0.0)
    val currentSpeedMph = _currentSpeedMph.asStateFlow()

    /**
     * Seeded from the user config; setMetric changes only this flow.
     */
    private val _isMetric = MutableStateFlow(StdCfgUser.isMetric_SpeedDistance())
    val isMetric = _isMetric.asStateFlow()

    // Calibration running progress [0,100]
    private val _currProgressPerc = MutableStateFlow(0)
    val currProgressPerc = _currProgressPerc.asStateFlow()

    // Current error [0,1] (0 is no error | 1 is max error)
    private val _accuracyPercent = MutableStateFlow<Float?>(null) // Error of current speed vs reference speed as fraction of max error
    val accuracyPercent = _accuracyPercent.asStateFlow()

    private val _accuracyCalib = MutableStateFlow<Float?>(null) // Error of calibrated speed vs reference speed as fraction of max error
    val accuracyCalib = _accuracyCalib.asStateFlow()

    /**
     * Replaced with new lists in onCalibrationStarted and appended to on every progress callback,
     * so they hold only the current run's samples.
     */
    private var allCalibratedSpeedsMps = ValueList()
    private var allCurrentSpeedsMps = ValueList()
    private var allReferenceSpeedsMps = ValueList()

    /**
     * Only ever raised, and not reset when a new calibration starts, so the scale carries over
     * between runs in this view model.
     */
    private var maxErrorMps = DEFAULT_MAX_ERROR_MPS

    override fun TAG() = TAG

    /**
     * Callbacks from the processor reach this view model only while the listener is started.
     */
    override fun onStart(context: Context) {
        mRunCalibrationProcessorListener.start(context)
    }

    override fun onStop(context: Context) {
        mRunCalibrationProcessorListener.stop()
    }

    override fun onResume(context: Context) {
        // Nothing to do
    }

    override fun onPause(context: Context) {
        // Nothing to do
    }

    override fun onDestroy(context: Context) {
        // Nothing to do
    }

    /**
     * An unknown, stale or null speed reading becomes 0.0, and a sensor without a calibration
     * processor reports not calibrating.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        viewModelScope.launch {
            _currentSpeedMph.value = StdApp.getValue(
                CruxDefn.instant(CruxDataType.SPEED, 30)
            ).let { speedMph ->
                val valueMph = speedMph.value
                if (speedMph.isKnown && speedMph.isFresh && valueMph != null) {
                    valueMph
                } else 0.0
            }

            _isCalibrating.value = sensor.getProcessor(StdRunCalibrationProcessor::class.java)?.run {
                isCalibrating
            } ?: false
        }
    }

    fun cancelCalibration() {
        sensor.getProcessor(StdRunCalibrationProcessor::class.java)?.run {
            stopAutoCalibration()
        }
    }

    fun selectCalibrationType(type: CalibrationType) {
        viewModelScope.launch {
            _calibrationType.value = type
            _state.value = State.PRE_CALIBRATION
        }
    }

    fun setMetric(isMetric: Boolean) {
        viewModelScope.launch {
            _isMetric.value = isMetric
        }
    }

    fun setState(state: State) {
        viewModelScope.launch {
            _state.value = state
        }
    }

    /**
     * Uses whichever calibrationType is current when the coroutine runs. If no processor exists it
     * logs and does nothing.
     */
    fun startCalibration(speed: Speed? = null) {
        viewModelScope.launch {
            val calibrationProcessor = sensor.getProcessor(StdRunCalibrationProcessor::class.java)
            if (calibrationProcessor == null) {
                Log.e(TAG, "startCalibration no processor")
                return@launch
            }

            val type = calibrationType.value

            // A run already in progress is stopped first, so calling start again restarts
            // calibration.
            if (calibrationProcessor.isCalibrating) {
                Log.e(TAG, "startCalibration already started, stopping")
                calibrationProcessor.stopAutoCalibration()
            }

            // Indoor runs use the given speed, or 7 kph (about 1.94 mps) when none is given, as a
            // fixed treadmill reference; outdoor passes a null provider.
            val speedProvider = when (type) {
                CalibrationType.INDOOR -> {
                    val mps = speed?.asMps()
                        ?: Speed.kph_to_mps(7.0)
                    TreadmillSpeedProvider(mps.toFloat())
                }

                else -> null
            }

            calibrationProcessor.startAutoCalibration(speedProvider)
        }
    }

    /**
     * Changes only the screen state; the processor is not started here.
     */
    fun retryCalibration() {
        viewModelScope.launch {
            _state.value = State.CALIBRATING
        }
    }

    /**
     * Every callback ignores events for other sensor ids. The coroutine that updates the lists is
     * launched before refreshCalibrationData launches its own, so on the same dispatcher the
     * refresh sees the new sample.
     */
    private val mRunCalibrationProcessorListener = object : StdRunCalibrationProcessor.Listener() {
        override fun onCalibrationStarted(sensorId: Int) {
            if (sensorId != sensor.sensorId) return

            viewModelScope.launch {
                allCalibratedSpeedsMps = ValueList()
                allCurrentSpeedsMps = ValueList()
                allReferenceSpeedsMps = ValueList()
                _currProgressPerc.value = 0
                _state.value = State.CALIBRATING
            }

            refreshCalibrationData()
        }

        // Null speeds are skipped individually, so the three lists can differ in length.
        override fun onCalibrationProgress(
            sensorId: Int,
            progressPerc: Int, // [0,100]
            referenceSpeed: Speed?,
            currentSpeed: com.ralrevio.common.datatypes.Speed?,
            calibratedSpeed: com.ralrevio.common.datatypes.Speed?,
        ) {
            if (sensorId != sensor.sensorId) return

            viewModelScope.launch {
                referenceSpeed?.let { allReferenceSpeedsMps.add(it.asMps()) }
                currentSpeed?.let { allCurrentSpeedsMps.add(it.asMps()) }
                calibratedSpeed?.let { allCalibratedSpeedsMps.add(it.asMps()) }
                _currProgressPerc.value = progressPerc
            }

            refreshCalibrationData()
        }

        override fun onCalibrationSent(sensorId: Int) {
            if (sensorId != sensor.sensorId) return

            // Progress is read outside a coroutine. Only a run that reached above 95 is snapped to
            // 100; below that the send event changes nothing.
            if (_currProgressPerc.value > 95) {
                viewModelScope.launch {
                    _currProgressPerc.value = 100
                }

                refreshCalibrationData() // Final call with 100%
            }
        }

        override fun onCalibrationStopped(sensorId: Int, result: RunCalibration.Result) {
            if (sensorId != sensor.sensorId) return

            viewModelScope.launch {
                _calibrationResult.value = result
                _state.value = State.RESULT
            }
        }
    }

    /**
     * Compares tail means from ValueList.getMeanTail. For example, reference 2.0 and current 2.7
     * mps give a difference of 0.7, which leaves maxErrorMps at 1.4, so accuracyPercent is 0.5. If
     * current were 4.0, the difference of 2.0 raises maxErrorMps to 2.0 and accuracyPercent
     * becomes 1.0. A calibrated mean of 2.5 would then give accuracyCalib 0.25.
     */
    private fun refreshCalibrationData() {
        viewModelScope.launch {
            val meanReferenceSpeedMps = allReferenceSpeedsMps.getMeanTail(5, 1, 1)
            val meanCurrentSpeedMps = allCurrentSpeedsMps.getMeanTail(5, 1, 1)
            val meanCalibratedSpeedMps = allCalibratedSpeedsMps.getMeanTail(5, 1, 1)

            if (meanReferenceSpeedMps != null && meanCurrentSpeedMps != null) {
                val speedDiffMps =
                    abs(meanCurrentSpeedMps - meanReferenceSpeedMps) // Calculate the absolute value of the difference between current and reference speeds

                // Raising the scale to the observed difference keeps accuracyPercent at or below
                // 1.
                if (speedDiffMps > DEFAULT_MAX_ERROR_MPS) {
                    maxErrorMps = speedDiffMps.toFloat()
                }

                _accuracyPercent.value =
                    speedDiffMps.toFloat() / maxErrorMps // Value in [0,1]

                if (meanCalibratedSpeedMps != null) {
                    val  calibDiff =
                        abs(meanCalibratedSpeedMps - meanReferenceSpeedMps) // Calculate the absolute difference between reference speeds and calibrated speeds
                    // A cap is needed because maxErrorMps follows only the current-speed
                    // difference, so the calibrated difference can exceed it.
                    _accuracyCalib.value =
                        1f.coerceAtMost(calibDiff.toFloat() / maxErrorMps) // Capped so that the maximum value is 1
                } else {
                    _accuracyCalib.value = null
                }

            } else {
                // Without both a reference mean and a current mean, neither fraction can be
                // computed, so both are cleared.
                _accuracyPercent.value = null
                _accuracyCalib.value = null
            }
        }
    }
}
