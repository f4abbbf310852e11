/*
 * Lets the app hand diagnostic log files to an upload queue and supplies the per-file upload
 * details that the inherited sync machinery asks for. registerLogUpload moves the given files into
 * a named directory inside the sensor log folder, then schedules a sync.
 * getReadyToUploadLogsFolder returns that same folder, so the entries created here are the ones
 * offered for upload. For each such entry, getUploadUrlStr and getMultipartRequestProperties parse
 * the entry's name back with CloudLogFileDevice.fromFile to recover the device id and metadata. A
 * debug broadcast receiver, active only between onStartForeground and onStopForeground, can create
 * test entries or register an existing external log.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A CloudSyncManager responsible for syncing non-ride diagnostic logs to the cloud.
 * 
 * If registerLogUpload is invoked, that call takes ownership of the specified log files and then it
 * is this class's responsibility to upload those log files to the cloud.
 */
public class StdCloudLogSyncManagerDevice extends StdCloudLogSyncManager {

    private static final String TAG = "StdCloudLogSyncManagerDevice";

    /**
     * Shared by get, opt and initForUnitTest, which are all static synchronized, so the cache is
     * read and written under the class lock.
     */
    private static StdCloudLogSyncManagerDevice sInstance;

    /**
     * For Debug
     * 
     * $ adb shell am broadcast -a com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice.REGISTER_BIKE_LOG --es log_file_name BIKE_LOG_1.txt --es device_name ACTIV --es device_version 1.2.3 --es cloud_object_id 1
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Both action names start with this prefix, so the adb commands must spell out the full
        // class path before the action suffix.
        private static final String PREFIX =
                "com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice.";

        static final String REGISTER_BIKE_LOG = PREFIX + "REGISTER_BIKE_LOG";

        static final String REGISTER_LOG_FOLDER = PREFIX + "REGISTER_LOG_FOLDER";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ADB", action);

            // Starts true and is cleared by every rejected branch, so one error log at the end
            // covers all failure paths.
            boolean bSuccess = true;

            switch (action) {
                // Creates a test entry in the sensor log folder and schedules a sync; the folder
                // can be null, which fails the action.
                case REGISTER_LOG_FOLDER:
                    // to manually test
                    // 1) adb shell am broadcast -a com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice.REGISTER_LOG_FOLDER --ei cloudDeviceId 1 --ei fileCount 0
                    // 2) adb shell am broadcast -a com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice.REGISTER_LOG_FOLDER --ei cloudDeviceId 1 --ei fileCount 4
                    File sensorLogFolder = StdFileManager.get().getSensorLogFolder(true);
                    if (sensorLogFolder != null) {
                        // Missing extras fall back to device id 0 and file count 1, so a bare
                        // broadcast takes the single-file branch.
                        int cloudDeviceId = intent.getIntExtra("cloudDeviceId", 0);
                        int fileCount = intent.getIntExtra("fileCount", 1);

                        TimeInstant now = TimeInstant.now();
                        // Only a count above 1 builds a directory entry; 0 or 1 builds one file.
                        // With fileCount 4 the loop still writes exactly five files, TestLog0.txt
                        // to TestLog4.txt.
                        if (fileCount > 1) {
                            CloudLogFileDevice newCloudLogFile = new CloudLogFileDevice(
                                    sensorLogFolder, now, null, cloudDeviceId, "Test", "a.b.c",
                                    "", null, null, null);
                            // The directory path is rebuilt from the entry's name under
                            // sensorLogFolder, which matches where registerLogUpload creates its
                            // directories.
                            String dirName = newCloudLogFile.getFile().getName();
                            File cloudLogDir = new File(sensorLogFolder, dirName);

                            cloudLogDir.mkdirs();

                            for (int ii = 0; ii < 5; ii++) {
                                String fileContent = "This is a test file " + ii;
                                File logFile = new File(cloudLogDir, "TestLog" + ii + ".txt");
                                FileHelper.writeString(logFile, fileContent);
                            }
                        } else {
                            // Passing ".txt" as the extension argument makes the entry a single
                            // file rather than a directory, and its content is written directly to
                            // that path.
                            CloudLogFileDevice newCloudLogFile = new CloudLogFileDevice(
                                    sensorLogFolder, now, null, cloudDeviceId, "Test", "a.b.c", "",
                                    null, ".txt", null);
                            File f = newCloudLogFile.getFile();

                            String fileContent = "This is a test file";
                            FileHelper.writeString(f, fileContent);
                        }

                        // The entry is only written to disk; scheduling a sync is what lets the
                        // upload pass find it.
                        syncSoon("ADB REGISTER_LOG_FOLDER", 0);
                    } else {
                        bSuccess = false;
                    }
                    break;
                case REGISTER_BIKE_LOG:
                    // Each required extra is checked in turn: file name, existing external file,
                    // device name, device version and cloud object id. A missing one sets bSuccess
                    // to false without a specific log line.
                    String bikeLogFileName = intent.getStringExtra("log_file_name");
                    if (bikeLogFileName != null) {
                        File bikeLogFile = StdFileManager.get().getExternalFile(bikeLogFileName);
                        if (bikeLogFile != null && bikeLogFile.exists()) {

                            String deviceName = intent.getStringExtra("device_name");
                            if (deviceName != null) {

                                String deviceVersion = intent.getStringExtra("device_version");
                                if (deviceVersion != null) {

                                    String cloudObjectIdStr =
                                            intent.getStringExtra("cloud_object_id");
                                    if (cloudObjectIdStr != null) {

                                        // Convert.toInt falls back to -1 on unparsable text, so
                                        // "42" gives 42 while "abc" gives -1 and is rejected. A
                                        // literal "-1" is rejected the same way.
                                        int cloudObjectId = Convert.toInt(cloudObjectIdStr, -1);
                                        if (cloudObjectId != -1) {

                                            sensorLogFolder = StdFileManager.get()
                                                    .getSensorLogFolder(true);
                                            if (sensorLogFolder != null) {

                                                TimeInstant now = TimeInstant.now();
                                                CloudLogFileDevice cloudLogFile =
                                                        new CloudLogFileDevice(sensorLogFolder, now,
                                                                null, cloudObjectId, deviceName,
                                                                deviceVersion, "", null, ".log",
                                                                null);
                                                // The external file is moved, not copied, into an
                                                // entry named from the device fields with a ".log"
                                                // extension, so it disappears from external storage.
                                                FileHelper.move(bikeLogFile,
                                                        cloudLogFile.getFile());

                                                syncSoon("ADB REGISTER_BIKE_LOG", 0);
                                            } else {
                                                Log.e(TAG, "onReceive sensor log folder null");
                                                bSuccess = false;
                                            }
                                        } else {
                                            bSuccess = false;
                                        }
                                    } else {
                                        bSuccess = false;
                                    }
                                } else {
                                    bSuccess = false;
                                }
                            } else {
                                bSuccess = false;
                            }
                        } else {
                            bSuccess = false;
                        }
                    } else {
                        bSuccess = false;
                    }
                    break;
                // Unreachable for broadcasts matched by populateFilter, but any other action is
                // logged as a failure.
                default:
                    bSuccess = false;
                    break;
            }

            if (!bSuccess) {
                Log.e(TAG, "onReceive", action, "FAILED");
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Only these two actions reach onReceive, and only while the receiver is started.
            filter.addAction(REGISTER_BIKE_LOG);
            filter.addAction(REGISTER_LOG_FOLDER);
        }
    };

    /**
     * Register a collection of log files with a descriptive name.
     * 
     * If the request is accepted, all callers interest in these files is over.
     */
    public boolean registerLogUpload(List<File> fileList,
            TimeInstant startTime,
            int cloudDeviceId,
            String sensorName,
            String sensorVersionStr,
            String description,
            String cloudWorkoutId,
            String logType) {

        // The folder must exist before anything is moved; on a null folder the caller keeps
        // ownership because nothing was touched.
        final File sensorLogFolder = StdFileManager.get().getSensorLogFolder(true);
        if (sensorLogFolder == null) {
            Log.e(TAG, "registerLogUpload FS error");
            return false;
        }

        // Leaving the extension argument null makes this entry a directory, the same shape the
        // multi-file debug branch produces, and its name encodes all the metadata read back later
        // by fromFile.
        CloudLogFileDevice newCloudLogFile = new CloudLogFileDevice(sensorLogFolder, startTime,
                null, cloudDeviceId, sensorName, sensorVersionStr, description, cloudWorkoutId,
                null, logType);
        File f = newCloudLogFile.getFile();

        // An existing directory is reused, so registering again with identical metadata merges
        // files into it.
        if (!f.isDirectory()) {
            final boolean ok = f.mkdirs();
            if (!ok) {
                Log.e(TAG, "registerLogUpload mkdirs FAILED", f);
                return false;
            }
        }

        // Files keep their own names inside the entry directory. A failed renameTo is only logged,
        // the file stays where it was, and the method still reports acceptance.
        for (File file : fileList) {
            File out = new File(f, file.getName());
            boolean ok = file.renameTo(out);
            Log.ve(TAG, ok, "registerLogUpload renameTo", ToString.ok(ok), file, out);
        }

        // Scheduled only after all moves are attempted, so the sync pass sees the complete
        // directory.
        syncSoon("registerLogUpload", -1);

        return true;
    }

    public StdCloudLogSyncManagerDevice(Context context) {
        super(context, TAG);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected File getReadyToUploadLogsFolder() {
        // The same folder registerLogUpload and the debug receiver write into, created if needed;
        // it may be null.
        return StdFileManager.get().getSensorLogFolder(true);
    }

    @Override
    protected String getUploadUrlStr(CloudId cloudId, File logFile) {
        // The cloud device id is not stored anywhere else, so it is recovered by parsing the
        // entry's name; an unparsable name yields no URL.
        final CloudLogFileDevice cloudLogFile = CloudLogFileDevice.fromFile(logFile);
        if (cloudLogFile == null) {
            Log.e(TAG, "getUploadUrlStr invalid logFile", logFile);
            return null;
        }
        // The device id selects the endpoint, and the current cloud id's server type selects which
        // server hosts it.
        return CloudServerType.getDevicesApplicationLogsUrl(cloudLogFile.getCloudDeviceId(),
                cloudId.getCloudServerType()).getUrlStr();
    }

    @Override
    protected boolean getMultipartRequestProperties(Map<String, String> outProperties,
            File logFile) {

        // Same parse as getUploadUrlStr; returning false tells the caller no form fields were
        // produced for this file.
        final CloudLogFileDevice cloudLogFile = CloudLogFileDevice.fromFile(logFile);
        if (cloudLogFile == null) {
            Log.e(TAG, "getUploadUrlStr invalid logFile", logFile);
            return false;
        }

        final Context context = getContext();

        // App identity fields come from the running app, while device fields below come from the
        // entry's name, so one upload mixes both sources.
        final String appVersion = AppEnv.getVersionName(context);
        final String appName = StdDeviceIdManager.get().getAppCodeName();
        final String buildVersion = String.valueOf(AppEnv.getVersionCode(context));

        final String deviceName = cloudLogFile.getSensorName();
        final String deviceVersion = cloudLogFile.getSensorVersionStr();
        final String description = cloudLogFile.getDescription();

        outProperties.put("app_name", appName);
        outProperties.put("app_version", appVersion);
        outProperties.put("build_version", buildVersion);
        // Reports the app's current log level at upload time, not the level in effect when the log
        // was written.
        outProperties.put("log_level", getLogLevel(Log.getLogLevel()));

        outProperties.put("device_name", deviceName);
        outProperties.put("device_version", deviceVersion);
        outProperties.put("description", description);

        outProperties.put("start_time", cloudLogFile.getStartTimeString());

        final String endTimeString = cloudLogFile.getEndTimeString();
        // The optional fields end_time, user_id, workout_id and log_type are added only when
        // present, so the request omits rather than blanks them.
        if (endTimeString != null) {

            outProperties.put("end_time", endTimeString);
        }

        final CloudId currentCloudId = CloudId.getCurrent();
        if (currentCloudId != null) {

            // String concatenation turns a null Integer into the text "null", so a cloud id
            // without a user id still sends user_id.
            final Integer userId = currentCloudId.getUserClIdInt();
            outProperties.put("user_id", "" + userId);
        }

        final String cloudWorkoutId = cloudLogFile.getCloudWorkoutId();
        if (cloudWorkoutId != null) {

            outProperties.put("workout_id", cloudWorkoutId);
        }

        final String logType = cloudLogFile.getLogType();
        if (logType != null) {

            outProperties.put("log_type", logType);
        }

        return true;
    }

    @Override
    protected void onStartForeground() {
        // Superclass foreground work runs before the debug receiver is registered, and on stop
        // before it is unregistered.
        super.onStartForeground();

        final Context context = getContext();

        mTestReceiver.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();

        mTestReceiver.stop();
    }

    /**
     * Caches whatever StdApp.getManager returns on the first call; later calls reuse the cached
     * instance without asking StdApp again.
     */
    public synchronized static StdCloudLogSyncManagerDevice get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudLogSyncManagerDevice.class);
        }
        return sInstance;
    }

    /**
     * Returns the StdCloudLogSyncManagerDevice instance if one exists, null otherwise.
     */
    public synchronized static StdCloudLogSyncManagerDevice opt() {
        // A null result is not cached, so a later call asks StdApp again and can find a manager
        // registered since.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudLogSyncManagerDevice.class);
        }
        return sInstance;
    }
    
    /**
     * Used by unit tests to create a StdCloudLogSyncManagerDevice instance outside of StdApp
     * support.
     */
    public static synchronized void initForUnitTest(Context context) {
        // Prefers a manager already known to StdApp and constructs one directly only when none
        // exists; an existing cached instance is kept untouched.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudLogSyncManagerDevice.class);
            if (sInstance == null)
                sInstance = new StdCloudLogSyncManagerDevice(context);
        }
    }
}
