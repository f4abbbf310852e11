/*
 * Builds, stores and uploads records of a user agreeing to a terms-of-service version for an app
 * on a device identified by serial number. Local turns JSON, or field values, into an instance
 * through KCloudEntity.create; when no user id is passed it takes it from the current KCloudAuth,
 * and when no time is passed it uses the current instant formatted for the cloud. Reads go through
 * the DAO that KDatabaseManager registers for DEVICE_AGREEMENT. commitRemote posts the entity's
 * JSON and then overwrites its fields with the server's reply.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudDeviceAgreementDao
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Subclasses are produced by KCloudEntity.create for DEVICE_AGREEMENT, which the Local factories
 * cast to this type.
 */
abstract class KCloudDeviceAgreement : KCloudEntity() {

    override val entityType get() = KEntityType.DEVICE_AGREEMENT
    override fun TAG(): String = "KCloudDeviceAgreement:$clId"

    // Device agreements are never deleted
    override var deleted: Boolean
        get() = false
        set(value) {}

    object Local {
        const val TAG = "KCloudDeviceAgreement:Local"

        fun create(jsonStr: String): KCloudDeviceAgreement? =
            KCloudEntity.create(KEntityType.DEVICE_AGREEMENT, jsonStr) as KCloudDeviceAgreement?

        fun create(json: JsonObject): KCloudDeviceAgreement? =
            KCloudEntity.create(KEntityType.DEVICE_AGREEMENT, json) as KCloudDeviceAgreement?

        // Convenience create

        fun create(appClId: Long, serialNumber: String, tosVersion: String) =
            create(appClId, serialNumber, tosVersion,  KTimeInstant.now().formatForCloud())

        /**
         * Returns null, logging at verbose level, when no cloud session is active, so callers get
         * the same null as for JSON that KCloudEntity.create rejects.
         */
        fun create(appClId: Long, serialNumber: String, tosVersion: String, tosAgreedAt: String): KCloudDeviceAgreement? {
            val cloudAuth = KCloudAuth.current
            if (cloudAuth == null) {
                KLog.v(TAG, "create no cloudAuth")
                return null
            } else {
                return create(cloudAuth.userClId, appClId, serialNumber, tosVersion, tosAgreedAt)
            }
        }

        fun create(userClId: Long, appClId: Long, serialNumber: String, tosVersion: String) =
                create(userClId, appClId, serialNumber, tosVersion,  KTimeInstant.now().formatForCloud())

        /**
         * The map keys are the cloud field names. app_version is not a parameter and is always
         * read from the running app's info at creation time.
         */
        fun create(userClId: Long, appClId: Long, serialNumber: String, tosVersion: String, tosAgreedAt: String): KCloudDeviceAgreement? {
            val map = mutableMapOf<String, JsonElement>()
            map.put("user_id", JsonPrimitive(userClId))
            map.put("app_id", JsonPrimitive(appClId))
            map.put("app_version", JsonPrimitive(KApp.get().appInfo.appVersion))
            map.put("serial_number", JsonPrimitive(serialNumber))
            map.put("tos_version", JsonPrimitive(tosVersion))
            map.put("tos_agreed_at", JsonPrimitive(tosAgreedAt))
            return create(JsonObject(map))
        }

        /**
         * Only the list queries pass through dedupe; the single-record lookups return the DAO
         * result directly, which is null when nothing matches.
         */
        suspend fun queryAll(): List<KCloudDeviceAgreement> = KCloudEntity.Local.dedupe(getDao().queryAll())
        suspend fun queryAll(userClId: Long): List<KCloudDeviceAgreement> = KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        suspend fun queryClId(clId: Long): KCloudDeviceAgreement? = getDao().queryClId(clId)
        suspend fun queryDbId(dbId: Long): KCloudDeviceAgreement? = getDao().queryDbId(dbId)
        suspend fun queryToken(token: String): KCloudDeviceAgreement? = getDao().queryToken(token)

        /**
         * The generic argument is erased at runtime, so the as? check only confirms the DAO class.
         * A registry entry of any other class ends in IllegalStateException.
         */
        @Suppress("UNCHECKED_CAST")
        private fun getDao(): KCloudDeviceAgreementDao<KCloudDeviceAgreement> {
            val dao = KDatabaseManager.get().getDao(KEntityType.DEVICE_AGREEMENT)
            return (dao as? KCloudDeviceAgreementDao<KCloudDeviceAgreement>) ?: throw IllegalStateException("Unable to get KCloudDeviceAgreementDao")
        }
    }

    /**
     * Returns false after logging the result when the request fails or the reply has no body. It
     * returns true only after the reply has been applied through updateFrom.
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        val url = KCloudEndpoint.getDeviceAgreementsUrl(cloudAuth.cloudServerType)
        val request = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG())
        // The entity's own json() is sent nested under the device_agreement key.
        request.setJson("device_agreement", KJsonObject(json()))

        val result = request.execute()

        when {
            !result.success -> {
                KLog.e(TAG(), "commitRemote FAILED", result)
                return false
            }
            result.content == null -> {
                KLog.e(TAG(), "commitRemote no content", result)
                return false
            }
            else -> {
                // The success check comes first, so this branch runs only for a successful reply
                // with non-null content, which is cast to String.
                val contentJsonStr = result.content as String
                updateFrom(KJsonObject.parseJsonElement(contentJsonStr).jsonObject)
                return true
            }
        }
    }

    // Companion --------------------------------------------------------------------------------------------

    companion object {
        const val TAG = "KCloudDeviceAgreement"
    }

}
