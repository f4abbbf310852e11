/*
 * Uploads 247 FIT files from the current cloud user's folder and deletes old ones, as a sync
 * manager whose onSync runs one upload pass. In the foreground it listens for the puller processor
 * finishing a file sync and requests a sync right away. In the background it relies on
 * StdCloud247FitPusherJobService, which it schedules and cancels here. The last sync time decides
 * which files are new enough to send, and it advances only when no upload failure blocks it. After
 * each sync, onPostSync broadcasts a finished intent that the job service waits for.
 */
package com.ralrevio.support.elemnt;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.cruxjni.crux_bxca.Crux247FileSyncSm;
import com.ralrevio.support.cloud.Cloud247Fit;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.StdCloud247SummaryPuller;
import com.ralrevio.support.cloud.StdCloudSyncManager;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.service.StdJobServiceUtils;
import com.ralrevio.support.stdprocessors.StdBolt247FitPullerProcessor;
import com.ralrevio.support.util.Std247Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdCloud247FitPusher extends StdCloudSyncManager {

    private static final String TAG = "StdCloud247FitPusher";

    /**
     * Prefix of the per-file failure counter key; the file name is appended, so each file keeps
     * its own count.
     */
    private static final String KEY_FAIL_247_UPLOAD = "failed247FitUploads-";

    /**
     * Cached by get() from StdApp.getManager.
     */
    private static StdCloud247FitPusher sInstance;

    public StdCloud247FitPusher(@NonNull Context context) {
        super(context, "BCCloud247FitPusher");
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStartForeground() {
        super.onStartForeground();
        Context context = getContext();
        // Pull completions trigger pushes only while in the foreground; onStopForeground detaches
        // the listener again.
        mStdBolt247FitPullerProcessorListener.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();
        mStdBolt247FitPullerProcessorListener.stop();
    }

    @Override
    protected void onStartBackground() {
        super.onStartBackground();
        // In the background, pushes are driven by the periodic job instead; onStopBackground
        // cancels it by the same JOB_ID.
        StdJobServiceUtils.scheduleJob(getContext(), new StdCloud247FitPusherJobService());
    }

    @Override
    protected void onStopBackground() {
        super.onStopBackground();
        StdJobServiceUtils.cancelJob(getContext(), StdCloud247FitPusherJobService.JOB_ID);
    }

    @Override
    protected void onPostSync(@Nullable Object result) {
        super.onPostSync(result);

        Log.d(TAG, "onPostSync");
        // The pusher job service waits for this broadcast before calling jobFinished.
        Listener.notifyCloud247FitPushSyncFinished(getContext());
    }

    @Nullable
    @Override
    protected Object onSync(@NonNull String reason) {
        // A missing network, cloud identity or user folder ends the sync early without touching
        // the last sync time or any file.
        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.w(TAG, "onSync no network");
            return null;
        }

        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "onSync no cloudId");
            return null;
        }

        File foldeder247FitUser = StdFileManager.get().get247FitFolderUser(cloudId);
        if (foldeder247FitUser == null) {
            // File system error
            Log.e(TAG, "onSync FS error");
            return null;
        }

        // Captured before any upload, so a file modified during this pass has a later timestamp
        // and is sent again next time.
        long syncStartMs = TimeInstant.nowMs();
        long lastSyncMs = getLastSyncTimeMs(cloudId);

        boolean allSuccessful = true;
        boolean atLeastOneSentOk = false;

        // Sorting by name, ignoring case, makes uploads run in file-name order rather than in
        // listing order.
        List<File> files = FileHelper.listFilesRecursive(foldeder247FitUser, 2);

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        // Created once per sync; successful uploads may be recorded in its preference store.
        StdElemnt247FileKillList killList = new StdElemnt247FileKillList(getContext());

        for (File file : files) {

            // Non-FIT files and files whose day code can't be read (-1) are skipped and do not
            // affect allSuccessful.
            if (!FileHelper.isFit(file))
                continue;

            String filename = file.getName();

            final int dayCode = Std247Utils.getDayCodeFrom247FitFile(file);
            if (dayCode == -1) {
                Log.e(TAG, "onSync getDayCodeFrom247FitFile FAILED", file);
                continue;
            }

            // Only files modified after the last sync time are sent; older ones are left alone.
            if (file.lastModified() > lastSyncMs) {

                // File is newer than last upload
                Log.v(TAG, "onSync sending", file);

                NetResult result = Cloud247Fit.send(cloudId, file, dayCode);
                boolean bSent = result.success();
                // atLeastOneSentOk turns true on the first successful upload and stays true.
                atLeastOneSentOk |= bSent;

                Log.ve(TAG, bSent, "onSync send", result);

                if (bSent) {
                    // Sent files go on the kill list only for alpha-plus app profiles or when
                    // debug is enabled; otherwise the success is only logged.
                    if (CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null)) ||
                        StdCfgManager.get().isDebug()) {
                        killList.registerFilename(file.getName());
                    } else {
                        Log.w(TAG, "onSync 247 kill-list disabled", file);
                    }
                } else {
                    // After 5 failed uploads of a file its failure no longer blocks the sync
                    int failCount = incrementFailCount(KEY_FAIL_247_UPLOAD + filename);
                    // For example, a file's fourth failure gives a count of 4, which still clears
                    // allSuccessful; from the fifth on, 5 >= 5 and it no longer does.
                    boolean ignoreUploadFailure = failCount >= 5;
                    Log.w(TAG, "onSync failCount=" + failCount, "ignoreFailure="
                            + ignoreUploadFailure);
                    if (!ignoreUploadFailure) {
                        allSuccessful = false;
                    }
                }
            }
        }

        Log.ve(TAG, allSuccessful, "onSync atLeastOneSentOk=" + atLeastOneSentOk,
                "allSuccessful="
                        + allSuccessful);

        // Only an unblocked pass advances the sync time to syncStartMs and deletes old files;
        // otherwise the next pass resends every file newer than the previous time, including files
        // just sent.
        if (allSuccessful) {
            // Update sync time
            setLastSyncTimeMs(cloudId, syncStartMs);

            // Delete old 247 FIT files
            List<File> oldFiles = Std247Utils.getOld247Files(files);
            for (File file : oldFiles) {
                // A failed delete is only logged, and the file stays in the folder.
                boolean deleted = file.delete();
                Log.ve(TAG, deleted, "onSync delete old", ToString.ok(deleted), file);
            }
        }

        if (atLeastOneSentOk) {
            // Any successful upload asks the summary puller to sync soon, with the reason
            // FIT_PUSH_SUCCESS.
            StdCloud247SummaryPuller.get().syncSoonWithEaseBackRetry("FIT_PUSH_SUCCESS");
        }

        // onSync always returns null.
        return null;
    }

    private final LocalIntentListener mStdBolt247FitPullerProcessorListener
            = new StdBolt247FitPullerProcessor.Listener() {

        @Override
        protected void on247FileSyncComplete(@NonNull String reason,
                                             int result) { // CRUX_BXCA
            // Crux247FileSyncSmResult
            Log.v(TAG, "<< StdBolt247FitPullerProcessor on247FileSyncComplete", reason,
                    Crux247FileSyncSm.Crux247FileSyncSmResult.toString(result));

            // Each pull completion requests a push, with a delay of 1.
            syncSoon("on247FileSyncComplete " + reason, 1);
        }
    };

    /**
     * Return instance.
     */
    @NonNull
    public static StdCloud247FitPusher get() {
        // The first call caches the manager returned by StdApp.getManager; later calls return the
        // cached instance.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloud247FitPusher.class);
        }
        return sInstance;
    }

    public void syncSoon(@NonNull String reason, int delay) {
        // Public entry that forwards to the base class's syncSoonInternal; both the job service
        // and the pull listener use it.
        syncSoonInternal(reason, delay);
    }

    /**
     * Local-broadcast listener for the push-finished event; subclasses override
     * onCloud247FitPushSyncFinished and register through start and stop.
     */
    public static class Listener extends LocalIntentListener {

        // //////////////////////////////////////////////////////////////////////////////
        // Intents
        // //////////////////////////////////////////////////////////////////////////////

        private static final String PREFIX = "StdCloud247FitPusher.";

        /**
         * The action name is prefixed with the class name.
         */
        private static final String CLOUD_247_FIT_PUSH_SYNC_FINISHED = PREFIX
                + "CLOUD_247_FIT_PUSH_SYNC_FINISHED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CLOUD_247_FIT_PUSH_SYNC_FINISHED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // populateFilter registers only this one action, so it is the only case handled.
            switch (action) {
                case CLOUD_247_FIT_PUSH_SYNC_FINISHED:
                    onCloud247FitPushSyncFinished();
                    break;
            }
        }

        private static void notifyCloud247FitPushSyncFinished(@NonNull Context context) {
            // Private, but the outer class's onPostSync can still call it, since Java lets a class
            // reach its nested class's private members.
            sendLocalBroadcast(context, new Intent(CLOUD_247_FIT_PUSH_SYNC_FINISHED));
        }

        /**
         * Called when a sync has finished
         */
        protected void onCloud247FitPushSyncFinished() {
        }
    }


}
