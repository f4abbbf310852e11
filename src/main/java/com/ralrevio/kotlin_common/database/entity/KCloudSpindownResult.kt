/*
 * Builds a spindown result as JSON through setters and sends it to the cloud with commitRemote.
 * commitRemote makes a POST to the spindown-results endpoint with the entity's JSON wrapped under
 * "spindown_result". Local provides the shared entity helpers: it creates a record from a user
 * cloud id, a JSON string or a JSON object, and it runs DAO queries, with list results passed
 * through dedupe. The deleted flag always reads false and ignores writes. A typical flow is
 * Local.create(userClId), then the setters, then commitRemote.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudSpindownResultDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject

abstract class KCloudSpindownResult : KCloudEntity() {

    companion object {
        const val TAG = "KCloudSpindownResult"
    }

    /**
     * Uses the companion TAG, not Local.TAG, followed by clId.
     */
    override fun TAG() = "${KCloudSpindownResult.TAG}:$clId"

    override val entityType: KEntityType
        get() = KEntityType.SPINDOWN_RESULT

    /**
     * Reads as an empty string if no timestamp has been set.
     */
    var timestamp: String
        get() = getStr("timestamp", "")
        set(value) {
            setStr("timestamp", value)
        }

    fun setHardwareVersion(hardwareVersion: String) {
        setStr("hardware_version", hardwareVersion)
    }

    /**
     * A null argument skips the write, so any stored firmware_version is kept and no key is
     * removed.
     */
    fun setFirmwareVersion(firmwareVersion: String?) {
        if (firmwareVersion != null) {
            setStr("firmware_version", firmwareVersion)
        }
    }

    /**
     * As with firmware, null leaves any existing serial_number in place.
     */
    fun setSerialNumber(serialNumber: String?) {
        if (serialNumber != null) {
            setStr("serial_number", serialNumber)
        }
    }

    /**
     * setNum receives Float, Int and Double values alike across these setters.
     */
    fun setSpindownTime(spindownTime: Float) {
        setNum("spindown_time", spindownTime)
    }

    fun setAppName(appName: String) {
        setStr("app_name", appName)
    }

    fun setProductId(productId: Int) {
        setNum("product_id", productId)
    }

    fun setOffset(offset: Int) {
        setNum("offset", offset)
    }

    fun setTemperature(temperature: Float) {
        setNum("temperature", temperature)
    }

    fun setBrakeStrength(brakeStrength: Double) {
        setNum("brake_strength", brakeStrength)
    }

    fun setBrakeOnPercent(brakeOnPercent: Int) {
        setNum("brake_on_percent", brakeOnPercent)
    }

    object Local {

        const val TAG = "KCloudSpindownResult:Local"

        /**
         * Builds the base JSON from userClId with createJsonWithUserClId, then hands it to the
         * JsonObject overload.
         */
        fun create(userClId: Long): KCloudSpindownResult {
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        fun create(jsonStr: String): KCloudSpindownResult {
            // The cast throws ClassCastException if the factory yields another type for
            // SPINDOWN_RESULT.
            return KCloudEntity.create(KEntityType.SPINDOWN_RESULT, jsonStr) as KCloudSpindownResult
        }

        fun create(json: JsonObject): KCloudSpindownResult {
            return KCloudEntity.create(KEntityType.SPINDOWN_RESULT, json) as KCloudSpindownResult
        }

        suspend fun queryAll(): List<KCloudSpindownResult> {
            // Only list results go through dedupe; lookups by clId, dbId or token return the DAO
            // row directly.
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryAll(userClId: Long): List<KCloudSpindownResult> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudSpindownResult? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudSpindownResult? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudSpindownResult? {
            return getDao().queryToken(token)
        }

        /**
         * Resolved on each call, and throws IllegalStateException if the registered DAO for
         * SPINDOWN_RESULT is another class.
         */
        private fun getDao(): KCloudSpindownResultDao<KCloudSpindownResult> {
            val dao = KDatabaseManager.get().getDao(KEntityType.SPINDOWN_RESULT)
            if (dao is KCloudSpindownResultDao<*>) {
                // Erasure means only the raw DAO class was verified above.
                @Suppress("UNCHECKED_CAST")
                return dao as KCloudSpindownResultDao<KCloudSpindownResult>
            } else {
                throw IllegalStateException("Unable to get KCloudSpindownResultDao")
            }
        }
    }

    /**
     * The getter always returns false and the setter discards its value, so marking this entity
     * deleted has no effect here.
     */
    override var deleted: Boolean
        get() = false
        set(value) {
            // Cannot be deleted
        }

    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {

        // The endpoint URL depends on the server type carried in cloudAuth.
        val url = KCloudEndpoint.getSpindownResultsUrl(cloudAuth.cloudServerType)
        val request = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG())
        // The whole current JSON is sent, so the setters must run before this call for their
        // values to be included.
        request.setJson("spindown_result", KJsonObject(json()))

        val result = request.execute()
        // A failed result is logged together with the result object and reported as false, without
        // any retry.
        return if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            false
        } else {
            true
        }
    }
}
