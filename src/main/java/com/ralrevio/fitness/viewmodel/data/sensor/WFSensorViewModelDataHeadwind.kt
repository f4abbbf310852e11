/*
 * Exposes a Headwind fan sensor's settings to the UI as read-only state flows: mode, heart-rate
 * ceilings, speed bounds and fan-speed percent. Each value comes from the sensor's
 * StdHeadwindProcessor, and refresh re-reads all of them together. The setters first update their
 * own flow, then forward the value to the processor if the sensor has one. Speeds are kept as
 * whole numbers in kph or mph, following the user's unit setting, although the speed setters take
 * metres per second.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.common.datatypes.Speed
import com.ralrevio.connector.capabilities.Headwind
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToInt

class WFSensorViewModelDataHeadwind(sensor: StdSensor) : WFSensorViewModelData(sensor)
{
    /**
     * Each flow is seeded by a direct processor read at construction, so readers see the current
     * setting before any refresh; a missing processor yields null, or 1 for mode.
     */
    private val _mode = MutableStateFlow(readMode())
    val mode = _mode.asStateFlow()
    private val _hrMin = MutableStateFlow(readHrMin())
    val hrMin = _hrMin.asStateFlow()
    private val _hrMax = MutableStateFlow(readHrMax())
    val hrMax = _hrMax.asStateFlow()
    private val _speedMin = MutableStateFlow(readSpeedMin())
    val speedMin = _speedMin.asStateFlow()
    private val _speedMax = MutableStateFlow(readSpeedMax())
    val speedMax = _speedMax.asStateFlow()
    private val _fanSpeedPercent = MutableStateFlow(readFanSpeedPercent())
    val fanSpeedPercent = _fanSpeedPercent.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher)
    {
        var localHeadwindMode = 0
        var localMinHr: Int? = null
        var localMaxHr: Int? = null
        var localMinSpeed: Int? = null
        var localMaxSpeed: Int? = null
        var localFanSpeedPercent: Int? = null

        // All processor reads run on the given dispatcher into locals, and the flows are set only
        // after the block returns, back in the caller's context.
        withContext(dispatcher)
        {
            localHeadwindMode = readMode()

            localMinHr = readHrMin()
            localMaxHr = readHrMax()

            localMinSpeed = readSpeedMin()
            localMaxSpeed = readSpeedMax()

            localFanSpeedPercent = readFanSpeedPercent()
        }

        _mode.value = localHeadwindMode

        _hrMin.value = localMinHr
        _hrMax.value = localMaxHr

        _speedMin.value = localMinSpeed
        _speedMax.value = localMaxSpeed

        _fanSpeedPercent.value = localFanSpeedPercent
    }

    fun sendSetMode(mode: Int)
    {
        // The flow changes before sending and even when the sensor has no Headwind processor, so
        // the UI can show a value that never reached the device.
        _mode.value = mode

        if (mode == Headwind.HeadwindMode.DIRECT) // DIRECT mode shows a fan speed of 25%
        {
            _fanSpeedPercent.value = 25
        }

        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetMode(mode)
    }

    fun sendSetFanSpeedPercent(percentInt: Int)
    {
        var percent = percentInt
        // Requests below 4 percent are sent as 0: for example, 3 becomes 0, while 4 is kept.
        if (percent < 4)
        {
            percent = 0
        }

        _fanSpeedPercent.value = percent
        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetFanSpeedPercent(percent.toDouble())
    }

    fun sendSetHrCeiling1(bpm: Int)
    {
        // Ceiling 1 backs hrMin; the bpm is stored and sent unchanged.
        _hrMin.value = bpm

        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetHrCeiling1(bpm)
    }

    fun sendSetHrCeiling4(bpm: Int)
    {
        _hrMax.value = bpm

        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetHrCeiling4(bpm)
    }

    fun sendSetMinSpeedMph(speedMps: Double)
    {
        // The processor gets the raw metres per second, while the flow holds it rounded in the
        // user's unit, e.g. 5 m/s shows as 18 kph or 11 mph.
        val speed = Speed.fromMps(speedMps)

        if (StdCfgUser.isMetric_SpeedDistance())
        {
            _speedMin.value = speed.asKph().roundToInt()
        }
        else
        {
            _speedMin.value = speed.asMph().roundToInt()
        }

        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetSpeedSensorMpsMin(speedMps)
    }

    fun sendSetMaxSpeedMph(speedMps: Double)
    {
        // Same conversion as the minimum setter, feeding speedMax and the processor's maximum.
        val speed = Speed.fromMps(speedMps)

        if (StdCfgUser.isMetric_SpeedDistance())
        {
            _speedMax.value = speed.asKph().roundToInt()
        }
        else
        {
            _speedMax.value = speed.asMph().roundToInt()
        }

        sensor.getProcessor(StdHeadwindProcessor::class.java)?.sendSetSpeedSensorMpsMax(speedMps)
    }

    internal fun readMode(): Int
    {
        // Falls back to mode 1 when the sensor has no Headwind processor.
        return sensor.getProcessor(StdHeadwindProcessor::class.java)?.mode ?: 1
    }

    internal fun readHrMin(): Int?
    {
        return sensor.getProcessor(StdHeadwindProcessor::class.java)?.hrCeiling1
    }

    internal fun readHrMax(): Int?
    {
        return sensor.getProcessor(StdHeadwindProcessor::class.java)?.hrCeiling4
    }

    internal fun readSpeedMin(): Int?
    {
        // The unit check runs on every read, so a refresh after the user switches units
        // re-expresses stored speeds in the new unit.
        if (StdCfgUser.isMetric_SpeedDistance())
        {
            return sensor.getProcessor(StdHeadwindProcessor::class.java)?.fanSpeedMin?.asKph()?.roundToInt()
        }
        else
        {
            return sensor.getProcessor(StdHeadwindProcessor::class.java)?.fanSpeedMin?.asMph()?.roundToInt()
        }
    }

    internal fun readSpeedMax(): Int?
    {
        if (StdCfgUser.isMetric_SpeedDistance())
        {
            return sensor.getProcessor(StdHeadwindProcessor::class.java)?.fanSpeedMax?.asKph()?.roundToInt()
        }
        else
        {
            return sensor.getProcessor(StdHeadwindProcessor::class.java)?.fanSpeedMax?.asMph()?.roundToInt()
        }
    }

    internal fun readFanSpeedPercent(): Int?
    {
        // The processor's fractional percent is rounded to the nearest whole number, e.g. 62.5
        // becomes 63.
        return sensor.getProcessor(StdHeadwindProcessor::class.java)?.fanSpeedPercent?.roundToInt()
    }
}
