/*
 * Keeps a device's cloud registration as one JSON object, and every getter and setter reads or
 * writes a named key in it. The two updateFrom overloads copy a sensor id and device-info strings
 * from a local sensor, or from a proxy and remote sensor pair, into that JSON. They report whether
 * anything that counts as a change was written. commitRemote PUTs the JSON to the devices endpoint
 * and merges the first element of the returned array back into it. From the merged object it sets
 * clId, userClId and token and clears dirty.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.adapter.sensor.KRemoteSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensorDeviceInfoType
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Cloud registration of a device
 *
 * @param productType the product type of the device
 */
class KCloudDeviceRegistration(productType: KCruxWahooProductType) {

    companion object {
        private const val TAG = "KCloudDeviceRegistration"
    }

    // the actual json data
    private var json: KJsonObject = KJsonObject()

    // the integral id
    var id: Long = 0L
        internal set

    // the cloud id
    var clId: Long = 0L
        /**
         * Set by commitRemote from the merged response's "id", or 0 when that key is absent.
         */
        internal set

    // the token, derived from the cloud id after a commit
    var token: String? = null
        /**
         * commitRemote fills this with the decimal text of clId, so an id of 1234 gives "1234".
         */
        internal set

    // the userClId
    var userClId: Long = 0L
        /**
         * Set by commitRemote from the merged response's "user_id", or 0 when absent.
         */
        internal set

    // the updateTimeMs metadata
    var updateTimeMs: Long = 0L
        internal set

    // change indicator is set and unset internally
    internal var dirty: Boolean = false

    /**
     * Writes product_type at construction, so getProductType returns the passed type rather than
     * its fallback even before any commit.
     */
    init {
        setProductType(productType)
    }

    /**
     * Reads back as 0 when the key has not been set.
     */
    fun getLocalSensorId(): Int {
        return json.getInt("local_sensor_id", 0)
    }

    fun setLocalSensorId(sensorId: Int) {
        json.setNum("local_sensor_id", sensorId)
    }

    /**
     * No default is passed, so this can return null.
     */
    fun getRemoteOnlySensorId(): Int? {
        return json.getInt("remote_only_sensor_id")
    }

    fun setRemoteOnlySensorId(remoteOnlySensorId: Int?) {
        json.setNum("remote_only_sensor_id", remoteOnlySensorId)
    }

    fun getProductType(): KCruxWahooProductType {
        // No default is passed here, so code can be null.
        val code = json.getInt("product_type")
        // UNKNOWN is passed as the fallback for a code that is missing or matches no product type.
        return KCruxWahooProductType.fromCode(code, KCruxWahooProductType.UNKNOWN)
    }

    fun setProductType(type: KCruxWahooProductType) {
        json.setNum("product_type", type.code)
    }

    fun getSerialNumber(): String {
        return json.getStr("serial_number", "")
    }

    fun setSerialNumber(sn: String) {
        json.setStr("serial_number", sn)
    }

    fun getHardwareVersion(): String? {
        return json.getStr("hardware_version")
    }

    fun setHardwareVersion(version: String?) {
        json.setStr("hardware_version", version)
    }

    fun getFirmwareVersion(): String? {
        return json.getStr("firmware_version")
    }

    fun setFirmwareVersion(version: String?) {
        json.setStr("firmware_version", version)
    }

    fun getSoftwareVersion(): String? {
        return json.getStr("software_version")
    }

    fun setSoftwareVersion(version: String?) {
        json.setStr("software_version", version)
    }

    /**
     * These getters have no setters in this class. Their keys only appear in the JSON when
     * commitRemote merges in the server's registration.
     */
    fun getProfile(): Int {
        return json.getInt("profile", 0)
    }

    fun getLogLevel(): Int? {
        return json.getInt("log_level")
    }

    fun getReleaseChannel(): String? {
        return json.getStr("release_channel")
    }

    fun getClmTypes(): List<Int> {
        return json.getIntList("clm_types", emptyList())
    }

    //***********************************************************************************************
    // Merge Sensor/RemoteSensor data into Registration
    //***********************************************************************************************

    override fun toString(): String {
        return "KCloudDeviceRegistration[sensorId=${getLocalSensorId()} " +
                "remoteOnlySensorId=${getRemoteOnlySensorId()} " +
                "productType=${getProductType()} " +
                "s/n=${getSerialNumber()} " +
                "hw=${getHardwareVersion()} " +
                "fw=${getFirmwareVersion()} " +
                "sw=${getSoftwareVersion()}]"
    }

    /**
     * The local sensor id is always overwritten but does not count as a change. Only a non-null
     * device-info value that differs from the stored one is written and sets the result. For
     * example, a stored firmware "1.0" with a sensor reporting "1.1" is replaced and true is
     * returned. A null report leaves "1.0" in place.
     */
    fun updateFrom(sensor: KSensor): Boolean {
        setLocalSensorId(sensor.getSensorId())
        var modified = false
        sensor.getDeviceInfo(KSensorDeviceInfoType.SERIAL_NUMBER)?.let {
            if (getSerialNumber() != it) {
                setSerialNumber(it)
                modified = true
            }
        }
        sensor.getDeviceInfo(KSensorDeviceInfoType.HARDWARE_VERSION)?.let {
            if (getHardwareVersion() != it) {
                setHardwareVersion(it)
                modified = true
            }
        }
        sensor.getDeviceInfo(KSensorDeviceInfoType.FIRMWARE_REVISION)?.let {
            if (getFirmwareVersion() != it) {
                setFirmwareVersion(it)
                modified = true
            }
        }
        sensor.getDeviceInfo(KSensorDeviceInfoType.SOFTWARE_REVISION)?.let {
            if (getSoftwareVersion() != it) {
                setSoftwareVersion(it)
                modified = true
            }
        }
        return modified
    }

    /**
     * The local id comes from the proxy sensor, and all device info comes from the remote sensor.
     * Unlike the info fields, remoteOnlySensorId is written whenever it differs, including when
     * the new value is null.
     */
    fun updateFrom(proxySensor: KSensor, remoteSensor: KRemoteSensor): Boolean {
        setLocalSensorId(proxySensor.getSensorId())
        val remoteOnlySensorId = remoteSensor.remoteOnlySensorId
        var modified = false
        val existingRemoteOnlySensorId = getRemoteOnlySensorId()
        if (existingRemoteOnlySensorId != remoteOnlySensorId) {
            setRemoteOnlySensorId(remoteOnlySensorId)
            modified = true
        }
        remoteSensor.getDeviceInfo(KSensorDeviceInfoType.SERIAL_NUMBER)?.let {
            if (getSerialNumber() != it) {
                setSerialNumber(it)
                modified = true
            }
        }
        remoteSensor.getDeviceInfo(KSensorDeviceInfoType.HARDWARE_VERSION)?.let {
            if (getHardwareVersion() != it) {
                setHardwareVersion(it)
                modified = true
            }
        }
        remoteSensor.getDeviceInfo(KSensorDeviceInfoType.FIRMWARE_REVISION)?.let {
            if (getFirmwareVersion() != it) {
                setFirmwareVersion(it)
                modified = true
            }
        }
        remoteSensor.getDeviceInfo(KSensorDeviceInfoType.SOFTWARE_REVISION)?.let {
            if (getSoftwareVersion() != it) {
                setSoftwareVersion(it)
                modified = true
            }
        }
        return modified
    }

    //***********************************************************************************************
    // Commit to Cloud
    //***********************************************************************************************

    /**
     * Commit any changes made to the remote cloud
     *
     * @return whether the remote was successfully changed
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // The URL is picked by the server type held in cloudAuth.
        val url = KCloudEndpoint.getDevicesUrl(cloudAuth.cloudServerType)
        val tag = "KCloudDeviceRegistration"
        val request =
            KCloudRequest(url, KNetRequestMethod.PUT, cloudAuth.accessToken, tag)

        // The body wraps this registration in a one-element "devices" list, and the reply is read
        // back as an array.
        request.setJson("devices", listOf(json))

        val result = request.execute()
        if (result.success) {
            val content = result.content
            if (content != null) {
                val jRemote = KJsonObject.parseJsonElement(content)
                // jRemote: [<registration>]
                if (jRemote is JsonArray) {
                    // Only the first returned registration is used, and an empty array falls
                    // through to the log below.
                    val eRegistration = jRemote.firstOrNull()
                    if (eRegistration != null) {
                        val oRegistration = eRegistration.jsonObject
                        // The local and server objects are merged, and the merged result replaces
                        // json. Server-side keys such as "id" and "user_id" are read from it
                        // below.
                        val merged =
                            KJsonObject.mergeJsonObjects(json.jsonObject, oRegistration)
                        json = KJsonObject(merged)
                        // If the merged object holds id 1234, clId becomes 1234 and token becomes
                        // "1234". A missing id gives 0 and "0".
                        clId = (json.getLong("id", 0L))
                        userClId = (json.getLong("user_id", 0L))
                        token = clId.toString()
                        // Clearing dirty marks the local state as matching the server after a
                        // successful round trip.
                        dirty = false
                        return true
                    } else {
                        KLog.v(TAG, "commitRemote empty array", result)
                    }
                } else {
                    KLog.v(TAG, "commitRemote no jRemote", result)
                }
            } else {
                KLog.e(TAG, "commitRemote no content", result)
            }
        } else {
            // On every failure branch the JSON, ids and dirty flag are left as they were, and the
            // method returns false.
            KLog.e(TAG, "commitRemote FAILED", result)
        }
        return false
    }
}
