/*
 * Exposes four on/off settings of a sensor, read through its StdKickrCfgProcessor, as nullable
 * StateFlows for observers. Each flow starts from a check function that returns the processor's
 * known value, or null when there is no processor or no value is known yet. In the second case it
 * also asks the processor to send a query to the device. refresh re-runs all four checks and
 * republishes the results. setKickrFeatureEnabled changes a feature through the processor and,
 * only when that succeeds, logs an analytics event and updates the matching flow directly.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_ANTPowerMeterControl
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_ERGPowerSmoothing
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_ERG_SpeedSim
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_RaceMode
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickrCfg(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    /**
     * Each flow is seeded at construction by calling its check function, so building this object
     * can already send queries to the device for values that are still unknown; null here means
     * unknown, not disabled.
     */
    private val _smoothEnabled = MutableStateFlow(checkIsPowerSmoothingEnabled())
    val smoothEnabled: StateFlow<Boolean?> = _smoothEnabled.asStateFlow()
    private val _simEnabled = MutableStateFlow(checkIsSpeedSimEnabled())
    val simEnabled: StateFlow<Boolean?> = _simEnabled.asStateFlow()
    private val _highSpeedDataEnabled = MutableStateFlow(checkIsHighSpeedDataEnabled())
    val highSpeedDataEnabled: StateFlow<Boolean?> = _highSpeedDataEnabled.asStateFlow()
    private val _antPowerMeterEnabled = MutableStateFlow(checkIsRegulatePowerFromAntEnabled())
    val antPowerMeterEnabled: StateFlow<Boolean?> = _antPowerMeterEnabled.asStateFlow()

    /**
     * All four checks run on the given dispatcher and do not depend on each other, so their order
     * inside the block does not matter.
     */
    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        var localKickrCfgSmoothEnabled: Boolean? = null
        var localKickrCfgSimEnabled: Boolean? = null
        var localKickrCfgHighSpeedDataEnabled: Boolean? = null
        var localKickrCfgAntPowerMeterEnabled: Boolean? = null
        // Query the processor on the given dispatcher, then publish the results on the caller's context
        withContext(dispatcher) {
            localKickrCfgSmoothEnabled = checkIsPowerSmoothingEnabled()
            localKickrCfgSimEnabled = checkIsSpeedSimEnabled()
            localKickrCfgHighSpeedDataEnabled = checkIsHighSpeedDataEnabled()
            localKickrCfgAntPowerMeterEnabled = checkIsRegulatePowerFromAntEnabled()
        }
        // A null result replaces any earlier value, so a flow can fall from true or false back to
        // null if the processor disappears or the value becomes unknown.
        _smoothEnabled.value = localKickrCfgSmoothEnabled
        _simEnabled.value = localKickrCfgSimEnabled
        _highSpeedDataEnabled.value = localKickrCfgHighSpeedDataEnabled
        _antPowerMeterEnabled.value = localKickrCfgAntPowerMeterEnabled
    }

    /**
     * Returns false when the sensor has no StdKickrCfgProcessor; otherwise it passes on the
     * processor's own result.
     */
    fun setExternalAntDeviceId(antId: Int): Boolean {
        return sensor.getProcessor(StdKickrCfgProcessor::class.java)?.sendSetExternalAntDeviceId(antId) ?: false
    }

    /**
     * Returns false without touching any flow when there is no processor or the processor reports
     * failure. For example, enabling HIGH_SPEED_DATA successfully records a RaceMode event and
     * sets highSpeedDataEnabled to true, without waiting for a refresh.
     */
    fun setKickrFeatureEnabled(feature: KickrCfg.KickrFeature, enabled: Boolean): Boolean {
        val result = sensor.getProcessor(StdKickrCfgProcessor::class.java)?.setKickrFeatureEnabled(feature, enabled) ?: false
        // The flow is set to the requested value, not to one read back from the device.
        if (result) {
            when (feature) {
                KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION -> {
                    StdAnalyticsManager.trackEvent(
                        StdAnalyticsEvent_ERG_SpeedSim(this.sensor, enabled)
                    )
                    this._simEnabled.value = enabled
                }

                KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT -> {
                    StdAnalyticsManager.trackEvent(
                        StdAnalyticsEvent_ANTPowerMeterControl(this.sensor, enabled)
                    )
                    this._antPowerMeterEnabled.value = enabled
                }

                KickrCfg.KickrFeature.HIGH_SPEED_DATA -> {
                    StdAnalyticsManager.trackEvent(
                        StdAnalyticsEvent_RaceMode(this.sensor, enabled)
                    )
                    this._highSpeedDataEnabled.value = enabled
                }

                KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING -> {
                    StdAnalyticsManager.trackEvent(
                        StdAnalyticsEvent_ERGPowerSmoothing(this.sensor, enabled)
                    )
                    this._smoothEnabled.value = enabled
                }

                else -> {}
            }
        }

        return result
    }

    /**
     * The cached value wins when present. Only when it is null does the method send a get request
     * and return null, leaving the flow unknown until a later check reads a value.
     */
    private fun checkIsPowerSmoothingEnabled(): Boolean? {
        val stdKickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: return null
        stdKickrCfgProcessor.isKickrFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING)?.let {
            return it
        }

        // The request is sent every time this path runs, so repeated refreshes while the value is
        // unknown repeat the query.
        stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING)
        return null
    }

    /**
     * Same lookup as above for ERG_MODE_SPEED_SIMULATION.
     */
    private fun checkIsSpeedSimEnabled(): Boolean? {
        val stdKickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: return null
        stdKickrCfgProcessor.isKickrFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION)?.let {
            return it
        }

        stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION)
        return null
    }

    /**
     * Same lookup as above for HIGH_SPEED_DATA.
     */
    private fun checkIsHighSpeedDataEnabled(): Boolean? {
        val stdKickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: return null
        stdKickrCfgProcessor.isKickrFeatureEnabled(KickrCfg.KickrFeature.HIGH_SPEED_DATA)?.let {
            return it
        }

        stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrCfg.KickrFeature.HIGH_SPEED_DATA)
        return null
    }

    /**
     * Same lookup as above for REGULATE_POWER_FROM_ANT.
     */
    private fun checkIsRegulatePowerFromAntEnabled(): Boolean? {
        val stdKickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: return null
        stdKickrCfgProcessor.isKickrFeatureEnabled(KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT)?.let {
            return it
        }

        stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT)
        return null
    }
}
