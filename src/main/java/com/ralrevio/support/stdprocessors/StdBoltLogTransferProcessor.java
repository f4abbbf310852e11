/*
 * Drives log pulls from a connected Bolt through a CruxLogSyncSm state machine. Connection, poll,
 * workout-state, user-interaction and config events are fed in as numeric events. The machine
 * calls back through MyCruxLogSyncSm to list remote files, pull them into a temporary folder and
 * delete them. Those requests go to the parent's StdBoltFileProcessor, and the replies arrive on
 * mBoltFileListener, which matches them against the request ids held in the lock object and passes
 * the results back to the machine. When a sync finishes, the finished folder is grouped into dated
 * file sets and registered for cloud upload on a separate handler, while progress and completion
 * are broadcast through the nested Listener class.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.crux.product_specific.rnnr.CruxLogSyncResult;
import com.ralrevio.crux.product_specific.rnnr.CruxLogSyncSm;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.support.analytics.StdAnalyticsEvent_ElemntLogPull;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles transferring logs from the Bolt.
 */
public class StdBoltLogTransferProcessor extends StdBoltProcessor {

    /**
     * SimpleDateFormat is not thread-safe, so every parse synchronizes on this instance. parse
     * reads only the leading yyyy_MM_dd of a file name, so a name such as 2015_03_23_app.log still
     * yields 23 March 2015.
     */
    @NonNull
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd", Locale.US);

    /**
     * Tags this processor's requests to the file processor, and each BoltFile listener callback
     * first drops events that do not carry it. It is built from the app token with its spaces
     * removed, so a token "My Bolt" gives "StdLog-MyBolt".
     */
    @NonNull
    private final String mBoltFileClientId;

    /**
     * Whether this processor was created for foreground use; it is only reported with each
     * log-pull analytics event.
     */
    private final boolean mForeground;

    /**
     * Request ids and progress shared between the state-machine callbacks and the BoltFile
     * listener callbacks; read or write these fields only while synchronized on the lock instance.
     */
    private static class MustLock {
        /**
         * The last percentage passed to onSmProgress, which getProgress returns; it is 0 until the
         * first progress callback.
         */
        int progressPercent;
        int pullTransferId = 255; // 255 = no transfer
        int deleteTransferId = 255; // 255 = no transfer
        int fileInfosQueryId = 255; // 255 = no query
    }

    /**
     * The instance is also the monitor, so one lock guards every MustLock field.
     */
    @NonNull
    private final MustLock lock = new MustLock(); // MUST_LOCK

    /**
     * Forwards only changes of LAST_INTERACTION_TIME_SEC to the state machine, as a user
     * interaction; all other Bolt settings are ignored.
     */
    @NonNull
    private final LocalIntentListener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onBoltCfgChanged(@NonNull String appToken,
                                        int sensorId,
                                        @NonNull BoltCfg.BBoltCfg cfg,
                                        @Nullable String newValue) {

            switch (cfg) {
                case LAST_INTERACTION_TIME_SEC:
                    Log.v(TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(appToken, sensorId, cfg, newValue));
                    mCruxLogSyncSm.handleEvent(12); // user interaction
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Turns live-workout changes for this parent's app token into state-machine events; workouts
     * of other app tokens are ignored.
     */
    @NonNull
    private final LocalIntentListener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {
        @Override
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId id,
                                                 @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveState state,
                                                 @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveSource source) {
            Log.d("<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", id, source);
            // Only a state that reports isLive sends an event here; leaving the live state arrives
            // through onNotLive instead.
            if (getParent().getAppToken().equals(id.getAppToken())) {
                if (state.isLive()) {
                    mCruxLogSyncSm.handleEvent(15); // workout in progress
                }
            }
        }

        @Override
        protected void onNotLive(@NonNull StdWorkoutId id) {
            Log.d(TAG, "<< StdWorkoutLiveStateManager onNotLive", id);
            if (getParent().getAppToken().equals(id.getAppToken())) {
                mCruxLogSyncSm.handleEvent(14); // workout not in progress
            }
        }
    };

    /**
     * Latch for the six-hour sync in onPoll. It is set once the event fires during an hour that is
     * a multiple of six, and cleared during any other hour.
     */
    private boolean mSixHrCheckDone = false;

    /**
     * Receives file-info, transfer-complete and progress events from StdBoltFileProcessor, and is
     * added by onSmFileInfo and onSmPullFile. Each handler checks the client id, then the request
     * id stored in lock. It calls the state machine only after leaving the lock.
     */
    @NonNull
    private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {

        @Override
        public void onFileInfos(@NonNull BoltFile.BoltFileInfosEvent event) {

            if (!event.isMine(mBoltFileClientId)) return;

            Log.v(TAG, "<< BoltFile onFileInfos", event);

            boolean valid = false;

            // The id is checked under the lock because onSmFileInfo stores it while holding the
            // same lock, so a reply arriving early on another thread waits until the id is set.
            synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
                if (event.isMine(lock.fileInfosQueryId)) {
                    valid = true;
                } else {
                    Log.e(TAG, "<< BoltFile onFileInfos unexpected", event, "expecting=" + lock.fileInfosQueryId);
                }
            }
            if (!valid) return;
            Log.ve(TAG, event.ok(), "<< BoltFile onFileInfos", event);

            // A reply without infos ends here, so the state machine receives no file list for this
            // query.
            if (event.fileInfos == null) return;

            Log.v(TAG, "<< BoltFile onFileInfos", event);

            // Encodes the listing as path,size pairs, each ending in a semicolon. Two files, /a of
            // 10 bytes and /b of 20 bytes, become "/a,10;/b,20;", and an empty list gives an empty
            // string.
            StringBuilder fileInfoStr = new StringBuilder();
            for (CruxBoltFileInfoV2 fileInfo : event.fileInfos) {
                Log.v(TAG, "onBoltFileFileInfos adding", fileInfo.getPath(), fileInfo.getSize());
                fileInfoStr.append(fileInfo.getPath());
                fileInfoStr.append(",");
                fileInfoStr.append(fileInfo.getSize());
                fileInfoStr.append(";");
            }

            mCruxLogSyncSm.handleEventWithString(4, fileInfoStr.toString()); // Trigger state change
        }

        @Override
        public void onFileTransferComplete(@NonNull BoltFile.BoltFileTransferCompleteEvent event) {

            if (!event.isMine(mBoltFileClientId)) {
                Log.v(TAG, "<< BoltFile onFileTransferComplete not mine", event);
                return;
            }

            boolean success = event.success();

            int type;
            int evt;

            // The outstanding id that matches decides whether this is a pull or a delete result.
            // The matched id is reset to 255, so a repeated event for it is logged as unexpected
            // and ignored.
            synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK

                if (event.isMine(lock.pullTransferId)) {
                    Log.ve(TAG, success, "<< BoltFile onFileTransferComplete", event);
                    evt = success ? 6 : 7; // pull complete / pull error
                    type = 0;
                    lock.pullTransferId = 255;

                } else if (event.isMine(lock.deleteTransferId)) {
                    Log.ve(TAG, success, "<< BoltFile onFileTransferComplete", event);
                    evt = success ? 8 : 9; // delete complete / delete error
                    type = 1;
                    lock.deleteTransferId = 255;

                } else {
                    Log.e(TAG, "<< BoltFile onFileTransferComplete unexpected", event);
                    return;
                }
            }

            // A finished delete reports 100 percent before its result, because
            // onFileTransferProgress forwards no progress for deletes.
            if (type == 1) {
                mCruxLogSyncSm.handleEventWithInteger(10, 100); // progress update
            }

            // This call is made after the lock is released; the onSm callbacks that the machine
            // may call back into take the same lock.
            mCruxLogSyncSm.handleEventWithString(evt, event.remotePath);
        }

        @Override
        public void onFileTransferProgress(@NonNull BoltFile.BoltFileTransferProgressEvent event) {

            if (!event.isMine(mBoltFileClientId)) return;

            synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
                // Only pull transfers report progress. Progress for a delete or for an unknown
                // transfer is logged as a warning and dropped.
                if (!event.isMine(lock.pullTransferId)) {
                    Log.w(TAG, "<< BoltFile onFileTransferProgress unexpected", event, "expecting=" + lock.pullTransferId);
                    return;
                }
            }

            Log.v(TAG, "<< BoltFile onFileTransferProgress", event);

            mCruxLogSyncSm.handleEventWithInteger(10, event.progressPercent); // progress update
        }

    };

    /**
     * Set each time a file-info request starts in onSmFileInfo, in the form 03/23 14:05; it keeps
     * this initial text until the first request.
     */
    private String mLastSyncTime = "Not synced yet (this connection)";
    /**
     * The last result of each sync type (0 application, 1 crash, 2 workout). These are written on
     * the handler thread in onSmSyncComplete and read by getLastSyncResult.
     */
    private int mLastCompletedAppSyncResult = 0;
    private int mLastCompletedCrashSyncResult = 0;
    private int mLastCompletedWorkoutSyncResult = 0;

    /**
     * The message text of the last progress callback, which getLastMessage returns.
     */
    @NonNull
    private String mLastMessage = "";

    @NonNull
    private final MyCruxLogSyncSm mCruxLogSyncSm;

    public StdBoltLogTransferProcessor(@NonNull Parent parent, boolean isForeground) {
        super(parent, "StdBoltLogTransferProcessor");

        this.mBoltFileClientId = "StdLog-" + parent.getAppToken().replaceAll(" ", "");

        this.mForeground = isForeground;

        // Spaces become underscores here, whereas the client id removes them, so "My Bolt" gives
        // "My_Bolt" as the device id passed to the state machine.
        String safeAppToken = parent.getAppToken().replace(' ', '_');
        // If no temporary folder is available, the path stays empty and the prefix passed below
        // becomes just "/".
        String logFolderPath = "";
        File tmpLogFolder = StdFileManager.get().getTmpFolder("rnnr_logs");
        if (tmpLogFolder != null) {
            logFolderPath = tmpLogFolder.getAbsolutePath();
        }

        this.mCruxLogSyncSm = new MyCruxLogSyncSm(logFolderPath + "/", safeAppToken);

        // Start and workout-not-running are sent before the connect attempt in handleOnConnect,
        // which runs here whatever the current connection state is.
        mCruxLogSyncSm.handleEvent(0); // start
        mCruxLogSyncSm.handleEvent(14); // workout not in progress
        handleOnConnect();
    }

    /**
     * Force start sync.
     */
    public void forceStart() {
        Log.v(TAG, "forceStart");
        mCruxLogSyncSm.handleEvent(11); // force start
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    /**
     * Maps 0, 1 and 2 to the application, crash and workout results, and any other type returns
     * "NONE". Each result stays 0 until a sync of that type completes.
     */
    public String getLastSyncResult(int syncType) {
        switch (syncType) {
            case 0: return CruxLogSyncResult.toString(mLastCompletedAppSyncResult);
            case 1: return CruxLogSyncResult.toString(mLastCompletedCrashSyncResult);
            case 2: return CruxLogSyncResult.toString(mLastCompletedWorkoutSyncResult);
        }
        return "NONE";
    }

    public String getLastSyncTime() {
        return mLastSyncTime;
    }

    /**
     * @return the last reported progress percent
     */
    public Integer getProgress() {
        // The value is read under the lock and boxed into the returned Integer.
        synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
            return lock.progressPercent;
        }
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
        Log.v(TAG, "onConnectionStateChanged", connectionState);
        super.onConnectionStateChanged(connectionState);
        // Connecting goes through handleOnConnect so that the disable file is honored; any state
        // that is not connected sends a disconnect.
        if (connectionState.isConnected()) {
            handleOnConnect();
        } else {
            mCruxLogSyncSm.handleEvent(3); // disconnect
        }
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);
        // The poll event is sent on every poll; the checks below add further events on top of it.
        mCruxLogSyncSm.handleEvent(1); // poll

        // On every 30th poll count, including 0, a firmware update in progress is reported as a
        // user interaction. This repeats for as long as the update runs.
        if (pollCount % 30 == 0) {

            StdBoltFwuProcessor fwuProcessor = getParent().getProcessor(StdBoltFwuProcessor.class);
            if (fwuProcessor != null) {
                if (fwuProcessor.getFwuStatus().isInProgress()) {
                    Log.v(TAG, "onPoll FWU in progress, mock an interaction");
                    onUserInteraction();
                }
            }
        }

        // Fire the six hour sync event once whenever the hour of day is a multiple of 6
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Hours 0, 6, 12 and 18 qualify. With polls at 05:59, 06:00, 06:40 and 07:00, the event
        // fires at 06:00 only, and the 07:00 poll clears the latch ready for 12:00.
        if (hour % 6 == 0) {
            if (!mSixHrCheckDone) {
                mCruxLogSyncSm.handleEvent(13); // six hour sync
                mSixHrCheckDone = true;
            }
        } else {
            mSixHrCheckDone = false;
        }
    }

    public void onUserInteraction() {
        Log.v(TAG, "onUserInteraction");
        mCruxLogSyncSm.handleEvent(12); // user interaction
    }

    @Override
    protected void onStart() {
        // Registers both broadcast listeners with the context. onStop stops them, so config and
        // workout events reach the machine only between the two calls.
        super.onStart();
        Context context = getContext();
        mStdCfgManagerListener.start(context);
        mStdWorkoutLiveStateManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStdCfgManagerListener.stop();
        mStdWorkoutLiveStateManagerListener.stop();
    }

    private void handleOnConnect() {
        // If this named config file exists on storage, only the connect event is withheld; poll,
        // workout and other events still reach the machine.
        if (StdFileManager.isSdCfgFileExists("cfg_StdBoltLogTransferProcessor_Disable")) {
            Log.w(TAG, "handleOnConnect SM disabled");
        } else {
            mCruxLogSyncSm.handleEvent(2); // connect
        }
    }

    /**
     * Adapts the state machine's callbacks onto the outer processor's onSm methods, returning
     * their results unchanged. onProgress drops the retry flag.
     */
    private class MyCruxLogSyncSm extends CruxLogSyncSm {

        public MyCruxLogSyncSm(@NonNull String logPathPrefix, @NonNull String usbDeviceId) {
            super(logPathPrefix, usbDeviceId);
        }

        @Override
        protected boolean onDeleteFile(@NonNull String remotePath) {
            return StdBoltLogTransferProcessor.this.onSmDeleteFile(remotePath);
        }

        @Override
        protected boolean onDeleteFileCancel() {
            return StdBoltLogTransferProcessor.this.onSmDeleteFileCancel();
        }

        @Override
        protected boolean onFileInfo(@NonNull String remotePath, @Nullable Integer maxDepth) {
            return StdBoltLogTransferProcessor.this.onSmFileInfo(remotePath, maxDepth);
        }

        @Override
        protected boolean onFileInfoCancel() {
            return StdBoltLogTransferProcessor.this.onSmFileInfoCancel();
        }

        @Override
        protected boolean onProgress(@NonNull String operation, int progressPercent, int transferIndex, int transferCount, boolean retry) {
            return StdBoltLogTransferProcessor.this.onSmProgress(operation, progressPercent, transferIndex, transferCount);
        }

        @Override
        protected boolean onPullFile(@NonNull String remotePath) {
            return StdBoltLogTransferProcessor.this.onSmPullFile(remotePath);
        }

        @Override
        protected boolean onPullFileCancel() {
            return StdBoltLogTransferProcessor.this.onSmPullFileCancel();
        }

        @Override
        protected boolean onSyncComplete(int lastSyncType, @NonNull String tmpLogFolderPath, int result) {
            return StdBoltLogTransferProcessor.this.onSmSyncComplete(lastSyncType, tmpLogFolderPath, result);
        }
    }

    /**
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmDeleteFile(@NonNull String remotePath) {
        Log.v(TAG, "<< onSmDeleteFile", remotePath);

        StdBoltFileProcessor fileProcessor = getParent().getProcessor(StdBoltFileProcessor.class);

        if (fileProcessor == null) {
            Log.e(TAG, "onSmDeleteFile no boltFile");
            return false;

        } else {
            // A newer delete replaces any outstanding delete id, so a completion for the older one
            // will be logged as unexpected.
            synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
                if (lock.deleteTransferId != 255) {
                    Log.w(TAG, "onSmDeleteFile overriding deleteTransfer=" + lock.deleteTransferId);
                }

                // Type 4 is used with an empty local path. mBoltFileListener is not added here, so
                // the completion reaches it only if an earlier onSmFileInfo or onSmPullFile added
                // it.
                lock.deleteTransferId = fileProcessor.registerFileTransfer(4, // delete
                        mBoltFileClientId,
                        100,
                        "",
                        remotePath);

                return true;
            }
        }
    }

    /**
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmDeleteFileCancel() {
        // Always refuses, so the state machine cannot cancel a pending delete through this
        // processor.
        Log.e(TAG, "<< onSmDeleteFileCancel NOT IMPLEMENTED");
        return false;
    }

    /**
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmFileInfo(@NonNull String remotePath, @Nullable Integer maxDepth) {
        Log.v(TAG, "<< onSmFileInfo", remotePath, "maxDepth=" + maxDepth);

        // The timestamp is taken before the processor check, so a request that fails still updates
        // getLastSyncTime.
        mLastSyncTime = TimeInstant.now().format("MM/dd HH:mm");

        StdBoltFileProcessor fileProcessor = getParent().getProcessor(StdBoltFileProcessor.class);

        if (fileProcessor == null) {
            Log.e(TAG, "onSmFileInfo no boltFile");
            return false;
        }

        // Sending while holding the lock makes onFileInfos wait until fileInfosQueryId holds the
        // new id, even if the reply arrives on another thread before the assignment.
        synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK

            CruxBoltFileQuery query = BoltFile.createQuery(mBoltFileClientId, remotePath);
            if (maxDepth != null) {
                query.setMaxDepth(maxDepth);
            }

            // The listener is added before the request is sent, so it is in place before any
            // reply.
            fileProcessor.addListener(mBoltFileListener);

            lock.fileInfosQueryId = fileProcessor.sendGetFileInfos(query);

            // An id of 255 means the request was not sent, and false tells the machine that the
            // command was refused.
            boolean ok = (lock.fileInfosQueryId != 255);

            Log.ve(TAG, ok, "onSmFileInfo sendGetFileInfos", ToString.ok(ok), "reqId=" + lock.fileInfosQueryId);

            return ok;
        }
    }

    /**
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmFileInfoCancel() {
        Log.e(TAG, "<< onSmFileInfoCancel NOT IMPLEMENTED");
        return false;
    }

    /**
     * @return true
     */
    private boolean onSmProgress(@NonNull String msg, int progressPercent, int transferIndex, int transferCount) {
        // transferIndex counts from 0, so complete marks the last transfer. Index 2 of count 3
        // sets it; index 1 does not.
        boolean isComplete = (transferIndex + 1 == transferCount);

        Log.v(TAG, "<< onSmProgress progressPercent=", progressPercent + " message=" + msg, "currentStep=" + transferIndex);

        synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
            lock.progressPercent = progressPercent;
        }

        mLastMessage = msg;

        // Broadcasts under the app token as boltId, which Listener subclasses receive through
        // onLogsProgress.
        Listener.notifyLogSyncProgress(getContext(), getElemntAppToken(), msg, progressPercent, transferIndex, isComplete);

        return true;
    }

    /**
     * @param spec #=#
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmPullFile(@NonNull String spec) {
        Log.v(TAG, "<< onSmPullFile", spec);

        // The spec gives the local folder, then the remote path, separated by '='.
        // "/tmp/rnnr_logs/=/logs/2015_03_23.log" pulls into /tmp/rnnr_logs/2015_03_23.log. Extra
        // '=' fields are ignored, and a spec such as "a=" is refused, since split drops trailing
        // empty fields.
        String[] fields = spec.split("=");
        if (fields.length < 2) return false;
        String dstFolder = fields[0]; // local
        String srcPath = fields[1]; // remote

        StdBoltFileProcessor fileProcessor = getParent().getProcessor(StdBoltFileProcessor.class);

        if (fileProcessor == null) {
            Log.e(TAG, "onSmPullFile no boltFile");
            return false;
        }

        // Registering under the lock makes a completion or progress event wait until
        // pullTransferId holds the new id. An outstanding pull id is replaced without a warning.
        synchronized (lock) { // <<<<<<<<<<<<<<<<<<<<<<<<<<<<< MUST_LOCK
            File srcFile = new File(srcPath);
            File dstFile = new File(new File(dstFolder), srcFile.getName());
            String dstPath = dstFile.getPath();

            // Type 1 pulls into dstPath, which is the local folder plus the remote file's name.
            lock.pullTransferId = fileProcessor.registerFileTransfer(1, // pull
                    mBoltFileClientId,
                    100,
                    dstPath,
                    srcPath);

            fileProcessor.addListener(mBoltFileListener);
            return true;
        }
    }

    /**
     * @return true if of command accepted, result will be passed in a subsequent callback
     */
    private boolean onSmPullFileCancel() {
        Log.e(TAG, "<< onSmPullFileCancel NOT IMPLEMENTED");
        return false;
    }

    /**
     * Handles the completed sync on a separate handler.
     *
     * @return true
     */
    private boolean onSmSyncComplete(final int syncType, @NonNull final String tmpLogFolderPath, final int result) {
        // A new Handler is created for each completion. The method returns true before the posted
        // work runs, so the state machine does not wait on grouping or upload registration.
        Handler handler = new Handler(TAG.tag);
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (syncType) {
                    // Types other than 0, 1 and 2 store nothing, but they are still broadcast and
                    // tracked below.
                    case 0: mLastCompletedAppSyncResult = result; break;
                    case 1: mLastCompletedCrashSyncResult = result; break;
                    case 2: mLastCompletedWorkoutSyncResult = result; break;
                }
                Listener.notifyLogSyncComplete(getContext(), getElemntAppToken(), syncType, result);

                long complete_uptimeMs = TimePeriod.upTimeMs();
                // Result 14 is the only one treated as success. The broadcast and the analytics
                // event are sent for every result, while everything after the success check runs
                // only on success.
                boolean success = (result == 14);
                String result_err = CruxLogSyncResult.toString(result);
                Log.ve(TAG, success, "<< onSmSyncComplete syncType", syncType, tmpLogFolderPath, result_err);

                int cruxBoltType = getParent().getCruxBoltType();
                StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_ElemntLogPull(cruxBoltType, result_err, mForeground));

                if (!success) return;

                File tmpLogFolder = new File(tmpLogFolderPath);
                if (!tmpLogFolder.isDirectory()) {
                    Log.e(TAG, "onSmSyncComplete tmpLogFolder not folder", tmpLogFolder);
                    return;
                }

                final int sensorId = getSensorId();
                final int cloudDeviceId = StdCfgSensor.getCloudDeviceId(null, sensorId);
                // Uploads need a cloud device id of 0 or more; a negative id ends the work here.
                if (cloudDeviceId < 0) {
                    Log.e(TAG, "onSmSyncComplete no cloudDeviceId", sensorId, cloudDeviceId);
                    return;
                }

                // Falls back to "0.0.0" when there is no config processor or when it reports no
                // current version.
                String fwVersion = "0.0.0";
                StdBoltCfgProcessor cfgProcessor = getParent().getProcessor(StdBoltCfgProcessor.class);
                if (cfgProcessor != null) {
                    String cfgFwVersion = cfgProcessor.getFwuStatus().getCurrentVersion();
                    if (cfgFwVersion != null) {
                        fwVersion = cfgFwVersion;
                    }
                }

                final String mappedATC = getParent().getName();

                String syncTypeDescription = "";
                switch (syncType) {
                    case 0: syncTypeDescription = "Application"; break;
                    case 1: syncTypeDescription = "Crash"; break;
                    case 2: syncTypeDescription = "Workout"; break;
                }

                final String description = syncTypeDescription;

                // Files are grouped while the tree is walked. Each file joins the last set in
                // fileSets, and earliestTimeRef tracks the earliest date parsed from that set's
                // file names; the AtomicReference serves as a holder that the anonymous listener
                // can update.
                AtomicReference<TimeInstant> earliestTimeRef = new AtomicReference<>(null);
                final List<List<File>> fileSets = new ArrayList<>();
                fileSets.add(new ArrayList<>());
                List<TimeInstant> dateCalendars = new ArrayList<>();

                FileHelper.listFilesRecursive(tmpLogFolder, new FileHelper.ListFilesRecursiveListener() {
                    @Override
                    public void onFile(@NonNull File file) {
                        // fileSets was seeded with one empty list, so there is always a last set
                        // to add to.
                        List<File> logList = fileSets.get(fileSets.size() - 1);
                        if (logList == null) {
                            logList = new ArrayList<>();
                        }
                        logList.add(file);

                        // 2015_03_23
                        Date date = null;

                        synchronized (DATE_FORMAT) {
                            try {
                                date = DATE_FORMAT.parse(file.getName());
                            } catch (ParseException e) {
                                Log.e(TAG, "onSmSyncComplete ParseException", file);
                                e.printStackTrace();
                            }
                        }

                        // A file whose name has no leading date still joins the set, but it does
                        // not affect the set's date.
                        if (date != null) {
                            TimeInstant timeInstant = TimeInstant.fromDate(date);

                            long msSinceEpoch = timeInstant.asMs();
                            TimeInstant earliestTime = earliestTimeRef.get();

                            if ((earliestTime == null) || (msSinceEpoch < earliestTime.asMs())) {
                                earliestTimeRef.set(timeInstant);
                            }
                        } else {
                            Log.e(TAG, "onSmSyncComplete no date", file);
                        }
                    }

                    // Each directory callback closes the current set by recording its earliest
                    // date and opening a new empty set. If no date was seen, it returns early, so
                    // the following files keep joining the same set and no date is recorded for
                    // it.
                    @Override
                    public void onDir(@NonNull File directory) {
                        TimeInstant earliestTime = earliestTimeRef.get();
                        if (earliestTime != null) {
                            dateCalendars.add(earliestTime);
                        } else {
                            Log.e(TAG, "onSmSyncComplete earliestTimeRef is null");
                            return;
                        }

                        List<File> logList = fileSets.get(fileSets.size() - 1);
                        if (logList == null) {
                            Log.e(TAG, "onSmSyncComplete logList is null");
                            return;
                        }

                        fileSets.add(new ArrayList<File>()); // New list for next folder

                        earliestTimeRef.set(null); // Reset earliest time
                    }
                });

                // Crash logs are regrouped from the first set only: files that share the part of
                // the name before their last '_' form one set, and that shared part gives the
                // set's date.
                if (syncType == 1) {
                    // all logs in first list

                    List<File> logList = fileSets.get(0);
                    if (logList != null) {

                        // now we want to duplicate this to a new hashmap and separate the files by crash prefix
                        Map<String, List<File>> crashLogMap = new HashMap<>();

                        for (File file : logList) {
                            String fileName = file.getName();
                            // For 2015_03_23_101500_main.log the key is 2015_03_23_101500, which
                            // is parsed as 10:15:00 on 23 March 2015. A name without '_' makes
                            // substring throw StringIndexOutOfBoundsException.
                            String crashId = fileName.substring(0, fileName.lastIndexOf("_"));

                            List<File> crashGroup = crashLogMap.get(crashId);
                            if (crashGroup == null) {
                                crashGroup = new ArrayList<>();
                            }

                            crashGroup.add(file);
                            crashLogMap.put(crashId, crashGroup);
                        }

                        // The original sets are discarded and replaced by one set per crash id, in
                        // HashMap iteration order.
                        fileSets.clear();

                        for (Map.Entry<String, List<File>> kvp : crashLogMap.entrySet()) {
                            // kvp should not be null if the iterator worked and one is found
                            if (kvp == null) {
                                Log.e(TAG, "onSumSyncComplete crash log kvp was null");
                                continue;
                            }
                            String key = kvp.getKey();
                            if (key == null) {
                                Log.e(TAG, "onSumSyncComplete crash log key was null");
                                continue;
                            }

                            List<File> crashLogList = kvp.getValue();
                            fileSets.add(crashLogList);

                            // parse the timestamp from the key
                            TimeInstant crashDate = TimeInstant.fromString("yyyy_MM_dd_HHmmss", key);
                            dateCalendars.add(crashDate);
                        }
                    }
                } else {
                    // For application and workout syncs, the earliest date of the last, still open
                    // set is added here. It may be null, in which case that set is skipped below.
                    dateCalendars.add(earliestTimeRef.get());
                }

                if (fileSets.isEmpty() || dateCalendars.isEmpty()) {
                    Log.e(TAG, "onSmSyncComplete no logFiles");
                    return;
                }

                // Sets are paired with dates by index. A set with no date at its index, a null
                // date or no files is skipped. ok becomes true if any registration succeeds, and
                // it is only logged.
                boolean ok = false;
                int setCount = fileSets.size();
                for (int i = 0; i < setCount; i++) {
                    List<File> fileSet = fileSets.get(i);
                    TimeInstant dateCalendar = null;
                    if(i < dateCalendars.size()) {
                        dateCalendar = dateCalendars.get(i);
                    }
                    if ((fileSet != null) && (dateCalendar != null) && (!fileSet.isEmpty())) {

                        String setDescription = description;
                        String sessionId = null;

                        // Workout sets take their description and session from the first file's
                        // name. If the fifth '_' field is 42, the description becomes "Workout 42
                        // log" and workout 42 is looked up. A non-numeric field still appears in
                        // the description but skips the lookup, and names with fewer than five
                        // fields keep just "Workout".
                        if(syncType == 2) {
                            File fsFile = fileSet.get(0);
                            if (fsFile != null) {
                                String fileName = fsFile.getName();
                                // The fifth '_' separated field holds the workout id
                                String[] nameSplits = fileName.split("_");
                                String width;
                                int wiId = -1;

                                if (nameSplits.length >= 5){

                                    try {
                                        wiId = Integer.parseInt(nameSplits[4]);
                                    } catch (NumberFormatException nfe) {
                                        nfe.printStackTrace();
                                        Log.e(TAG, "onSmSyncComplete workout NumberFormatException", nameSplits[4]);
                                    }

                                    width = "" + nameSplits[4];
                                    width += " log";
                                    width = "" + description + " " + width;
                                } else {
                                    width = "" + description;
                                }

                                // A session id is set only when the workout has a period, a cloud
                                // workout and a cloud id above 0; otherwise null is passed.
                                if (wiId != -1) {
                                    // Add in workout details if we have them.
                                    StdPeriodDao period = StdPeriodDao.queryWorkout(getElemntAppToken(), wiId);
                                    if (period != null) {
                                        CloudWorkoutDao cwi = CloudWorkoutDao.queryWorkoutToken(period.getCloudWorkoutToken());
                                        if (cwi != null) {
                                            long clid = cwi.getClId();
                                            if (clid > 0) {
                                                sessionId = String.valueOf(clid);
                                            }
                                        }
                                    }
                                }

                                setDescription = width;
                            }
                        }   // if workout

                        // The sync type is passed as its decimal string, such as "2" for workouts.
                        ok |= StdCloudLogSyncManagerDevice.get().registerLogUpload(fileSet, dateCalendar, cloudDeviceId, mappedATC, fwVersion, setDescription, sessionId, String.valueOf(syncType));
                        Log.ve(TAG, ok, "onSmSyncComplete registerLogUpload", ToString.ok(ok));
                    }
                }

                Log.v(TAG, "onSmSyncComplete took", TimePeriod.upTimeElapsedMs(complete_uptimeMs), "ms");

            }
        });
        return true;
    }



    /**
     * Listen for file transfer progress {@link #LOG_SYNC_PROGRESS} and completed {@link #LOG_SYNC_COMPLETE}.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdBoltLogTransferProcessor.";
        private static final String LOG_SYNC_PROGRESS = PREFIX + "LOG_SYNC_PROGRESS";
        private static final String LOG_SYNC_COMPLETE = PREFIX + "LOG_SYNC_COMPLETE";

        /**
         * Broadcasts without a boltId are ignored. Missing extras default to 0, false or an empty
         * message before the matching hook is called.
         */
        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            String boltId = intent.getStringExtra("boltId");
            if (boltId == null) return;

            switch (action) {
                case LOG_SYNC_PROGRESS:
                    String message = intent.getStringExtra("message");
                    if (message == null) message = "";
                    int progressPercent = intent.getIntExtra("progressPercent", 0);
                    int currentStep = intent.getIntExtra("currentStep", 0);
                    boolean complete = intent.getBooleanExtra("complete", false);
                    onLogsProgress(boltId, message, progressPercent, currentStep, complete);
                    break;

                case LOG_SYNC_COMPLETE:
                    int lastSyncType = intent.getIntExtra("lastSyncType", 0);
                    int lastSyncResult = intent.getIntExtra("lastSyncResult", 0);
                    onLogsSyncComplete(boltId, lastSyncType, lastSyncResult);
                    break;
            }
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            // Only these two actions are registered, so onReceive sees nothing else.
            filter.addAction(LOG_SYNC_PROGRESS);
            filter.addAction(LOG_SYNC_COMPLETE);
        }

        /**
         * Private, so only the outer processor sends these broadcasts. Its extra keys must match
         * the ones read in onReceive.
         */
        private static void notifyLogSyncComplete(@NonNull Context context, @NonNull String boltId, int lastSyncType, int lastSyncResult) {
            Intent intent = new Intent(LOG_SYNC_COMPLETE);
            intent.putExtra("boltId", boltId);
            intent.putExtra("lastSyncType", lastSyncType);
            intent.putExtra("lastSyncResult", lastSyncResult);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyLogSyncProgress(@NonNull Context context,
                                                  @NonNull String boltId,
                                                  @NonNull String message,
                                                  int progressPercent,
                                                  int currentStep,
                                                  boolean complete) {

            Intent intent = new Intent(LOG_SYNC_PROGRESS);
            intent.putExtra("boltId", boltId);
            intent.putExtra("message", message);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("currentStep", currentStep);
            intent.putExtra("complete", complete);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Does nothing by default and is meant to be overridden. complete is true when currentStep
         * is the last transfer.
         */
        protected void onLogsProgress(@NonNull String boltId,
                                      @NonNull String message,
                                      int progressPercent,
                                      int currentStep,
                                      boolean complete) {
            // NB: Overridden by subclasses to receive callback.
        }

        /**
         * Does nothing by default. lastSyncResult is 14 when the sync succeeded; upload
         * registration runs separately on the processor's handler.
         */
        protected void onLogsSyncComplete(@NonNull String boltId, int lastSyncType, int lastSyncResult) {
            // NB: Overridden by subclasses to receive callback.
        }
    }
}
