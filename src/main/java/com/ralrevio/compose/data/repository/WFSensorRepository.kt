package com.ralrevio.compose.data.repository

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Battery
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.capabilities.bolt.BoltCfg
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.database.StdSensorCfgType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdBatteryProcessor
import com.ralrevio.support.stdprocessors.StdBikeLightProcessor
import com.ralrevio.support.stdprocessors.StdLevProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Utility to replace an element in an [Iterable]
 * */
fun <E> Iterable<E>.replace(old: E, new: E): List<E> = map { if (it == old) new else it }

/**
 * [StdSensor] extension function to determine if the
 * input sensor is a multi-sensor (i.e. Wahoo Left Power Pedal).
 * @return true if the left pedal has a paired right pedal
 */
val StdSensor.isMultiSensor: Boolean
    get() {
        // Only a left pedal can count as a multi-sensor, so any other product type always yields
        // false and the remote sensor list is never read for it.
        val isLeft = productType == ProductType.WAHOO_POWER_PEDALS_LEFT
        // An empty remote sensor list, or one with no match, gives false; one matching right pedal
        // is enough.
        return isLeft && getRemoteOnlySensors(false).any {
            // A right pedal that is listed but not paired does not make the left pedal a
            // multi-sensor.
            it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT &&
                    it.isPaired
        }
    }

/**
 * [StdSensor] extension function to get the sensor icon.
 * Uses the product photo from [WFProductTypeResources] and falls back
 * to the icon from [ProductTypeResources].
 * @see [ProductTypeResources]
 * @see [isMultiSensor]
 * */
internal fun StdSensor.getIcon(): Int =
    WFProductTypeResources.getProductPhotoRes(productType, isMultiSensor) ?:
        ProductTypeResources.getIcon(productType, isMultiSensor)

/**
 * [WFSensorData] extension function to get the sensor icon.
 * Uses the product photo from [WFProductTypeResources] and falls back
 * to the icon from [ProductTypeResources].
 * @see [ProductTypeResources]
 * @see [WFSensorData.isMultiSensor]
 * */
fun WFSensorData.getIcon(): Int =
    WFProductTypeResources.getProductPhotoRes(productType, isMultiSensor) ?:
        ProductTypeResources.getIcon(productType, isMultiSensor)

/**
 * [WFBatteryProcessorData] extension function to determine if it has a known battery state
 * @return true if the input battery data has a known battery level or
 * a valid battery percent
 * */
val WFBatteryProcessorData.hasKnownBatteryState: Boolean
    get() = batteryLevel != Battery.BatteryLevel.UNKNOWN || batteryPercent ?: -1 >= 0

/**
 * The WFSensorRepository is responsible for aggregating
 * sensor data and maintaining a single source of truth for sensors
 */
class WFSensorRepository(
    private val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : WFRepositoryDataProvider<List<WFSensorData>>(initialValue = emptyList()) {

    companion object {
        const val TAG = "WFSensorRepository"
    }

    private val mRefreshMutex = Mutex()

    private val mStdSensorListener: StdSensor.Listener = object : StdSensor.Listener() {
        override fun onAvailabilityChanged(sensorId: Int, available: Boolean) {
            // Each callback refreshes only the affected sensor, without waiting, on
            // coroutineScope.
            coroutineScope.launch {
                refreshState(sensorId)
            }
        }

        override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            coroutineScope.launch {
                refreshState(sensorId)
            }
        }
    }

    private val mStdCfgListener: StdCfgManager.Listener = object : StdCfgManager.Listener() {
        override fun onSensorCfgChanged(
            appToken: String?,
            sensorId: Int,
            sensorCfgType: StdSensorCfgType,
            intentTag: String?
        ) {
            coroutineScope.launch {
                refreshState(sensorId)
            }
        }

        override fun onSensorCfgChanged(
            elemntAppToken: String?,
            sensorId: Int,
            sensorCfg: BoltCfg.BSensorCfg,
            intentTag: String?
        ) {
            coroutineScope.launch {
                refreshState(sensorId)
            }
        }
    }

    private val mStdBatteryProcessorListener: StdBatteryProcessor.Listener =
        object : StdBatteryProcessor.Listener() {
            override fun onBatteryChanged(sensorId: Int) {
                coroutineScope.launch {
                    refreshState(sensorId)
                }
            }
        }

    override fun start(context: Context) {
        // Add listeners to listen for changes for the sensor list
        mStdSensorListener.start(context)
        mStdCfgListener.start(context)
        mStdBatteryProcessorListener.start(context)
        // The full refresh is launched after the listeners start, so changes that arrive during
        // the initial pass still trigger their own per-sensor refresh.
        coroutineScope.launch {
            // update the list of sensors when we start
            refreshAllSensors()
            mInitializing.value = false
        }
    }

    /**
     * Stopping the listeners leaves the current list in mData as it is.
     */
    override fun stop() {
        mStdSensorListener.stop()
        mStdCfgListener.stop()
        mStdBatteryProcessorListener.stop()
    }

    /**
     * Refresh the state of all sensors managed by the WFSensorRepository.
     */
    suspend fun refreshAllSensors() {
        // All sensor reads and list updates run on defaultDispatcher, whichever thread the caller
        // is on.
        withContext(defaultDispatcher) {
            val sensors = StdSensorManager.get().sensors
            Log.v(TAG, "refreshState", "Refreshing all sensors", sensors.size)
            sensors.forEach {
                refreshState(it)
            }
        }
    }

    private suspend fun refreshState(sensorId: Int) {
        withContext(defaultDispatcher) {
            val sensor = StdSensorManager.get().getSensor(sensorId)
            // Ids that StdSensorManager no longer knows are ignored, and any existing entry for
            // them stays in the list unchanged.
            sensor?.let { refreshState(it) }
        }
    }

    private suspend fun refreshState(sensor: StdSensor) {
        withContext(defaultDispatcher) { mRefreshMutex.withLock {
            val sensorId = sensor.sensorId
            // Existing entries are replaced in place and new sensors are appended, so the list
            // keeps the order in which sensors were first refreshed.
            val data = mData.value.firstOrNull { it.sensorId == sensorId }
            // The first refresh of a sensor starts from a fresh WFSensorData, so it holds only the
            // values read in this pass.
            if (data == null) {
                // create initial reference
                val initial = WFSensorData(sensorId)
                val new = refreshState(sensor, initial)
                mData.value = mData.value + new
            } else {
                // update ref
                val new = refreshState(sensor, data)
                mData.value = mData.value.replace(data, new)
            }
        } }
    }


    /**
     * Returns a copy of [previous] with all attributes of the sensor defined by
     * the WFSensorData model refreshed from the current sensor state.
     */
    private suspend fun refreshState(
        sensor: StdSensor,
        previous: WFSensorData
    ): WFSensorData {
        return withContext(defaultDispatcher) {
            val productType = sensor.productType
            val batteryInfo = sensor.stdSensorBatteryInfo
            val sensorId = sensor.sensorId
            // Fields not set here keep their values from previous, because the copy starts from
            // it.
            previous.copy(
                sensorId = sensorId,
                isPairedToAnyProfile = StdSensorProfileManager.get().isPairedToAny(sensor),
                productType = productType,
                sensorType = sensor.sensorType,
                manufacturer = sensor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME) ?: "",
                name = sensor.displayName,
                connectionState = sensor.connectionState,
                healthCheckState = sensor.healthCheckState,
                isRequested = sensor.isRequested,
                antId = sensor.antId,
                networkType = sensor.preferredNetworkType,
                firmwareVersion = sensor.firmwareVersion ?: "",
                isMultiSensor = sensor.isMultiSensor,
                rssiBars = sensor.rssiBars,
                odometerM = StdCfgSensor.getOdometerM(null, sensorId),
                chargeCount = StdCfgSensor.getChargeCount(null, sensorId),
                battery = previous.battery.copy(
                    batteryLevel = batteryInfo.batteryLevel,
                    batteryPercent = batteryInfo.batteryPercent
                ),
            ).let { sensorData ->
                val sensorValue = sensor.getValue(CruxDefn.TRAVEL_ASSIST_LEVEL)
                val levProcessor = sensor.getProcessor(StdLevProcessor::class.java)
                if (sensorValue != null && levProcessor != null) {
                    sensorData.copy(
                        levTalL = if (sensorValue.isFresh) {
                            sensorValue.getValue(255.0).toInt()
                        } else {
                            255
                        },
                        levTalCount = levProcessor.numberTravelAssistLevelsSupported
                    )
                } else {
                    // This branch leaves levTalCount at its previous value;
                    // only travelAssistLevel is reset.
                    sensorData.copy(levTalL = 255)
                }
            }.let { sensorData ->
                val spinDownProcessor = sensor.getProcessor(StdSpinDownProcessor::class.java)
                val isKickr20 = StdHardwareRevisionHelper.isKickr20(sensor)
                // Spin-down needs an StdSpinDownProcessor and is turned off for KICKR 20 hardware
                // revisions and KICKR ROLLR even when that processor exists.
                sensorData.copy(
                    supportsSpindown = spinDownProcessor != null
                            && !isKickr20
                            && productType != ProductType.WAHOO_KICKR_ROLLR,
                    crankLengthM = StdCfgSensor.getCrankLengthM(null, sensorId),
                )
            }.let { sensorData ->
                val bikeLightProcessor = sensor.getProcessor(StdBikeLightProcessor::class.java)
                // Sensors without an StdBikeLightProcessor report lightMode 0.
                sensorData.copy(lightMode = bikeLightProcessor?.lightMode ?: 0)
            }
        }
    }

}
