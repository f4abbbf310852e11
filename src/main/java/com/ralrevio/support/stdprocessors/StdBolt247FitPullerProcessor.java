/*
 * Pulls daily 247 fit files from a connected bolt device into a local folder, then copies new or
 * changed ones into the current user's 247 folder. A sync state machine drives the flow: it calls
 * back here to request the file list, pull each file, cancel requests and report completion, while
 * the BoltFile listener turns device replies back into state machine events. Outstanding request
 * ids, the last sync time and the queued-sync flag live in one lock object shared by device
 * callbacks, the handler, poll calls and the background copy. When idle, polls also issue deletes
 * for kill-listed device files, and each finished sync is announced by a local broadcast.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.crux.product_specific.rnnr.Crux247FileSyncSm;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.elemnt.StdElemnt247FileKillList;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.GoogleFitClient247;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.util.Std247Utils;

import java.io.File;

/**
 * Starts working from the constructor, which calls onSensorConnected itself, so the workout and
 * config listeners run and the state machine gets a connect event without waiting for a
 * connection-state change.
 */
public class StdBolt247FitPullerProcessor extends StdBoltProcessor {

    /**
     * Every MustLock field is read and written only inside synchronized (ML); a request id of 255
     * means no request of that kind is outstanding.
     */
    private final MustLock ML = new MustLock();

    /**
     * Pulled files are saved here, and the same folder is scanned recursively when a sync
     * completes.
     */
    private final File m247FitFolderElemnt;

    /**
     * Device events carry the client id of the request they answer, so isMine on these ids
     * separates this processor's query, pull and delete traffic from other users of the same
     * BoltFile processor.
     */
    private final String mBoltFileQueryClientId;

    private final String mBoltFilePullClientId;

    private final String mBoltFileDeleteClientId;

    /**
     * Supplies device file names to delete; names are deregistered when their delete transfer
     * completes.
     */
    private final StdElemnt247FileKillList mKillList;

    private final MyCrux247FileSyncSm mStateMachine;

    /**
     * Reacts only to SYNC_REQ_MASK changes for this processor's own app token, and starts a sync
     * only when isSyncRequested reports a request; every other key is ignored.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onBoltCfgChanged(String appToken, int serial, BoltCfg.BBoltCfg key, String val) {
            switch (key) {
                case SYNC_REQ_MASK:
                    Log.v(TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(appToken, serial, key, val));
                    if (appToken != null) {
                        if (getElemntAppToken().equals(appToken)) {
                            boolean bolt247SyncRequest = StdCfgElemnt.isSyncRequested(appToken, 0);
                            if (bolt247SyncRequest) {
                                startSync("StdCfgManager onBoltCfgChanged 247 sync requested");
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Used only by syncSoon, so clearing all of its callbacks there cancels nothing else.
     */
    private final Handler mHandler = new Handler("StdBolt247FitPullerProcessor");

    /**
     * Forwards live and not-live transitions to the state machine, but only for workouts whose app
     * token matches this processor's parent; workouts on other devices are ignored.
     */
    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {
        @Override
        protected void onLiveWorkoutStateChanged(StdWorkoutId id, StdWorkoutLiveStateManager.StdWorkoutLiveState state,
                StdWorkoutLiveStateManager.StdWorkoutLiveSource source) {
            Log.d(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", id, source);
            if (getParent().getAppToken().equals(id.getAppToken())) {
                // States that are not live are not forwarded from here; the end of a workout
                // reaches the state machine through onNotLive.
                if (state.isLive()) {
                    mStateMachine.handleWorkoutLive();
                }
            }
        }

        @Override
        protected void onNotLive(StdWorkoutId id) {
            Log.d(TAG, "<< StdWorkoutLiveStateManager onNotLive", id);
            if (getParent().getAppToken().equals(id.getAppToken())) {
                mStateMachine.handleWorkoutNotLive();
            }
        }
    };

    /**
     * One listener serves query, pull and delete replies; it is added to the BoltFile processor
     * each time a request is sent.
     */
    private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {

        @Override
        public void onFileInfos(BoltFile.BoltFileInfosEvent event) {
            // Two checks: the client id drops other clients' replies, and the id under the lock
            // drops replies to a query that was cancelled or superseded.
            if (!event.isMine(mBoltFileQueryClientId)) return;

            Log.ve(TAG, event.ok(), "<< BoltFile onFileInfos", event);

            final Crux247FileSyncSm.FileEntry[] files;

            synchronized (ML) {
                if (!event.isMine(ML.fileInfosQueryId)) {
                    Log.e(TAG, "<< BoltFile onFileInfos unexpected", event, "expecting=" + ML.fileInfosQueryId);
                    return;
                }

                // Cleared before the null check, so an empty reply still ends the outstanding
                // query, but it returns without notifying the state machine.
                ML.fileInfosQueryId = 255;

                if (event.fileInfos == null) {
                    Log.w(TAG, "<< BoltFile onFileInfos queryId=" + event.reqId, "no fileInfos");
                    return;
                }

                Log.v(TAG, "<< BoltFile onFileInfos queryId=" + event.reqId, "fileInfos=" + event.fileInfos.size());

                files = new Crux247FileSyncSm.FileEntry[event.fileInfos.size()];

                int i = 0;

                for (CruxBoltFileInfoV2 fileInfo : event.fileInfos) {
                    final File file = new File(fileInfo.getPath());
                    final int dayCode = Std247Utils.getDayCodeFrom247FitFile(file);
                    final String filename = file.getName();
                    // Used only for the log line; sizes are divided by 1000, so 2500 bytes logs as
                    // 2kb.
                    long sizeKb = fileInfo.getSize() / 1000L;

                    Log.v(TAG, "onFileInfos adding", filename, sizeKb + "kb");
                    files[i++] = new Crux247FileSyncSm.FileEntry(fileInfo.getPath(), fileInfo.getSize());
                    // Keeps the highest day code seen in any reply; the next file list request
                    // uses it to narrow the query.
                    ML.latestFileInfosDayCode = Math.max(ML.latestFileInfosDayCode, dayCode);
                }
            }

            // Called after ML is released, so the lock is not held while the state machine runs
            // its callbacks.
            mStateMachine.handleReceivedFileInfosResponseEvent(files);
        }

        @Override
        public void onFileTransferComplete(BoltFile.BoltFileTransferCompleteEvent event) {
            if (event.isMine(mBoltFilePullClientId)) {
                synchronized (ML) {
                    if (!event.isMine(ML.pullTransferId)) {
                        Log.e(TAG, "<< BoltFile onFileTransferComplete unexpected", event, "expecting=" + ML.pullTransferId);
                        return;
                    }

                    // Cleared before the state machine is told, so a duplicate completion for the
                    // same transfer is treated as unexpected.
                    ML.pullTransferId = 255;
                }

                final boolean success = event.success();

                Log.ve(TAG, success, "<< BoltFile onFileTransferComplete", event);

                if (success) {
                    mStateMachine.handleFilePulledSuccessfully();
                } else {
                    mStateMachine.handleFilePullFailed();
                }

            } else if (event.isMine(mBoltFileDeleteClientId)) {
                synchronized (ML) {
                    if (!event.isMine(ML.deleteTransferId)) {
                        Log.e(TAG, "<< BoltFile onFileTransferComplete unexpected", event, "expecting=" + ML.deleteTransferId);
                        return;
                    }

                    ML.deleteTransferId = 255;
                }

                final boolean success = event.success();

                Log.ve(TAG, success, "<< BoltFile onFileTransferComplete", event);

                // Deregisters the name whatever the outcome; success only sets the log level here.
                mKillList.deregister(event.getFilename());
            }
        }

        @Override
        public void onFileTransferProgress(BoltFile.BoltFileTransferProgressEvent event) {
            if (!event.isMine(mBoltFilePullClientId)) return;

            synchronized (ML) {
                if (!event.isMine(ML.pullTransferId)) {
                    Log.e(TAG, "<< BoltFile onFileTransferProgress unexpected", event, "expecting=" + ML.pullTransferId);
                    return;
                }

                // Stored under the lock and then passed on; a false return from the state machine
                // is only logged.
                ML.progressPercent = event.progressPercent;
            }

            Log.v(TAG, "<< BoltFile onFileTransferProgress", event);

            if (!mStateMachine.handleFilePullProgress(event.progressPercent)) {
                Log.e(TAG, "onFilePullProgress handleFilePullProgress FAILED");
            }
        }
    };

    /**
     * @param elemntFolder The root folder where 247fit files should be deposited.
     */
    public StdBolt247FitPullerProcessor(Parent parent, File elemntFolder) {
        // Client ids and the state machine use the app token with spaces removed, so token "A B"
        // gives "247Fit-Query-AB"; the state machine must be built before onSensorConnected runs.
        super(parent, "StdBolt247FitPullerProcessor");

        m247FitFolderElemnt = elemntFolder;

        final String appToken = parent.getAppToken().replaceAll(" ", "");

        mBoltFileQueryClientId = "247Fit-Query-" + appToken;
        mBoltFilePullClientId = "247Fit-Pull-" + appToken;
        mBoltFileDeleteClientId = "247Fit-Delete-" + appToken;

        mKillList = new StdElemnt247FileKillList(parent.getContext());

        mStateMachine = new MyCrux247FileSyncSm(elemntFolder.getPath(), appToken);

        onSensorConnected();
    }

    /**
     * Returns -1 until the first completion has been recorded in onSmSyncComplete, otherwise
     * uptime milliseconds since that completion.
     */
    public long getMsSinceLastSync() {
        synchronized (ML) {
            if (ML.lastSyncUpTimeMs == -1) return -1;
            return TimePeriod.upTimeElapsedMs(ML.lastSyncUpTimeMs);
        }
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnState) {
        Log.v(TAG, "onConnectionStateChanged", sensorConnState);

        super.onConnectionStateChanged(sensorConnState);

        if (sensorConnState.isConnected()) {
            // Each connect starts both listeners again and sends a connect event to the state
            // machine.
            onSensorConnected();
        } else {
            // The listeners are stopped only when handleOnConnectLost returns false; when it
            // succeeds they stay started across the disconnect.
            if (!mStateMachine.handleOnConnectLost()) {
                Log.e(TAG, "onConnectionStateChanged handleOnConnectLost FAILED");
                mStdWorkoutLiveStateManagerListener.stop();
                mStdCfgManagerListener.stop();
            }
        }
    }

    @Override
    public void onPoll(long pollCount) {
        // Every poll goes to the state machine; only every 30th (pollCount 0, 30, 60 and so on)
        // checks for a device file to delete.
        super.onPoll(pollCount);

        if (!mStateMachine.handlePoll()) {
            Log.e(TAG, "onPoll handlePoll FAILED");
        }

        if ((pollCount % 30) != 0) return; // Only check every 30 polls

        final int state = mStateMachine.getState();

        if (state == 1) {
            // nothing to sync so maybe there is something to delete
            checkDeleteNext247File();
        }
    }

    /**
     * Request a sync. If one is already in progress, another sync is queued.
     */
    public void startSync(String reason) {
        Log.d(TAG, "startSync reason=" + reason);

        int state = mStateMachine.getState();

        if ((0 == state) || (1 == state)) {
            if (!mStateMachine.startSync()) {
                Log.e(TAG, "startSync startSync FAILED");
            }
        } else {
            Log.d(TAG, "startSync already in progress, queuing sync");

            synchronized (ML) {
                ML.syncPending = true;
            }
        }
    }

    /**
     * A processor that has never completed a sync always syncs; with minSecondsBetweenSyncs 60,
     * 45000 ms since the last sync is too soon and 60000 ms starts one. Multiplying by 1000L keeps
     * the product in long arithmetic.
     */
    public void startSyncIfItsBeenAWhile(String reason, int minSecondsBetweenSyncs) {
        long msSinceLastSync = getMsSinceLastSync();

        if ((msSinceLastSync == -1) || (msSinceLastSync >= (minSecondsBetweenSyncs * 1000L))) {
            Log.d(TAG, "startSyncIfItsBeenAWhile", TimePeriod.fromMs(msSinceLastSync), "reason=" + reason);
            startSync(reason);
        } else {
            Log.d(TAG, "startSyncIfItsBeenAWhile", TimePeriod.fromMs(msSinceLastSync), "too soon, reason=" + reason);
        }
    }

    /**
     * Debounces requests: each call cancels the pending run and posts a new one 2000 ms later, so
     * three calls within two seconds give one startSync with the last reason.
     */
    public void syncSoon(final String reason) {
        Log.v(TAG, ">> Handler postDelayed in syncSoon", "reason=[" + reason + "]");
        mHandler.removeCallbacksAndMessages(null); // Debouncing
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG, "<< Handler run in syncSoon reason=[" + reason + "]");
                startSync(reason);
            }
        }, 2000);
    }

    //
    // PRIVATE
    //

    private void checkDeleteNext247File() {
        // Issues at most one delete per call, for a name taken from the kill list for this
        // device's app token.
        final String localAppToken = getElemntAppToken();

        final String filenameToDelete = mKillList.getFilenameToDelete(localAppToken);
        if (filenameToDelete == null) {
            Log.v(TAG, "checkDeleteNext247File nothing to do");
            return;
        }

        final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
        if (boltFile == null) {
            Log.e(TAG, "checkDeleteNext247File no boltFile");
            return;
        }

        // Device paths for deletion are built under "0:/daily" from the kill-list file name.
        final File elemntFile = new File("0:/daily", filenameToDelete);

        Log.v(TAG, "checkDeleteNext247File registerFileTransfer", elemntFile);

        synchronized (ML) {
            // 4 = delete transfer
            ML.deleteTransferId = boltFile.registerFileTransfer(4,
                    mBoltFileDeleteClientId, 50, "", elemntFile.getPath());
            boltFile.addListener(mBoltFileListener);

            Log.v(TAG, "checkDeleteNext247File registerFileTransfer deleteTransferId=" + ML.deleteTransferId);
        }
    }

    /**
     * Needs the parent's context for both listeners and tells the state machine a connection
     * exists; a false return is only logged.
     */
    private void onSensorConnected() {
        Context context = getParent().getContext();

        mStdWorkoutLiveStateManagerListener.start(context);
        mStdCfgManagerListener.start(context);

        if (!mStateMachine.handleOnConnect()) {
            Log.e(TAG, "onSensorConnected handleOnConnect FAILED");
        }
    }

    /**
     * CANCEL FILE LIST REQ
     * Called back from the state machine
     */
    private boolean onSmCancelFileInfos() {
        Log.w(TAG, "onSmCancelFileInfos");
        synchronized (ML) {
            ML.fileInfosQueryId = 255;
        }
        return true;
    }

    /**
     * Called back from the state machine
     */
    private boolean onSmCancelPullFile() {
        // Clearing the id makes later progress or completion events for the cancelled pull fail
        // the id check and get dropped.
        Log.w(TAG, "onSmCancelPullFile");

        synchronized (ML) {
            ML.pullTransferId = 255;
        }
        return true;
    }

    /**
     * Progress is only logged; returning true reports success to the state machine.
     */
    private boolean onSmProgress(String syncDestPath, int progressPercent) {
        Log.v(TAG, "onSmProgress", syncDestPath, progressPercent);
        return true;
    }

    /**
     * REQUEST FILE LIST REQ
     * Called back from the state machine
     */
    private boolean onSmRequestFileInfos(String daysinceEpochArg) {
        // Returns false without a BoltFile processor, so the state machine learns the request was
        // not sent.
        final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
        if (boltFile == null) {
            Log.e(TAG, "onRequestFileInfosFromSm no boltFile");
            return false;
        }

        final CruxBoltFileQuery query = BoltFile.createQuery(mBoltFileQueryClientId, daysinceEpochArg);

        synchronized (ML) {
            // The initial -1, or any day code not above zero, asks for all file infos; otherwise
            // only files updated after the start of the day before the latest seen day code are
            // requested, so a latest code D gives the time of D - 1.
            if (ML.latestFileInfosDayCode > 0) {
                final TimeInstant sofar = TimeInstant.fromMs(Std247Utils.getTimeMsFromDayCode(ML.latestFileInfosDayCode - 1));
                query.setUpdatedAfterAbsTimeSec((long) sofar.asSec());
                Log.v(TAG, "onSmRequestFileInfos request todays file infos", ML.latestFileInfosDayCode, "updatedAfter" + sofar);
            } else {
                Log.v(TAG, "onSmRequestFileInfos request all file infos");
            }

            // The listener is added before the request is sent so the reply has a registered
            // receiver; success means sendGetFileInfos returned an id other than 255.
            boltFile.addListener(mBoltFileListener);
            ML.fileInfosQueryId = boltFile.sendGetFileInfos(query);
            boolean ok = ML.fileInfosQueryId != 255;
            Log.ve(TAG, ok, "onRequestFileInfosFromSm sendGetFileInfos", ToString.ok(ok), "queryId=" + ML.fileInfosQueryId);
            return ok;
        }
    }

    /**
     * Called back from the state machine
     */
    private boolean onSmRequestPullFile(String filePath) {
        // Only the remote path is used; the local file keeps the remote name inside the local
        // folder, so remote "x/y/f.fit" is saved as f.fit in m247FitFolderElemnt.
        Log.v(TAG, "onSmRequestPullFile", filePath);

        final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
        if (null == boltFile) {
            Log.e(TAG, "onSmRequestPullFile no boltFile");
            return false;
        }

        final File pullFile = new File(filePath);

        synchronized (ML) {
            final String savePath = new File(m247FitFolderElemnt, pullFile.getName()).getPath();

            // 1 = pull transfer
            ML.pullTransferId = boltFile.registerFileTransfer(1,
                    mBoltFilePullClientId, 50, savePath, filePath);
            boltFile.addListener(mBoltFileListener);

            Log.v(TAG, "onSmRequestPullFile registerFileTransfer pullTransferId=" + ML.pullTransferId);
            return true;
        }
    }

    /**
     * Called back from the state machine
     */
    private boolean onSmSyncComplete(final int status) {
        // If a sync was queued during this one, it clears the flag and schedules it through
        // syncSoon, returning before any copying, time recording or broadcast. Otherwise the copy
        // runs on a background thread and the bookkeeping runs in onComplete.
        Log.v(TAG, "onSmSyncComplete",
                com.ralrevio.cruxjni.crux_bxca.Crux247FileSyncSm.Crux247FileSyncSmResult.toString(status));

        synchronized (ML) {
            if (ML.syncPending) {
                Log.v(TAG, "onSmSyncComplete mSyncPending found");
                ML.syncPending = false;
                syncSoon("Executing pending sync");
                return true;
            }
        }

        // Resolved on the calling thread before posting, so the copy targets the user that was
        // current when the sync finished.
        final File localAppFolder = StdFileManager.get().get247FitFolderUser(CloudId.getCurrent());
        // One-element arrays let the anonymous file listener update counters, because captured
        // locals must be effectively final.
        final int[] skippedFileCount = {0};
        final int[] copiedFileCount = {0};
        final int[] failedFileCount = {0};

        Log.v(TAG, ">> THREAD post in onSmSyncComplete");
        getParent().post(new StdManager.StdRunnable<Void>("StdBolt247FitPullerProcessor") {

            @Override
            protected Void onBackground() {
                Log.v(TAG, "<< THREAD onBackground in onSmSyncComplete");

                FileHelper.listFilesRecursive(m247FitFolderElemnt, new FileHelper.ListFilesRecursiveListener() {
                    @Override
                    public void onFile(File elemntFile) {
                        if (!FileHelper.isFit(elemntFile)) return;

                        // Each copied file gets a marker beside it, such as
                        // "a.fit.copiedToUserFolder" for "a.fit"; its presence means the file is
                        // already in the user folder.
                        final File copiedToUserFolderMarker = new File(elemntFile.getPath() + ".copiedToUserFolder");

                        if (copiedToUserFolderMarker.isFile()) {
                            // A local file modified after its marker was written has its marker
                            // deleted, so the next check falls through to the copy branch.
                            if (elemntFile.lastModified() > copiedToUserFolderMarker.lastModified()) {
                                // element file was updated so we need to recopy it
                                copiedToUserFolderMarker.delete();
                            }
                        }

                        if (copiedToUserFolderMarker.isFile()) {
                            skippedFileCount[0]++;
                        } else {
                            final File userFile = new File(localAppFolder, elemntFile.getName());
                            // Any existing user copy is deleted first, so the copy writes a fresh
                            // file.
                            if (userFile.isFile()) {
                                boolean deleted = userFile.delete();
                                Log.ve(TAG, deleted, "onSmSyncComplete delete", ToString.ok(deleted), userFile);
                            }
                            final boolean success = FileHelper.copy(elemntFile, userFile).success();
                            Log.ve(TAG, success, "onSmSyncComplete copy", ToString.ok(success), elemntFile, userFile);
                            if (success) {
                                copiedFileCount[0]++;
                                // The marker is written only after a successful copy, so failed
                                // files are tried again on the next sync.
                                FileHelper.writeString(copiedToUserFolderMarker, "");
                            } else {
                                failedFileCount[0]++;
                            }
                        }
                    }

                    @Override
                    public void onDir(File elemntDir) {
                        // Nothing to do
                    }
                });

                // Only chooses the log level; failures are not reported to the state machine or
                // the broadcast.
                boolean ok = failedFileCount[0] == 0;

                Log.ve(TAG, ok,
                        "onSmSyncComplete copiedFileCount=" + copiedFileCount[0],
                        "skippedFileCount=" + skippedFileCount[0],
                        "failedFileCount=" + failedFileCount[0]);

                return null;
            }

            @Override
            protected void onComplete(Void aVoid) {
                synchronized (ML) {
                    // Recorded for every status, so startSyncIfItsBeenAWhile also waits after
                    // failed syncs; only status 14 counts as successful.
                    ML.lastSyncUpTimeMs = TimePeriod.upTimeMs();
                    // 14 = sync completed successfully
                    if (status == 14) {
                        ML.successfulSyncCount++;
                    }
                }

                // Broadcast for every status; the GoogleFitClient247 summary insert follows only
                // for status 14.
                Listener.notifyComplete(getContext(), getElemntAppToken(), status);

                if (status == 14) {
                    GoogleFitClient247 client = new GoogleFitClient247();
                    client.insert247SummaryData(getContext());
                }
            }
        });

        return true;
    }

    /**
     * Holder for state shared between device callbacks, handler runs, polls and the background
     * copy; each field must be accessed while holding this object.
     */
    private static class MustLock {

        int fileInfosQueryId = 255;

        int pullTransferId = 255;

        int deleteTransferId = 255;

        /**
         * Last pull progress percent reported by the device for the outstanding pull.
         */
        int progressPercent;

        long lastSyncUpTimeMs = -1;

        /**
         * Counts completions with status 14.
         */
        int successfulSyncCount;

        /**
         * -1 until a file list reply contains files; then the highest day code seen.
         */
        int latestFileInfosDayCode = -1;

        /**
         * Set when startSync is called mid-sync and consumed by onSmSyncComplete.
         */
        boolean syncPending = false;
    }

    /**
     * Adapter that routes each state machine callback to the outer onSm methods; onProgress drops
     * the finished flag, and onRequestPullFile passes only the remote path.
     */
    private class MyCrux247FileSyncSm extends Crux247FileSyncSm {

        public MyCrux247FileSyncSm(String elemntFolder, String boltAppToken) {
            super(elemntFolder, boltAppToken);
        }

        @Override
        protected boolean onCancelFileInfos() {
            Log.v(TAG, "<< SM onCancelFileInfos");
            return StdBolt247FitPullerProcessor.this.onSmCancelFileInfos();
        }

        @Override
        protected boolean onCancelPullFile() {
            Log.v(TAG, "<< SM onCancelPullFile");
            return StdBolt247FitPullerProcessor.this.onSmCancelPullFile();
        }

        @Override
        protected boolean onProgress(String syncDestPath, int progressPercent, boolean finished) {
            return StdBolt247FitPullerProcessor.this.onSmProgress(syncDestPath, progressPercent);
        }

        /**
         * REQUEST FILE LIST REQ
         */
        @Override
        protected boolean onRequestFileInfos(String daysinceEpoch) {
            Log.v(TAG, "<< SM onRequestFileInfos");
            return StdBolt247FitPullerProcessor.this.onSmRequestFileInfos(daysinceEpoch);
        }

        @Override
        protected boolean onRequestPullFile(String remoteFilePath, String localFilePath) {
            Log.v(TAG, "<< SM onRequestPullFile");
            return StdBolt247FitPullerProcessor.this.onSmRequestPullFile(remoteFilePath);
        }

        @Override
        protected boolean onSyncComplete(int status) {
            Log.v(TAG, "<< SM onSyncComplete");
            return StdBolt247FitPullerProcessor.this.onSmSyncComplete(status);
        }
    }

    /**
     * Subclasses override on247FileSyncComplete to receive completion broadcasts sent by
     * notifyComplete.
     */
    public static class Listener extends LocalIntentListener {
        /**
         * Common prefix for notifying Intents.
         */
        private final static String PREFIX = "StdBolt247FitPullerProcessor.";

        /**
         * Intent to notify 247fit sync complete.
         */
        private final static String RNNR_247_SYNC_COMPLETE = PREFIX + "RNNR_247_SYNC_COMPLETE";

        /**
         * Does nothing by default.
         */
        protected void on247FileSyncComplete(String appToken, int status) {

        }

        @Override
        protected void onReceive(String action, Intent intent) {
            String appToken = intent.getStringExtra("boltId");

            // Intents without a boltId extra are ignored.
            if (appToken == null) return;

            switch (action) {

                case RNNR_247_SYNC_COMPLETE:
                    // A missing result reads as 0.
                    int syncResult = intent.getIntExtra("lastSyncResult", 0);
                    on247FileSyncComplete(appToken, syncResult);
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(RNNR_247_SYNC_COMPLETE);
        }

        /**
         * Writes the same "boltId" and "lastSyncResult" extras that onReceive reads.
         */
        private static void notifyComplete(Context context, String appToken, int status) {
            Intent intent = new Intent(RNNR_247_SYNC_COMPLETE);
            intent.putExtra("boltId", appToken);
            intent.putExtra("lastSyncResult", status);
            sendLocalBroadcast(context, intent);
        }
    }

}
