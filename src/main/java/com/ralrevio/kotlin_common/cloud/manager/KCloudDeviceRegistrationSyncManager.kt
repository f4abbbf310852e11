/*
 * Keeps a cloud registration record for each sensor that reports a known Wahoo product type, a
 * serial number and a firmware revision, and uploads the records that changed. onPreSync walks the
 * sensors from KSensorAdapter and creates or updates one map entry for each local sensor and for
 * each remote-only sensor reached through it. It marks an entry dirty when updateFrom reports a
 * change, and returns whether anything changed or is still dirty. onSync copies the dirty entries
 * out under the lock, clears their flags, calls commitRemote outside the lock and notifies KApp
 * subscribers of each success. Clearing the map, on an auth change or on request, makes the next
 * onPreSync rebuild every entry.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.adapter.sensor.KRemoteSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensor
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.adapter.sensor.KSensorDeviceInfoType
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudDeviceRegistration
import com.ralrevio.kotlin_common.cloud.model.KCloudDeviceRegistrationEventType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Formats a sensor as id and name for log lines, such as KSensor[5:name].
 */
private fun KSensor.log(): String {
    return "KSensor[${getSensorId()}:$name]"
}

/**
 * Same log format for a remote-only sensor, using its remote id, which may print as null.
 */
private fun KRemoteSensor.log(): String {
    return "KRemoteSensor[$remoteOnlySensorId:${getName()}]"
}

class KCloudDeviceRegistrationSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudDeviceRegistrationManager"

        /**
         * get throws when the manager is not registered with KApp; opt returns null instead.
         */
        @JvmStatic
        fun get() = KApp.get().getManager(KCloudDeviceRegistrationSyncManager::class)
            ?: throw IllegalStateException("KCloudDeviceRegistrationManager not registered")

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudDeviceRegistrationSyncManager::class)
    }

    /**
     * Map key: a local sensor uses its own id with a null remote id, and a remote-only sensor uses
     * the id of the local sensor it was found through plus its own id, for example (5, null) and
     * (5, 12); as a data class, equal ids make equal keys.
     */
    private data class KCloudDeviceSyncId(val localSensorId: Int, val remoteOnlySensorId: Int?)

    /**
     * Every read or write of cloudDevices in this class happens inside lock; updateFrom,
     * commitRemote and the later dirty writes run outside it.
     */
    private val cloudDeviceLock = object : KMustLock() {
        val cloudDevices = mutableMapOf<KCloudDeviceSyncId, KCloudDeviceRegistration>()
    }

    override fun TAG(): String = TAG

    override val syncType: KCloudSyncType
        get() = KCloudSyncType.DEVICE_REGISTRATION

    /**
     * Returns null on every path; a failed upload is reported only through the dirty flag and the
     * logged table.
     */
    override suspend fun onSync(reason: String): Any? {
        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        KLog.v(TAG, "onSync [$reason]")

        val dirtyCloudDevices = arrayListOf<KCloudDeviceRegistration>()

        // Collect the dirty devices and clear their flags while holding the lock
        cloudDeviceLock.lock {
            KLog.v(TAG, "onSync [$reason] checking", cloudDeviceLock.cloudDevices.size, "devices")

            for (kcd in cloudDeviceLock.cloudDevices.keys) {
                val cloudDevice = cloudDeviceLock.cloudDevices[kcd]
                if (cloudDevice != null && cloudDevice.dirty) {
                    dirtyCloudDevices += cloudDevice
                    // The flag is cleared under the lock before commitRemote runs, so a change
                    // that updateFrom reports during the upload sets it again and is picked up by
                    // the next sync. A failed commit sets the flag again so the next sync retries
                    // the registration.
                    cloudDevice.dirty = false
                }
            }
        }

        if (dirtyCloudDevices.isEmpty()) {
            KLog.v(TAG, "onSync [$reason] - no devices to sync")
            return null
        }

        KLog.v(TAG, "onSync [$reason] sending", dirtyCloudDevices.size, "devices")

        // One row per attempted upload; null version strings are written as empty strings.
        val logTable = KLogTable("ProductType", "ClId", "S/N", "HW", "FW", "SW", "Ms", "Notes")

        for (dirtyCloudDevice in dirtyCloudDevices) {
            val start = KTimePeriod.upTimeMs()
            val commitRemoteOk = dirtyCloudDevice.commitRemote(cloudAuth)

            var notes = ""

            if (commitRemoteOk) {
                // Subscribers hear only about successful uploads and receive the registration
                // itself as the event object.
                notifySubscribers(KCloudDeviceRegistrationEventType.SYNCED_CLOUD_DEVICE, dirtyCloudDevice)
            } else {
                notes += "commitRemote=FAILED "
                dirtyCloudDevice.dirty = true
            }

            logTable.addRow(
                dirtyCloudDevice.getProductType(),
                dirtyCloudDevice.clId,
                dirtyCloudDevice.getSerialNumber(),
                dirtyCloudDevice.getHardwareVersion() ?: "",
                dirtyCloudDevice.getFirmwareVersion() ?: "",
                dirtyCloudDevice.getSoftwareVersion() ?: "",
                KTimePeriod.upTimeElapsed(start),
                notes
            )
        }

        logTable.log(TAG, "onSync")

        return null
    }

    /**
     * Stops with false if the base check fails; otherwise returns true when any sensor update
     * changed an entry or any record is still dirty.
     */
    override fun onPreSync(reason: String): Boolean {
        if (!super.onPreSync(reason)) return false

        var modified = false

        val sensors = KSensorAdapter.get().getSensors(true)
        KLog.v(TAG, "onPreSync", sensors.size, "paired sensors")

        for (sensor in sensors) {
            // The non-short-circuiting or keeps updateLocalSensor running for every sensor even
            // after an earlier one reported a change.
            modified = modified or updateLocalSensor(sensor)
        }

        // A device whose last commitRemote failed is still dirty, so it is retried even when no
        // sensor info changed.
        cloudDeviceLock.lock {
            if (cloudDeviceLock.cloudDevices.values.any { it.dirty }) modified = true
        }

        return modified
    }

    ///////////////////////////////////////////////////////////////////////////
    // sync
    ///////////////////////////////////////////////////////////////////////////

    fun syncSoon(reason: String) {
        syncSoon(false, reason, syncSoonDelayMs)
    }

    fun syncSoon(clearRegisteredDevices: Boolean, reason: String) {
        syncSoon(clearRegisteredDevices, reason, syncSoonDelayMs)
    }

    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoon(false, reason, syncSoonDelayMs)
    }

    /**
     * Clearing drops every record, so the next onPreSync creates fresh ones and reports a change
     * for each qualifying local sensor.
     */
    fun syncSoon(clearRegisteredDevices: Boolean, reason: String, syncSoonDelayMs: Int) {
        if (clearRegisteredDevices) {
            cloudDeviceLock.lock {
                cloudDeviceLock.cloudDevices.clear()
            }
        }
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    /**
     * The map is cleared on both log-on and log-off, so records built under the previous auth are
     * not reused.
     */
    override fun onCloudAuthChanged(isLoggedOn : Boolean) {
        cloudDeviceLock.lock {
            cloudDeviceLock.cloudDevices.clear()
        }
    }

    private fun notifySubscribers(subType: KCloudDeviceRegistrationEventType, eventObject: Any?) {
        KApp.get().notifySubscribers(KAppEventType.CLOUD_DEVICE_REGISTRATION, subType, eventObject)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Local sensor
    ///////////////////////////////////////////////////////////////////////////

    private fun updateLocalSensor(sensor: KSensor): Boolean {
        // A null product type is folded into UNKNOWN, so both cases skip the sensor with no
        // change.
        val productType = sensor.getWahooProductType() ?: KCruxWahooProductType.UNKNOWN

        if (productType == KCruxWahooProductType.UNKNOWN) {
            KLog.v(TAG, "updateLocalSensor not Wahoo", sensor.log())
            return false
        }

        val serialNumber = sensor.getDeviceInfo(KSensorDeviceInfoType.SERIAL_NUMBER)

        if (serialNumber.isNullOrEmpty()) {
            KLog.v(TAG, "updateLocalSensor no serialNumber", sensor.log())
            return false
        }

        // Only a null firmware revision stops a local sensor; an empty one is accepted here, while
        // updateRemoteSensor also rejects empty values.
        val firmwareRevision = sensor.getDeviceInfo(KSensorDeviceInfoType.FIRMWARE_REVISION)

        if (firmwareRevision == null) {
            KLog.v(TAG, "updateLocalSensor no firmwareRevision", sensor.log())
            return false
        }

        var modified = false
        val sensorId = sensor.getSensorId()
        val kcd = KCloudDeviceSyncId(sensorId, null)
        var cloudDevice: KCloudDeviceRegistration? = null

        // cloudDevice is a var written inside the lambda, so Kotlin cannot smart-cast it
        // afterwards, which is why the later uses need !!.
        cloudDeviceLock.lock {
            cloudDevice = cloudDeviceLock.cloudDevices[kcd]
            if (cloudDevice == null) {
                cloudDevice = KCloudDeviceRegistration(productType)
                cloudDeviceLock.cloudDevices[kcd] = cloudDevice!!
                // A newly created local record counts as a change even when updateFrom below
                // reports nothing; only updateFrom sets dirty.
                modified = true
            }
        }

        // Only a change reported by updateFrom marks the record dirty, and that is what onSync
        // picks up.
        if (cloudDevice?.updateFrom(sensor) == true) {
            modified = true
            cloudDevice!!.dirty = true
        } else {
            KLog.v(TAG, "updateLocalSensor nothing to do", sensor.log())
        }

        // Remote-only sensors are registered under this sensor's id, and each one's result is
        // or-ed into the return value.
        val remoteOnlySensors = sensor.getRemoteOnlySensorsForDeviceRegistration()

        for (remoteOnlySensor in remoteOnlySensors) {
            modified = modified or updateRemoteSensor(sensor, remoteOnlySensor)
        }

        return modified
    }

    ///////////////////////////////////////////////////////////////////////////
    // Remote sensor
    ///////////////////////////////////////////////////////////////////////////

    private fun updateRemoteSensor(proxySensor: KSensor, remoteSensor: KRemoteSensor): Boolean {
        // A remote sensor without its own id, a known product type, a serial number or a non-empty
        // firmware revision is skipped and reports no change.
        val sensorId = remoteSensor.remoteOnlySensorId ?: run {
            KLog.v(TAG, "updateRemoteSensor no remoteOnlySensorId", remoteSensor.log())
            return false
        }

        val productType = remoteSensor.getWahooProductType() ?: run {
            KLog.v(TAG, "updateRemoteSensor not Wahoo", remoteSensor.log())
            return false
        }

        if (productType == KCruxWahooProductType.UNKNOWN) {
            KLog.v(TAG, "updateRemoteSensor not Wahoo", remoteSensor.log())
            return false
        }

        val serialNumber = remoteSensor.getDeviceInfo(KSensorDeviceInfoType.SERIAL_NUMBER)

        if (serialNumber.isNullOrEmpty()) {
            KLog.v(TAG, "updateRemoteSensor no serialNumber", remoteSensor.log())
            return false
        }

        val firmwareRevision = remoteSensor.getDeviceInfo(KSensorDeviceInfoType.FIRMWARE_REVISION)

        if (firmwareRevision.isNullOrEmpty()) {
            KLog.v(TAG, "updateRemoteSensor no firmwareRevision", remoteSensor.log())
            return false
        }

        var modified = false
        // Keyed by proxy id plus remote id, so one remote id seen through two proxies gives two
        // separate records.
        val kcd = KCloudDeviceSyncId(proxySensor.getSensorId(), sensorId)
        var cloudDevice: KCloudDeviceRegistration? = null

        cloudDeviceLock.lock {
            cloudDevice = cloudDeviceLock.cloudDevices[kcd]
            // Unlike updateLocalSensor, creating the record does not count as a change by itself;
            // only updateFrom decides.
            if (cloudDevice == null) {
                cloudDevice = KCloudDeviceRegistration(productType)
                cloudDeviceLock.cloudDevices[kcd] = cloudDevice!!
            }
        }

        if (cloudDevice?.updateFrom(proxySensor, remoteSensor) == true) {
            modified = true
            cloudDevice!!.dirty = true
        } else {
            KLog.v(TAG, "updateRemoteSensor nothing to do", remoteSensor.log())
        }

        return modified
    }

}
