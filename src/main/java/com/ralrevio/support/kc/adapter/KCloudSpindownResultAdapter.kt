/*
 * Listens for three kinds of spindown completion events (basic, advanced brake-on/brake-off, and
 * automatic) and turns each into a cloud result record stored locally. Each listener forwards to a
 * private handler that launches a coroutine on Dispatchers.Default. The handler looks up the
 * current cloud id, the sensor and its device info, and drops the event after a verbose log if any
 * required piece is missing. Basic and advanced results go through checkUpdateBrakeStrengthFactor,
 * which requests a fresh brake strength factor, waits a second and then commits. Automatic results
 * are committed straight away. onStart attaches all three listeners and onStop detaches them.
 */
package com.ralrevio.support.kc.adapter

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Convert
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.capabilities.KickrAdvanced
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.connector.capabilities.SpinDownAdvanced
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.cruxjni.crux.data_types.CruxWahooProductType
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.database.entity.KCloudAutoSpindownResult
import com.ralrevio.kotlin_common.database.entity.KCloudSpindownResult
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no state beyond the three listener objects. All lookups go through singletons (CloudId,
 * StdSensorManager, StdDeviceIdManager) at event time, so a result reflects whichever user and
 * sensors are current when the callback fires, not when the adapter started.
 */
class KCloudSpindownResultAdapter : KAndroidCommonAdapter {

    companion object {
        private const val TAG = "KCloudSpindownResultAdapter"
    }

    /**
     * Forwards basic spindown results with only the sensor id, so the handler resolves the sensor
     * again on a background thread.
     */
    private val mStdSpindownProcessorListener = object : StdSpinDownProcessor.Listener() {
        override fun onSpinDownComplete(sensorId: Int, spinDownResult: SpinDown.SpinDownResult) {
            Log.v(TAG, "<< StdSpinDownProcessor onSpinDownComplete", spinDownResult)
            this@KCloudSpindownResultAdapter.onSpinDownComplete(sensorId, spinDownResult)
        }
    }

    /**
     * The brake-off and brake-on callbacks feed the same handler. The stored record does not say
     * which kind ran, only the brakeOnPercent it carries.
     */
    private val mStdSpinDownAdvancedProcessor =
        object : StdSpinDownAdvancedProcessor.Listener() {
            override fun onBrakeOffSpinDownComplete(
                sensorId: Int,
                spinDownResult: SpinDownAdvanced.SpinDownResult,
                brakeOnPercent: Double
            ) {
                Log.v(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOffSpinDownComplete", spinDownResult)
                this@KCloudSpindownResultAdapter.onSpinDownAdvancedComplete(sensorId, spinDownResult, brakeOnPercent)
            }

            override fun onBrakeOnSpinDownComplete(
                sensorId: Int,
                spinDownResult: SpinDownAdvanced.SpinDownResult,
                brakeOnPercent: Double
            ) {
                Log.v(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOnSpinDownComplete", spinDownResult)
                this@KCloudSpindownResultAdapter.onSpinDownAdvancedComplete(sensorId, spinDownResult, brakeOnPercent)
            }
        }

    /**
     * Automatic spindown results take a separate path and produce a separate record type,
     * KCloudAutoSpindownResult.
     */
    private val mStdKickrAdvancedProcessorListener = object : StdKickrAdvancedProcessor.Listener() {
        override fun onAutoSpindownResult(sensorId: Int, autoSpindownResult: KickrAdvanced.AutoSpindownResult) {
            Log.v(TAG, "<< StdKickrAdvancedProcessor onAutoSpindownResult", autoSpindownResult)
            this@KCloudSpindownResultAdapter.onAutoSpindownResult(sensorId, autoSpindownResult)
        }
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    override fun subscribeKApp(kApp: KApp, subscribers: MutableList<KAppEventBusSubscriber>) {
        // N/A -- This adapter does not subscribe to KApp
    }

    /**
     * Each listener is started with the same context. The handlers below are only reached through
     * these listeners.
     */
    override fun onStart(context: Context) {
        mStdSpindownProcessorListener.start(context)
        mStdSpinDownAdvancedProcessor.start(context)
        mStdKickrAdvancedProcessorListener.start(context)
    }

    /**
     * Detaches the listeners. Coroutines already launched by a handler use their own scope and
     * keep running to completion after this.
     */
    override fun onStop() {
        mStdSpindownProcessorListener.stop()
        mStdSpinDownAdvancedProcessor.stop()
        mStdKickrAdvancedProcessorListener.stop()
    }

    //--------------------------------------------------------------------------------------------
    // callbacks
    //--------------------------------------------------------------------------------------------

    private fun onSpinDownAdvancedComplete(
        sensorId: Int,
        spinDownResult: SpinDownAdvanced.SpinDownResult,
        brakeOnPercent: Double
    ) {
        // A new CoroutineScope is created per event, so the work is not tied to the adapter's
        // lifecycle. Every early exit below returns from launch, which means nothing is stored for
        // that event.
        CoroutineScope(Dispatchers.Default).launch {
            val cloudId = CloudId.getCurrent() ?: run {
                Log.v(TAG, "onSpinDownAdvancedComplete no cloudId")
                return@launch
            }

            val sensor = StdSensorManager.get().getSensor(sensorId) ?: run {
                Log.v(TAG, "onSpinDownAdvancedComplete no sensor")
                return@launch
            }

            // The hardware revision string is required. Without it the result is dropped rather
            // than stored with that field unset.
            val hardwareVersionRevision =
                sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: run {
                    Log.v(TAG, "onSpinDownAdvancedComplete no hardwareVersion")
                    return@launch
                }

            val productType = sensor.productType
            val wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType) ?: run {
                Log.v(TAG, "onSpinDownAdvancedComplete no wahooProductType")
                return@launch
            }

            // An UNKNOWN product type is rejected the same way as a missing one.
            if (wahooProductType == CruxWahooProductType.UNKNOWN) {
                Log.v(TAG, "onSpinDownAdvancedComplete no wahooProductType")
                return@launch
            }

            // The config processor is fetched here only to seed the brake strength.
            // checkUpdateBrakeStrengthFactor fetches it again and refreshes the value.
            val kickrCfg = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: run {
                Log.v(TAG, "onSpinDownAdvancedComplete no kickrCfg")
                return@launch
            }

            val cloudSpindownResult = KCloudSpindownResult.Local.create(cloudId.getUserClId())
            cloudSpindownResult.setHardwareVersion(hardwareVersionRevision)
            cloudSpindownResult.setSpindownTime(spinDownResult.resultTime)
            cloudSpindownResult.setAppName(StdDeviceIdManager.get().appCodeName)
            cloudSpindownResult.setProductId(wahooProductType)
            cloudSpindownResult.setOffset(spinDownResult.resultOffset)
            cloudSpindownResult.setTemperature(spinDownResult.resultTemp)
            cloudSpindownResult.setFirmwareVersion(spinDownResult.firmwareVersion)
            cloudSpindownResult.setSerialNumber(spinDownResult.serialNumber)
            // Uses the factor cached at this moment, or 0.0 when none is known yet. This value is
            // overwritten after the fresh request in checkUpdateBrakeStrengthFactor.
            cloudSpindownResult.setBrakeStrength(kickrCfg.brakeStrengthFactor ?: 0.0)
            // Truncated toward zero, e.g. 37.9 becomes 37.
            cloudSpindownResult.setBrakeOnPercent(brakeOnPercent.toInt())
            // Stamped when the record is built inside the coroutine, after the lookups, not when
            // the processor reported the result.
            cloudSpindownResult.timestamp = KTimeInstant.now().formatForCloud()

            // The commit is deferred to this call, which stores the record on every path it takes.
            checkUpdateBrakeStrengthFactor(sensor,
                cloudSpindownResult,
                "onSpinDownAdvancedComplete")
        }
    }

    /**
     * Same lookup and build sequence as onSpinDownAdvancedComplete, for a spindown that has no
     * brake-on phase.
     */
    private fun onSpinDownComplete(sensorId: Int, spinDownResult: SpinDown.SpinDownResult) {
        CoroutineScope(Dispatchers.Default).launch {
            val cloudId = CloudId.getCurrent() ?: run {
                Log.v(TAG, "onSpinDownComplete no cloudId")
                return@launch
            }

            val sensor = StdSensorManager.get().getSensor(sensorId) ?: run {
                Log.v(TAG, "onSpinDownComplete no sensor")
                return@launch
            }

            val hardwareVersionRevision =
                sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: run {
                    Log.v(TAG, "onSpinDownComplete no hardwareVersion")
                    return@launch
                }

            val productType = sensor.productType
            val wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType) ?: run {
                Log.v(TAG, "onSpinDownComplete no wahooProductType")
                return@launch
            }

            if (wahooProductType == CruxWahooProductType.UNKNOWN) {
                Log.v(TAG, "onSpinDownComplete no wahooProductType")
                return@launch
            }

            val kickrCfg = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: run {
                Log.v(TAG, "onSpinDownComplete no kickrCfg")
                return@launch
            }

            val cloudSpindownResult = KCloudSpindownResult.Local.create(cloudId.getUserClId())
            cloudSpindownResult.setHardwareVersion(hardwareVersionRevision)
            cloudSpindownResult.setSpindownTime(spinDownResult.resultTime)
            cloudSpindownResult.setAppName(StdDeviceIdManager.get().appCodeName)
            cloudSpindownResult.setProductId(wahooProductType)
            cloudSpindownResult.setOffset(spinDownResult.resultOffset)
            cloudSpindownResult.setTemperature(spinDownResult.resultTemp)
            cloudSpindownResult.setFirmwareVersion(spinDownResult.firmwareVersion)
            cloudSpindownResult.setSerialNumber(spinDownResult.serialNumber)
            cloudSpindownResult.setBrakeStrength(kickrCfg.brakeStrengthFactor ?: 0.0)
            // Basic spindowns carry no brake-on percent, so 0 is stored.
            cloudSpindownResult.setBrakeOnPercent(0)
            cloudSpindownResult.timestamp = KTimeInstant.now().formatForCloud()

            checkUpdateBrakeStrengthFactor(sensor,
                cloudSpindownResult,
                "onSpinDownComplete")
        }
    }

    /**
     * Needs more device info than the other two paths. Firmware version and serial number come
     * from the sensor rather than the result, and the hardware revision must parse as an integer.
     */
    private fun onAutoSpindownResult(sensorId: Int, autoSpindownResult: KickrAdvanced.AutoSpindownResult) {
        CoroutineScope(Dispatchers.Default).launch {
            val cloudId = CloudId.getCurrent() ?: run {
                Log.v(TAG, "onAutoSpindownResult no cloudId")
                return@launch
            }

            val sensor = StdSensorManager.get().getSensor(sensorId) ?: run {
                Log.v(TAG, "onAutoSpindownResult no sensor")
                return@launch
            }

            // Looked up before any of the checks, so the lookup runs even for events that are
            // dropped later.
            val cloudDeviceId = StdCfgSensor.getCloudDeviceId(null, sensorId)

            val hardwareVersionRevision =
                sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: run {
                    Log.v(TAG, "onAutoSpindownResult no hardwareVersion")
                    return@launch
                }

            // Only a validity check: the parsed number is discarded and the original string is
            // what gets stored. A revision that Convert.toInt returns null for drops the event.
            Convert.toInt(hardwareVersionRevision) ?: run {
                Log.v(TAG, "onAutoSpindownResult hardwareVersion is not an integer")
                return@launch
            }

            val productType = sensor.productType
            val wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType) ?: run {
                Log.v(TAG, "onAutoSpindownResult no productType")
                return@launch
            }

            if (wahooProductType == CruxWahooProductType.UNKNOWN) {
                Log.v(TAG, "onAutoSpindownResult no productType")
                return@launch
            }

            val firmwareVersionRevision =
                sensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION) ?: run {
                    Log.v(TAG, "onAutoSpindownResult no firmwareVersion")
                    return@launch
                }

            val serialNumber =
                sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER) ?: run {
                    Log.v(TAG, "onAutoSpindownResult no serialNumber")
                    return@launch
                }

            val cloudSpindownResult =
                KCloudAutoSpindownResult.Local.create(cloudId.getUserClId())
            // The cloud device id is converted to Long before it is stored on the record.
            cloudSpindownResult.cloudDeviceId = cloudDeviceId.toLong()
            cloudSpindownResult.setHardwareVersion(hardwareVersionRevision)
            // Converts milliseconds to seconds, e.g. 8500 ms becomes 8.5.
            cloudSpindownResult.setSpindownTime(autoSpindownResult.spindownTimeMs / 1000.0f)
            cloudSpindownResult.setAppName(StdDeviceIdManager.get().appCodeName)
            cloudSpindownResult.setProductTypeId(wahooProductType)
            cloudSpindownResult.setFirmwareVersion(firmwareVersionRevision)
            cloudSpindownResult.setSerialNumber(serialNumber)
            cloudSpindownResult.timestamp = KTimeInstant.now().formatForCloud()
            cloudSpindownResult.setCovarianceMatrix(autoSpindownResult.covarianceMatrix)
            // Truncated toward zero, e.g. 21.7 °C becomes 21.
            cloudSpindownResult.setSpindownTemperature(autoSpindownResult.temperatureC.toInt())
            // Stores the mode's code value rather than the mode object.
            cloudSpindownResult.setTrainerMode(autoSpindownResult.trainerMode.code)
            // Committed immediately, with no brake strength refresh. The reason string comes out
            // as KCloudSpindownResultAdapter-onAutoSpindownResult.
            cloudSpindownResult.commitLocal(-1L, "$TAG-onAutoSpindownResult")
        }
    }

    /**
     * Refreshes the brake strength on a record built by one of the two other handlers, then
     * commits it exactly once on every path: missing config processor, normal completion, or any
     * exception. reason is appended to TAG to label the commit, e.g.
     * KCloudSpindownResultAdapter-onSpinDownComplete.
     */
    private suspend fun checkUpdateBrakeStrengthFactor(
        sensor: StdSensor,
        cloudSpindownResult: KCloudSpindownResult,
        reason: String
    ) {
        val kickrCfg = sensor.getProcessor(StdKickrCfgProcessor::class.java) ?: run {
            Log.v(TAG, "onSpinDownComplete no kickrCfg")
            // If the processor is gone, the record is still saved with the brake strength set when
            // it was built.
            cloudSpindownResult.commitLocal(-1L, "$TAG-$reason")
            return
        }

        // Only sends the request. The value is read from brakeStrengthFactor after the fixed wait,
        // so a reply arriving later than that is not reflected in this record.
        kickrCfg.sendGetBrakeStrengthFactor()

        // Wait for the brake strength factor response; on any error still store the result.
        try {
            // A fixed 1000 ms wait. The coroutine suspends rather than blocking a Default
            // dispatcher thread.
            delay(1000)
            // Falls back to 0.0 if no factor is known even after the wait, replacing whatever
            // value was set when the record was built.
            cloudSpindownResult.setBrakeStrength(kickrCfg.brakeStrengthFactor ?: 0.0)
            cloudSpindownResult.commitLocal(-1L, "$TAG-$reason")
        } catch (e: Throwable) {
            Log.e(TAG, "onSpinDownAdvancedComplete error getBrakeStrengthFactor", e)
            cloudSpindownResult.commitLocal(-1L, "$TAG-$reason")
        }
    }
}
