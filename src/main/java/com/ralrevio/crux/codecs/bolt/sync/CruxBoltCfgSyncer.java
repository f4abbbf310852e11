package com.ralrevio.crux.codecs.bolt.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.BackgroundTask;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.io.FileUtils;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.LogUtil;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Pair;
import com.ralrevio.common.util.RecentList;
import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.CruxToJson;
import com.ralrevio.crux.codecs.bolt.CruxBoltSyncResult;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

@SuppressWarnings("unused")
public class CruxBoltCfgSyncer extends CruxObject implements JsonWriter.Jsonable {

    @NonNull
    private final Logger.Tag tag;

    /**
     * Holds the state shared between native callbacks and caller threads. Every field is read and
     * written only while synchronized on this object.
     */
    private static class MustLock {
        @NonNull
        final RecentList<Integer> lastSyncResults = new RecentList<>();
        /**
         * 0 until the first sync completes, then 1 or 2.
         */
        int lastSyncResult;

        /**
         * The transfer currently awaiting completion, paired with the row token it belongs to.
         */
        @Nullable
        Pair<BoltFileTransfer, String> pendingFileTransfer;

        @Nullable
        CruxBoltPrefs remoteTable;

        /**
         * -1 means no remote-table request is awaited.
         */
        int remoteTableRequestId = -1;

        /**
         * We can't rely on a single cloud_sync_complete (client) as it could occur at any time. We
         * need it immediately AFTER cloud_sync_complete (client) AND AFTER provider_sync_complete
         * (client). So both need to result in a 'sync' and then we check the result of both
         * operations. Otherwise we might sync immediately after the cloud_sync but before the
         * provider sync causing broadcasters to see stale data.
         */
        @Nullable
        boolean[] syncAfterCloudAndProviderComplete = null;
    }

    private final int mRowType;

    @NonNull
    private final String mBoltId;

    @NonNull
    private final MustLock lock = new MustLock();

    public CruxBoltCfgSyncer(int rowType, @Nullable File upgradeFile, int simulatedErrors,
                             @NonNull String boltId, @NonNull CruxBoltCfgSyncerParent parent) {
        mRowType = rowType;
        mBoltId = boltId;
        mParent = parent;

        tag = new Logger.Tag("CruxBoltCfgSyncer", CruxBoltTableType.toString(mRowType));
        // Spaces are stripped from the bolt id for the log tag, for example "AB 12" becomes
        // "AB12".
        tag.addSuffix(boltId.replaceAll(" ", ""));

        // A null upgrade file reaches native as an empty path.
        final String upgradeFileStr = upgradeFile != null ? upgradeFile.getPath() : "";

        // The native object is only created when the library loads. Every native call below is
        // guarded by checkLoadCrux for the same reason.
        if (checkLoadCrux()) {
            long cppObj = create_cpp_obj(rowType, upgradeFileStr, simulatedErrors, boltId);
            initCppObj(cppObj);
        }
    }

    //*********************************************************************************************
    // Parent
    //*********************************************************************************************
    
    public interface CruxBoltCfgSyncerParent {

        void onSyncStarted(int rowType);

        void onSyncComplete(int rowType, int result);

        // --------------------------------------------------------------------

        long getUserClId();

        @Nullable
        Set<Integer> getDeniedProviderTypes(int rowType);

        Set<Integer> getDeniedFitnessAppIds(int rowType);

        // --------------------------------------------------------------------

        /**
         * Query the local DB of along with handleQueryLocalRowsResult.
         *
         * @param rowType   e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param requestId e.g. 42
         */
        void onQueryLocalRows(int rowType, long requestId);

        /**
         * Query the local DB of a single row along with handleQueryLocalRowResult.
         *
         * @param rowType  e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
         */
        void onQueryLocalRow(int rowType, @NonNull String rowToken);

        /**
         * @param rowType  e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param requestId e.g. 42
         */
        int onQueryRemoteRows(int rowType, long requestId);

        /**
         * @param rowType e.g. CRUX_BOLT_TABLE_TYPE_POI
         * @param prefs   the bolt prefs
         */
        int onSendBoltPrefs(int rowType, @NonNull CruxBoltPrefs prefs);

        /**
         * Request the BoltBtleService to execute a file transfer.
         *
         * The user must call handleFileTransferComplete or handleFileTransferProgress as
         * appropriate.
         *
         * @param rowType      e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param fileTransfer e.g. BoltFileTransfer
         */
        void onStartFileTransfer(int rowType, @NonNull BoltFileTransfer fileTransfer);

        /**
         * Update the local DB with the row (which has been pushed to Bolt) or the row has been
         * deleted (from Bolt).
         *
         * The user is expected to call handleCommitLocalRowComplete when the task is complete.
         *
         * @param rowType e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param row     e.g. BoltPlan
         * @param add     (true for add, false for delete)
         */
        void onCommitLocalRow(int rowType, @NonNull Object row, boolean add);

        /**
         * Completed sync of a specific row.
         *
         * @param rowType  e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
         */
        void onSyncRowComplete(int rowType, @NonNull String rowToken);

        /**
         * @param rowType  e.g. CRUX_BOLT_TABLE_TYPE_PLAN
         * @return true if the row could be sync'd false otherwise without stopping the sync engine.
         */
        boolean onRequestStart(int rowType);

        // ---------------------------------------------------------------------------------

        @NonNull
        String fixSpecialFolderTokens(@NonNull String filePath);
    }

    @NonNull
    private final CruxBoltCfgSyncerParent mParent;

    //*********************************************************************************************
    // PUBLIC JNI ACCESSORS
    //*********************************************************************************************

    public void cancelSync(@NonNull String why) {
        if (!checkLoadCrux()) return;

        Logger.info(tag, ">> cancel in cancelSync reason=[" + why + "]");
        cancel(mCppObj);
    }

    public int getCruxBoltSyncState() {
        // Syncing takes precedence over having a last sync time. A value of 1 is returned when
        // neither holds, including when crux is not loaded.
        if (isSyncing()) {
            return 2;
        } else if (getLastSyncTimeMs() > 0) {
            return 3;
        } else {
            return 1;
        }
    }

    public long getLastSyncTimeMs() {
        // 0 is returned when the library is not loaded, which getCruxBoltSyncState reads as "never
        // synced".
        if (!checkLoadCrux()) return 0;

        return get_last_sync_time_ms(mCppObj);
    }

    /**
     * @return int 0..100%. 0xff means not syncing.
     */
    public int getProgressPercent() {
        // 0xff is returned when the native library is not loaded, the same value used for "not
        // syncing".
        if (!checkLoadCrux()) return 0xff;

        return get_progress_percent(mCppObj);
    }

    /**
     * @return remoteTable or null until handleCruxBoltPrefs has saved it.
     */
    @Nullable
    public CruxBoltPrefs getRemoteTable() {
        synchronized (lock) {
            return lock.remoteTable;
        }
    }

    /**
     * The user should call this function regardless of the value returned from commitLocalRow on
     * success. On failure this call is not expected but if it is it will be ignored.
     *
     * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
     */
    public void handleCommitLocalRowComplete(@NonNull String rowToken) {
        if (!checkLoadCrux()) return;

        Logger.info(tag, ">> handleCommitLocalRowComplete rowToken=" + rowToken);
        handle_commit_local_row_complete(mCppObj, rowToken);
    }

    public void handleCruxBoltPrefs(int requestId, @NonNull CruxBoltPrefs remoteTable) {
        if (!checkLoadCrux()) return;

        boolean notify = true;
        synchronized (lock) {
            // A response whose id matches the awaited request is kept here and not forwarded to
            // native. Resetting the id to -1 means only the first matching response is stored, and
            // any later one is forwarded.
            if (lock.remoteTableRequestId == requestId) {
                Logger.info(tag,
                        "handleCruxBoltPrefs saving remoteTable remoteTableRequestId=" + lock.remoteTableRequestId);
                lock.remoteTable = remoteTable;
                lock.remoteTableRequestId = -1;
                notify = false;
            }
        }

        if (notify) {
            Logger.info(tag, ">> handleCruxBoltPrefs requestId=" + requestId);
            handle_crux_bolt_prefs(mCppObj, requestId,
                    remoteTable.getBorrowedInstance());
        }
    }

    /**
     * The user is expected to call this after it has attempted a file transfer as requested by
     * onStartFileTransfer.
     *
     * @param result 3 means success
     */
    public void handleFileTransferComplete(@NonNull BoltFileTransfer fileTransfer, int result) {
        if (!checkLoadCrux()) return;

        BoltFileTransfer.BoltFileTransferType transferType = fileTransfer.getType();
        // Only a result of 3 counts as success. Any other value is reported to native as a failed
        // transfer.
        final boolean success = result == 3;

        final String rowToken;
        synchronized (lock) {
            if (lock.pendingFileTransfer == null) {
                Logger.error(tag, "handleFileTransferComplete unexpected, nothing pending");
                return;
            } else if (!lock.pendingFileTransfer.first.equals(fileTransfer)) {
                Logger.infoParts(tag, "handleFileTransferComplete mismatch exp=" + lock.pendingFileTransfer.first,
                        "act=" + fileTransfer);
                return;
            }
            rowToken = lock.pendingFileTransfer.second;
            // The pending transfer is cleared before the native call, so a repeated completion for
            // the same transfer finds nothing pending and is rejected. Progress, by contrast,
            // leaves it in place.
            lock.pendingFileTransfer = null;
        }

        Logger.infoOrError(tag, success, ">> handleFileTransferComplete", transferType, rowToken,
                LogUtil.successStr(success));

        switch (transferType) {
            case PULL:
                handle_file_transfer_complete(mCppObj, false, rowToken, success);
                break;
            case PUSH:
                handle_file_transfer_complete(mCppObj, true, rowToken, success);
                break;
            case DELETE:
                // Device-side deletes report isLocal=false. Local deletes report true from the
                // background task in the START_FILE_DELETE branch.
                handle_file_delete_complete(mCppObj, false, rowToken, success);
                break;
            case TWO_WAY_MD5:
            // Only PULL, PUSH and DELETE are ever created by this class. The remaining types are
            // logged and not forwarded.
            case PUSH_DELTA:
            case PULL_DELTA:
                Logger.error(tag, "handleFileTransferComplete unexpected transferType=" + transferType);
                break;
        }
    }

    public void handleFileTransferProgress(@NonNull BoltFileTransfer fileTransfer,
                                           int progressPercent) {
        if (!checkLoadCrux()) return;

        BoltFileTransfer.BoltFileTransferType transferType = fileTransfer.getType();

        final String rowToken;
        synchronized (lock) {
            if (lock.pendingFileTransfer == null) {
                Logger.error(tag, "handleFileTransferProgress unexpected, nothing pending");
                return;
            } else if (!lock.pendingFileTransfer.first.equals(fileTransfer)) {
                Logger.infoParts(tag, "handleFileTransferProgress mismatch exp=" + lock.pendingFileTransfer.first,
                        "act=" + fileTransfer);
                return;
            }
            rowToken = lock.pendingFileTransfer.second;
        }

        switch (transferType) {
            case PULL:
                handle_file_transfer_progress(mCppObj, false, rowToken, progressPercent);
                break;
            case PUSH:
                handle_file_transfer_progress(mCppObj, true, rowToken, progressPercent);
                break;
            // Progress is only forwarded for PULL and PUSH.
            case DELETE:
            case TWO_WAY_MD5:
            case PUSH_DELTA:
            case PULL_DELTA:
                Logger.error(tag, "handleFileTransferProgress unexpected transferType=" + transferType);
                break;
        }
    }

    /**
     * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
     * @param row      the BoltPlan etc. or null if not found.
     */
    public void handleQueryLocalRowResult(@NonNull String rowToken, @Nullable Object row) {
        if (!checkLoadCrux()) return;

        Logger.info(tag, ">> handleQueryLocalRowResult rowToken=" + rowToken);

        // A null row, or a row type outside 0..5, is passed to native as 0.
        long cppObj = 0;

        if (row != null) {
            // The cast must match mRowType, otherwise a ClassCastException is thrown. Type 0
            // expects CruxBoltPoi, 1 CruxBoltRoute, 2 CruxBoltPlan, 3 CruxBoltPowerZoneCfg, 4
            // CruxBoltBikingProfile and 5 CruxBoltFitnessApp.
            switch (mRowType) {
                case 0:
                    cppObj = ((CruxBoltPoi) row).getCObj();
                    break;
                case 1:
                    cppObj = ((CruxBoltRoute) row).getBorrowedInstance();
                    break;
                case 2:
                    cppObj = ((CruxBoltPlan) row).getBorrowedInstance();
                    break;
                case 3:
                    cppObj = ((CruxBoltPowerZoneCfg) row).getBorrowedInstance();
                    break;
                case 4:
                    cppObj = ((CruxBoltBikingProfile) row).getBorrowedInstance();
                    break;
                case 5:
                    cppObj = ((CruxBoltFitnessApp) row).getBorrowedInstance();
                    break;
            }
        }

        handle_query_local_row_result(mCppObj, rowToken, cppObj);
    }

    /**
     * Called once handleQueryLocalRowsResult has been called.
     */
    public void handleQueryLocalRowsComplete() {
        if (!checkLoadCrux()) return;

        Logger.info(tag, ">> handleQueryLocalRowsComplete");
        handle_query_local_rows_complete(mCppObj);
    }

    /**
     * @param row (BoltPoi / BoltRoute / BoltPlan / CruxBoltPowerZoneCfg / CruxBoltBikingProfile /
     *            CruxBoltFitnessApp)
     */
    public void handleQueryLocalRowsResult(@NonNull Object row) {
        if (!checkLoadCrux()) return;

        // Same type-to-class mapping as handleQueryLocalRowResult. A row type outside 0..5 is
        // silently ignored.
        switch (mRowType) {
            case 0:
                handle_query_local_rows_result(mCppObj, ((CruxBoltPoi) row).getCObj());
                break;
            case 1:
                handle_query_local_rows_result(mCppObj, ((CruxBoltRoute) row).getBorrowedInstance());
                break;
            case 2:
                handle_query_local_rows_result(mCppObj, ((CruxBoltPlan) row).getBorrowedInstance());
                break;
            case 3:
                handle_query_local_rows_result(mCppObj, ((CruxBoltPowerZoneCfg) row).getBorrowedInstance());
                break;
            case 4:
                handle_query_local_rows_result(mCppObj,
                        ((CruxBoltBikingProfile) row).getBorrowedInstance());
                break;
            case 5:
                handle_query_local_rows_result(mCppObj,
                        ((CruxBoltFitnessApp) row).getBorrowedInstance());
                break;
        }
    }

    public boolean isSyncPending() {
        if (!checkLoadCrux()) return false;

        return is_sync_pending(mCppObj);
    }

    public boolean isSyncing() {
        if (!checkLoadCrux()) return false;

        return is_syncing(mCppObj);
    }

    /**
     * Cloud sync can only start once {@link #syncAfterCloudAndProviderComplete()}, {@link
     * #onCloudSyncComplete()} and {@link #onProviderSyncComplete()} called.
     */
    public void onCloudSyncComplete() {
        Logger.info(tag, "onCloudSyncComplete");

        boolean startSync = false;

        synchronized (lock) {
            // Whichever of the two completions arrives second starts the full sync and disarms the
            // flags. Both must arrive after the latest syncAfterCloudAndProviderComplete.
            if (lock.syncAfterCloudAndProviderComplete != null) {
                lock.syncAfterCloudAndProviderComplete[0] = true;
                if (lock.syncAfterCloudAndProviderComplete[1]) {
                    startSync = true;
                    lock.syncAfterCloudAndProviderComplete = null;
                }
            }
        }

        // startSync is called outside the lock, so native callbacks that re-enter and take the
        // lock cannot deadlock here.
        if (startSync) {
            startSync(true, "onCloudSyncComplete");
        }
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) return;

        destroy_cpp_obj(cppObj);
    }

    public void onPoll() {
        if (!checkLoadCrux()) return;

        final long now = Duration.nowMs();
        // Native is driven by wall-clock time in milliseconds, supplied on each poll.
        poll(mCppObj, now);
    }

    /**
     * Cloud sync can only start once {@link #syncAfterCloudAndProviderComplete()}, {@link
     * #onCloudSyncComplete()} and {@link #onProviderSyncComplete()} called.
     */
    public void onProviderSyncComplete() {
        Logger.info(tag, "onProviderSyncComplete");

        boolean startSync = false;

        synchronized (lock) {
            if (lock.syncAfterCloudAndProviderComplete != null) {
                lock.syncAfterCloudAndProviderComplete[1] = true;
                if (lock.syncAfterCloudAndProviderComplete[0]) {
                    startSync = true;
                    lock.syncAfterCloudAndProviderComplete = null;
                }
            }
        }

        if (startSync) {
            startSync(true, "onProviderSyncComplete");
        }
    }

    public void populateCruxBoltSyncStatus(@NonNull CruxBoltSyncStatus syncStatus) {
        synchronized (lock) {
            syncStatus.setBtleSyncState(getCruxBoltSyncState());
            final long lastSyncTimeMs = getLastSyncTimeMs();
            // Result and time are only filled in once a sync time exists. Milliseconds are
            // truncated to seconds, for example 1500999 ms gives 1500 s.
            if (lastSyncTimeMs > 0) {
                syncStatus.setLastBtleSyncResult(lock.lastSyncResult);
                syncStatus.setLastBtleSyncAbsTimeSec(lastSyncTimeMs / 1000L);
            }
        }
    }

    //*********************************************************************************************
    // SIMULATED CALLBACKS
    //*********************************************************************************************

    private static final int CALLBACK_ID_QUERY_LOCAL_ROWS = 0;
    // put(int, @Nullable String, long)

    private static final int CALLBACK_ID_QUERY_REMOTE_ROWS = 1;
    // put(int, @Nullable String, long)

    private static final int CALLBACK_ID_QUERY_LOCAL_ROW = 2;
    // put(int, @Nullable String, @NonNull String)

    private static final int CALLBACK_ID_COMMIT_LOCAL_ROW = 3;
    // put(int, long, long)

    private static final int CALLBACK_ID_SEND_BOLT_PREFS = 4;
    // put(int, @Nullable String, long)

    private static final int CALLBACK_ID_START_FILE_TRANSFER = 5;
    // put(int, @Nullable String, @NonNull String)

    private static final int CALLBACK_ID_START_FILE_DELETE = 6;
    // put(int, @Nullable String, @NonNull String)

    private static final int CALLBACK_ID_COMPLETE = 7;
    // put(int, double, double, double, double)

    private static final int CALLBACK_ID_SYNC_ROW_COMPLETE = 8;
    // put(int, @Nullable String, @NonNull String)

    private static final int CALLBACK_ID_REQUEST_START = 9;
    // put(int, @Nullable String)

    @Override
    public int putCruxResponseLong(int callbackId, @Nullable String str, long l) {
        switch (callbackId) {
            case CALLBACK_ID_QUERY_LOCAL_ROWS: {
                // Filters are configured and the parent is notified before local rows are
                // requested, so the query runs with this sync's filters.
                onSmSyncStarted();
                mParent.onQueryLocalRows(mRowType, l);
                return 0;
            }
            case CALLBACK_ID_QUERY_REMOTE_ROWS: {
                // The parent's return value is handed back to native unchanged.
                return mParent.onQueryRemoteRows(mRowType, l);
            }
            case CALLBACK_ID_SEND_BOLT_PREFS: {
                // Wraps the native prefs instance without copying it, so it is only valid for the
                // duration of this call.
                CruxBoltPrefs prefs = CruxBoltPrefs.createWrapperFromBorrowedInstance(l);
                return mParent.onSendBoltPrefs(mRowType, prefs);
            }
            default:
                Logger.errorValue(tag, "putCruxResponseLong unexpected requestId", callbackId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseVoid(int callbackId, @Nullable String str) {
        switch (callbackId) {
            case CALLBACK_ID_REQUEST_START: {
                // The boolean from the parent is returned to native as 1 (true) or 0 (false).
                // Unknown ids also return 0.
                return mParent.onRequestStart(mRowType) ? 1 : 0;
            }
            default:
                return 0;
        }
    }

    @Override
    public int putCruxResponseString(int callbackId, @Nullable String str, @NonNull String value) {
        switch (callbackId) {
            case CALLBACK_ID_QUERY_LOCAL_ROW: {
                mParent.onQueryLocalRow(mRowType, value);
                return 0;
            }
            case CALLBACK_ID_START_FILE_TRANSFER: {
                // Expected value is "op::rowToken::devicePath::localPath". Java's split drops
                // trailing empty strings, so "push::t::d::" gives 3 parts and is rejected.
                String[] parts = value.split("::");
                if (parts.length != 4) {
                    Logger.errorValue(tag, "putCruxResponseString START_FILE_TRANSFER invalid value", value);
                    return 0;
                }

                String operation = parts[0];
                String rowToken = parts[1];
                String deviceFilePath = mParent.fixSpecialFolderTokens(parts[2]);
                String localFilePath = parts[3];

                File deviceFile = new File(deviceFilePath);
                File localFile = new File(localFilePath);

                BoltFileTransfer transfer;
                // Any operation other than "push" (case-insensitive) is treated as a pull. Only
                // the device path goes through fixSpecialFolderTokens.
                if (operation.equalsIgnoreCase("push")) {
                    transfer = BoltFileTransfer.createPush(deviceFile,
                            localFile);
                } else {
                    transfer = BoltFileTransfer.createPull(localFile,
                            deviceFile);
                }

                synchronized (lock) {
                    // Only one transfer is tracked at a time. A new request replaces any pending
                    // one, so completion or progress for the earlier transfer then fails the
                    // equals check and is dropped.
                    lock.pendingFileTransfer = new Pair<>(transfer, rowToken);
                }

                mParent.onStartFileTransfer(mRowType, transfer);
                return 0;
            }
            case CALLBACK_ID_START_FILE_DELETE: {
                // Expected value is "where::rowToken::path". "local" (case-insensitive) deletes on
                // a background thread, and anything else asks the parent for a device delete.
                String[] parts = value.split("::");
                if (parts.length != 3) {
                    Logger.errorValue(tag, "putCruxResponseString START_FILE_DELETE invalid value", value);
                    return 0;
                }

                String deviceOrLocal = parts[0];
                String rowToken = parts[1];
                String filePath = parts[2];

                if (deviceOrLocal.equalsIgnoreCase("local")) {
                    new BackgroundTask<Void, Void, Void>(tag.name, "deleteLocalFile") {
                        @Nullable
                        @Override
                        public Void onBackground(@NonNull Void[] params) {
                            final String localFilePath = mParent.fixSpecialFolderTokens(filePath);
                            final File localFile = new File(localFilePath);
                            FileUtils.delete(
                                    localFile);
                            return null;
                        }

                        @Override
                        public void onComplete(@Nullable Void result, boolean cancelled) {
                            // Runs whether or not the task was cancelled, and always reports
                            // successful=true for the local delete.
                            Logger.info(tag, ">> handleFileDeleteComplete rowToken=" + rowToken);
                            handle_file_delete_complete(mCppObj, true, rowToken, true);
                        }
                    }.start();
                } else {
                    // The device path is used as given, without fixSpecialFolderTokens.
                    BoltFileTransfer transfer = BoltFileTransfer.createDelete(new File(filePath));

                    synchronized (lock) {
                        lock.pendingFileTransfer = new Pair<>(transfer, rowToken);
                    }

                    mParent.onStartFileTransfer(mRowType, transfer);
                }
                return 0;
            }
            case CALLBACK_ID_SYNC_ROW_COMPLETE: {
                // expect ROW_TOKEN
                String[] parts = value.split("::");
                // The row token must not contain "::", or it splits into more than one part and
                // the callback is dropped.
                if (parts.length != 1) {
                    Logger.errorValue(tag,
                            "putCruxResponseString CALLBACK_ID_SYNC_ROW_COMPLETE invalid value",
                            value);
                    return 0;
                }

                String rowToken = parts[0];

                mParent.onSyncRowComplete(mRowType, rowToken);

                return 0;
            }
            default:
                Logger.errorValue(tag, "putCruxResponseString unexpected requestId", callbackId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseDouble4(int callbackId, double d1, double d2, double d3, double d4) {
        switch (callbackId) {
            case CALLBACK_ID_COMPLETE: {
                // The native result arrives in d1 as a double and is truncated to the int result
                // code. d2..d4 are unused.
                final int result = (int) d1;

                synchronized (lock) {
                    lock.lastSyncResults.add(result);
                    while (lock.lastSyncResults.size() > 10) lock.lastSyncResults.popFirst();

                    boolean positive = result == CruxBoltCfgSyncerResultType.SUCCESS;
                    // Stored as 1 only when the result equals CruxBoltCfgSyncerResultType.SUCCESS,
                    // and as 2 for every other result.
                    lock.lastSyncResult = positive ? 1 : 2;
                }

                mParent.onSyncComplete(mRowType, result);

                return 0;
            }
            default:
                Logger.errorValue(tag, "putCruxResponseDouble4 unexpected requestId", callbackId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseLong2(int callbackId, long l1, long l2) {
        switch (callbackId) {
            case CALLBACK_ID_COMMIT_LOCAL_ROW: {
                // Any positive l2 means add, and zero or negative means delete. l1 is the native
                // row instance, wrapped here without taking ownership.
                final boolean add = l2 > 0;

                switch (mRowType) {
                    case 0: {
                        // POI rows are wrapped through the constructor rather than
                        // createWrapperFromBorrowedInstance.
                        CruxBoltPoi result = new CruxBoltPoi(l1, false);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                    case 1: {
                        CruxBoltRoute result = CruxBoltRoute.createWrapperFromBorrowedInstance(
                                l1);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                    case 2: {
                        CruxBoltPlan result = CruxBoltPlan.createWrapperFromBorrowedInstance(l1);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                    case 3: {
                        CruxBoltPowerZoneCfg result = CruxBoltPowerZoneCfg.createWrapperFromBorrowedInstance(
                                l1);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                    case 4: {
                        CruxBoltBikingProfile result = CruxBoltBikingProfile.createWrapperFromBorrowedInstance(
                                l1);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                    case 5: {
                        CruxBoltFitnessApp result = CruxBoltFitnessApp.createWrapperFromBorrowedInstance(
                                l1);
                        mParent.onCommitLocalRow(mRowType, result, add);
                        break;
                    }
                }

                return 0;
            }
            default:
                Logger.errorValue(tag, "putCruxResponseLong2 unexpected requestId", callbackId);
                return 0;
        }
    }

    private void onSmSyncStarted() {
        Logger.info(tag, "onSmSyncStarted");

        allow_user_cloud_id(mCppObj, mParent.getUserClId());

        Set<Integer> denied = mParent.getDeniedProviderTypes(mRowType);
        // Filters are reset before re-applying, so denials from a previous sync do not carry over.
        // A null set denies nothing.
        reset_provider_type_filter(mCppObj);
        if (denied != null) {
            for (Integer providerType : denied) {
                deny_provider_type(mCppObj, providerType);
            }
        }

        Set<Integer> deniedFitnessApps = mParent.getDeniedFitnessAppIds(mRowType);
        reset_fitness_app_id_filter(mCppObj);
        if (deniedFitnessApps != null) {
            for (Integer fitnessAppId : deniedFitnessApps) {
                deny_fitness_app_id(mCppObj, fitnessAppId);
            }
        }

        mParent.onSyncStarted(mRowType);
    }

    //*********************************************************************************************
    // CALBACKS SPECIFIC TO CLOUD SYNC
    //*********************************************************************************************

    /**
     * If BoltBtleSyncService has both cloud_sync_complete (client) and provider_sync_complete
     * (client) we should only send bolt the result of the most recent sync to ensure the broadcast
     * indicates the sync is complete only once the data has been updated in both the cloud and the
     * provider.
     * <p>
     * This should be called whenever BBSS starts a 'sync'.
     */
    public void syncAfterCloudAndProviderComplete() {
        Logger.info(tag, "syncAfterCloudAndProviderComplete");
        synchronized (lock) {
            // Re-arming resets both flags, so completions seen before this call do not count.
            lock.syncAfterCloudAndProviderComplete = new boolean[]{false, false};
        }
    }

    //*********************************************************************************************
    // REST API
    //*********************************************************************************************

    public void setRemoteTableRequestId(int requestId) {
        synchronized (lock) {
            lock.remoteTableRequestId = requestId;
            Logger.info(tag, "setRemoteTableRequestId remoteTableRequestId=" + lock.remoteTableRequestId);
            // A new request discards the previously stored table, so getRemoteTable returns null
            // until the matching handleCruxBoltPrefs arrives.
            if (lock.remoteTable != null) {
                lock.remoteTable.destroy();
                lock.remoteTable = null;
            }
        }
    }

    /**
     * @param rowToken e.g.
     *                 "/data/data/com.ralrevio.bolt/files/profiles/fcc86544-acba-4c3d-b94d-7ff4aa916554"
     */
    public void startPrioritisedPush(@NonNull String rowToken) {
        if (!checkLoadCrux()) return;

        Logger.info(tag, ">> startPrioritisedPush rowToken=" + rowToken);
        start_prioritised_push(mCppObj, rowToken);
    }

    /**
     * This should be called only after all relevant row changes have been made and committed to the
     * local DB.
     * <p>
     * There is no relationship between this call and the previous commitLocalRow() calls.
     * <p>
     * This call only starts a syncing session if there are row changes that need synced else the
     * call is ignored.
     *
     * @param full false queries only recently changed rows, true queries all rows
     */
    public void startSync(boolean full, @NonNull String why) {
        if (!checkLoadCrux()) return;

        Logger.infoParts(tag, "startSync full=" + full, "[" + why + "]");
        start(mCppObj, full);
    }

    /**
     * Request a sync which commences soon.
     *
     * @param why the reason why a sync is being requested (good for debugging)
     */
    public void startSyncSoon(boolean full, @NonNull String why) {
        if (!checkLoadCrux()) return;

        Logger.infoParts(tag, "startSyncSoon full=" + full, "[" + why + "]");
        start_soon(mCppObj, full);
    }

    //*********************************************************************************************
    // NATIVE METHODS
    //*********************************************************************************************

    private native long create_cpp_obj(int rowType, @NonNull String upgradeFile,
                                       int simulatedErrors, @NonNull String boltId);

    private native void destroy_cpp_obj(long cppObj);

    /**
     * Cancel the current sync.
     *
     * @param cppObj cpp obj
     */
    private native void cancel(long cppObj);

    private native long get_last_sync_time_ms(long cppObj);

    private native int get_progress_percent(long cppObj);

    /**
     * The user should call this function regardless of the value returned from commitLocalRow on
     * success. On failure this call is not expected but if it is it will be ignored.
     *
     * @param cppObj   cpp obj
     * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
     */
    private native void handle_commit_local_row_complete(long cppObj, @NonNull String rowToken);

    private native void handle_crux_bolt_prefs(long cppObj, int requestId,
                                               long cruxBoltCfgBoundedInstance);

    /**
     * The user is expected to call this after it has attempted a file delete as requested by
     * onStartFileTransfer.
     *
     * @param cppObj     cpp obj
     * @param isLocal    local or Bolt
     * @param rowToken   e.g.
     *                   "/data/data/com.ralrevio.bolt/files/profiles/fcc86544-acba-4c3d-b94d-7ff4aa916554"
     * @param successful file transfer complete status.
     */
    private native void handle_file_delete_complete(long cppObj, boolean isLocal,
                                                    @NonNull String rowToken, boolean successful);

    /**
     * The user is expected to call this after it has attempted a file transfer as requested by
     * onStartFileTransfer.
     *
     * @param cppObj     cpp obj
     * @param isPush     push or pull
     * @param rowToken   e.g.
     *                   "/data/data/com.ralrevio.bolt/files/profiles/fcc86544-acba-4c3d-b94d-7ff4aa916554"
     * @param successful file transfer complete status.
     */
    private native void handle_file_transfer_complete(long cppObj, boolean isPush,
                                                      @NonNull String rowToken, boolean successful);

    /**
     * The user may call this if required to update progress for display to the user.
     *
     * @param cppObj       cpp obj
     * @param isPush       push or pull
     * @param rowToken     e.g.
     *                     "/data/data/com.ralrevio.bolt/files/profiles/fcc86544-acba-4c3d-b94d-7ff4aa916554"
     * @param progressPc   the percent progress within this transfer (0..100)
     */
    private native void handle_file_transfer_progress(long cppObj, boolean isPush,
                                                      @NonNull String rowToken, int progressPc);

    /**
     * @param cppObj   cpp obj
     * @param rowToken e.g. "/data/data/com.ralrevio.bolt/files/plans/14258557"
     * @param rowCppObj bounded instance
     */
    private native void handle_query_local_row_result(long cppObj, @NonNull String rowToken,
                                                      long rowCppObj);

    /**
     * Called once handleQueryLocalRowsResult has been called.
     *
     * @param cppObj cpp obj
     */
    private native void handle_query_local_rows_complete(long cppObj);

    /**
     * @param cppObj   cpp obj
     * @param cppObj2  the borrowed instance of the CruxBoltPoi etc.
     */
    private native void handle_query_local_rows_result(long cppObj, long cppObj2);

    // -------------------------------------------------------------------------------------------

    private native boolean is_sync_pending(long cppObj);

    private native boolean is_syncing(long cppObj);

    private native void poll(long cppObj, long now);

    private native void allow_user_cloud_id(long cppObj, long userClId);

    private native void reset_provider_type_filter(long cppObj);

    private native void deny_provider_type(long cppObj, int providerType);

    private native void reset_fitness_app_id_filter(long cppObj);

    private native void deny_fitness_app_id(long cppObj, int fitnessAppId);

    private native void start(long cppObj, boolean fullSync);

    private native void start_soon(long cppObj, boolean fullSync);

    private native void start_prioritised_push(long cppObj, @NonNull String rowToken);

    //*********************************************************************************************
    // OVERRIDES
    //*********************************************************************************************

    @Override
    @NonNull
    protected String TAG() {
        return tag.name;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public String getBoltId() {
        return mBoltId;
    }

    @NonNull
    public String getFileTransferClientId() {
        // The row-type name doubles as the file transfer client id, so all syncers of the same row
        // type share it.
        return CruxBoltTableType.toString(mRowType);
    }

    @Override
    @NonNull
    public String toString() {
        return "CruxBoltCfgSyncer [" + CruxBoltTableType.toString(mRowType) + " " + mBoltId + "]";
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean lowResolution) throws IOException {
        synchronized (lock) {
            // lastSyncResult is 0 before any sync has completed.
            writer.putString("lastSyncResult",
                    CruxBoltSyncResult.toString(lock.lastSyncResult));

            writer.beginArray("lastSyncResults");
            for (Integer lastSyncResult : lock.lastSyncResults) {
                writer.arrayValue(CruxBoltSyncResult.toString(lastSyncResult));
            }
            writer.endArray();

            if (lock.pendingFileTransfer != null) {
                writer.putJsonable("fileTransfer", lock.pendingFileTransfer.first, lowResolution);
                writer.putString("fileTransferRowId", lock.pendingFileTransfer.second);
            }
            writer.putInt("remoteTableRequestId", lock.remoteTableRequestId);
            if (lock.remoteTable != null) {
                writer.beginObject("remoteTable");
                CruxToJson.cruxBoltPrefs(writer, lock.remoteTable, lowResolution);
                writer.endObject();
            }
            // Written only while armed: index 0 is the cloud flag and index 1 is the provider
            // flag.
            if (lock.syncAfterCloudAndProviderComplete != null) {
                writer.putBoolean("cloudSyncComplete", lock.syncAfterCloudAndProviderComplete[0]);
                writer.putBoolean("providerSyncComplete", lock.syncAfterCloudAndProviderComplete[1]);
            }
        }
    }

    //*********************************************************************************************
    // HELPER CLASSES
    //*********************************************************************************************

    public static class CruxBoltCfgSyncerResultType {
        public static final int SUCCESS = 0;
        public static final int QUERY_LOCAL_ROWS_TIMEOUT = 1;
        public static final int QUERY_REMOTE_ROWS_TIMEOUT = 2;
        public static final int QUERY_LOCAL_EXTRA_TIMEOUT = 3;
        public static final int PULLING_ROWS_TIMEOUT = 4;
        public static final int PUSHING_ROWS_TIMEOUT = 5;
        public static final int CANCELLED = 6;
        public static final int UNKNOWN = 0xff;

        @SuppressWarnings("WeakerAccess")
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgSyncerResultTypeEnum {
        }

        @NonNull
        public static String toString(int state) {
            switch (state) {
                case SUCCESS:
                    return "SUCCESS";
                case QUERY_LOCAL_ROWS_TIMEOUT:
                    return "QUERY_LOCAL_ROWS_TIMEOUT";
                case QUERY_REMOTE_ROWS_TIMEOUT:
                    return "QUERY_REMOTE_ROWS_TIMEOUT";
                case QUERY_LOCAL_EXTRA_TIMEOUT:
                    return "QUERY_LOCAL_EXTRA_TIMEOUT";
                case PULLING_ROWS_TIMEOUT:
                    return "PULLING_ROWS_TIMEOUT";
                case PUSHING_ROWS_TIMEOUT:
                    return "PUSHING_ROWS_TIMEOUT";
                case CANCELLED:
                    return "CANCELLED";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    // Codes outside the list keep their value in the text, for example 9 gives
                    // "UNKNOWN_9".
                    return "UNKNOWN_" + state;
            }
        }
    }

}
