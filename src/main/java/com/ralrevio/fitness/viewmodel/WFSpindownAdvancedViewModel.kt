/*
 * Runs an advanced spindown on a sensor's spindown processor and publishes its progress to the UI
 * as read-only state flows: results, brake factor, speed, warm-up time, state and the last-run
 * times. The run is started during construction. The processor's listener callbacks and the
 * periodic polls both end in refreshState, which reads the processor on the IO dispatcher and then
 * writes the flows from viewModelScope. When a brake factor arrives and both brake results are
 * already recorded, the current time is saved to two preference stores keyed by the connection id
 * and copied into the last-time flows. In mock mode nothing is started, and each poll steps
 * through a simulated state sequence instead.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.capabilities.SpinDownAdvanced
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When isMock is false, onSpindownFailedToStart is invoked once, from init, if startSpindown
 * returns false. includeWarmUp is the default argument of startSpindown.
 */
class WFSpindownAdvancedViewModel(
    context: Context,
    private val sensor: StdSensor,
    private var includeWarmUp: Boolean,
    private val isMock: Boolean = false,
    onSpindownFailedToStart: () -> Unit,
) : WFComposeViewModel() {

    companion object {

        private const val TAG = "WFSpindownAdvancedViewModel"

        /**
         * The companion instances are shared by every instance of this class, so each use of DF1
         * and DF2 is wrapped in synchronized, because DecimalFormat is not thread-safe.
         */
        private val DF1 = DecimalFormat("0.0")
        private val DF2 = DecimalFormat("0.00")

        /**
         * Evaluated once, when the companion is initialised, from the connector's target speed.
         */
        val SPINUP_TARGET_SPEED_MPH = SpinDownAdvanced.SPINUP_TARGET_SPEED.asMph()

        /**
         * Fixed result used by mockRefreshState to fill both the brake-off and brake-on results at
         * the same time.
         */
        private class MockBrakeResult : SpinDownAdvanced.SpinDownResult {

            override fun getFirmwareVersion() = "1.0"

            override fun getResultTime() = TimeInstant.nowMs().toFloat()

            override fun getSerialNumber() = "ABCDEFGHIJKL"

            override fun getResultOffset() = 10

            override fun getResultTemp() = 95f
        }
    }

    /**
     * Starts at READY and stays there until the first refreshState or mock step overwrites it.
     */
    private val _state = MutableStateFlow(SpinDownAdvanced.State.READY)
    val state = _state.asStateFlow()

    private val _warmUpTimeRemaining = MutableStateFlow<TimePeriod>(TimePeriod.ZERO)
    val warmUpTimeRemaining = _warmUpTimeRemaining.asStateFlow()

    private val _currentBikeSpeed = MutableStateFlow<Speed>(Speed.ZERO)
    val currentBikeSpeed = _currentBikeSpeed.asStateFlow()

    private val _failedError = MutableStateFlow<SpinDownAdvanced.ErrorCode?>(null)
    val failedError = _failedError.asStateFlow()

    private val _brakeOffResult = MutableStateFlow<SpinDownAdvanced.SpinDownResult?>(null)
    val brakeOffResult = _brakeOffResult.asStateFlow()

    private val _brakeOnResult = MutableStateFlow<SpinDownAdvanced.SpinDownResult?>(null)
    val brakeOnResult = _brakeOnResult.asStateFlow()

    private val _brakeFactor = MutableStateFlow<Double>(0.0)
    val brakeFactor = _brakeFactor.asStateFlow()

    private val _isMetricSpeedDistance = MutableStateFlow<Boolean>(false)
    val isMetricSpeedDistance = _isMetricSpeedDistance.asStateFlow()

    /**
     * Read from the preferences at construction, using the constructor context. It is -1 when no
     * time has been stored for this connection's id.
     */
    private val _lastSpindownAdvancedTime = MutableStateFlow<Long>(getLastSpinDownAdvancedTime(context, sensor.preferredConnectionParams))
    val lastSpindownAdvancedTime = _lastSpindownAdvancedTime.asStateFlow()

    private val _lastSpindownTime = MutableStateFlow<Long>(getLastSpinDownTime(context, sensor.preferredConnectionParams))
    val lastSpindownTime = _lastSpindownTime.asStateFlow()

    override fun TAG() = "WFSpindownAdvancedViewModel"

    /**
     * Receives the processor callbacks only between onStart and onStop, which call start and stop
     * on it.
     */
    private val mSpinDownAdvancedListener = object: StdSpinDownAdvancedProcessor.Listener() {

        override fun onSpinDownFailed(sensorId: Int, error: SpinDownAdvanced.ErrorCode) {
            Log.e(TAG, "<< StdSpinDownAdvancedProcessor onSpindownFailed", error)

            // The flow write is launched on viewModelScope, and refreshState then re-reads the
            // state, warm-up time and speed from the processor.
            viewModelScope.launch {
                _failedError.value = error
            }
            refreshState()
        }

        override fun onBrakeOffSpinDownComplete(
            sensorId: Int,
            spinDownResult: SpinDownAdvanced.SpinDownResult,
            brakeOnPercent: Double
        ) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOffSpinDownComplete", spinDownResult)

            // Prefers the result the processor has kept. It falls back to the callback argument
            // when the processor is absent or has no stored result.
            val lastResult = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)?.lastBrakeOffSpinDownResult
            viewModelScope.launch {
                _brakeOffResult.value = lastResult ?: spinDownResult
            }
            refreshState()
        }

        override fun onBrakeOnSpinDownComplete(
            sensorId: Int,
            spinDownResult: SpinDownAdvanced.SpinDownResult,
            brakeOnPercent: Double
        ) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor" + "onBrakeOnSpinDownComplete", spinDownResult)

            val lastResult = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)?.lastBrakeOnSpinDownResult
            viewModelScope.launch {
                _brakeOnResult.value = lastResult ?: spinDownResult
            }
            refreshState()
        }

        override fun onBrakeFactorCalculated(sensorId: Int, factor: Double) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onBrakeFactorCalculated", factor)

            viewModelScope.launch {
                _brakeFactor.value = factor
            }

            val sensorConnection = sensor.sensorConnection
            if (sensorConnection == null) {
                Log.e(TAG, "onBrakeFactorCalculated SensorConnection is null")
                return
            }

            // The factor has already been published by this point. The run times are stamped only
            // once both brake results have been recorded; otherwise the stored times stay
            // unchanged.
            if (_brakeOnResult.value == null || _brakeOffResult.value == null) {
                Log.e(TAG, "onBrakeFactorCalculated spindown result(s) are null",
                    _brakeOffResult.value,
                    _brakeOnResult.value)
                return
            }

            val nowMs = TimeInstant.nowMs()
            // Both stores get the same nowMs, so a completed advanced run also updates the plain
            // spindown time for this connection.
            this@WFSpindownAdvancedViewModel.putLastSpinDownAdvancedTime(StdApp.getContext(), sensorConnection.connectionParams, nowMs)
            this@WFSpindownAdvancedViewModel.putLastSpinDownTime(StdApp.getContext(), sensorConnection.connectionParams, nowMs)
            viewModelScope.launch {
                _lastSpindownAdvancedTime.value = nowMs
                _lastSpindownTime.value = nowMs
            }

            refreshState()
        }

        override fun onSpinDownStateChanged(sensorId: Int, state: SpinDownAdvanced.State) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onSpinDownStateChanged")

            refreshState()
        }
    }

    /**
     * Runs after all property initialisers, including the listener, so startSpindown can write to
     * the flows. The listener itself is not started until onStart.
     */
    init {
        if (!isMock) {
            val isSpindownAdvancedStarted = startSpindown()
            if (!isSpindownAdvancedStarted) {
                onSpindownFailedToStart()
            }
        }
    }

    /**
     * Drives the UI refresh once per poll. In mock mode the poll count also sets the simulated
     * speed and state changes.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        if (isMock) {
            mockRefreshState(pollCountSec)
        } else {
            refreshState()
        }
    }

    override fun onStart(context: Context) {
        mSpinDownAdvancedListener.start(context)
    }

    override fun onStop(context: Context) {
        mSpinDownAdvancedListener.stop()
    }

    fun abortSpindown() {
        sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)?.abortSpindown()
    }

    /**
     * Example: 3.14159 formats as "3.1" with DF1 and as "3.14" with DF2.
     */
    fun formatDF1(value: Double) = synchronized(DF1) { DF1.format(value) }
    fun formatDF2(value: Double) = synchronized(DF2) { DF2.format(value) }

    fun getSpeedString(speed: Speed?): String {
        if (speed != null) {
            // Reads the unit preference directly at call time rather than from
            // isMetricSpeedDistance.
            val value = if (StdCfgUser.isMetric_SpeedDistance()) speed.asKph() else speed.asMph()
            // Whole-looking values drop the decimal. For example, 12.03 has a fraction of 0.03,
            // which is below 0.05, so it prints "12". A value of 12.5 prints "12.5", and 12.97 has
            // a fraction of 0.97, so DF1 rounds it to "13.0".
            return if (value - value.toInt().toDouble() < 0.05) value.toInt().toString() else synchronized(DF1) { DF1.format(value) }
        } else {
            return "--"
        }
    }

    /**
     * Returns false only when the sensor has no spindown processor. A new run is started only from
     * READY. In any other state it treats the run as already in progress: it restores the
     * processor's last results, refreshes the state and returns true, so init does not report a
     * failure.
     */
    fun startSpindown(isIncludeWarmUp: Boolean = this.includeWarmUp): Boolean {
        val advStateEngine = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)
        if (advStateEngine != null) {
            if (advStateEngine.state == SpinDownAdvanced.State.READY) {
                return advStateEngine.startSpinDown(isIncludeWarmUp)
            } else {
                viewModelScope.launch {
                    sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)?.let {
                        it.lastBrakeOffSpinDownResult?.let {
                            _brakeOffResult.value = it
                        }
                        it.lastBrakeOnSpinDownResult?.let {
                            _brakeOnResult.value = it
                        }
                    }
                }
                refreshState()
                return true
            }
        }
        return false
    }

    private fun getLastSpinDownTime(context: Context, cp: ConnectionParams): Long {
        // Keyed by the connection params id, with -1 meaning no spindown time has been stored yet.
        return this.getSpinDownPrefs(context).getLong(cp.id, -1L)
    }

    private fun getLastSpinDownAdvancedTime(context: Context, cp: ConnectionParams): Long {
        return this.getSpinDownAdvancedPrefs(context).getLong(cp.id, -1L)
    }

    private fun getSpinDownAdvancedPrefs(context: Context): Prefs {
        // Each call builds a new Prefs on this named store. The getters and putters share the
        // store through that name.
        return Prefs(context, "SpinDownAdvancedFragment-SpinDownAdvancedDataStore")
    }

    private fun getSpinDownPrefs(context: Context): Prefs {
        return Prefs(context, "SpinDownFragment-SpinDownDataStore")
    }

    private fun putLastSpinDownTime(context: Context, cp: ConnectionParams, lastSpinDown: Long): Boolean {
        return this.getSpinDownPrefs(context).putLong(cp.id, lastSpinDown)
    }

    private fun putLastSpinDownAdvancedTime(context: Context, cp: ConnectionParams, lastSpinDownAdvanced: Long): Boolean {
        return this.getSpinDownAdvancedPrefs(context).putLong(cp.id, lastSpinDownAdvanced)
    }

    /**
     * If the processor is missing, or any of its values is null, the defaults are published:
     * READY, zero speed and zero warm-up. The reads happen on the IO dispatcher and the flows are
     * set after returning to viewModelScope, with the state written last.
     */
    private fun refreshState() {
        viewModelScope.launch {
            var isMetricSpeedDistance: Boolean = false
            var warmUpTimeRemaining = TimePeriod.ZERO
            var currentBikeSpeed = Speed.ZERO
            var state = SpinDownAdvanced.State.READY

            withContext(Dispatchers.IO) {
                isMetricSpeedDistance = StdCfgUser.isMetric_SpeedDistance()
                val processor = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)
                if (processor != null) {
                    warmUpTimeRemaining = processor.warmupTimeRemaining ?: TimePeriod.ZERO
                    currentBikeSpeed = processor.currentBikeSpeed ?: Speed.ZERO
                    state = processor.state ?: SpinDownAdvanced.State.READY
                }
            }

            _isMetricSpeedDistance.value = isMetricSpeedDistance
            _warmUpTimeRemaining.value = warmUpTimeRemaining
            _currentBikeSpeed.value = currentBikeSpeed
            _state.value = state
        }
    }

    // Simulates a spindown run, advancing to the next state every 5 polls.
    private fun mockRefreshState(pollCountSec: Long) {
        // Each mock step computes a new state from the current flow values, then republishes every
        // flow, including the error and both results.
        viewModelScope.launch {
            var isMetricSpeedDistance: Boolean = false
            var warmUpTimeRemaining = TimePeriod.ZERO
            var currentBikeSpeed = Speed.ZERO
            // The state and the error carry over from the previous poll and change only on a poll
            // count that is a multiple of 5.
            var state = _state.value
            var brakeResult: MockBrakeResult? = null
            var failedError = _failedError.value

            withContext(Dispatchers.IO) {
                isMetricSpeedDistance = StdCfgUser.isMetric_SpeedDistance()
                // The simulated speed equals the poll count in mph; for example, poll 7 gives 7
                // mph.
                currentBikeSpeed = Speed.fromMph(pollCountSec.toDouble())
                when (_state.value) {
                    SpinDownAdvanced.State.READY -> {
                        // From READY with an error pending, the next multiple of 5 clears the
                        // error and shows a mock result. The multiple of 5 after that starts
                        // warm-up. Trace: FINALIZING at poll 35 sets the error and returns to
                        // READY, poll 40 clears it and shows results, and poll 45 moves to
                        // WARMING_UP.
                        if (failedError != null) {
                            if (pollCountSec % 5 == 0L) {
                                failedError = null
                                brakeResult = MockBrakeResult()
                            }
                        } else {
                            if (pollCountSec % 5 == 0L) {
                                brakeResult = null
                                state = SpinDownAdvanced.State.WARMING_UP
                            }
                        }
                    }
                    SpinDownAdvanced.State.WARMING_UP -> {
                        // The reported warm-up time is derived from the poll count, so it grows on
                        // every poll while the state is WARMING_UP.
                        warmUpTimeRemaining = TimePeriod.upTimeElapsed(pollCountSec * 1000)
                        if (pollCountSec % 5 == 0L) {
                            state = SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN
                        }
                    }
                    SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN -> {
                        if (pollCountSec % 5 == 0L) {
                            state = SpinDownAdvanced.State.BRAKE_ON_SPINDOWN
                        }
                    }
                    SpinDownAdvanced.State.BRAKE_ON_SPINDOWN -> {
                        if (pollCountSec % 5 == 0L) {
                            state = SpinDownAdvanced.State.BRAKE_OFF_SPINUP
                        }
                    }
                    SpinDownAdvanced.State.BRAKE_OFF_SPINUP -> {
                        if (pollCountSec % 5 == 0L) {
                            state = SpinDownAdvanced.State.BRAKE_ON_SPINUP
                        }
                    }
                    SpinDownAdvanced.State.BRAKE_ON_SPINUP -> {
                        if (pollCountSec % 5 == 0L) {
                            state = SpinDownAdvanced.State.FINALIZING
                        }
                    }
                    // The simulated run always ends with a failure code, which lets the error view
                    // appear before the next cycle.
                    SpinDownAdvanced.State.FINALIZING -> {
                        if (pollCountSec % 5 == 0L) {
                            failedError = SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_FAILED
                            state = SpinDownAdvanced.State.READY
                        }
                    }
                    else -> {}
                }
            }

            _isMetricSpeedDistance.value = isMetricSpeedDistance
            _warmUpTimeRemaining.value = warmUpTimeRemaining
            _currentBikeSpeed.value = currentBikeSpeed
            _failedError.value = failedError
            // brakeResult starts as null on every poll, so the mock results are visible only on
            // the single poll that created them and are cleared on the next one.
            _brakeOffResult.value = brakeResult
            _brakeOnResult.value = brakeResult
            _state.value = state
        }
    }
}
