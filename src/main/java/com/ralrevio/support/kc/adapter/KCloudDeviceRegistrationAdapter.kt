/*
 * Links local sensor processors to cloud device registration in both directions. Callbacks for
 * device info changes and remote sensor status ask the registration sync manager to sync soon. In
 * the other direction, synced registrations from the KApp event bus are written into StdCfgSensor
 * and StdCfgApp. onStart and onStop start and stop both processor listeners, and subscribeKApp
 * must be called for the write-back to happen.
 */
package com.ralrevio.support.kc.adapter

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmTypeList
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudDeviceRegistrationSyncManager
import com.ralrevio.kotlin_common.cloud.model.KCloudDeviceRegistration
import com.ralrevio.kotlin_common.cloud.model.KCloudDeviceRegistrationEventType
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensorManager

class KCloudDeviceRegistrationAdapter : KAndroidCommonAdapter {

    companion object {
        private const val TAG = "KCloudDeviceRegistrationAdapter"
    }

    /**
     * Each completed device info change requests a sync; when opt() returns no manager the
     * callback only logs.
     */
    private val mStdDeviceInfoProcessorListener = object : StdDeviceInfoProcessor.Listener() {

        override fun onDeviceInfoChangeComplete(sensorId: Int, types: Set<DeviceInfo.Type>) {
            Log.v(TAG, "<< StdDeviceInfoProcessor onDeviceInfoChangeComplete", sensorId, types)
            val cloudDeviceRegistrationSyncManager = KCloudDeviceRegistrationSyncManager.opt()
            cloudDeviceRegistrationSyncManager?.syncSoon("onDeviceInfoChangeComplete")
        }
    }

    /**
     * Each remote sensor status update requests a sync in the same way as device info changes.
     */
    private val mStdRemoteSensorProcessorListener = object : StdRemoteSensorProcessor.Listener() {

        override fun onSensorStatus(proxySensorId: Int,
                                    remoteSensorId: CruxBoltSensorId) {
            Log.v(TAG, "<< StdRemoteSensorProcessor onSensorStatus", proxySensorId, remoteSensorId)
            val cloudDeviceRegistrationSyncManager = KCloudDeviceRegistrationSyncManager.opt()
            cloudDeviceRegistrationSyncManager?.syncSoon("onSensorStatus")
        }
    }

    /**
     * The listeners receive no callbacks until started here; onStop stops the same two.
     */
    override fun onStart(context: Context) {
        mStdDeviceInfoProcessorListener.start(context)
        mStdRemoteSensorProcessorListener.start(context)
    }

    override fun onStop() {
        mStdDeviceInfoProcessorListener.stop()
        mStdRemoteSensorProcessorListener.stop()
    }

    override fun subscribeKApp(kApp: KApp, subscribers: MutableList<KAppEventBusSubscriber>) {
        // The returned subscriber goes into the caller's list, which owns it. Events with any
        // other subtype, or with data that is not a KCloudDeviceRegistration, are ignored.
        subscribers.add(kApp.subscribe(KAppEventType.CLOUD_DEVICE_REGISTRATION) { subType, data ->
            if (subType is KCloudDeviceRegistrationEventType &&
                    subType == KCloudDeviceRegistrationEventType.SYNCED_CLOUD_DEVICE) {
                if (data is KCloudDeviceRegistration) {
                    onDeviceRegistered(data)
                }
            }
        })
    }

    /**
     * A registration with a remote-only sensor id updates only that remote sensor's proxy entry.
     * Otherwise it updates the local sensor's config and, when possible, its app config.
     */
    private fun onDeviceRegistered(sdr: KCloudDeviceRegistration) {
        val stdSensorM = StdSensorManager.get()

        val clId = sdr.clId
        val localSensorId = sdr.getLocalSensorId()
        // Null when the local sensor is unknown; each branch below handles that case differently.
        val stdSensor = stdSensorM.getSensor(localSensorId)

        val remoteSensorId = sdr.getRemoteOnlySensorId()
        // A missing clmTypes reads as an empty list, so an empty list gets stored.
        val clmTypes = sdr.getClmTypes()

        // The cloud id is stored under the proxy's app token and sensor id, but only when both the
        // local sensor and its remote-only sensor are found; otherwise nothing is stored.
        if (remoteSensorId != null) {
            // Updating remote only sensor info
            if (stdSensor != null) {
                val remoteOnlySensor = stdSensor.getRemoteOnlySensor(remoteSensorId)
                if (remoteOnlySensor != null) {
                    val proxyAppToken = remoteOnlySensor.proxyAppToken
                    val proxyLocalSensorId = remoteOnlySensor.sensorId
                    StdCfgSensor.setCloudDeviceId(proxyAppToken, proxyLocalSensorId, clId.toInt())
                }
            }
        } else {
            // Updating local sensor info

            // Persist sdr data into enabledClmTypes & cloudDeviceId
            StdCfgSensor.setEnabledClmTypes(null, localSensorId, clmTypes)
            // Both sensor writes use a null app token and happen even when stdSensor is null.
            StdCfgSensor.setCloudDeviceId(null, localSensorId, clId.toInt())

            // App-level settings need a known sensor with a non-null app token; otherwise they
            // stay unchanged.
            if (stdSensor != null) {
                val appToken = stdSensor.appToken
                if (appToken != null) {
                    // If appToken != null then update StdCfgApp data

                    Log.v(TAG, "onDeviceRegistered updating", stdSensor, "appProfile=" + CruxAppProfileType.toString(sdr.getProfile()), "logLevel=$" + sdr.getLogLevel(), "releaseChannel=" + sdr.getReleaseChannel())
                    StdCfgApp.setAppProfile(appToken, sdr.getProfile())
                    // A missing log level is stored as 5 and a missing release channel as an empty
                    // string.
                    StdCfgApp.setLogLevel(appToken, sdr.getLogLevel() ?: 5)
                    StdCfgApp.setReleaseChannel(appToken, sdr.getReleaseChannel() ?: "")
                    // Convert clmTypes into the wrapper
                    val clmTypeList = CruxClmTypeList.createWrapper()
                    clmTypes.forEach { clmTypeList.addClmType(it) }
                    StdCfgApp.setEnabledClmTypes(appToken, clmTypeList)

                }
            } else {
                // The sensor-level writes above have already been made when this is logged.
                Log.e(TAG, "onDeviceRegistered no stdSensor", sdr.getLocalSensorId())
            }
        }
    }
}
