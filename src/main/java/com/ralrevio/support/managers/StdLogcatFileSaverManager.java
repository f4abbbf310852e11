/*
 * Runs the LogcatFileSaver as a manager. onStart() starts writing logcat with the folders from
 * getLogFolder(false) and getLogFolder(true), starts a receiver for three test intent actions, and
 * installs a listener. That listener queues each completed log file for cloud upload, then prunes
 * the true-flag folder in the background. onStop() undoes these three steps. The receiver can
 * rotate the current file, move every file out of the true-flag folder into the adb dump folder,
 * or turn on all log levels, and the instance is reached through a lazily cached get().
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.connector.util.Features;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.Set;

/**
 * Saves logcat output to log files.
 */
public class StdLogcatFileSaverManager extends StdManager {

    private static final String TAG = "StdLogcatFileSaverManager";

    /**
     * Receives intents whose action is one of the three strings below. Each action is the shared
     * prefix plus a suffix, so the full string must be sent to match.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        final static String PREFIX = "com.ralrevio.support.managers.StdLogcatFileSaverManager.";

        final static String ROTATE = //
                PREFIX + "ROTATE";

        final static String EXPORT = //
                PREFIX + "EXPORT";

        final static String ENABLE_ALL_LOGS = //
                PREFIX + "ENABLE_ALL_LOGS";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(ROTATE);
            filter.addAction(EXPORT);
            filter.addAction(ENABLE_ALL_LOGS);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< ADB", action);

            switch (action) {
                case ROTATE: {
                    // Same path as a caller-requested rotation, with a null reason passed through
                    // to LogcatFileSaver.restart().
                    rotateLogFile(null);
                    return;
                }

                case EXPORT: {
                    StdFileManager stdFileManager = StdFileManager.get();
                    File logFolder = stdFileManager.getLogFolder(true);
                    File adbDumpFolder = stdFileManager.getAdbDumpFolder("logs");
                    // Both folders must resolve. If either is null the case breaks out of the
                    // switch and reaches the failure log below instead of returning.
                    if (logFolder != null && adbDumpFolder != null) {
                        // Files are moved, not copied, so exported files leave the true-flag
                        // folder, and each keeps its own name in the dump folder.
                        for (File file : FileHelper.listFiles(logFolder)) {
                            File dst = new File(adbDumpFolder, file.getName());
                            FileHelper.move(file, dst);
                        }
                        return;
                    }
                    break;
                }

                case ENABLE_ALL_LOGS: {
                    // Sets the all-logs feature with "ADB" as its source, then re-applies the
                    // logger levels through StdCfgManager.
                    Features.enableAllLogs("ADB", true);

                    StdCfgManager.get().initLoggerLevels();

                    return;
                }
            }

            // Reached only by an EXPORT whose folders did not resolve, or by an action outside the
            // three cases, since the others return.
            Log.e(TAG, "onReceive FAILED", action);
        }
    };

    private final String mLogFilenamePrefix;

    /**
     * Gate for checkMaintainReadyLogFolderSize(), built with a five-minute period in ms. When
     * tooSoon() is true the prune request is dropped, not queued.
     */
    private final RateReducer mCheckMaintainLogFolderSizeRateReducer = new RateReducer(TimePeriod.fromMin(5).asMs());

    // //////////////////////////////////////////////////////////////////////////////////////////
    // Initialisation
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param logFilenamePrefix - used as the prefix of the logcat log files
     */
    public StdLogcatFileSaverManager(@NonNull Context context, String logFilenamePrefix) {
        super(context);
        // Stored unchanged and read only when startLoggingToFile() passes it to
        // LogcatFileSaver.start().
        mLogFilenamePrefix = logFilenamePrefix;
    }

    public void rotateLogFile(@Nullable String reason) {
        Log.v(TAG, "rotateLogFile", reason);
        LogcatFileSaver.restart(reason);
    }

    public void startLoggingToFile() {
        Log.v(TAG, "startLoggingToFile");

        StdFileManager fileManager = StdFileManager.get();
        File logDst = fileManager.getLogFolder(false);
        File logReady = fileManager.getLogFolder(true);
        // The false-flag folder is passed first and the true-flag folder second. If either is null
        // nothing is started and only an FS error is logged.
        if (logDst != null && logReady != null) {
            boolean st = LogcatFileSaver.start(logDst, logReady, mLogFilenamePrefix, null, 20);
            // The start result is only logged; a failed start is not retried here.
            Log.ve(TAG, st, "startLoggingToFile LogcatFileSaver.start()", ToString.ok(st));
        } else {
            Log.e(TAG, "startLoggingToFile FS error");
        }
    }

    public void stopLoggingToFile() {
        Log.v(TAG, "stopLoggingToFile");
        LogcatFileSaver.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");

        // Logging starts before the test receiver and the completion listener are set up, and
        // onStop() tears them down in the same order.
        startLoggingToFile();

        Context context = getContext();
        mTestReceiver.start(context);

        LogcatFileSaver.setLogcatFileSaverListener(new LogcatFileSaver.LogcatFileSaverListener() {
            @Override
            public void onLogFileComplete(@NonNull File logFile,
                                          @NonNull String message,
                                          @NonNull TimeInstant benchmarkTime,
                                          @NonNull Set<String> hardwareModels) {
                Log.v(TAG, "<< onLogFileComplete");
                // Each completed file is registered for upload first, and pruning is requested
                // only afterwards, so pruning is driven by file completion rather than by a timer.
                StdCloudLogSyncManagerApp.get().registerLogUpload(logFile, message, benchmarkTime, hardwareModels, false);

                // Only after a file is complete.
                checkMaintainReadyLogFolderSize();
            }
        });
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        stopLoggingToFile();

        mTestReceiver.stop();

        // Clearing the listener stops later completions from queuing uploads or pruning once the
        // manager has stopped.
        LogcatFileSaver.setLogcatFileSaverListener(null);
    }

    /**
     * Deletes old files from the READY log folder, keeping it within getLogFolderMaxSizeMb().
     */
    private void checkMaintainReadyLogFolderSize() {
        if (mCheckMaintainLogFolderSizeRateReducer.tooSoon()) {
            Log.v(TAG, "checkMaintainReadyLogFolderSize too soon");
            return;
        }

        Log.v(TAG, ">> AsyncTaskV2 start in checkMaintainLogFolderSize");

        // Pruning walks and deletes files, so it runs in AsyncTaskV2's onBackground(), while
        // onComplete() only logs the outcome.
        new AsyncTaskV2<Void, Void, Long>(TAG, "checkMaintainReadyLogFolderSize") {
            @Nullable
            @Override
            public Long onBackground(@NonNull Void... params) {
                Log.v(TAG, "<< AsyncTaskV2 onBackground in checkMaintainReadyLogFolderSize");
                StdFileManager mgr = StdFileManager.get();
                File dir = mgr.getLogFolder(true);

                // Files in the true-flag folder are checked against a seven-day lifespan and the
                // size cap from getLogFolderMaxSizeMb(). The returned Long is what onComplete()
                // reports as freed.
                TimePeriod lifespan = TimePeriod.fromDays(7);
                int maxMegaBytes = mgr.getLogFolderMaxSizeMb();

                return FileHelper.deleteOldFiles(dir, lifespan, maxMegaBytes, -1);
            }

            @Override
            public void onComplete(@Nullable Long freedBytes, boolean cancelled) {
                // freedBytes may be null, in which case 0 is logged instead of a readable size.
                Log.v(TAG, ">> AsyncTaskV2 onComplete in checkMaintainReadyLogFolderSize freed=", //
                        freedBytes != null ? FileHelper.getReadableSize(freedBytes) : 0);
            }
        }.start();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Static Singleton
    // ////////////////////////////////////////////////////////////////////////////////

    @Nullable
    private static StdLogcatFileSaverManager sInstance = null;

    /**
     * Synchronized lazy lookup. The first non-null manager from StdApp is cached, but a null
     * result is not, so a later call looks it up again.
     */
    public synchronized static StdLogcatFileSaverManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdLogcatFileSaverManager.class);
        }
        return sInstance;
    }
}
