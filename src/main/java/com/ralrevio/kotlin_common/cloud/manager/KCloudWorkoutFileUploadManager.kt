/*
 * Uploads workout (FIT) files to the cloud and tracks each accepted upload until pub sub messages
 * report how it was processed. A sync run is gated by onPreSync, then onSync walks the folder
 * recursively and asks KWorkoutAdapter for upload info for each file, skipping any file for which
 * it returns null. uploadFitFile sends a file and adds each upload the cloud accepts to the
 * pending list held in ML. onPubSubMessageReceived matches WORKOUT_FILE_UPLOAD messages to that
 * list by clId, and syncCloudWorkoutFileUpload then reports the status and, once processing is
 * complete, removes the entry. importActivity uploads a single file outside the sync path, and
 * subscribers hear of every step through CLOUD_WORKOUT_FILE_UPLOAD app events.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.KWorkoutAdapter
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileProcessedStatus
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUpload
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadEventType
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadInfo
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadResult
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.datatypes.KFileImportResult
import com.ralrevio.kotlin_common.datatypes.KFileImportResultStatus
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.platform.stringUtils
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone

/**
 * The KCloudWorkoutFileUploadManager is used to sync workout files (aka FIT files) to the
 * cloud.
 *
 * NOTE: The processing status of an upload is received through pub sub messages.
 *
 * NOTE: You can only upload fit files when your user is authenticated with the cloud.
 */
class KCloudWorkoutFileUploadManager(
    private val fitFolderPath: String? = null,
    @Deprecated("This only exists temporarily to help Android Common migrate to Kotlin Common")
    private val isSyncAllowed: Boolean

) : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudWorkoutFileUploadManager"

        /**
         * get throws IllegalStateException when no instance is registered with KApp, while opt
         * returns null in that case.
         */
        @JvmStatic
        fun get(): KCloudWorkoutFileUploadManager =
            KApp.get().getManager(KCloudWorkoutFileUploadManager::class) as KCloudWorkoutFileUploadManager?
                ?: throw IllegalStateException("KCloudWorkoutFileUploadManager not registered")

        @JvmStatic
        fun opt(): KCloudWorkoutFileUploadManager? =
            KApp.get().getManager(KCloudWorkoutFileUploadManager::class) as KCloudWorkoutFileUploadManager?
    }

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.WORKOUT_FILE

    /**
     * Delay in milliseconds used by the one-argument syncSoon.
     */
    override var syncSoonDelayMs = 2000

    /**
     * The pending list is changed by uploadFitFile, by pub sub callbacks and by an IO coroutine,
     * so every read and write of it goes through ML.lock.
     */
    private val ML = object : KMustLock() {
        val pendingWorkoutFileUploads = mutableListOf<KCloudWorkoutFileUpload>()
    }

    /**
     * isSyncAllowed is false here, so onPreSync always returns false for an instance built with
     * this constructor.
     */
    constructor() : this(null, false)

    @Deprecated("This only exists temporarily to help Android Common migrate to Kotlin Common")
    constructor(isSyncAllowed: Boolean) : this(null, isSyncAllowed)

    /**
     * Passing a folder path turns syncing on and makes onSync resolve this path instead of the
     * default fitFolder.
     */
    constructor(fitFolderPath: String) : this(fitFolderPath, true)

    override fun onPreSync(reason: String): Boolean {

        // super.onPreSync runs before the isSyncAllowed check, so the base class's pre-sync step
        // happens even when this manager then refuses to sync.
        val canSync = super.onPreSync(reason)

        if (!isSyncAllowed) return false

        val workoutAdapter = KWorkoutAdapter.get()

        // Both flags are read and logged separately so the log names each reason, and either one
        // alone blocks the sync.
        val isWorkoutLive = workoutAdapter.isWorkoutLive()
        val isWorkoutRecoveryInProgress = workoutAdapter.isWorkoutRecoveryInProgress()

        if (isWorkoutLive) {
            KLog.v(TAG, "onPreSync [$reason]", "a workout is in progress. Not syncing")
        }

        if (isWorkoutRecoveryInProgress) {
            KLog.v(TAG, "onPreSync [$reason]", "a workout recovery is in progress. Not syncing")
        }

        return canSync && !isWorkoutLive && !isWorkoutRecoveryInProgress
    }

    override suspend fun onSync(reason: String): Any? {
        // Every path through onSync returns null, and without a signed-in user nothing is scanned.
        val cloudAuth = KCloudAuth.current ?: let {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        val fitFolder = if (fitFolderPath != null) {
            KFileManager.get().initFile(fitFolderPath)
        } else {
            KFileManager.get().fitFolder
        }

        // Either branch can yield null, for example when the path cannot be resolved, and the run
        // stops before any upload.
        if (fitFolder == null) {
            KLog.e(TAG, "onSync FS error")
            return null
        }
        KLog.v(TAG, "onSync [$reason]")

        // One table per run collects a row for each attempted upload and is logged once after the
        // whole folder has been walked.
        val logTable = KLogTable(
            "Fitness App",
            "Name",
            "Connected Apps",
            "Prevent Auto Share",
            "Size (KB)",
            "Ms",
            "Notes"
        )

        val fileManager = KFileManager.get()
        fileManager.listFilesRecursively(fitFolder,
            { },
            { fitFile ->
                val fitFileUploadInfo = KWorkoutAdapter.get().processWorkoutFileUploadInfo(fitFile)

                if (fitFileUploadInfo != null) {

                    notifySubscribers(
                        KCloudWorkoutFileUploadEventType.WORKOUT_FILE_UPLOAD_STARTED,
                        fitFile
                    )

                    val uploadedCloudWorkoutFileUpload =
                        uploadFitFile(cloudAuth, fitFile, fitFileUploadInfo, logTable)

                    if (uploadedCloudWorkoutFileUpload != null) {
                        notifySubscribers(
                            KCloudWorkoutFileUploadEventType.WORKOUT_FILE_UPLOAD_SUCCESS,
                            KCloudWorkoutFileUploadResult(
                                fitFile,
                                uploadedCloudWorkoutFileUpload
                            )
                        )
                    } else {
                        notifySubscribers(
                            KCloudWorkoutFileUploadEventType.WORKOUT_FILE_UPLOAD_FAILED,
                            fitFile
                        )
                        // Only failed uploads record a retry reason; skipped files do not.
                        registerRetryReason("UploadFitFileFailed")
                    }
                }
            })
        logTable.log(TAG, "onSync [$reason]")
        return null
    }

    fun syncSoon(reason: String) {
        syncSoon(reason, syncSoonDelayMs)
    }

    /**
     * Lets a caller override syncSoonDelayMs for a single request.
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    internal suspend fun importActivity(fitFile: KFile): KFileImportResult {
        KLog.v(TAG, "importActivity", fitFile)

        val cloudAuth = KCloudAuth.current ?: let {
            KLog.v(TAG, "importActivity - no cloudAuth", fitFile)
            return KFileImportResult(KFileImportResultStatus.NOT_AUTHENTICATED, KFitFile.ACTIVITY)
        }

        // Imports carry no adapter info: unknown app type, no name or notes, no connected apps and
        // auto-sharing not prevented.
        val fitFileUploadInfo = KCloudWorkoutFileUploadInfo(
            KCruxWahooAppType.UNKNOWN,
            null,
            null,
            listOf(),
            false
        )

        val logTable = KLogTable(
            "Fitness App",
            "Name",
            "Connected Apps",
            "Prevent Auto Share",
            "Size (KB)",
            "Ms",
            "Notes"
        )
        val uploadedCloudWorkoutFileUpload =
            uploadFitFile(cloudAuth, fitFile, fitFileUploadInfo, logTable)

        logTable.log(TAG, "importActivity")

        // A successful import returns the upload record, while a failed upload or an unreadable
        // file yields FAILED.
        return if (uploadedCloudWorkoutFileUpload != null) {
            KFileImportResult(
                KFileImportResultStatus.SUCCESS,
                KFitFile.ACTIVITY,
                uploadedCloudWorkoutFileUpload
            )
        } else {
            KFileImportResult(KFileImportResultStatus.FAILED, KFitFile.ACTIVITY)
        }
    }

    // region PubSub

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        // Messages are dropped unless they are on the upload channel and carry both data and a
        // status.
        if (event.channel != KPubSubChannelType.WORKOUT_FILE_UPLOAD) return

        val data = event.data ?: return

        val status = data.status ?: return

        // Only uploads recorded by uploadFitFile can match, so messages for unknown ids are
        // ignored; the non-complete path notifies subscribers while the lock is held.
        ML.lock {
            ML.pendingWorkoutFileUploads
                .firstOrNull { it.clId == data.workoutFileUploadId }
                ?.let { syncCloudWorkoutFileUpload(status, it) }
        }
    }

    // endregion

    // region Subscribers

    private fun notifySubscribers(
        subType: KCloudWorkoutFileUploadEventType,
        eventObject: Any?
    ) {
        val appEventType = KAppEventType.CLOUD_WORKOUT_FILE_UPLOAD
        KApp.get().notifySubscribers(appEventType, subType, eventObject)
    }

    // endregion

    // region uploadFitFile
    private fun syncCloudWorkoutFileUpload(
        status: KPubSubCloudStatus,
        fileUpload: KCloudWorkoutFileUpload
    ) {
        // Any status other than COMPLETE is reported with a null summary id and the upload stays
        // pending, so later messages for the same id still match it.
        if (status != KPubSubCloudStatus.COMPLETE) {
            notifySubscribers(
                KCloudWorkoutFileUploadEventType.CLOUD_WORKOUT_FILE_UPLOAD_PROCESSED,
                KCloudWorkoutFileProcessedStatus(status, null)
            )
            return
        }
        // fetch the processed upload and remove it from the
        // list of pending workout file uploads

        CoroutineScope(Dispatchers.IO).launch {
            // If auth or the token is missing the coroutine returns early, and the entry is never
            // removed from the pending list.
            val cloudAuth = KCloudAuth.current ?: let {
                KLog.v(TAG, "syncCloudWorkoutFileUpload - no cloudAuth")
                return@launch
            }

            val token = fileUpload.token ?: let {
                KLog.v(TAG, "syncCloudWorkoutFileUpload - no token found for", fileUpload)
                return@launch
            }

            // When fetch returns null no processed event is sent, but the entry is still removed
            // below.
            KCloudWorkoutFileUpload.fetch(cloudAuth, token)
                ?.let {
                    notifySubscribers(
                        KCloudWorkoutFileUploadEventType.CLOUD_WORKOUT_FILE_UPLOAD_PROCESSED,
                        KCloudWorkoutFileProcessedStatus(status, it.workoutSummaryId)
                    )
                }

            // The lock is taken again here because this coroutine runs after the lock in
            // onPubSubMessageReceived has already been released.
            ML.lock {
                ML.pendingWorkoutFileUploads.removeAll { it.clId == fileUpload.clId }
            }
        }
    }

    private suspend fun uploadFitFile(
        cloudAuth: KCloudAuth,
        fitFile: KFile,
        fileInfo: KCloudWorkoutFileUploadInfo,
        logTable: KLogTable
    ): KCloudWorkoutFileUpload? {
        // The start time feeds the Ms column, which covers both the file read and the upload call.
        val startTimeMs = KTimePeriod.upTimeMs()

        // A file that cannot be read as base64 is logged, adds no row to the table and makes this
        // return null.
        fitFile
            .readBase64()?.let { base64 ->

                val timezoneName = TimeZone.currentSystemDefault().id

                // Actually upload the activity file...
                var note = ""

                // TICKR X files are uploaded without any connected apps
                val connectedApps = if (fitFile.name.contains("TICKR X")) {
                    // For files whose name contains this marker, the request is sent with no
                    // connected apps, while the log row below still shows
                    // fileInfo.connectedAppIds.
                    listOf()
                } else {
                    fileInfo.connectedAppIds
                }

                // The content is sent as a data URI that carries the FIT MIME type ahead of the
                // base64 payload.
                val flairedBase64 = "data:application/vnd.fit;base64,${base64}"

                val cloudWorkoutFileUpload = KCloudWorkoutFileUpload.upload(
                    flairedBase64,
                    fitFile.name,
                    fileInfo.fitnessAppId,
                    timezoneName,
                    fileInfo.workoutName,
                    fileInfo.workoutNotes,
                    connectedApps,
                    fileInfo.preventAutoSharing,
                    cloudAuth,
                    TAG
                )

                // The pending workout file uploads are cleared out once
                // the workout file upload has been processed
                if (cloudWorkoutFileUpload == null) {
                    // The note marks a failed upload in the log row and stays empty on success.
                    note += "upload=FAILED "
                } else {
                    // keep track of the cloud workout file upload so
                    // we can match the pub sub updates for it
                    ML.lock {
                        // Adding the upload here is what lets onPubSubMessageReceived match later
                        // status messages by clId.
                        ML.pendingWorkoutFileUploads.add(cloudWorkoutFileUpload)
                    }
                }

                // Falls back to the file name when the adapter gave no workout name, as
                // importActivity always does.
                val workoutName = fileInfo.workoutName ?: fitFile.name

                logTable.addRow(
                    fileInfo.fitnessAppId,
                    workoutName,
                    fileInfo.connectedAppIds.map { it.toString() },
                    fileInfo.preventAutoSharing,
                    "${stringUtils.formatDouble(fitFile.sizeKB(), 2)} KB",
                    KTimePeriod.upTimeElapsedMs(startTimeMs),
                    note
                )

                return cloudWorkoutFileUpload
            } ?: let {
            KLog.e(TAG, "uploadFitFile", "unable to read file contents as base64", fitFile)
            return null
        }
    }

    // endregion
}
