/*
 * Uploads log files from a ready-to-upload folder and deletes each one the server accepts. onSync
 * returns early unless there is a current CloudId, the build-type feature flags allow syncing and
 * the network check passes. It then makes two passes over the folder: the first zips each direct
 * subfolder into a sibling .gz file and removes the folder, and the second uploads every file, so
 * those new archives go out in the same run without being zipped again. Subclasses supply the
 * folder, the upload URL and the extra multipart fields.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.connector.util.Features;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.Map;

/**
 * Scans a folder for log files, uploads them to the server and deletes them when confirmed successful.
 */
public abstract class StdCloudLogSyncManager extends StdCloudSyncManager {

    protected StdCloudLogSyncManager(@NonNull Context ctx, @NonNull String debugTag) {
        super(ctx, debugTag);
    }

    @Override
    protected Object onSync(@NonNull String reason) {
        // The id is captured once, so every upload in this run uses the same server and access
        // token.
        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG(), "onSync no cloudId");
            return null;
        }

        // Debug builds sync only when opted in; release builds sync unless opted out.
        if (AppEnv.isDebug(getContext())) {
            if (!Features.LOG_SYNC_ENABLE_FOR_DEBUG.isEnabled()) {
                Log.w(TAG(), "onSync disabled for DEBUG builds, enable using cfg_StdCloudLogSyncManager_EnableForDebug");
                return null;
            }
        } else if (Features.LOG_SYNC_DISABLE_FOR_RELEASE.isEnabled()) {
            Log.w(TAG(), "onSync disabled for RELEASE builds by cfg_StdCloudLogSyncManager_DisableForRelease");
            return null;
        }


        if (!NetworkChecker.isNetworkAvailable(getContext(), false)) {
            Log.v(TAG(), "onSync no wifi");
            return null;
        }

        final File readyToUploadLogsFolder = getReadyToUploadLogsFolder();

        if (readyToUploadLogsFolder == null) {
            Log.e(TAG(), "onSync no readyToUploadLogsFolder");
            return null;
        }

        //
        // Sub folders
        //

        Log.v(TAG(), "onSync processing sub folders");

        // Depth 1 makes this pass see only direct subfolders; onFile is left empty so loose files
        // wait for the second pass.
        FileHelper.listFilesRecursive(readyToUploadLogsFolder, 1, new FileHelper.ListFilesRecursiveListener() {
            @Override
            public void onFile(@Nullable File file) {
            }

            @Override
            public void onDir(@NonNull File subFolder) {
                Log.v(TAG(), "onSync zipping folder", subFolder);

                // The archive is placed beside the folder, for example logs/run1 becomes
                // logs/run1.gz, inside the folder the second pass scans.
                File zip = new File(subFolder.getPath() + ".gz");

                int bytes = ZipHelper.zipFolder(subFolder, zip, false);
                Log.ve(TAG(), bytes > 0, "onSync zipFolder", ToString.ok(bytes > 0),
                        bytes, subFolder, zip);

                // Only a negative count stops here. A count of 0 is logged as a failure, but the
                // folder is still deleted.
                if (bytes < 0) return;

                bytes = FileHelper.deleteFolder(subFolder);
                Log.ve(TAG(), bytes > 0, "onSync deleteFolder", ToString.ok(bytes > 0), bytes, subFolder);
            }
        });

        //
        // Files
        //

        Log.v(TAG(), "onSync processing files");

        FileHelper.listFilesRecursive(readyToUploadLogsFolder, new FileHelper.ListFilesRecursiveListener() {
            @Override
            public void onDir(@NonNull File directory) {
            }

            @Override
            public void onFile(@NonNull File logFile) {
                Log.v(TAG(), "onSync uploading file", logFile);

                final File zipFile;

                String fileName = logFile.getName();

                // Files that already end in .gz, such as archives from the first pass, are sent as
                // they are. Other files are zipped into a temporary file named after the original.
                if (fileName.endsWith(".gz")) {
                    Log.v(TAG(), "onSync no need to zip");
                    zipFile = logFile;
                } else {
                    zipFile = StdFileManager.get().getTmpFile(TAG(),
                            fileName + ".gz");

                    Log.v(TAG(), "onSync zipping...");
                    boolean zipOk = ZipHelper.zipFiles(new File[]{logFile}, zipFile);
                    Log.ve(TAG(), zipOk, "onSync zip", ToString.ok(zipOk));

                    if (!zipOk) return;
                }

                final String uploadUrlStr = getUploadUrlStr(cloudId, logFile);

                if (uploadUrlStr == null) {
                    Log.e(TAG(), "onSync no uploadUrlStr");
                    return;
                }

                // Each upload sends the zip as its body, auth headers built from the access token,
                // and the base multipart fields plus those the subclass adds for this log file.
                NetRequest uploadRequest = new NetRequest(1, uploadUrlStr,
                        3, TAG()) {

                    @Nullable
                    @Override
                    protected File getInputFile() {
                        return zipFile;
                    }

                    @Nullable
                    @Override
                    protected Map<String, String> getRequestProperties() {
                        return CloudId.getRequestProperties(cloudId.getAccessToken());
                    }

                    @Nullable
                    @Override
                    protected Map<String, String> getMultipartRequestProperties() {
                        final Map<String, String> multipartRequestProperties = super.getMultipartRequestProperties();
                        StdCloudLogSyncManager.this.getMultipartRequestProperties(multipartRequestProperties, logFile);
                        return multipartRequestProperties;
                    }
                };

                Log.v(TAG(), "onSync uploading...");
                // executeSync blocks, so files are uploaded one after another on the thread
                // running onSync.
                final NetResult result = uploadRequest.executeSync();
                Log.ve(TAG(), result.success(), "onSync upload", result);

                // The temp zip is removed whatever the result. If the log itself was uploaded it
                // is left alone here, because the log decides below whether it is deleted.
                boolean tmpZipFileDeleted = zipFile == logFile || !zipFile.isFile() || zipFile.delete();
                Log.ve(TAG(), tmpZipFileDeleted,
                        "onSync tmpZipFile delete", ToString.ok(tmpZipFileDeleted), zipFile);

                // delete if upload success or 404 not found
                if (result.success() || result.getHttpRspCode(0) == 404) {
                    // On any other result the log file stays in the folder and is tried again on a
                    // later sync.
                    boolean isDeleted = !logFile.isFile() || logFile.delete();
                    Log.ve(TAG(), isDeleted,
                            "onSync logFile delete", ToString.ok(isDeleted), logFile);
                }
            }
        });

        // The result of each upload only reaches the log; nothing is returned to the caller.
        return null;
    }

    /**
     * Maps 2 to 5 to Verbose, Debug, Info and Warning; every other value, for example 6 or 0,
     * yields Error.
     */
    protected static String getLogLevel(int logLevel) {
        String levelKey;
        switch (logLevel) {
            case 2:
                levelKey = "Verbose";
                break;
            case 3:
                levelKey = "Debug";
                break;
            case 4:
                levelKey = "Info";
                break;
            case 5:
                levelKey = "Warning";
                break;
            default:
                levelKey = "Error";
        }

        return levelKey;
    }

    //
    // Abstract
    //

    @Nullable
    protected abstract String getUploadUrlStr(@NonNull CloudId cloudId, @NonNull File logFile);

    @Nullable
    protected abstract File getReadyToUploadLogsFolder();

    /**
     * @param multipartRequestProperties add any properties you want sent to the server on a multipart POST
     * @param logFile                    the log file to be uploaded
     */
    protected abstract boolean getMultipartRequestProperties(@NonNull Map<String, String> multipartRequestProperties, @NonNull File logFile);

    /**
     * Avoids repeating the maker: manufacturer Maker with model Maker M1 gives Maker M1, while
     * model M1 gives Maker M1 too. A null manufacturer becomes empty, which every model starts
     * with, so the model is returned alone. A null model gives Android.
     */
    @NonNull
    protected String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) manufacturer = "";

        String model = Build.MODEL;

        if (model != null) {
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        }

        return "Android";
    }

    /**
     * Lets subclasses ask for a sync after a delay by delegating to syncSoonInternal.
     */
    protected void syncSoon(@NonNull String reason, int delayMs) {
        syncSoonInternal(reason, delayMs);
    }

}
