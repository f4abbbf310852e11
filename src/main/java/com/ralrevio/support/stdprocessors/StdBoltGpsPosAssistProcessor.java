/*
 * Feeds a state machine for GPS positioning assistance data with the device config, hardware and
 * software versions, network state and connection state, then carries out the fetch and push steps
 * the machine asks for. The machine calls back through MyCruxBoltGpsPosAssistSm into onSmFetch,
 * onSmPushFile, onSmFetchCancel and onSmComplete. Fetches run asynchronously and report back by
 * sending events to the machine. Pushes are registered with StdBoltFileProcessor, and their
 * results arrive at mBoltFileListener. Progress from both stages goes through onProgressChanged,
 * which keeps the current percent in stateLock and broadcasts changes through Listener.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.product_specific.bolt.CruxBoltGpsPosAssistSm;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltGpsPosAssistSmType;
import com.ralrevio.support.analytics.StdAnalyticsEvent_ElemntGpsPosAssist;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudGpsPosAssFile;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.elemnt.StdElemntGpsPosAssistUtils;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches GPS positioning assistance data and pushes it to the ELEMNT via bolt file transfers,
 * tracking the progress of the sync.
 */
public class StdBoltGpsPosAssistProcessor extends StdBoltProcessor {
    /**
     * fetchMediaTekEpo downloads from this URL and uses only its last path segment as the local
     * file name.
     */
    private static final String MEDIATEK_EPO_URL = "http://epodownload.mediatek.com/EPO.DAT";

    /**
     * Handle returned by Downloader.downloadAsync for the running EPO download; setting it to true
     * asks that download to stop. It is null when no such download is running, and both
     * onSmFetchCancel and the download's completion callback clear it.
     */
    private AtomicBoolean mFetchMediaTekEpoCancelHandle;

    /**
     * Monitor for the transfer id and progress percent it holds, so the bolt file callbacks,
     * getProgress and onSmPushFile see those values consistently.
     */
    private final MustLock stateLock = new MustLock();

    /**
     * Re-reads network availability on every connection state change and hands it to the state
     * machine; it only runs between onStart and onStop.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnectionStateChanged(NetworkInfo.State oldState, NetworkInfo.State newState) {
            Log.v(StdBoltGpsPosAssistProcessor.this.TAG, "<< NetworkIntentListener onNetworkConnectionStateChanged");
            updateNetworkAvailability();
        }
    };

    /**
     * Receives transfer events for every bolt file client, so each callback first drops events not
     * tagged with this processor's client id, then compares the event with the transfer id stored
     * in stateLock.
     */
    private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {
        @Override
        public void onFileTransferComplete(BoltFile.BoltFileTransferCompleteEvent event) {
            if (!event.isMine(mBoltFileClientId)) {
                Log.v(StdBoltGpsPosAssistProcessor.this.TAG, "<< BoltFile onFileTransferComplete not mine", event);
                return;
            }
            // The comparison runs under the lock, so it cannot interleave with onSmPushFile while
            // that method is registering a transfer and storing its id.
            synchronized (stateLock) {
                if (event.isMine(stateLock.fileTransferId)) {
                    switch (event.transferType) {
                        // Only transfer type 2 is acted on. Success moves the machine on through
                        // handleEventPushPosAssOk. Failure sends event 7 and records the
                        // transfer's result string, prefixed with PUSH-, for analytics.
                        case 2:
                            if (event.success()) {
                                mCruxBoltGpsPosAssistSm.handleEventPushPosAssOk();
                            } else {
                                mCruxBoltGpsPosAssistSm.handleEvent(7);
                                trackEventResult("PUSH-" + event.resultStr);
                            }
                            break;

                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        // These other listed types are only logged; any unlisted value falls to
                        // the silent default.
                        case 255:
                            Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "<< BoltFile onFileTransferComplete unexpected transferType", event);
                            break;

                        default:
                            break;
                    }
                } else {
                    // A completion for a transfer other than the current one is ignored when its
                    // remote path contains the file name for type 5 or type 2. Any other stray
                    // completion is logged and counted as PUSH-UNEXPECTED_FILE.
                    String lleFTPFileName = CruxBoltGpsPosAssistSm.getLleFilename(5);
                    String lleUBloxFileName = CruxBoltGpsPosAssistSm.getLleFilename(2);
                    String remotePath = event.remotePath;
                    if (!remotePath.contains(lleFTPFileName) && !remotePath.contains(lleUBloxFileName)) {
                        Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "<< BoltFile onFileTransferComplete unexpected", event, "expecting=" + stateLock.fileTransferId);
                        trackEventResult("PUSH-UNEXPECTED_FILE");
                    }
                }
            }
        }

        @Override
        public void onFileTransferProgress(BoltFile.BoltFileTransferProgressEvent event) {
            if (!event.isMine(mBoltFileClientId)) return;

            Log.d(StdBoltGpsPosAssistProcessor.this.TAG, "<< BoltFile onFileTransferProgress", event);
            synchronized (stateLock) {
                // Progress of the current transfer is reported as stage PUSHING. Foreign progress
                // returns early: it is dropped quietly for the type 5 and type 2 file names and
                // logged otherwise.
                if (event.isMine(stateLock.fileTransferId)) {
                    onProgressChanged("PUSHING", event.progressPercent, false);
                } else {
                    String lleFTPFileName = CruxBoltGpsPosAssistSm.getLleFilename(5);
                    String lleUBloxFileName = CruxBoltGpsPosAssistSm.getLleFilename(2);
                    String remotePath = event.remotePath;
                    if (remotePath.contains(lleFTPFileName) || remotePath.contains(lleUBloxFileName)) {
                        return;
                    } else {
                        Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "<< BoltFile onFileTransferProgress unexpected", event, "expecting=" + stateLock.fileTransferId);
                    }
                    return;
                }
            }
            // Reached only for the current transfer, after the lock is released; each such
            // progress event sends event 9 to the machine.
            mCruxBoltGpsPosAssistSm.handleEvent(9);
        }
    };

    /**
     * Reacts only to config changes for this processor's own app token; the assistance request
     * flag and the app version are the two keys that update the machine.
     */
    private final LocalIntentListener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onBoltCfgChanged(String elemntAppToken, int boltId, BoltCfg.BBoltCfg bboltCfg, String value) {
            if (!StdBoltGpsPosAssistProcessor.this.getParent().getAppToken().equals(elemntAppToken)) return;
            switch (bboltCfg) {
                case GPS_POS_ASSIST_DATA_REQ:
                    Log.v(StdBoltGpsPosAssistProcessor.this.TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(elemntAppToken, boltId, bboltCfg, value));
                    updateGpsPositioningAssistanceDataReq();
                    break;
                case BOLTAPP_VERSION:
                    Log.v(StdBoltGpsPosAssistProcessor.this.TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(elemntAppToken, boltId, bboltCfg, value));
                    updateSwVersion();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Readable time of the latest fetch attempt, set in onSmFetch; it holds a placeholder until
     * the first fetch on this connection.
     */
    private String mLastSyncTime = "Not synced yet (this connection)";

    /**
     * Changed only by onSmComplete, to SUCCESS or FAILURE.
     */
    private String mLastSyncResult = "NONE";

    private final MyCruxBoltGpsPosAssistSm mCruxBoltGpsPosAssistSm;

    /**
     * Local on/off switch that updateGpsPositioningAssistanceDataReq ANDs with the device config.
     * setIsEnabled only stores it, so a change reaches the machine on the next call of that
     * method.
     */
    private boolean mIsEnabled;

    /**
     * Tag given to each registered transfer; mBoltFileListener uses it to pick out this
     * processor's events.
     */
    private final String mBoltFileClientId;

    /**
     * Passed into every analytics event this processor records.
     */
    private final boolean mForeground;

    public StdBoltGpsPosAssistProcessor(Parent parent, int smType, boolean foreground) {
        super(parent, "StdBoltGpsPosAssistProcessor");
        TAG.setPrefix2("POSASS");
        // Spaces and the fixed text from the second replaceAll are stripped from the app token, so
        // a token "X 12" gives "StdPosAss-X12".
        mBoltFileClientId = "StdPosAss-" + parent.getAppToken().replaceAll(" ", "").replaceAll("ELEMNT", "");
        mForeground = foreground;
        AppEnv.isDebug(parent.getContext());
        CruxBoltTypeUtils.isBikeComputer(parent.getCruxBoltType());
        // Must be true before updateGpsPositioningAssistanceDataReq runs below, because that
        // method ANDs this flag into the request.
        mIsEnabled = true;
        int appProfile = parent.getAppProfile();
        mCruxBoltGpsPosAssistSm = new MyCruxBoltGpsPosAssistSm(smType, appProfile);
        // The machine starts out treating the sensor as connected; onConnectionStateChanged
        // corrects this later.
        mCruxBoltGpsPosAssistSm.setSensorConnected(true);
        // Initial values are pushed here because the config and network listeners only start in
        // onStart.
        updateGpsPositioningAssistanceDataReq();
        updateHwVersion();
        updateSwVersion();
        updateNetworkAvailability();
    }

    /**
     * Asks the state machine to start a sync.
     */
    public void forceStart() {
        Log.v(TAG, "forceStart");
        // Event 8 goes straight to the machine; whether a sync actually starts is decided there.
        mCruxBoltGpsPosAssistSm.handleEvent(8);
    }

    /**
     * @return the result of the most recent sync.
     */
    public String getLastSyncResult() {
        return mLastSyncResult;
    }

    public String getLastSyncTime() {
        return mLastSyncTime;
    }

    /**
     * @return integer representing the current progress (%) of the most recent sync or NULL if there is no active sync.
     */
    public Integer getProgress() {
        synchronized (stateLock) {
            return stateLock.progressPercent;
        }
    }

    /**
     * @return the current state of the state machine
     */
    public String getState() {
        return mCruxBoltGpsPosAssistSm.getState();
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        super.onConnectionStateChanged(sensorConnectionState);

        boolean isConnected = sensorConnectionState.isConnected();

        mCruxBoltGpsPosAssistSm.setSensorConnected(isConnected);

        // Clearing the stored percent on disconnect makes getProgress return null. It also makes
        // the next onProgressChanged broadcast whatever its value is.
        if (!isConnected) {
            synchronized (stateLock) {
                stateLock.progressPercent = null;
            }
        }
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo.Type deviceInfoType, String value) {
        // Only hardware revision changes matter, and the new revision is read back through
        // StdDeviceInfoProcessor rather than taken from value.
        switch (deviceInfoType) {
            case HARDWARE_REVISION:
                Log.v(TAG, "onDeviceInfoChanged", deviceInfoType, value);
                updateHwVersion();
                break;
            default:
        }
    }

    @Override
    public void onPoll(long now) {
        super.onPoll(now);
        // Passes every poll tick to the state machine after the base class has handled it.
        mCruxBoltGpsPosAssistSm.onPoll();
    }

    public void setIsEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public void updateGpsPositioningAssistanceDataReq() {
        final boolean cfgIsGpsAssistanceDataEnabled = StdCfgElemnt.isGpsPositioningAssistanceRequested(getElemntAppToken());

        // Both operands are already-evaluated booleans, so the non-short-circuit & gives the same
        // result as &&. Assistance is requested only when the device config asks for it and the
        // processor is enabled.
        final boolean isRequested = cfgIsGpsAssistanceDataEnabled & mIsEnabled;

        mCruxBoltGpsPosAssistSm.setGpsPositioningAssistanceRequested(isRequested);
    }

    /**
     * Returns null in three cases: the device info processor is not there yet, the revision string
     * is null or empty, or the string does not convert to an integer. The caller then leaves the
     * machine's hardware version unchanged.
     */
    protected Integer getHwVersion() {
        final StdDeviceInfoProcessor devInfo = getParent().getProcessor(StdDeviceInfoProcessor.class);
        if (devInfo == null) {
            Log.w(TAG, "updateHwVersion no StdDeviceInfoProcessor (yet)");
            return null;
        }
        final String hwVersionStr = devInfo.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
        if (hwVersionStr == null || hwVersionStr.isEmpty()) {
            Log.e(TAG, "updateHwVersion no hwVersionStr");
            return null;
        }
        final Integer hwVersion = Convert.toInt(hwVersionStr);
        if (hwVersion == null) {
            Log.e(TAG, "updateHwVersion invalid hwVersionStr", hwVersionStr);
            return null;
        }
        return hwVersion;
    }

    /**
     * Used by updateNetworkAvailability. The state machine's own isNetworkAvailable override calls
     * NetworkChecker directly, so overriding this method does not change that path.
     */
    protected boolean isNetworkAvailable() {
        return NetworkChecker.isNetworkAvailable(getContext());
    }

    protected void onProgressChanged(String stage, int ogressPercent, boolean complete) {
        Log.v(TAG, "onProgressChanged", stage, ogressPercent, complete);

        // Only a completed sync reports 100; an in-progress value is capped at 99. For example, a
        // download callback reporting 100 is broadcast as 99 until onSmComplete arrives.
        ogressPercent = complete ? 100 : Math.min(ogressPercent, 99);

        synchronized (stateLock) {
            // Broadcasts only when the percent changes or when none is stored, such as the first
            // report after a completion or a disconnect. Stored values never exceed 99, so a
            // completion with 100 always passes this test.
            if (stateLock.progressPercent == null || (stateLock.progressPercent != ogressPercent)) {

                // A completed sync stores null, which getProgress reports as no active sync.
                stateLock.progressPercent = complete ? null : ogressPercent;

                Listener.notifyUpgradeProgressChanged(getContext(), getElemntAppToken(), ogressPercent, complete, stage);

            }
        }
    }

    protected void onSmComplete(Boolean success) {
        Log.d(TAG, "<< SM onSmComplete success=", success);

        mLastSyncResult = success ? "SUCCESS" : "FAILURE";

        synchronized (stateLock) {
            // Reports stage COMPLETE at 100 with complete set, which clears the stored percent.
            // Java monitors are reentrant, so onProgressChanged can take stateLock again here.
            onProgressChanged("COMPLETE", 100, true);
        }

        // The boolean outcome is tracked on every completion, but the SUCCESS result string is
        // tracked only on success.
        trackEventSuccess(success);
        if (success)
            trackEventResult("SUCCESS");
    }

    protected boolean onSmFetch(int smType) {
        Log.v(TAG, "<< SM onSmFetch", CruxBoltGpsPosAssistSmType.toString(smType));

        // The time is stamped for every fetch attempt, before the type is checked.
        mLastSyncTime = TimeInstant.now().format("MM/dd HH:mm");

        // Type 0 uses the direct EPO download, and types 1, 4 and 7 use fetchSonyLle. Returning
        // true means only that an asynchronous fetch has started. Its outcome reaches the machine
        // later, as event 4 with a path or as event 5.
        switch (smType) {
            case 0:
                return fetchMediaTekEpo();
            case 1:
            case 4:
            case 7:
                return fetchSonyLle(smType);
        }

        // An unhandled type returns false to the machine and records no analytics.
        Log.e(TAG, "onSmFetch unexpected type", smType);
        return false;
    }

    protected void onSmFetchCancel() {
        Log.d(TAG, "<< SM onFetchCancel");
        // Only the EPO download is cancelled through a handle. The cancellation is counted in
        // analytics whatever type was fetching.
        if (mFetchMediaTekEpoCancelHandle != null) {
            mFetchMediaTekEpoCancelHandle.set(true);
            mFetchMediaTekEpoCancelHandle = null;
        }

        trackEventResult("FETCH_CANCELLED");
    }

    protected boolean onSmPushFile(int smType, String localPath, String remotePath) {
        String smTypeStr = CruxBoltGpsPosAssistSmType.toString(smType);
        Log.d(TAG, "<< SM onSmPushFile type=" + smTypeStr, "localPath=" + localPath, "remotePath=" + remotePath);

        // Without the bolt file processor nothing can be pushed, so the failure is counted and
        // false goes back to the machine.
        final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
        if (boltFile == null) {
            Log.e(TAG, "onSmPushFile no boltFile");
            trackEventResult("PUSH-NO_BOLT_FILE");
            return false;
        }

        // Registering each transfer and storing its id happen under the lock, so mBoltFileListener
        // never compares an event against an id that is still being updated.
        synchronized (stateLock) {
            switch (smType) {
                case 0:
                    // localPath is the full path of the file to push
                    final String fileName = localPath.substring(localPath.lastIndexOf('/') + 1);
                    final File epoSrcFile = new File(localPath);
                    // For example, localPath "/tmp/a/EPO.DAT" with remotePath "/gps" gives the
                    // destination "/gps/EPO.DAT".
                    final File epoDstFile = new File(remotePath + '/' + fileName);
                    stateLock.fileTransferId = boltFile.registerFileTransfer(2, mBoltFileClientId, 50, epoSrcFile.getPath(),
                            epoDstFile.getPath());
                    boltFile.addListener(mBoltFileListener);
                    return true;

                case 1:
                    // For type 1, localPath is a folder, and the type-1 file name is appended to
                    // both the local folder and the remote path.
                    final String bloxFilename = CruxBoltGpsPosAssistSm.getLleFilename(1);
                    final File bloxSrcFile = new File(localPath + '/' + bloxFilename);
                    final File bloxDstFile = new File(remotePath + '/' + bloxFilename);
                    stateLock.fileTransferId = boltFile.registerFileTransfer(2, mBoltFileClientId, 50, bloxSrcFile.getPath(), bloxDstFile.getPath());
                    boltFile.addListener(mBoltFileListener);
                    return true;

                case 4:
                case 7:
                    // The listener is added before either transfer is registered. The 3-day and
                    // 14-day files are each pushed only if they exist locally.
                    boltFile.addListener(mBoltFileListener);

                    final String lle3DayFileName = CruxBoltGpsPosAssistSm.getLleFilename(CruxBoltGpsPosAssistSmType.get_3_day_type(smType));
                    final String lle14DayFileName = CruxBoltGpsPosAssistSm.getLleFilename(CruxBoltGpsPosAssistSmType.get_14_day_type(smType));

                    boolean pushOk = false;

                    final File lle3DaySrcFile = new File(localPath + '/' + lle3DayFileName);
                    if (lle3DaySrcFile.exists()) {
                        final File lle3DayDstFile = new File(remotePath + '/' + lle3DayFileName);
                        // If both files exist, the 14-day registration below replaces the id
                        // stored here, so stateLock ends up tracking the last transfer registered.
                        stateLock.fileTransferId = boltFile.registerFileTransfer(2, mBoltFileClientId, 0, lle3DaySrcFile.getPath(),
                                lle3DayDstFile.getPath());
                        pushOk = true;
                    }

                    File lle14DaySrcFile = new File(localPath + '/' + lle14DayFileName);
                    if (lle14DaySrcFile.exists()) {
                        final File lle14DayDstFile = new File(remotePath + '/' + lle14DayFileName);

                        final String smTypeStr2 = CruxBoltGpsPosAssistSmType.toString(CruxBoltGpsPosAssistSmType.get_14_day_type(smType));
                        // The 14-day transfer is registered under a second client id: the base id,
                        // a dash, and the type's name with underscores removed.
                        final String boltFileClientId2 = mBoltFileClientId + "-" + smTypeStr2.replaceAll("_", "");

                        stateLock.fileTransferId = boltFile.registerFileTransfer(2, boltFileClientId2, 0, lle14DaySrcFile.getPath(),
                                lle14DayDstFile.getPath());
                        pushOk = true;
                    }

                    // True when at least one of the two files was found and registered; false when
                    // neither exists.
                    return pushOk;
            }
        }

        // Reached for any type other than 0, 1, 4 and 7.
        Log.e(TAG, "onSmPushFile unexpected type", smType);
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        // The listeners start here and stop in onStop, so config and network changes are only seen
        // while the processor is running.
        mStdCfgManagerListener.start(context);
        mNetworkIntentListener.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStdCfgManagerListener.stop();
        mNetworkIntentListener.stop();
    }

    //
    // TEST
    //

    boolean test_handleEventWithInt(int event, int arg) {
        // Test hooks that inject events straight into the state machine rather than through the
        // processor's own event sources.
        return mCruxBoltGpsPosAssistSm.handleEventWithInt(event, arg);
    }

    protected boolean test_handleEventWithString(int event, String arg) {
        return mCruxBoltGpsPosAssistSm.handleEventWithString(event, arg);
    }

    /**
     * Adapter that passes the state machine's callbacks to the outer processor. onComplete and
     * onFetchCancel report true whatever happened, and onPushFileCancel only logs and returns
     * false.
     */
    private class MyCruxBoltGpsPosAssistSm extends CruxBoltGpsPosAssistSm {

        MyCruxBoltGpsPosAssistSm(int desiredType, int appProfile) {
            super(desiredType, appProfile);
        }

        @Override
        protected boolean isNetworkAvailable() {
            return NetworkChecker.isNetworkAvailable(StdBoltGpsPosAssistProcessor.this.getContext());
        }

        @Override
        protected boolean onComplete(Boolean success) {
            StdBoltGpsPosAssistProcessor.this.onSmComplete(success);
            return true;
        }

        @Override
        protected boolean onFetch(int smType) {
            return StdBoltGpsPosAssistProcessor.this.onSmFetch(smType);
        }

        @Override
        protected boolean onFetchCancel() {
            StdBoltGpsPosAssistProcessor.this.onSmFetchCancel();
            return true;
        }

        @Override
        protected boolean onPushFile(int smType, String filePath, String dstPath) {
            return StdBoltGpsPosAssistProcessor.this.onSmPushFile(smType, filePath, dstPath);
        }

        @Override
        protected boolean onPushFileCancel() {
            Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "<< SM onPushFileCancel NOT IMPLEMENTED");
            return false;
        }
    }

    /**
     * Monitor object whose fields are read and written only while it is held. The transfer id
     * starts at 255 before any push is registered, and progressPercent is null when no sync
     * progress is active.
     */
    private static class MustLock {
        int fileTransferId = 255;

        Integer progressPercent;
    }

    /**
     * Local broadcast channel for progress updates. Subclasses override onUpgradeProgressChanged,
     * whose default does nothing.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdBoltGpsPosAssistProcessor.";

        private static final String UPGRADE_PROGRESS_CHANGED = PREFIX + "UPGRADE_PROGRESS_CHANGED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(UPGRADE_PROGRESS_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // The device's app token travels in the boltId extra; intents without it are dropped.
            final String elemntAppToken = intent.getStringExtra("boltId");
            if (elemntAppToken == null) return;

            switch (action) {
                case UPGRADE_PROGRESS_CHANGED:
                    // Missing extras fall back to 0, false and an empty stage, so subclasses never
                    // receive a null stage.
                    final int progressPercent = intent.getIntExtra("progressPercent", 0);
                    final boolean complete = intent.getBooleanExtra("complete", false);
                    final String stage = intent.getStringExtra("step");
                    onUpgradeProgressChanged(elemntAppToken, progressPercent, complete, stage == null ? "" : stage);
                    break;
            }
        }

        /**
         * Called from onProgressChanged while stateLock is held. The extra keys set here must
         * match those read in onReceive.
         */
        private static void notifyUpgradeProgressChanged(Context context, String elemntAppToken, int progressPercent, boolean complete, String step) {
            final Intent intent = new Intent(UPGRADE_PROGRESS_CHANGED);
            intent.putExtra("boltId", elemntAppToken);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("complete", complete);
            intent.putExtra("step", step);
            sendLocalBroadcast(context, intent);
        }

        protected void onUpgradeProgressChanged(String elemntAppToken, int progressPercent, boolean complete, String step) {
        }
    }

    /**
     * trackEventResult and trackEventSuccess build the same analytics event through different
     * constructors: one takes a result string, the other a success flag. Both tag the event with
     * the device type and the foreground flag.
     */
    private void trackEventResult(String result) {
        int cruxBoltType = getParent().getCruxBoltType();
        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_ElemntGpsPosAssist(cruxBoltType, result, mForeground));
    }

    private void trackEventSuccess(boolean success) {
        int cruxBoltType = getParent().getCruxBoltType();
        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_ElemntGpsPosAssist(cruxBoltType, success, mForeground));
    }

    //
    // PRIVATE
    //

    private boolean fetchMediaTekEpo() {
        Log.d(TAG, "fetchMediaTekEpo", MEDIATEK_EPO_URL);

        // The local name is the URL's last path segment, placed in a temp folder keyed by the log
        // tag.
        String filename = MEDIATEK_EPO_URL.substring(MEDIATEK_EPO_URL.lastIndexOf('/') + 1);
        final File epoFile = StdFileManager.get().getTmpFile(TAG.tag, filename);
        if (epoFile == null) {
            Log.e(TAG, "fetchMediaTekEpo FS error", filename);
            return false;
        }

        // Any old copy is deleted first so the download starts from an empty file; if the delete
        // fails, the fetch is aborted.
        if (epoFile.exists()) {
            if (!epoFile.delete()) {
                Log.e(TAG, "fetchMediaTekEpo delete FAILED", epoFile);
                return false;
            }
        }

        Log.d(TAG, ">> Downloader downloadAsync in fetchMediaTekEpo");
        // The download runs asynchronously, and this method returns true as soon as it is started.
        // The callback later sends event 4 with the file's absolute path on success, or event 5
        // otherwise.
        mFetchMediaTekEpoCancelHandle = Downloader.downloadAsync(MEDIATEK_EPO_URL, //
                epoFile, //
                new Downloader.DownloadCallback() {
                    @Override
                    protected void onComplete(Downloader.DownloadResult result) {
                        Log.d(StdBoltGpsPosAssistProcessor.this.TAG, "<< Downloader onComplete in fetchMediaTekEpo", result);

                        if (result.success()) {
                            String epoFileStr = epoFile.getAbsolutePath();
                            mCruxBoltGpsPosAssistSm.handleEventWithString(4,
                                    epoFileStr);
                        } else {
                            mCruxBoltGpsPosAssistSm.handleEvent(5);
                        }

                        // Cleared once the download ends, so a later onSmFetchCancel has nothing
                        // to cancel.
                        mFetchMediaTekEpoCancelHandle = null;
                    }

                    @Override
                    protected void onProgress(int progressPercent) {
                        // Download progress is reported as stage FETCHING and goes through the
                        // same 99 cap as push progress.
                        onProgressChanged("FETCHING", progressPercent, false);
                    }
                });

        return true;
    }

    private boolean fetchSonyLle(final int smType) {
        // A cloud id is needed to ask the server for the file list; without one the fetch fails at
        // once and the failure is counted.
        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.e(TAG, "fetchSonyLle no cloudId");
            trackEventResult("FETCH-NO_CLOUD_ID");
            return false;
        }

        // The server call and the downloads run in onBackground. onComplete receives the folder
        // path it returns and turns it into an event for the machine.
        new AsyncTask<Void, Void, String>(TAG.tag, "fetchSonyLle") {
            @Override
            protected String onBackground(Void[] params) {
                // Fetch the LLE url info from the server
                List<CloudGpsPosAssFile> cloudGpsPosAssFiles = CloudGpsPosAssFile.fetch(cloudId);
                // A null list makes onBackground return null, which onComplete reports as event 5.
                if (cloudGpsPosAssFiles == null) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "fetchSonyLle no cloudGpsPosAssFiles");
                    return null;
                }

                // Download the lle file(s) from the server
                Downloader.DownloadCallback dlCb = new Downloader.DownloadCallback() {
                    @Override
                    protected void onProgress(int progressPercent) {
                        StdBoltGpsPosAssistProcessor.this.onProgressChanged("FETCHING", progressPercent, false);
                    }
                };

                final String encompassingLleDstPath;

                // Type 1 downloads a single file. Types 4 and 7 download both the 3-day and the
                // 14-day variant. They return the 3-day folder when that download worked and the
                // 14-day folder otherwise, so the fetch succeeds if either file arrived.
                switch (smType) {
                    case 1:
                        encompassingLleDstPath = downloadSonyLle(cloudGpsPosAssFiles, 1, dlCb);
                        break;
                    case 4:
                    case 7:
                        final String lle3DayDstPath = downloadSonyLle(cloudGpsPosAssFiles, CruxBoltGpsPosAssistSmType.get_3_day_type(smType), dlCb);
                        final String lle14DayDstPath = downloadSonyLle(cloudGpsPosAssFiles, CruxBoltGpsPosAssistSmType.get_14_day_type(smType), dlCb);
                        encompassingLleDstPath = lle3DayDstPath != null ? lle3DayDstPath : lle14DayDstPath;
                        break;
                    default:
                        encompassingLleDstPath = null;
                        break;
                }

                return encompassingLleDstPath;
            }

            /**
             * Downloads the lle file of the given {@code lleType} from the url listed for it in the
             * {@code cloudGpsPosAssistFiles} file list.
             * @param cloudGpsPosAssistFiles a list of the file info for the server's lle files, must not be null
             * @param lleType the type of the lle file to download
             * @return the path of the folder holding the downloaded file, or null on failure
             */
            private String downloadSonyLle(List<CloudGpsPosAssFile> cloudGpsPosAssistFiles, final int lleType, Downloader.DownloadCallback dlCb) {
                final String elemntAppToken = getElemntAppToken();
                final String lleFilename = CruxBoltGpsPosAssistSm.getLleFilename(lleType);
                final File dstFile = StdFileManager.get().getTmpFile(elemntAppToken, lleFilename);

                if (dstFile == null) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "downloadSonyLle no dstFile");
                    return null;
                }

                final File dstFileParent = dstFile.getParentFile();
                if (dstFileParent == null) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "downloadSonyLle no dstFileParent");
                    return null;
                }

                // The URL is looked up by file name in the server's list; a missing or empty URL
                // fails this file.
                final String urlStr = StdElemntGpsPosAssistUtils.getLleUrlForName(cloudGpsPosAssistFiles, lleFilename);

                if (urlStr == null || urlStr.isEmpty()) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "downloadSonyLle bad urlStr", urlStr);
                    return null;
                }

                if (!StdElemntGpsPosAssistUtils.downloadSonyLle(urlStr, dstFile, lleType, dlCb)) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "downloadSonyLle downloadSonyLle FAILED");
                    return null;
                }

                // Returns the folder rather than the file, because onSmPushFile appends the file
                // names to its local path for these types.
                return dstFileParent.getPath();
            }

            @Override
            protected void onComplete(String localDstDir, boolean ok) {
                // A null or empty path means no file was fetched, which is reported as event 5;
                // otherwise event 4 carries the folder path.
                if (localDstDir == null || localDstDir.isEmpty()) {
                    Log.e(StdBoltGpsPosAssistProcessor.this.TAG, "fetchSonyLle no parentFolderPath");
                    mCruxBoltGpsPosAssistSm.handleEvent(5);
                    return;
                }

                Log.v(StdBoltGpsPosAssistProcessor.this.TAG, "fetchSonyLle fetch OK");
                mCruxBoltGpsPosAssistSm.handleEventWithString(4, localDstDir);
            }
        }.start();

        return true;
    }

    private void updateHwVersion() {
        final Integer hwVersion = getHwVersion();
        // A null version leaves the machine's previous hardware version in place.
        if (hwVersion == null) return;
        Log.v(TAG, "updateHwVersion hwVersion=" + hwVersion);
        mCruxBoltGpsPosAssistSm.setHwVersion(hwVersion);
    }

    private void updateNetworkAvailability() {
        final boolean networkAvailable = isNetworkAvailable();

        Log.v(TAG, "updateNetworkAvailability networkAvailable=" + networkAvailable);

        mCruxBoltGpsPosAssistSm.setNetworkAvailable(networkAvailable);
    }

    private void updateSwVersion() {
        // The version code defaults to 0 when unset, and only positive values are passed to the
        // machine.
        final int swVersion = StdCfgElemnt.getVersionCode(getParent().getAppToken(), 0);
        if (swVersion > 0) {
            Log.v(TAG, "updateSwVersion versionCode=" + swVersion);
            mCruxBoltGpsPosAssistSm.setSwVersion(swVersion);
        }
    }

}
