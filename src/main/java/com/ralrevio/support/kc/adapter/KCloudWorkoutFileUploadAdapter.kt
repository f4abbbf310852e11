/*
 * Turns workout lifecycle broadcasts into requests for the cloud workout-file upload manager to
 * sync soon, and turns upload outcomes back into stored transfer state and local broadcasts. Three
 * listeners (database changes and deletions, session stop, transfer-state COMPLETE) call syncSoon,
 * and two of them first attach the current cloud user to the workout summary. The KApp event-bus
 * subscription routes upload success and failure to handleSyncEvent, which writes COMPLETE or
 * FAILED into StdWorkoutTransferStateManager and commits the StdPeriodDao. Processed-status events
 * and WORKOUT_FILE sync-state changes are rebroadcast through the nested Listener. onStart must
 * register the listeners before any of these broadcasts are seen, and onStop unregisters them.
 */
package com.ralrevio.support.kc.adapter

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutFileUploadManager
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileProcessedStatus
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadEventType
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadInfo
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadResult
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.platform.file.KAFile
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudSummaryNoteDao
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.kc.StdKotlinCommonManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdworkout.StdFitFile
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutId
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KCloudWorkoutFileUploadAdapter : KAndroidCommonAdapter {

    companion object {
        private const val TAG = "KCloudWorkoutFileUploadAdapter"
    }

    /**
     * Commits made by this adapter pass tags that begin with TAG, so a change carrying such a tag
     * is skipped. Without this check, committing an upload result would trigger another sync
     * request.
     */
    private val mStdPeriodDaoListener = object : StdPeriodDao.Listener() {
        override fun onWorkoutChanged(stdWorkoutId: StdWorkoutId, intentTag: String?) {
            if (intentTag != null && intentTag.contains(TAG)) {
                // ignore changes made by this adapter
                Log.v(
                    TAG,
                    "<< StdPeriodDao onWorkoutChanged",
                    stdWorkoutId,
                    intentTag,
                    "ignore (my change)"
                )
                return
            }

            // A change is acted on only when the workout's transfer is complete, so edits made
            // while it is still transferring are logged and dropped.
            if (!StdWorkoutTransferStateManager.get().isComplete(stdWorkoutId)) {
                Log.v(
                    TAG,
                    "<< StdPeriodDao onWorkoutChanged",
                    stdWorkoutId,
                    intentTag,
                    "ignore (incomplete)"
                )
            } else {
                Log.v(
                    TAG,
                    "<< StdPeriodDao onWorkoutChanged",
                    stdWorkoutId,
                    intentTag,
                    "syncSoon"
                )
                // Passes -1 as the delay, not the default 0 of syncSoon.
                syncSoon("WorkoutDbChanged $stdWorkoutId $intentTag", -1)
            }
        }

        // Unlike onWorkoutChanged, deletions skip the transfer-complete check, so any deletion not
        // tagged by this adapter schedules a sync.
        override fun onWorkoutDeleted(stdWorkoutId: StdWorkoutId, intentTag: String?) {
            if (intentTag != null && intentTag.contains(TAG)) {
                // ignore changes made by this adapter
                Log.v(
                    TAG,
                    "<< StdPeriodDao onWorkoutDeleted",
                    stdWorkoutId,
                    intentTag,
                    "ignore (my change)"
                )
            } else {
                Log.v(
                    TAG,
                    "<< StdPeriodDao onWorkoutDeleted",
                    stdWorkoutId,
                    "syncSoon"
                )
                syncSoon("WorkoutDbDeleted $stdWorkoutId $intentTag", -1)
            }
        }
    }

    /**
     * Only STOP matters here. The user is attached before the sync is requested, but
     * checkAssignUserToSummary finishes in a callback, so the sync request does not wait for that
     * commit.
     */
    private val mStdSessionManagerListener = object : StdSessionManager.Listener() {
        override fun onSessionEvent(
            stdWorkoutId: StdWorkoutId,
            event: StdSessionManager.Event,
            intentTag: String?
        ) {
            when (event) {
                StdSessionManager.Event.STOP -> {
                    Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event)
                    checkAssignUserToSummary(stdWorkoutId)
                    syncSoon("onWorkoutStopped", -1)
                }

                // other events are not of interest
                else -> {
                }
            }
        }
    }

    /**
     * Reacts only to the COMPLETE state, in the same order as the session listener: assign the
     * user, then request a sync. The transferProviderType argument is ignored.
     */
    private val mStdWorkoutTransferStateMachineListener =
        object : StdWorkoutTransferStateManager.Listener() {
            override fun onTransferStateChanged(
                stdWorkoutId: StdWorkoutId,
                state: StdWorkoutTransferState,
                transferProviderType: Int
            ) {
                when (state) {
                    StdWorkoutTransferState.COMPLETE -> {
                        Log.v(
                            TAG,
                            "<< StdWorkoutTransferStateManager onTransferStateChanged",
                            stdWorkoutId,
                            state
                        )
                        checkAssignUserToSummary(stdWorkoutId)
                        syncSoon("onTransferStateChanged", -1)
                    }
                    // other states are not of interest
                    else -> {
                    }
                }
            }
        }

    private val mStdKotlinCommonManagerListener = object : StdKotlinCommonManager.Listener() {
        override fun onSyncStateChanged(
            type: KCloudSyncType,
            state: KCloudSyncState,
            reason: String
        ) {
            // Sync states for other sync types are dropped. For WORKOUT_FILE, READY becomes a
            // SYNC_COMPLETE broadcast and SYNCING a SYNC_STARTED broadcast with the reason, and
            // any other state sends nothing.
            if (type != KCloudSyncType.WORKOUT_FILE) return
            if (state == KCloudSyncState.READY) {
                KCloudWorkoutFileUploadAdapter.Listener.notifySyncComplete(context = StdApp.getContext())
            } else if (state == KCloudSyncState.SYNCING) {
                KCloudWorkoutFileUploadAdapter.Listener.notifySyncStarted(
                    context = StdApp.getContext(),
                    reason = reason
                )
            }
        }
    }

    /**
     * Registers all four listeners with the context, and onStop stops the same four, so each start
     * here needs a matching onStop.
     */
    override fun onStart(context: Context) {
        mStdPeriodDaoListener.start(context)
        mStdSessionManagerListener.start(context)
        mStdWorkoutTransferStateMachineListener.start(context)
        mStdKotlinCommonManagerListener.start(context)
    }

    override fun onStop() {
        mStdPeriodDaoListener.stop()
        mStdSessionManagerListener.stop()
        mStdWorkoutTransferStateMachineListener.stop()
        mStdKotlinCommonManagerListener.stop()
    }

    override fun subscribeKApp(
        kApp: KApp,
        subscribers: MutableList<KAppEventBusSubscriber>,
    ) {
        // The subscription handle is added to the caller's list, so the caller owns it and can
        // cancel it. A sub of another type becomes null through the safe cast and falls to the
        // empty else branch.
        subscribers.add(
            kApp.subscribe(KAppEventType.CLOUD_WORKOUT_FILE_UPLOAD) { sub: Any, eventObj: Any? ->
                when (sub as? KCloudWorkoutFileUploadEventType) {
                    KCloudWorkoutFileUploadEventType.WORKOUT_FILE_UPLOAD_SUCCESS -> {
                        // The success payload wraps the file in a KCloudWorkoutFileUploadResult,
                        // while the failure payload is the KFile itself. A payload of the wrong
                        // type is logged and the event is dropped.
                        if (eventObj is KCloudWorkoutFileUploadResult) {
                            handleSyncSuccess(eventObj)
                        } else {
                            Log.e(
                                TAG,
                                "subscribeWorkoutSync",
                                ">> WORKOUT_FILE_SYNC_SUCCESS eventObj is not a KAFile",
                                eventObj
                            )
                        }
                    }

                    KCloudWorkoutFileUploadEventType.WORKOUT_FILE_UPLOAD_FAILED -> {
                        if (eventObj is KFile) {
                            handleSyncFailure(eventObj)
                        } else {
                            Log.e(
                                TAG,
                                "subscribeWorkoutSync",
                                ">> WORKOUT_FILE_SYNC_FAILED eventObj is not a KFile",
                                eventObj
                            )
                        }
                    }

                    KCloudWorkoutFileUploadEventType.CLOUD_WORKOUT_FILE_UPLOAD_PROCESSED -> {
                        if (eventObj is KCloudWorkoutFileProcessedStatus) {
                            // Processed status is not stored here; it is only rebroadcast for
                            // Listener subclasses.
                            Listener.notifyWorkoutFileProcessed(
                                context = StdApp.getContext(),
                                status = eventObj
                            )
                        } else {
                            Log.e(
                                TAG,
                                "subscribeWorkoutSync",
                                ">> CLOUD_WORKOUT_FILE_PROCESSED eventObj is not a KCloudWorkoutFileProcessedStatus",
                                eventObj
                            )
                        }
                    }
                    else -> {}
                }
            }
        )
    }

    /**
     * If KCloudWorkoutFileUploadManager.opt() returns null, the safe call makes this a no-op.
     */
    fun syncSoon(
        reason: String,
        syncSoonDelayMs: Int = 0,
    ) {
        KCloudWorkoutFileUploadManager.opt()?.syncSoon(
            reason,
            syncSoonDelayMs
        )
    }

    /**
     * Builds upload metadata for a workout file. It returns null, meaning nothing to upload, when
     * the file is not a KAFile, no StdFitFile can be read from it, no workout row matches, or the
     * workout's cloud transfer is already COMPLETE.
     */
    fun processWorkoutFileUploadInfo(file: KFile): KCloudWorkoutFileUploadInfo? {
        if (file !is KAFile) {
            Log.w(
                TAG,
                "processWorkoutUploadInfo",
                "expected a KAFile but got",
                file
            )
            return null
        }
        val stdFitFile = StdFitFile.fromFile(file.toFile())
        if (stdFitFile == null) {
            Log.w(
                TAG,
                "processWorkoutUploadInfo",
                "no StdFitFile found",
                file
            )
            return null
        }
        val stdPeriodDao = StdPeriodDao.queryWorkout(stdFitFile.stdWorkoutId)
        if (stdPeriodDao == null) {
            Log.w(
                TAG,
                "handleSyncSuccess",
                "no StdPeriodDao found",
                stdFitFile
            )
            return null
        }
        if (stdPeriodDao.transferStateCloud == StdWorkoutTransferState.COMPLETE) {
            return null
        }
        val appToken = StdDeviceIdManager.get().appToken
        val type =
            KCruxWahooAppType.fromCode(
                StdDeviceIdManager.get().wahooAppType,
                KCruxWahooAppType.UNKNOWN
            )
        // Spaces in the file name are replaced by %20 before the app-token check. For example, "my
        // ride abc.fit" becomes "my%20ride%20abc.fit", and with token "abc" the device's app type
        // is used; otherwise UNKNOWN. The app code itself falls back to UNKNOWN when it is not
        // recognised.
        val exportedFromAppType =
            if (file.name.replace(" ", "%20").contains(appToken)) type else KCruxWahooAppType.UNKNOWN
        // The note body is null when no cloud note exists for this summary's dbId.
        val cloudNote = CloudSummaryNoteDao.queryForSummaryDbId(stdPeriodDao.dbId)
        val note = cloudNote?.body
        // Copies the share list into a new mutable list so the removal below does not touch the
        // DAO's list. A null list becomes empty. Only the first occurrence of 9999 is removed.
        val connectedAppIds = stdPeriodDao.connectedAppIdsToShare?.toMutableList() ?: mutableListOf()
        if (connectedAppIds.contains(9999)) {
            connectedAppIds.remove(9999)
        }
        return KCloudWorkoutFileUploadInfo(
            exportedFromAppType,
            stdPeriodDao.name,
            note,
            connectedAppIds,
            false
        )
    }

    /**
     * Does nothing when there is no current cloud id. Otherwise it queries the workout
     * asynchronously and, in onPreComplete, commits only when setUserClId returns true. A missing
     * summary is ignored.
     */
    private fun checkAssignUserToSummary(stdWorkoutId: StdWorkoutId) {
        val cloudId = CloudId.getCurrent() ?: return
        Log.v(TAG, ">> StdPeriodDao queryWorkout in checkAssignUserToSummary")
        StdPeriodDao.queryWorkout(
            stdWorkoutId,
            object : StdPeriodDao.StdPeriodDaoCallback() {
                override fun onPreComplete(summary: StdPeriodDao?) {
                    Log.ve(
                        TAG,
                        summary != null,
                        "<< StdPeriodDao onPreComplete in checkAssignUserToSummary",
                        summary
                    )
                    if (summary == null) return
                    if (summary.setUserClId(cloudId.userClIdInt)) {
                        // The tag contains TAG, so the resulting database change is ignored by
                        // mStdPeriodDaoListener.
                        summary.commitQuiet(TAG + "-checkAssignUserToSummary-setUserClId")
                    }
                }
            }
        )
    }

    /**
     * A successful upload marks the workout's transfer state COMPLETE.
     */
    private fun handleSyncSuccess(result: KCloudWorkoutFileUploadResult) {
        handleSyncEvent(
            file = result.file,
            transferState = StdWorkoutTransferState.COMPLETE
        )
    }

    /**
     * A failed upload marks the workout's transfer state FAILED.
     */
    private fun handleSyncFailure(file: KFile) {
        handleSyncEvent(
            file = file,
            transferState = StdWorkoutTransferState.FAILED
        )
    }

    /**
     * Reads the StdFitFile on the caller's thread and returns early when none is found. The
     * database work then runs afterwards.
     */
    private fun handleSyncEvent(
        file: KFile,
        transferState: StdWorkoutTransferState,
    ) {
        // the file arrives as a KFile but must be a KAFile to call fromFile
        val stdFitFile = StdFitFile.fromFile((file as KAFile).toFile())

        if (stdFitFile == null) {
            Log.w(TAG, "handleSyncEvent", "no StdFitFile found", file)
            return
        }

        // A new scope on Dispatchers.Default is created for each event and not kept, so the
        // event-bus callback returns at once and onStop does not cancel work already launched.
        CoroutineScope(Dispatchers.Default).launch {
            val stdWorkoutId = stdFitFile.stdWorkoutId
            val stdPeriodDao = StdPeriodDao.queryWorkout(stdWorkoutId)

            if (stdPeriodDao == null) {
                Log.w(TAG, "handleSyncEvent no StdPeriodDao found", stdFitFile)
                return@launch
            }
            // The transfer state is set before the commit, and the commit tag starts with TAG, so
            // the change it broadcasts is ignored by this adapter's own database listener.
            StdWorkoutTransferStateManager.get()
                .setTransferState(stdWorkoutId, transferState, 2)
            stdPeriodDao.commitQuiet("$TAG-handleSyncEvent-$transferState")
        }
    }

    /**
     * Local-broadcast receiver for sync progress. The companion sends the three actions,
     * populateFilter subscribes to them, and subclasses override the open callbacks, all of which
     * do nothing by default.
     */
    abstract class Listener : LocalIntentListener() {
        companion object {
            private const val PREFIX = "StdKCloudWorkoutSyncManager."
            private const val SYNC_STARTED = "${PREFIX}SYNC_STARTED"
            private const val SYNC_COMPLETE = "${PREFIX}SYNC_COMPLETE"
            private const val WORKOUT_FILE_PROCESSED = "${PREFIX}WORKOUT_FILE_PROCESSED"

            /**
             * The reason string travels as the "reason" extra and is read back in onReceive.
             */
            fun notifySyncStarted(context: Context, reason: String) =
                sendLocalBroadcast(context, Intent(SYNC_STARTED).apply {
                    putExtra("reason", reason)
                })

            fun notifySyncComplete(context: Context) =
                sendLocalBroadcast(context, Intent(SYNC_COMPLETE))

            fun notifyWorkoutFileProcessed(
                context: Context,
                status: KCloudWorkoutFileProcessedStatus,
            ) = sendLocalBroadcast(context, Intent(WORKOUT_FILE_PROCESSED).apply {
                // The status travels as its enum name, and workoutSummaryId is added as a Long
                // only when it is non-null.
                putExtra("status", status.status.name)
                status.workoutSummaryId?.let {
                    putExtra("workoutSummaryId", it.toLong())
                }
            })

        }

        /**
         * Only these three actions are registered, so onReceive never sees any other action.
         */
        override fun populateFilter(filter: IntentFilter) {
            filter.apply {
                addAction(SYNC_STARTED)
                addAction(SYNC_COMPLETE)
                addAction(WORKOUT_FILE_PROCESSED)
            }
        }

        override fun onReceive(action: String, intent: Intent) {
            when (action) {
                SYNC_STARTED -> {
                    // A missing reason extra arrives as an empty string.
                    onSyncStarted(intent.getStringExtra("reason").orEmpty())
                }

                SYNC_COMPLETE -> {
                    onSyncComplete()
                }

                WORKOUT_FILE_PROCESSED -> {
                    // A missing status extra is read as "ERROR" before the enum lookup. A missing
                    // workoutSummaryId is read as -1, and takeIf turns any negative value into
                    // null: a sent id of 42 arrives as 42, an absent one as null.
                    onWorkoutFilerProcessed(
                        KCloudWorkoutFileProcessedStatus(
                            status = KPubSubCloudStatus.valueOf(
                                intent.getStringExtra("status") ?: "ERROR"
                            ),
                            workoutSummaryId = intent.getLongExtra("workoutSummaryId", -1L).takeIf { it >= 0 }
                        )
                    )
                }
            }
        }

        open fun onSyncStarted(
            reason: String,
        ) {
        }

        open fun onSyncComplete() {
        }

        open fun onWorkoutFilerProcessed(
            status: KCloudWorkoutFileProcessedStatus,
        ) {
        }

    }
}
