/*
 * Downloads a gzip-compressed map pack whose server path is built from a firmware map version and
 * the target file name. The data is inflated into a sibling .tmp file, and only after a complete
 * download does it replace the target file. The result codes and the callback class carry outcomes
 * for callers that report asynchronously.
 */
package com.ralrevio.support.elemnt.maps;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.threading.ThreadChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public abstract class StdElemntMapPackDownloader {
    private static final String TAG = "StdElemntMapPackDownloader";

    public static final String SERVER_URL_BASE = "https://cdn.mapdata.example/maps";

    /**
     * Integer outcome codes restricted by the IntDef, plus a readable name for each one in logs.
     */
    public static class StdElemntMapPackDownloadResult {

        public static final int OK = 0;
        public static final int FAILED = 1;
        public static final int NOT_REQUIRED = 2;

        @IntDef({OK, FAILED, NOT_REQUIRED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdElemntMapPackDownloadResultEnum {
        }

        @NonNull
        public static String toString(@StdElemntMapPackDownloadResultEnum int downloadResult) {
            switch (downloadResult) {
                case OK:
                    return "OK";
                case FAILED:
                    return "FAILED";
                case NOT_REQUIRED:
                    return "NOT_REQUIRED";
                default:
                    // Values outside the three codes trigger Log.assert_ and are still rendered as
                    // names. For example, 7 becomes "UNKNOWN_7".
                    Log.assert_(downloadResult);
                    return "UNKNOWN_" + downloadResult;
            }
        }
    }

    /**
     * Callback with a do-nothing default, so subclasses override only onComplete.
     */
    public static class BMapPackFileDownloaderCallback {

        public void onComplete(@StdElemntMapPackDownloadResult.StdElemntMapPackDownloadResultEnum int result) {
        }
    }

    /**
     * Returns true only when the download, the inflation and the final move all succeed. Every
     * failure is logged and returns false.
     */
    @WorkerThread
    public static boolean downloadMapPackSync(int fwMapVer,
                                              @NonNull File mapPackFile) {
        ThreadChecker.assertWorker();

        // For example, with fwMapVer 12 and a target named map-pack.json, the path becomes the
        // base, then "/12/map-pack.json.gz". Locale.US keeps the version digits in ASCII.
        final String serverUrl = String.format(Locale.US, "%s/%d/%s.gz", SERVER_URL_BASE,
                fwMapVer, mapPackFile.getName());

        // Inflating into a sibling .tmp file leaves the existing map pack untouched until a full
        // copy is on disk.
        File downloadFile = new File(mapPackFile.getAbsolutePath() + ".tmp");

        HttpURLConnection httpURLConnection = null;
        GZIPInputStream gzipInputStream = null;
        OutputStream outputStream = null;

        // Download compressed file...
        try {
            URL url = new URL(serverUrl);

            httpURLConnection = HttpURLConnectionFactory.create(url);

            httpURLConnection.connect();

            final int responseCode = httpURLConnection.getResponseCode();
            // Any status other than 200 is turned into an IOException, so it takes the same catch
            // path and returns false.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("downloadMapPackSync bad responseCode" + responseCode);
            }

            final InputStream inputStream = httpURLConnection.getInputStream();
            if (inputStream == null) {
                throw new IOException("downloadMapPackSync no input stream");
            }

            gzipInputStream = new GZIPInputStream(inputStream);

            // Make sure the parent directory of the tmp file exists
            String downloadFileParentPath = downloadFile.getParent();
            if (downloadFileParentPath == null) {
                throw new IOException("downloadMapPackSync tmpFile has no parent path");
            }
            File downloadFileParent = new File(downloadFileParentPath);
            // The parent directory is created only when it is missing. A failed mkdirs is only
            // logged here, and the FileOutputStream below then reports any real problem as an
            // IOException.
            if (!downloadFileParent.exists()) {
                if (!downloadFileParent.mkdirs()) {
                    Log.e(TAG, "downloadMapPackSync couldn't create directory to download file", downloadFileParent);
                }
            }

            // Inflate
            outputStream = new FileOutputStream(downloadFile);
            // Inflated bytes are copied in 1 KiB chunks until read returns -1 at the end of the
            // gzip stream.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = gzipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "downloadMapPackSync MalformedURLException", serverUrl, e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e(TAG, "downloadMapPackSync IOException", serverUrl, e);
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure. It closes the file, then the gzip stream, then
            // disconnects, and a failed close is printed rather than thrown.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // Replace the old map pack file with the downloaded and inflated file...

        if (mapPackFile.exists()) {
            // The old file is deleted before the move. If deletion fails, the method returns false
            // and the .tmp file remains.
            if (!mapPackFile.delete()) {
                Log.e(TAG, "downloadMapPackSync delete FAILED", mapPackFile);
                return false;
            }
        }

        // The move is reported through FileHelper.Result rather than an exception, so its success
        // flag is checked explicitly.
        FileHelper.Result result = FileHelper.move(downloadFile, mapPackFile);
        if (!result.success()) {
            Log.e(TAG, "downloadMapPackSync move FAILED", result, mapPackFile);
            return false;
        }

        return true;
    }

}
