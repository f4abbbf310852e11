/*
 * Hands log files to the upload pipeline of the base class. registerLogUpload moves or copies a
 * file, on a background task, into the ready-for-upload log folder under a name built by
 * CloudLogFileApp, then asks for a sync soon. At upload time the same name is parsed back to fill
 * the description and time fields, next to app and device details. The upload URL comes from the
 * CloudId's server type and user id. get and opt share one cached instance looked up through
 * StdApp.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scans a folder for log files, uploads them to the server and deletes them when confirmed successful.
 */
public class StdCloudLogSyncManagerApp extends StdCloudLogSyncManager {

    private static final String TAG = "StdCloudLogSyncManagerApp";

    private static StdCloudLogSyncManagerApp sInstance;

    public StdCloudLogSyncManagerApp(@NonNull Context ctx) {
        super(ctx, TAG);
    }

    /**
     * Registers a log file for upload, with the description as its only tag
     */
    public void registerLogUpload(@NonNull File logFile, @Nullable String description) {
        Log.v(TAG, "registerLogUpload", logFile);
        // The file-name prefix depends on the app type. The description goes into the tag set as
        // it is, even when null, and the file is moved, not copied, with the start time set to
        // now.
        String logPrefix = CruxWahooAppTypeUtils.getLogFileNamePrefix(StdDeviceIdManager.get().getWahooAppType());
        Set<String> tags = new HashSet<>();
        tags.add(description);
        registerLogUpload(logFile, logPrefix, TimeInstant.now(), tags, false);
    }

    /**
     * Checks run on the background task, not at the call, so a file that does not exist yet when
     * this is called can still be found if it appears before the task runs.
     */
    public void registerLogUpload(@NonNull File logFile, @NonNull String logPrefix,
                                  @NonNull TimeInstant startTime, @NonNull Set<String> tags, boolean copy) {
        Log.v(TAG(), "registerLogUpload", logFile, startTime, logPrefix, tags);

        post(new StdManager.StdRunnable<Void>("StdCloudLogSyncManagerApp-registerLogUpload") {

            @Nullable
            @Override
            protected Void onBackground() {
                if (!logFile.exists()) {
                    Log.e(TAG(), "registerLogUpload file does not exist");
                    return null;
                }

                File logFolder = StdFileManager.get().getLogFolder(true);

                if (logFolder == null) {
                    Log.e(TAG(), "registerLogUpload no readyForUploadLogFolder");
                    return null;
                }

                String ext = FileHelper.getExtension(logFile, false /* includeDot */);
                // A file with no extension is stored with a txt extension.
                if (ext == null) ext = "txt";

                // The end time is the file's last-modified time, read before the file is moved or
                // copied.
                TimeInstant endTime = TimeInstant.fromMillisecondsSinceRef(logFile.lastModified());

                final CloudLogFileApp cloudLogFileApp = new CloudLogFileApp(logFolder, logPrefix,
                        startTime, endTime, ext, tags);

                // The new name carries the prefix, both times, the extension and the tags, so
                // getMultipartRequestProperties can recover them from the file alone.
                FileHelper.Result result = copy ?
                        FileHelper.copy(logFile, cloudLogFileApp.getFile()) :
                        FileHelper.move(logFile, cloudLogFileApp.getFile());

                Log.ve(TAG, result.success(), "registerLogUpload", logFile, cloudLogFileApp, result);

                return null;
            }

            @Override
            protected void onComplete(Void aVoid) {
                // Sync is requested without checking whether the move or copy succeeded.
                syncSoon("registerLogUpload", -1);
            }
        });
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Nullable
    @Override
    protected String getUploadUrlStr(@NonNull CloudId cloudId, @NonNull File logFile) {
        // Every file goes to the same URL for this user and server; logFile is not used.
        return CloudServerType.getLogUploadUrl(0, cloudId.getCloudServerType(), cloudId.getUserClIdInt()).getUrlStr();
    }

    @Nullable
    @Override
    protected File getReadyToUploadLogsFolder() {
        return StdFileManager.get().getLogFolder(true /* readyForUpload */);
    }

    @Override
    protected boolean getMultipartRequestProperties(@NonNull Map<String, String> mrp, @NonNull File logFile) {

        final Context ctx = getContext();

        String appName = StdDeviceIdManager.get().getAppCodeName();
        String versionName = AppEnv.getVersionName(ctx);
        String versionCode = String.valueOf(AppEnv.getVersionCode(ctx));
        String appLogLevel = getLogLevel(Log.getLogLevel());

        mrp.put("app_name", appName);
        mrp.put("app_version", versionName);
        mrp.put("device_name", getDeviceName());
        mrp.put("device_version", Build.VERSION.SDK_INT + "");
        mrp.put("build_version", versionCode);
        mrp.put("log_level", appLogLevel);

        // Files whose names CloudLogFileApp cannot parse are still uploaded, with their file name
        // as the description and no time fields; end_time is also left out when the parsed file
        // has none.
        final CloudLogFileApp cloudLogFileApp = CloudLogFileApp.fromFile(logFile);

        if (cloudLogFileApp != null) {
            mrp.put("description", cloudLogFileApp.getDescription());
            mrp.put("start_time", cloudLogFileApp.getStartTimeString());

            final String endTimeString = cloudLogFileApp.getEndTimeString();
            if (endTimeString != null) {
                mrp.put("end_time", endTimeString);
            }

        } else {
            Log.w(TAG, "getMultipartRequestProperties not a CloudLogFileApp");
            mrp.put("description", logFile.getName());
        }

        // The base class ignores this returned value; only the entries added to the map matter.
        return false;
    }

    @Override
    protected void onStartForeground() {
        super.onStartForeground();
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();
    }

    /**
     * get() asks StdApp for a required manager, and opt() for an optional one. Both fill the same
     * cached field, so whichever succeeds first serves both.
     */
    public synchronized static StdCloudLogSyncManagerApp get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudLogSyncManagerApp.class);
        }

        return sInstance;
    }

    @Nullable
    public synchronized static StdCloudLogSyncManagerApp opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudLogSyncManagerApp.class);
        }

        return sInstance;
    }

}
