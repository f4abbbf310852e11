/*
 * Represents an uploadable log record as a cloud entity of type LOG, with its fields read from and
 * written to the entity's JSON under string keys. The `Local` object creates new instances through
 * the shared entity factory and runs database queries through the LOG DAO. `commitRemote` uploads
 * the file at `filePath` as a multipart POST, sending the entity's remote-commit JSON as form
 * fields. It then merges the server's JSON reply back into the same object.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMultipartFormData
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudLogDao
import com.ralrevio.kotlin_common.platform.platform
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

abstract class KCloudLog : KCloudEntity() {

    object Local {
        const val TAG = "KCloudLog:Local"

        /**
         * Starts from a JSON that holds only the user id, then sets each field on the new entity;
         * device name and version come from the running platform at creation time, not from the
         * caller.
         */
        internal fun create(
            userClId: Long,
            logSyncType: KCruxLogSyncType,
            filePath: String,
            deviceClId: Long? = null,
            workoutType: KCruxWorkoutType?,
            appName: String? = null,
            appVersion: String? = null,
            buildVersion: String? = null,
            logLevel: String? = null,
            description: String? = null,
            startTimeMs: Long? = null,
            endTimeMs: Long? = null,
        ): KCloudLog {
            val currentPlatform = platform

            val log = create(userClId)

            log.logSyncType = logSyncType

            log.filePath = filePath
            log.deviceClId = deviceClId
            log.workoutType = workoutType?.code
            log.appName = appName
            log.appVersion = appVersion
            log.buildVersion = buildVersion
            log.logLevel = logLevel
            // The numeric log type is taken from the sync type's code, so the two agree when the
            // log is created.
            log.logType = logSyncType.code

            log.deviceName = currentPlatform.getDeviceName()
            log.deviceVersion = currentPlatform.getDeviceVersion()

            log.description = description

            log.startTimeMs = startTimeMs
            log.endTimeMs = endTimeMs

            return log
        }

        internal fun create(userClId: Long): KCloudLog {
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        internal fun create(jsonStr: String): KCloudLog {
            // The cast throws `ClassCastException` if the factory's LOG type does not produce a
            // `KCloudLog`.
            return KCloudEntity.Companion.create(KEntityType.LOG, jsonStr) as KCloudLog
        }

        internal fun create(json: JsonObject): KCloudLog {
            return KCloudEntity.Companion.create(KEntityType.LOG, json) as KCloudLog
        }

        suspend fun queryAll(): List<KCloudLog> {
            // List queries pass the DAO rows through dedupe, so they can return fewer items than
            // the DAO; the single-record queries below are not deduped.
            val list = getDao().queryAll()
            return KCloudEntity.Local.dedupe(list)
        }

        suspend fun queryAll(userClId: Long): List<KCloudLog> {
            val list = getDao().queryAll(userClId)
            return KCloudEntity.Local.dedupe(list)
        }

        suspend fun queryClId(clId: Long): KCloudLog? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudLog? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudLog? {
            return getDao().queryToken(token)
        }

        /**
         * Throws `IllegalStateException` when the manager's LOG DAO is not a `KCloudLogDao`; the
         * type argument is erased at runtime, so only the raw DAO type is actually checked.
         */
        private fun getDao(): KCloudLogDao<KCloudLog> {
            val dao = KDatabaseManager.get().getDao(KEntityType.LOG)

            @Suppress("UNCHECKED_CAST")
            return dao as? KCloudLogDao<KCloudLog>
                ?: throw IllegalStateException("Unable to get KCloudLogDao")
        }
    }

    companion object {
        const val TAG = "KCloudLog"
    }

    abstract var logSyncType: KCruxLogSyncType
        internal set

    override fun TAG(): String {
        // Appending the cloud id lets log lines tell entities apart; before upload the id is 0.
        return "$TAG:$clId"
    }

    override val entityType: KEntityType get() {
        return KEntityType.LOG
    }

    var filePath: String?
        get() = getStr("#filePath")
        set(filePath) { setStr("#filePath", filePath) }

    var appName: String?
        get() = getStr("app_name")
        set(value) { setStr("app_name", value) }

    var appVersion: String?
        get() = getStr("app_version")
        set(value) { setStr("app_version", value) }

    var deviceClId: Long?
        get() = getLong("#deviceClId")
        set(value) { setNum("#deviceClId", value) }

    var buildVersion: String?
        get() = getStr("build_version")
        set(value) { setStr("build_version", value) }

    var logLevel: String?
        get() = getStr("log_level")
        set(value) { setStr("log_level", value) }

    var logType: Int?
        get() = getInt("log_type")
        set(value) { setNum("log_type", value) }

    var deviceName: String?
        get() = getStr("device_name")
        set(value) { setStr("device_name", value) }

    var deviceVersion: String?
        get() = getStr("device_version")
        set(value) { setStr("device_version", value) }

    var description: String?
        get() = getStr("description")
        set(value) { setStr("description", value) }

    var startTimeMs: Long?
        get() = getTimeMs("start_time")
        set(value) { setTimeMs("start_time", value) }

    var endTimeMs: Long?
        get() = getTimeMs("end_time")
        set(value) { setTimeMs("end_time", value) }

    var workoutType: Int?
        get() = getInt("workout_type")
        set(value) { setNum("workout_type", value) }

    /**
     * Returns null only when no path is stored; otherwise it wraps the path without checking that
     * the file exists, and `commitRemote` makes that check.
     */
    val localFile: KFile?
        get() {
            val filePath = filePath ?: return null
            return KFileManager.get().initFile(filePath)
        }

    /**
     * NOTE: Log deleted is ALWAYS false.
     */
    override var deleted: Boolean
        get() = false
        set(deleted) {
            // NOOP
        }

    /**
     * commit underlying file
     * NOTE: modifies this
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // Only records with cloud id 0 (not yet created on the server) can be uploaded; any other
        // id returns false before a request is made.
        if (clId != 0L) {
            KLog.e(TAG(), "commitRemote we cannot update, only create")
            return false
        }

        val localFile = this.localFile
        if (localFile == null || !localFile.exists()) {
            KLog.e(TAG(), "commitRemote FS error file not found", filePath)
            return false
        }

        val deviceClId = this.deviceClId
        // Logs tied to a device go to the device application-logs endpoint. Other logs go to the
        // user upload endpoint, where every sync type except CRASH is sent as APP; for example, a
        // CRASH log stays CRASH and any other type becomes APP.
        val url = if (deviceClId != null) {
            KCloudEndpoint.getDevicesApplicationLogsUrl(deviceClId, cloudAuth.cloudServerType)
        } else {
            val uploadSyncType =
                if (this.logSyncType == KCruxLogSyncType.CRASH) KCruxLogSyncType.CRASH else KCruxLogSyncType.APP
            KCloudEndpoint.getLogUploadUrl(
                cloudAuth.userClId,
                uploadSyncType,
                cloudAuth.cloudServerType
            )
        }

        // The request gets its body from the local file, its headers from the access token, and
        // its form fields from this entity's JSON.
        val request = object : KNetRequest(
            KNetRequestMethod.POST,
            url.url,
            KNetRequestType.WAHOO_CLOUD_UPLOAD,
            TAG(),
        ) {
            override val inputFile: KFile get() {
                return localFile
            }

            override val requestHeaders: Map<String, String> get() {
                return KCloudAuth.getRequestProperties(cloudAuth.accessToken)
            }

            // Each top-level value becomes a string form part. `jsonPrimitive` throws for nested
            // objects or arrays, and a JSON null is sent as the text "null".
            override fun onMultipartUtility(formData: KNetRequestMultipartFormData) {
                val jsonObject = getJsonForRemoteCommit().jsonObject
                for (key in jsonObject.keys) {
                    val element = jsonObject[key]
                    if (element != null) {
                        val jsonPrimitive = element.jsonPrimitive
                        formData.addStringBody(key, jsonPrimitive.content)
                    }
                }
            }
        }

        val result = request.execute()

        // On a failed request or an empty body, the method returns false and leaves the entity
        // untouched.
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }

        if (result.content == null) {
            KLog.e(TAG(), "commitRemote no content", result)
            return false
        }

        // The reply must be a JSON object, since `jsonObject` throws otherwise; `updateFrom`
        // merges it into this entity, which is how a successful upload changes it.
        val json = KJsonObject.parseJsonElement(result.content).jsonObject
        updateFrom(json)
        return true
    }
}
