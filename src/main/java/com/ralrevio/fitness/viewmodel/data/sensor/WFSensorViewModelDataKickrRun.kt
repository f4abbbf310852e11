/*
 * Exposes a treadmill's pace-unit and shipping-mode flags as nullable state flows read through its
 * treadmill processor. A flow holds null when the processor is absent. refresh rereads both flags
 * on the dispatcher and publishes them only for WAHOO_TREADMILL products. setPaceDisplayMetric
 * updates its flow before sending the change. unlockShippingMode clears its flag only after a
 * confirmed unlock.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickrRun(
    sensor: StdSensor,
) : WFSensorViewModelData(sensor) {
    companion object {
        private const val TAG = "WFSensorDataKickrRun"
    }

    private val _paceDisplayMetric = MutableStateFlow(checkIsPaceDisplayMetric())
    val paceDisplayMetric: StateFlow<Boolean?> = _paceDisplayMetric.asStateFlow()

    private val _shippingMode = MutableStateFlow(checkIsShippingMode())
    val shippingMode: StateFlow<Boolean?> = _shippingMode.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // For other product types the flows keep the values read at construction.
        if (sensor.productType != ProductType.WAHOO_TREADMILL) return

        var localPaceDisplayMetric: Boolean? = null
        var localShippingMode: Boolean? = null

        withContext(dispatcher) {
            localPaceDisplayMetric = checkIsPaceDisplayMetric()
            localShippingMode = checkIsShippingMode()
        }

        _paceDisplayMetric.value = localPaceDisplayMetric
        _shippingMode.value = localShippingMode
    }

    fun setPaceDisplayMetric(isMetric: Boolean) {
        // The flow is set even when no processor exists to receive the change, and it keeps that
        // value until a refresh overwrites it.
        _paceDisplayMetric.value = isMetric
        sensor.getProcessor(StdTreadmillProcessor::class.java)?.setCurrentPaceUnitMetric(isMetric)
    }

    fun unlockShippingMode() {
        sensor.getProcessor(StdTreadmillProcessor::class.java)?.let {
            // Comparing with true means a null result is handled like false and logged as a
            // failure.
            if (it.unlockShippingMode() == true) {
                Log.v(TAG, "unlockShippingMode", ">> Unlocked")
                _shippingMode.value = false
            } else {
                Log.e(TAG,"unlockShippingMode", "Failed to unlock shipping mode")
            }
        } ?: run {
            Log.e(TAG, "unlockShippingMode", "No StdTreadmillProcessor")
        }
    }

    private fun checkIsPaceDisplayMetric(): Boolean? {
        // Returns null when the sensor has no treadmill processor.
        return sensor.getProcessor(StdTreadmillProcessor::class.java)?.isCurrentPaceUnitMetric()
    }

    private fun checkIsShippingMode(): Boolean? {
        return sensor.getProcessor(StdTreadmillProcessor::class.java)?.isShippingMode()
    }
}
