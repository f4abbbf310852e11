/*
 * Backs a sensor spin-down screen by publishing the spin-down processor's state, target and
 * current speed, progress, error and result through read-only StateFlows. `refreshState` reads the
 * processor and speed value on the IO dispatcher into locals, then writes them to the flows in one
 * pass. The listener callbacks and `onPoll` both trigger that refresh, and each callback also
 * sends a localized sentence to the accessibility callback. In mock mode, polling instead steps
 * through the states every five polls. The last completion time is kept in a preferences store
 * keyed by the sensor's preferred connection id.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.connector.capabilities.SpinDown.SpinDownResult
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.fitness.R
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor.Listener
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor.State
import com.ralrevio.support.stdsensors.StdSensor
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * When `isMock` is true, construction does not start a spin-down, and `onPoll` runs the simulated
 * state sequence instead of a plain refresh.
 */
class WFSpindownViewModel(
    context: Context,
    sensor: StdSensor,
    private val isMock: Boolean = false,
    onAnnounceAccessibility: (a11yString: String) -> Unit
) : WFComposeViewModel() {
    /**
     * This is mutable and is read at each call, so reassigning it changes which processor later
     * refreshes query and which preference key is used.
     */
    var sensor: StdSensor = sensor
    private val mSpindownProcessorListener =
        object : Listener() {
            // Stores the result and timestamp first, then refreshes the flows, then announces
            // completion.
            override fun onSpinDownComplete(sensorId: Int, spinDownResult: SpinDownResult) {
                this@WFSpindownViewModel.onSpinDownComplete(spinDownResult)
                refreshState()
                onAnnounceAccessibility(
                    StdApp.getContext()
                        .getString(R.string.kickr_spindown_complete_sentence_cased)
                )
            }

            override fun onSpinDownFailed(sensorId: Int) {
                refreshState()
                onAnnounceAccessibility(
                    StdApp.getContext().getString(R.string.ba_spindown_failed)
                )
            }

            override fun onSpinDownSpeedReached(sensorId: Int) {
                refreshState()
                onAnnounceAccessibility(
                    StdApp.getContext().getString(R.string.Spindown_stop_pedaling)
                )
            }

            override fun onSpinDownStarted(sensorId: Int) {
                refreshState()
                onAnnounceAccessibility(
                    StdApp.getContext().getString(R.string.Spindown_start_pedaling)
                )
            }
        }

    /**
     * Null when the processor reports no error or when the sensor has no spin-down processor.
     */
    private val _errorCode = MutableStateFlow<SpinDown.ErrorCode?>(null)
    val errorCode = _errorCode.asStateFlow()

    private val _state = MutableStateFlow(State.READY)
    val state = _state.asStateFlow()

    private val _spindownResult = MutableStateFlow<SpinDownResult?>(null)
    val spindownResult = _spindownResult.asStateFlow()

    /**
     * This is the current speed divided by the target speed, with no clamping, so a speed above
     * the target gives a value greater than 1.
     */
    private val _percentComplete = MutableStateFlow(0f)
    val percentComplete = _percentComplete.asStateFlow()

    private val _targetSpeedString = MutableStateFlow(DEFAULT_SPEED_STRING)
    val targetSpeedString = _targetSpeedString.asStateFlow()

    private val _currentSpeedString = MutableStateFlow(DEFAULT_SPEED_STRING)
    val currentSpeedString = _currentSpeedString.asStateFlow()

    private val _isMetricSpeedDistance = MutableStateFlow(false)
    val isMetricSpeedDistance = _isMetricSpeedDistance.asStateFlow()

    /**
     * This initializer calls `getLastSpinDownTime`, which reads `sensor`; it works because
     * `sensor` is declared and assigned above this line.
     */
    private val _lastSpindownTime = MutableStateFlow(getLastSpinDownTime(context))
    val lastSpindownTime = _lastSpindownTime.asStateFlow()

    /**
     * The init block runs after every property initializer above it, so `refreshState` inside
     * `startSpindown` finds all the flows already created.
     */
    init {
        if (!isMock) {
            startSpindown()
        }
    }

    companion object {
        private const val TAG = "WFSpindownViewModel"
        const val DEFAULT_SPEED_STRING = "--"
        /**
         * A single `DecimalFormat` instance is shared by every instance of this class and is not
         * thread-safe, so every use locks on it.
         */
        private val DF1 = DecimalFormat("0.0")
        /**
         * Used as the target until the processor reports its own target speed.
         */
        val DEFAULT_TARGET_SPEED: Speed = Speed.fromKilometersPerHour(37.0)

        /**
         * Supplies fixed values so that the mock flow can publish a completed result without
         * hardware.
         */
        private class MockSpinDownResult : SpinDownResult {
            override fun getFirmwareVersion() = "1.0"

            override fun getResultTime() = TimeInstant.nowMs().toFloat()

            override fun getSerialNumber() = "ABCDEFGHIJKL"

            override fun getResultOffset() = 10

            override fun getResultTemp() = 95f
        }
    }

    override fun TAG(): String { return TAG }

    /**
     * Refreshes the flows once per poll, except for the product types excluded below.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        // KICKR BIKE and ROLLR are not polled here
        if (!sensor.productType.isKickrBike &&
            sensor.productType != ProductType.WAHOO_KICKR_ROLLR) {
            if (isMock)
                mockRefreshState(pollCountSec)
            else
                refreshState()
        }
    }

    override fun onStart(context: Context) {
        mSpindownProcessorListener.start(context)
    }

    override fun onStop(context: Context) {
        mSpindownProcessorListener.stop()
    }

    // Public Utilities
    fun formatDecimal(value: Double): String {
        // This placeholder is always overwritten inside the lock; for example, 3.14159 is
        // formatted as "3.1".
        var formattedValue = 0.0.toString()
        synchronized(DF1) { formattedValue = DF1.format(value) }
        return formattedValue
    }

    fun startSpindown() {
        val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
        // With no processor, the method returns before refreshing, so the flows keep their
        // previous values.
        if (processor == null) return
        // An in-progress spin-down is not restarted, but the state is refreshed either way.
        if (!processor.isSpindownInProgress) {
            processor.startSpinDown()
        }
        refreshState()
    }

    fun stopSpindown() {
        val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
        if (processor == null) return
        if (processor.isSpindownInProgress) {
            processor.stopSpinDown()
        }
    }

    fun getLastSpinDownTime(context: Context): Long {
        // Returns 0 if no completion has been stored for this connection id.
        return getSpinDownPrefs(context).getLong(sensor.preferredConnectionParams.id, 0L)
    }

    // Private Utilities
    private fun getSpinDownPrefs(context: Context): Prefs {
        // The same store name is used for both reading and writing, so both refer to the same
        // data.
        return Prefs(context, "SpinDownFragment-SpinDownDataStore")
    }

    private fun onSpinDownComplete(spinDownResult: SpinDownResult) {
        // The time is captured once, so the flow and the stored preference hold the same value.
        val timeMs = TimeInstant.nowMs()
        viewModelScope.launch{
            _lastSpindownTime.value = timeMs
            _spindownResult.value = spinDownResult
        }
        val context = StdApp.getContext()
        putLastSpinDownTime(context, timeMs)
    }

    private fun putLastSpinDownTime(context: Context, timeMs: Long): Boolean {
        return getSpinDownPrefs(context).putLong(sensor.preferredConnectionParams.id, timeMs)
    }

    private fun refreshState () {
        // If no processor is present, the flows fall back to READY, no error, the default target,
        // "--" for the current speed, and 0 progress.
        viewModelScope.launch {
            var isMetricSpeedDistance = false
            var errorCode: SpinDown.ErrorCode? = null
            var state = State.READY
            var targetSpeed: Speed = DEFAULT_TARGET_SPEED
            var currentSpeed: Speed? = null
            var percentComplete: Float = 0f
            withContext(Dispatchers.IO) {
                isMetricSpeedDistance = StdCfgUser.isMetric_SpeedDistance()
                val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
                if (processor != null) {
                    // The target is resolved before the speed is read, because the progress ratio
                    // divides by it.
                    processor.targetSpeed?.let { targetSpeed = it }
                    errorCode = processor.errorCode
                    processor.state?.let { state = it }
                    val speedMeasure = sensor.getValue(CruxDefn.SPEED_BIKE)
                    if (speedMeasure != null) {
                        val speedMps = speedMeasure.value
                        if (speedMps != null) {
                            val speed = Speed.fromMetersPerSecond(speedMps)
                            currentSpeed = speed
                            // For example, 5 m/s against the 37 km/h default (about 10.28 m/s)
                            // gives about 0.486.
                            percentComplete = speed.asMps().toFloat() / targetSpeed.asMps().toFloat()
                        }
                    }
                }
            }
            _isMetricSpeedDistance.value = isMetricSpeedDistance
            _errorCode.value = errorCode
            _percentComplete.value = percentComplete
            _targetSpeedString.value = getSpeedString(targetSpeed)
            _currentSpeedString.value = getSpeedString(currentSpeed)
            _state.value = state
        }
    }

    /**
     * Simulates a run by advancing from the current `_state.value` on each poll whose count is a
     * multiple of 5, in the order READY, REQUESTED, SPINUP, SPINDN, FAILED, COMPLETE, then back to
     * READY. For example, READY becomes REQUESTED at poll 5 and SPINUP at poll 10.
     */
    private fun mockRefreshState(pollCountSec: Long) {
        viewModelScope.launch {
            var isMetricSpeedDistance = false
            var errorCode: SpinDown.ErrorCode? = null
            var state = _state.value
            // The previous result is carried over, so a mock result stays published until it is
            // replaced.
            var spindownResult: SpinDownResult? = _spindownResult.value
            var targetSpeed: Speed = DEFAULT_TARGET_SPEED
            var currentSpeed: Speed? = null
            var percentComplete: Float = 0f
            withContext(Dispatchers.IO) {
                isMetricSpeedDistance = StdCfgUser.isMetric_SpeedDistance()
                targetSpeed = DEFAULT_TARGET_SPEED

                when (_state.value) {
                    State.READY -> { if ((pollCountSec % 5) == 0L) state = State.REQUESTED }
                    State.REQUESTED -> { if ((pollCountSec % 5) == 0L) state = State.SPINUP }
                    State.SPINUP -> { if ((pollCountSec % 5) == 0L) state = State.SPINDN }
                    State.SPINDN -> { if ((pollCountSec % 5) == 0L) state = State.FAILED }
                    State.FAILED -> {
                        if ((pollCountSec % 5) == 0L) {
                            // A result is attached only on the step from FAILED to COMPLETE.
                            spindownResult = MockSpinDownResult()
                            state = State.COMPLETE
                        }
                    }
                    State.COMPLETE -> { if ((pollCountSec % 5) == 0L) state = State.READY }
                    else -> {}
                }

                val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
                if (processor != null) {
                    processor.targetSpeed?.let { targetSpeed = it }
                    errorCode = processor.errorCode
                    // If a real processor is present, its state replaces the simulated state
                    // chosen above.
                    processor.state?.let { state = it }
                    val speedMeasure = sensor.getValue(CruxDefn.SPEED_BIKE)
                    if (speedMeasure != null) {
                        val speedMps = speedMeasure.value
                        if (speedMps != null) {
                            val speed = Speed.fromMetersPerSecond(speedMps)
                            currentSpeed = speed
                            percentComplete = speed.asMps().toFloat() / targetSpeed.asMps().toFloat()
                        }
                    }
                }
            }
            _isMetricSpeedDistance.value = isMetricSpeedDistance
            _errorCode.value = errorCode
            _percentComplete.value = percentComplete
            _targetSpeedString.value = getSpeedString(targetSpeed)
            _currentSpeedString.value = getSpeedString(currentSpeed)
            _spindownResult.value = spindownResult
            _state.value = state
        }
    }

    /**
     * Converts the speed to km/h or mph according to the user's setting. Whole-number text is
     * shown when the fractional part is below 0.05, otherwise one decimal place; for example,
     * 30.03 gives "30" and 30.26 gives "30.3". A null speed gives "--".
     */
    private fun getSpeedString(speed: Speed?): String {
        speed?.run {
            var value = if(StdCfgUser.isMetric_SpeedDistance()) {
                speed.asKph()
            } else {
                speed.asMph()
            }
            var vv = value.toInt()
            val diff = (value - vv.toDouble())
            return if (diff < 0.05) {
                vv.toString()
            } else {
                synchronized(DF1) { DF1.format(value) }
            }
        }
        return DEFAULT_SPEED_STRING
    }
}
