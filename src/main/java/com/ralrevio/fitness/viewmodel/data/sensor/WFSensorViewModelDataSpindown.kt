/*
 * Decides whether a sensor screen can offer spindown calibration and which spindown variant
 * applies, by checking the sensor's processors and its product type. The supported flag is
 * computed at construction, recomputed on the dispatcher by refresh, and published through a state
 * flow. The two public checks are evaluated on demand. As a side effect, they may ask the device
 * for a configuration value that has not arrived yet. So a first call can return false, and a
 * later call can return true once the reply is in.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.connector.capabilities.CalibrationStatus
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataSpindown(
    sensor: StdSensor
) : WFSensorViewModelData(sensor) {

    private val _supported = MutableStateFlow(isSupported())
    val supported = _supported.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        val isSupported = withContext(dispatcher) {
            isSupported()
        }

        _supported.value = isSupported
    }

    /**
     * Returns true only when the sensor has an advanced spindown processor and a Kickr config
     * processor, isKickr14 accepts it, and the strain gauge power feature is reported as enabled.
     * A false or unknown feature state gives false.
     */
    fun isKickr14usingSG(): Boolean {
        val kickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java)
        val calibrationStatusProcessor =
            sensor.getProcessor(StdCalibrationStatusProcessor::class.java)
        val advanceSpindownProcessor =
            sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)

        if (advanceSpindownProcessor != null && StdHardwareRevisionHelper.isKickr14(sensor) && kickrCfgProcessor != null) {
            val isEnabledBrakeStrengthFactor = kickrCfgProcessor.isKickrFeatureEnabled(
                KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE
            )

            // The feature query is nullable, and null means the state is not known yet. Only an
            // explicit true returns early.
            if (isEnabledBrakeStrengthFactor == true) {
                return true
            }

            // Feature state unknown and calibration status not yet reported: ask the device
            if (isEnabledBrakeStrengthFactor == null && calibrationStatusProcessor != null &&
                calibrationStatusProcessor.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN) == null
            ) {
                // The reply is not awaited, so this call still returns false.
                kickrCfgProcessor.sendGetKickrFeatureEnabled(
                    KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE
                )
            }
        }

        return false
    }

    /**
     * When a calibration status processor exists, it alone decides. Only an explicit "required"
     * answer for brake strength spindown gives true, and null or false give false without looking
     * at the brake strength factor.
     */
    fun supportsAdvancedSpindown(): Boolean {
        val kickrCfgProcessor = sensor.getProcessor(StdKickrCfgProcessor::class.java)
        val calibrationStatusProcessor =
            sensor.getProcessor(StdCalibrationStatusProcessor::class.java)
        val advanceSpindownProcessor =
            sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)

        if (calibrationStatusProcessor != null) {
            return calibrationStatusProcessor.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN) == true
        } else if (advanceSpindownProcessor != null) {
            if (kickrCfgProcessor != null) {
                // Worked cases: a factor of 1.0 gives true, and 0.5 gives false with no request.
                // Null or 0.0 send a request for the factor and give false, so a later call can
                // pick up the reply.
                val isEnabledBrakeStrengthFactor =
                    kickrCfgProcessor.brakeStrengthFactor.let {
                        if (it == null || it == 0.00)
                            kickrCfgProcessor.sendGetBrakeStrengthFactor()
                        it == 1.00
                    }
                return isEnabledBrakeStrengthFactor
            }
        }

        return false
    }

    /**
     * The local flag below is true for the excluded products, Kickr Bike and Kickr Rollr, which is
     * why it is negated in the result. Otherwise the sensor must be connected and have either kind
     * of spindown processor.
     */
    private fun isSupported(): Boolean {
        // Kickr Bikes and Kickr Rollr are excluded from spindown.
        val isProductTypeSupported =
            sensor.productType.isKickrBike() || sensor.productType == ProductType.WAHOO_KICKR_ROLLR
        val hasSpindownProcessor = sensor.getProcessor(StdSpinDownProcessor::class.java) != null
        val hasAdvancedSpindownProcessor =
            sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java) != null

        return !isProductTypeSupported && sensor.isConnected && (
            hasSpindownProcessor ||
                hasAdvancedSpindownProcessor
            )
    }
}
