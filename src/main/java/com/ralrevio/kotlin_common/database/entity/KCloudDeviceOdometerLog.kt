/*
 * Models a device odometer log entity whose fields live in the entity's JSON under snake_case
 * keys, are filled through typed setters, and are posted to the cloud. The setters write numbers
 * and an encoded event array into that JSON. commitRemote reads device_id, stops when it is 0, and
 * otherwise posts the whole json() under device_odometer_log. The nested Local object builds
 * instances through KCloudEntity's factory for DEVICE_ODOMETER_LOG and reads them back through the
 * DAO that KDatabaseManager returns for that type, deduping list queries.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KDefaultJsonSerializer
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.KCloudUrl
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudDeviceOdometerLogDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

abstract class KCloudDeviceOdometerLog : KCloudEntity() {
    companion object {
        const val TAG = "KCloudDeviceOdometerLog"
    }

    /**
     * Appends clId so log lines from different instances can be told apart, for example
     * KCloudDeviceOdometerLog:42.
     */
    override fun TAG(): String = "${TAG}:$clId"

    override val entityType: KEntityType
        get() = KEntityType.DEVICE_ODOMETER_LOG

    /**
     * Reads device_id with a fallback of 0 when it is absent, and commitRemote treats 0 as not
     * set.
     */
    val cloudDeviceId: Long
        get() = getLong("device_id", 0)

    /////////////////////////////////////////////////////////////////////////
    // setters
    /////////////////////////////////////////////////////////////////////////

    fun setProductTypeId(value: KCruxWahooProductType) {
        // Stores the enum's numeric code, so both overloads write the same key as an integer.
        setNum("product_type_id", value.code)
    }

    fun setProductTypeId(value: Int) {
        setNum("product_type_id", value)
    }

    fun setCloudDeviceId(value: Long) {
        setNum("device_id", value)
    }

    fun setStartupCount(value: Int) {
        setNum("startup_count", value)
    }

    fun setWheelRevolutions(value: Int) {
        setNum("wheel_revolutions", value)
    }

    fun setPowerLevel0(value: Long) {
        setNum("power_level_0", value)
    }

    fun setPowerLevel1(value: Long) {
        setNum("power_level_1", value)
    }

    fun setPowerLevel2(value: Long) {
        setNum("power_level_2", value)
    }

    fun setPowerLevel3(value: Long) {
        setNum("power_level_3", value)
    }

    fun setPowerLevel4(value: Long) {
        setNum("power_level_4", value)
    }

    fun setPowerLevel5(value: Long) {
        setNum("power_level_5", value)
    }

    fun setPowerLevel6(value: Long) {
        setNum("power_level_6", value)
    }

    fun setPowerLevel7(value: Long) {
        setNum("power_level_7", value)
    }

    fun setEvents(value: List<KCloudDeviceOdometerLogEvent>) {
        // Each event is encoded by the shared serializer into a JSON object keyed by its
        // @SerialName names, and the list is stored as the events array, so an empty list gives an
        // empty array.
        val jsonObjects = value.map { KDefaultJsonSerializer.jsonSerializer.encodeToJsonElement(KCloudDeviceOdometerLogEvent.serializer(), it).jsonObject }
        setJsonArray("events", jsonObjects)
    }

    /////////////////////////////////////////////////////////////////////////
    // abstract overrides
    /////////////////////////////////////////////////////////////////////////

    override var deleted: Boolean
        get() = false
        set(value) {}

    /////////////////////////////////////////////////////////////////////////
    // CloudDevicesOdometerLogs API endpoints
    /////////////////////////////////////////////////////////////////////////

    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // Reads the getter once into a local so the check and the URL use the same value.
        val cloudDeviceId = cloudDeviceId
        // A zero id means device_id was never set, so the method returns false before building a
        // request or touching the network.
        if (cloudDeviceId == 0L) {
            KLog.e(TAG(), "commitRemote FAILED: device_id is not valid")
            return false
        }

        // The URL is built from the server type in the auth and the device id, so each log is
        // posted under its own device.
        val url: KCloudUrl = KCloudEndpoint.getDevicesOdometerLogsUrl(cloudAuth.cloudServerType, cloudDeviceId)
        val request = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG())

        // Sends the full entity JSON, with every field set so far, nested under the
        // device_odometer_log key.
        request.setJson("device_odometer_log", KJsonObject(json()))
        val result: KNetResult<String> = request.execute()

        // Any unsuccessful result is logged with its details and reported as false, and on success
        // the response body is not read.
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }

        return true
    }

    /////////////////////////////////////////////////////////////////////////
    // Local
    //
    // Local queries to operate on the database entity directly.
    /////////////////////////////////////////////////////////////////////////
    object Local {
        const val TAG = "KCloudDeviceOdometerLog:Local"

        /////////////////////////////////////////////////////////////////////////
        // Factory
        /////////////////////////////////////////////////////////////////////////

        fun create(userClId: Long): KCloudDeviceOdometerLog = create(KCloudEntity.Local.createJsonWithUserClId(userClId))

        /**
         * The cast relies on the factory returning this subclass for DEVICE_ODOMETER_LOG, and any
         * other type throws ClassCastException.
         */
        fun create(jsonStr: String): KCloudDeviceOdometerLog = KCloudEntity.create(KEntityType.DEVICE_ODOMETER_LOG, jsonStr) as KCloudDeviceOdometerLog

        fun create(json: JsonObject): KCloudDeviceOdometerLog = KCloudEntity.create(KEntityType.DEVICE_ODOMETER_LOG, json) as KCloudDeviceOdometerLog

        /////////////////////////////////////////////////////////////////////////
        // Queries
        /////////////////////////////////////////////////////////////////////////

        suspend fun queryAll(): List<KCloudDeviceOdometerLog> = KCloudEntity.Local.dedupe(getDao().queryAll())

        /**
         * Same as queryAll() but limited to one user's rows, with duplicates removed by dedupe.
         */
        suspend fun queryAll(userClId: Long): List<KCloudDeviceOdometerLog> = KCloudEntity.Local.dedupe(getDao().queryAll(userClId))

        /**
         * Single-row lookups return the DAO result as it is, without dedupe.
         */
        suspend fun queryClId(clId: Long): KCloudDeviceOdometerLog? = getDao().queryClId(clId)

        suspend fun queryDbId(dbId: Long): KCloudDeviceOdometerLog? = getDao().queryDbId(dbId)

        suspend fun queryToken(token: String): KCloudDeviceOdometerLog? = getDao().queryToken(token)

        /////////////////////////////////////////////////////////////////////////
        // internal
        /////////////////////////////////////////////////////////////////////////

        @Suppress("UNCHECKED_CAST")
        private fun getDao(): KCloudDeviceOdometerLogDao<KCloudDeviceOdometerLog> = when (val dao = KDatabaseManager.get().getDao(KEntityType.DEVICE_ODOMETER_LOG)) {
            is KCloudDeviceOdometerLogDao<*> -> dao as KCloudDeviceOdometerLogDao<KCloudDeviceOdometerLog>
            else -> throw IllegalStateException("Unable to get KCloudDeviceOdometerLogDao")
        }
    }
}
