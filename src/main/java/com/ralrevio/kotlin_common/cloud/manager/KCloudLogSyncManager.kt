/*
 * Queues log files for upload to the cloud and later uploads them. registerLogFileUpload puts the
 * source into the ready-to-upload log folder, copied or moved if already compressed and zipped
 * otherwise. It then stores a local KCloudLog record pointing at that destination. onSync later
 * walks every local record for the signed-in user, commits each one remotely, and on success
 * deletes both the record and its file. A summary table of the run is logged at the end.
 * onCloudEntityChanged schedules a sync for log events raised by other code.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudLog
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.stringUtils
import com.ralrevio.kotlin_common.platform.zipHelper
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * Sync logs to the cloud.
 */
class KCloudLogSyncManager: KCloudSyncManager() {

    /**
     * get() throws IllegalStateException when no KCloudLogSyncManager is registered with KApp,
     * while opt() returns null in that case.
     */
    companion object {
        private const val TAG = "KCloudLogSyncManager"

        /** Will throw exception if not registered. */
        @JvmStatic
        fun get(): KCloudLogSyncManager = KApp.get().getManager(KCloudLogSyncManager::class)
            ?: throw IllegalStateException("KCloudLogSyncManager not registered")

        /** Will NOT throw exception if not registered. */
        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudLogSyncManager::class)
    }

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.LOG

    /**
     * Always returns null. Without a current KCloudAuth nothing is uploaded and no table is
     * logged.
     */
    override suspend fun onSync(reason: String): Any? {
        val cloudAuth = KCloudAuth.current

        if (cloudAuth == null) {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        KLog.v(TAG, "onSync [$reason]")

        val table = KLogTable("File", "Log Type", "Device ClId", "Size (KB)", "Ms", "Notes")
        val userClId = cloudAuth.userClId

        // A record whose commitRemote fails keeps both its row and its file, so the next onSync
        // tries it again.
        for (log in KCloudLog.Local.queryAll(userClId)) {
            // Uptime is captured per record, so the Ms column shows how long that record's upload
            // and cleanup took.
            val upTimeMs = KTimePeriod.upTimeMs()
            var note = ""

            var fileSizeStr = ""

            val logFile = log.localFile
            if (logFile?.exists() == true) {
                val fileSizeKb = logFile.sizeKB()
                fileSizeStr = "${stringUtils.formatDouble(fileSizeKb, 2)} KB"

                if (log.commitRemote(cloudAuth)) {
                    // hardDelete is tagged with TAG, so a change event carrying that tag is
                    // skipped by onCloudEntityChanged instead of starting another sync.
                    log.hardDelete(TAG)
                    logFile.delete()
                } else {
                    note += "commitRemote=FAILED "
                }
            } else {
                // A record whose file is gone is never deleted here, so it is reported as failed
                // on every later sync.
                note += "commitRemote=FAILED no file "
            }

            table.addRow(
                logFile?.name ?: "",
                log.logSyncType,
                "${log.deviceClId ?: ""}",
                fileSizeStr,
                KTimePeriod.upTimeElapsed(upTimeMs),
                note
            )
        }
        table.log(TAG, "onSync")
        return null
    }

    fun syncSoon(reason: String) {
        // Uses the inherited syncSoonDelayMs as the default delay.
        syncSoon(reason, syncSoonDelayMs)
    }

    /**
     * The parameter shadows the inherited syncSoonDelayMs property, so the caller's value is what
     * reaches syncSoonInternal.
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    suspend fun registerLogFileUpload(
        logSyncType: KCruxLogSyncType,
        filePath: String,
        deviceClId: Long? = null,
        workoutType: KCruxWorkoutType? = null,
        appName: String? = null,
        appVersion: String? = null,
        buildVersion: String? = null,
        logLevel: String? = null,
        description: String? = null,
        startTimeMs: Long? = null,
        endTimeMs: Long? = null,
        deleteFile: Boolean
    ): KCloudLog? {
        // Returns null when no user is signed in; otherwise it delegates with that user's
        // userClId.
        val cloudAuth = KCloudAuth.current

        if (cloudAuth == null) {
            KLog.e(TAG, "registerLogFileUpload no cloudAuth")
            return null
        }

        return registerLogFileUpload(
            cloudAuth.userClId,
            logSyncType,
            filePath,
            deviceClId,
            workoutType,
            appName,
            appVersion,
            buildVersion,
            logLevel,
            description,
            startTimeMs,
            endTimeMs,
            deleteFile
        )
    }

    /**
     * Every filesystem failure logs an error and returns null before any record is created, so a
     * null result means nothing was queued.
     */
    suspend fun registerLogFileUpload(
        userClId: Long,
        logSyncType: KCruxLogSyncType,
        filePath: String,
        deviceClId: Long? = null,
        workoutType: KCruxWorkoutType? = null,
        appName: String? = null,
        appVersion: String? = null,
        buildVersion: String? = null,
        logLevel: String? = null,
        description: String? = null,
        startTimeMs: Long? = null,
        endTimeMs: Long? = null,
        deleteFile: Boolean
    ): KCloudLog? {
        val kFileManager = KFileManager.get()

        val readyToUploadLogsFolder =
            kFileManager.getLogFolder(true) // readyToUploadLogs
        if (readyToUploadLogsFolder == null) {
            KLog.e(TAG, "registerLogFileUpload FS error no readyToUploadLogsFolder")
            return null
        }

        val srcFile = kFileManager.initFile(filePath)

        if (!srcFile.exists()) {
            KLog.e(TAG, "registerLogFileUpload FS error file not found", filePath)
            return null
        }

        // When no end time is given, the source file's last-modified time is stored instead.
        val endTimeMsOpt = endTimeMs ?: srcFile.lastModified()

        val ext = srcFile.getExtension(false)
        // The extension is compared against these exact lowercase strings. For example, app.log
        // becomes app.log.gz, while trace.zip keeps its name.
        val srcFileAlreadyZipped = ext == "gz" || ext == "gzip" || ext == "zip"

        val destName = (if (srcFileAlreadyZipped) {
            srcFile.name
        } else {
            "${srcFile.name}.gz"
        })

        // The destination is always a child of the ready-to-upload folder. A null result aborts
        // the upload before any copy, move or zip happens.
        val destFile = readyToUploadLogsFolder.initChild(destName, false)
        if (destFile == null) {
            KLog.e(TAG, "registerLogFileUpload FS error unable to create zip destination", srcFile)
            return null
        }

        // When the source is already compressed, deleteFile chooses between a move (the source
        // goes away) and a copy (the source stays).
        if (srcFileAlreadyZipped) {
            if (deleteFile) {
                val moveOk = srcFile.move(destFile)
                KLog.ve(TAG, moveOk, "registerLogFileUpload moveOk", destFile, KStringify.ok(moveOk))
                if (!moveOk) {
                    return null
                }
            } else {
                val copyOk = srcFile.copy(destFile)
                KLog.ve(TAG, copyOk, "registerLogFileUpload copyOk", destFile, KStringify.ok(copyOk))
                if (!copyOk) {
                    return null
                }
            }
        } else {
            // A directory is zipped as a whole folder, and a single file is zipped as a one-entry
            // list.
            val zipOk = if (srcFile.isDirectory()) {
                zipHelper.zipFolder(srcFile, destFile)
            } else {
                zipHelper.zip(listOf(srcFile), destFile)
            }

            KLog.ve(TAG, zipOk, "registerLogFileUpload zipOk", destFile, KStringify.ok(zipOk))
            if (!zipOk) {
                return null
            }

            // A failed delete is only logged. The record is still created because the compressed
            // copy already exists.
            if (deleteFile) {
                val deleteOk = srcFile.delete()
                KLog.ve(TAG, deleteOk, "registerLogFileUpload deleteOk", srcFile, KStringify.ok(deleteOk))
            }
        }

        // The record stores the destination's absolute path, not the original filePath.
        val cloudLog = KCloudLog.Local.create(
            userClId = userClId,
            logSyncType = logSyncType,
            filePath = destFile.absolutePath,
            deviceClId = deviceClId,
            workoutType = workoutType,
            appName = appName,
            appVersion = appVersion,
            buildVersion = buildVersion,
            logLevel = logLevel,
            description = description,
            startTimeMs = startTimeMs,
            endTimeMs = endTimeMsOpt,
        )

        // Saving locally makes the record visible to KCloudLog.Local.queryAll in onSync. This
        // method does not trigger a sync itself.
        cloudLog.commitLocal(-1, "$TAG-registerLogFileUpload")

        return cloudLog
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        // Only LOG entity events matter here. Events tagged with exactly TAG are ignored, and all
        // other events schedule a sync with a delay of -1.
        if (event.entityType != KEntityType.LOG) return

        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
        } else {
            syncSoon("onCloudEntityChanged $event", -1)
        }
    }
}
