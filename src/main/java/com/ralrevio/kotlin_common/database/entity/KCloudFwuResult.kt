package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudFwuResultDao
import com.ralrevio.kotlin_common.utils.KLog

import kotlinx.serialization.json.JsonObject

/**
 * Firmware-update result entity. It can only be created on the cloud through commitRemote, and it
 * always reads as not deleted.
 */
abstract class KCloudFwuResult  : KCloudEntity() {

    /**
     * Appending clId to the tag lets log lines from different results be told apart.
     */
    override fun TAG() = TAG + ":" + clId

    override val entityType : KEntityType
        get() = KEntityType.FWU_RESULT

    var cloudDeviceId : Long
        get() = getLong("device_id", 0L)
        set(value) { setNum("device_id", value) }

    var fwuResultType : Int
        get() = getInt("firmware_update_result_type", 0)
        set(value) { setNum("firmware_update_result_type", value) }

    fun setAppVersion(value: String) {
        setStr("app_version", value)
    }

    fun setOsVersion(value: String) {
        setStr("os_version", value)
    }

    /**
     * Create a result remotely on the cloud.
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // The upload URL is built from the current app's cloud id, so nothing can be sent until an
        // app is current.
        val cloudApp = KCloudApp.current
        if (cloudApp == null) {
            KLog.e(TAG(), "commitRemote FAILED: cloudApp is null")
            return false
        }
        // The getter returns 0 when "device_id" is absent, so 0 means no device was set. The POST
        // is skipped rather than sending a result with no device.
        if (cloudDeviceId == 0L) {
            KLog.e(TAG(), "commitRemote FAILED: cloud_device_id is not valid")
            return false
        }

        val url = KCloudEndpoint.getAppsFirmwareUpdateResultsUrl(cloudApp.clId, cloudAuth.cloudServerType)
        val request = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG())
        // The entity's whole json is sent under the "firmware_update_result" key, so every field
        // set through the setters goes with it.
        request.setJson("firmware_update_result", KJsonObject(json()))

        // Local state is not changed on success or on failure. A false return only means this one
        // POST did not succeed, and the caller decides whether to retry.
        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }
        return true
    }

    // Results are never reported as deleted, and the flag cannot be changed.
    override var deleted: Boolean
        get() = false
        set(value) {}

    /**
     * Helper object for accessing local KCloudFwuResults.
     */
    object Local {
        const val TAG = KCloudFwuResult.TAG + ":Local"

        /**
         * Create a new, empty entity attached to the given user.
         * @param userClId The cloud id of the user.
         * @return The new KCloudFwuResult.
         */
        fun create(userClId: Long) = create(KCloudEntity.Local.createJsonWithUserClId(userClId))

        /**
         * Create an entity from the given json.
         */
        fun create(jsonStr: String) = KCloudEntity.create(KEntityType.FWU_RESULT, jsonStr) as KCloudFwuResult

        /**
         * Create an entity from the given json.
         */
        fun create(json: JsonObject) = KCloudEntity.create(KEntityType.FWU_RESULT, json) as KCloudFwuResult

        /**
         * Query all KCloudFwuResults
         * @return The list of KCloudFwuResults.
         */
        suspend fun queryAll() = KCloudEntity.Local.dedupe(getDao().queryAll())

        /**
         * Query all KCloudFwuResults for the given user.
         * @param userClId The cloud id of the user.
         * @return The list of KCloudFwuResults.
         */
        suspend fun queryAll(userClId: Long) = KCloudEntity.Local.dedupe(getDao().queryAll(userClId))

        /**
         * Query the entity with the given cloud id.
         */
        suspend fun queryClId(clId: Long) = getDao().queryClId(clId)

        /**
         * Query the entity with the given db id.
         */
        suspend fun queryDbId(dbId: Long) = getDao().queryDbId(dbId)

        /**
         * Query the entity with the given token.
         */
        suspend fun queryToken(token: String) = getDao().queryToken(token)

        /**
         * A missing DAO or one of another type throws instead of returning null, so every query in
         * Local can throw IllegalStateException.
         */
        private fun getDao() =
            KDatabaseManager.get().getDao(KEntityType.FWU_RESULT) as? KCloudFwuResultDao<KCloudFwuResult>
                ?: throw IllegalStateException("Unable to get KCloudFwuResultDao")
    }

    companion object {
        const val TAG = "KCloudFwuResult"
    }
}
