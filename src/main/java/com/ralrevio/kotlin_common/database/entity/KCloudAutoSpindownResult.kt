/*
 * Models one auto-spindown result record kept as named keys in the entity's JSON, which it can
 * upload to the cloud and read back from the local database. Callers fill it through the setters
 * and must set a nonzero cloudDeviceId before commitRemote. commitRemote builds the
 * device-specific URL, strips cloud_device_id from a KJsonObject built from the entity JSON, nests
 * the rest under "auto_spindown_result" and POSTs it with the access token. Local builds instances
 * through the shared KCloudEntity factory and runs every query through a DAO looked up in
 * KDatabaseManager.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudAutoSpindownResultDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject

abstract class KCloudAutoSpindownResult : KCloudEntity() {

    // =============================================================================================
    // Properties
    // =============================================================================================

    override val entityType get() = KEntityType.AUTO_SPINDOWN_RESULT

    /**
     * Adding clId makes each log line name its record, e.g. clId 42 gives
     * "KCloudAutoSpindownResult:42".
     */
    override fun TAG() = "$TAG:$clId"

    /**
     * Reads always return false and writes are dropped, so this property can never mark a spindown
     * result as deleted.
     */
    override var deleted: Boolean
        get() = false
        set(value) {}

    /**
     * 0L is the default handed to getLong, and commitRemote treats 0L as "no device" and refuses
     * to upload.
     */
    var cloudDeviceId: Long
        get() = getLong("cloud_device_id", 0L)
        set(value) { setNum("cloud_device_id", value) }

    /**
     * Kept as a raw string with an empty-string default; no date parsing happens here.
     */
    var timestamp: String
        get() = getStr("timestamp", "")
        set(value) { setStr("timestamp", value) }

    // =============================================================================================
    // method
    // =============================================================================================

    fun setHardwareVersion(hardwareVersion: String) {
        setStr("hardware_version", hardwareVersion)
    }

    /**
     * A null argument leaves any existing firmware_version as it is rather than clearing it.
     */
    fun setFirmwareVersion(firmwareVersion: String?) {
        if (firmwareVersion != null) {
            setStr("firmware_version", firmwareVersion)
        }
    }

    /**
     * Same null rule as setFirmwareVersion: null skips the write.
     */
    fun setSerialNumber(serialNumber: String?) {
        if (serialNumber != null) {
            setStr("serial_number", serialNumber)
        }
    }

    fun setSpindownTime(spindownTime: Float) {
        setNum("spindown_time", spindownTime)
    }

    fun setAppName(appName: String) {
        setStr("app_name", appName)
    }

    fun setProductTypeId(productTypeId: Int) {
        setNum("product_type_id", productTypeId)
    }

    fun setCovarianceMatrix(covarianceMatrix: Float) {
        setNum("covariance_matrix", covarianceMatrix)
    }

    fun setSpindownTemperature(spindownTemperature: Int) {
        setNum("spindown_temperature", spindownTemperature)
    }

    fun setTrainerMode(trainerMode: Int) {
        setNum("trainer_mode", trainerMode)
    }

    // =============================================================================================
    // Cloud Methods
    // =============================================================================================

    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // Reading the property once means the zero check and the URL builder see the same value.
        val cloudDeviceId = cloudDeviceId
        if (cloudDeviceId == 0L) {
            KLog.e(TAG(), "commitRemote FAILED: cloud_device_id is not valid")
            return false
        }

        val url =
            KCloudEndpoint.getDevicesAutoSpindownResultsUrl(
                cloudAuth.cloudServerType, cloudDeviceId
            )
        val request = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG())

        val json = KJsonObject(json())
        // The device id is already passed to the URL builder above, so it is dropped from the
        // body.
        json.remove("cloud_device_id")

        request.setJson("auto_spindown_result", json)

        // execute suspends, so commitRemote must be called from a coroutine.
        val result = request.execute()

        // Any failure is logged with the whole result and reported as false; nothing is retried
        // here.
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }

        return true
    }

    // =============================================================================================
    // Local Entity Methods
    // =============================================================================================

    object Local {

        const val TAG = "${KCloudAutoSpindownResult.TAG}:Local"

        /**
         * Starts from the shared JSON that carries the user's clId, then goes through the common
         * factory below.
         */
        fun create(
            userClId: Long
        ): KCloudAutoSpindownResult {
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        fun create(jsonStr: String): KCloudAutoSpindownResult {
            // The "as" cast throws ClassCastException if the factory returns any other type for
            // AUTO_SPINDOWN_RESULT.
            return KCloudEntity.create(KEntityType.AUTO_SPINDOWN_RESULT, jsonStr) as KCloudAutoSpindownResult
        }

        fun create(json: JsonObject): KCloudAutoSpindownResult {
            return KCloudEntity.create(KEntityType.AUTO_SPINDOWN_RESULT, json) as KCloudAutoSpindownResult
        }

        /**
         * Only the list queries pass through dedupe; the single-record lookups below return the
         * DAO result as it is.
         */
        suspend fun queryAll(): List<KCloudAutoSpindownResult> {
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryAll(userClId: Long): List<KCloudAutoSpindownResult> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudAutoSpindownResult? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudAutoSpindownResult? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudAutoSpindownResult? {
            return getDao().queryToken(token)
        }

        /**
         * "as?" turns a wrong or missing DAO into null, which becomes an IllegalStateException, so
         * every Local query fails loudly if no matching DAO is registered; the generic argument
         * cannot be checked, hence the suppression.
         */
        @Suppress("UNCHECKED_CAST")
        private fun getDao() =
            KDatabaseManager.get().getDao(
                KEntityType.AUTO_SPINDOWN_RESULT
            ) as? KCloudAutoSpindownResultDao<KCloudAutoSpindownResult>
                ?: throw IllegalStateException("Unable to get KCloudAutoSpindownResultDao")
    }

    // =============================================================================================
    // Companion
    // =============================================================================================

    companion object {
        /**
         * Public so that Local.TAG can build its own tag from it.
         */
        const val TAG = "KCloudAutoSpindownResult"
    }
}
