package com.ralrevio.connector.util.net;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a URL into a file or a stream, on the calling thread or on a thread of its own.
 */
public abstract class Downloader {

    private static final String TAG = "Downloader";

    private static final int TIMEOUT_MS = 30000;

    public enum DownloadResult {
        SUCCESS,
        /** The URL or the destination could not be used. */
        INVALID_PARAM,
        /** The server answered with an HTTP status other than 200. */
        HTTP_ERROR,
        /** The connection or a read or write failed. */
        IO_ERROR,
        CANCELLED;

        public boolean success() {
            return this == SUCCESS;
        }
    }

    /**
     * Told about a download; override what is needed. onPreConnect runs on the downloading thread
     * before connecting, so that headers can be set.
     */
    public static abstract class DownloadCallback {
        protected void onPreConnect(HttpURLConnection urlConnection) {
        }

        protected void onProgress(int progressPercent) {
        }

        protected void onComplete(DownloadResult downloadResult) {
        }
    }

    /**
     * Downloads into file, which is written only while the download runs; on failure a part of it
     * may remain.
     *
     * @param cancel set to true to stop the download, or null
     * @param callback told the progress and the result, or null
     */
    public static DownloadResult downloadSync(String url, File file, AtomicBoolean cancel, DownloadCallback callback) {
        if (file == null) {
            return complete(callback, DownloadResult.INVALID_PARAM);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return downloadSync(url, out, cancel, callback);
        } catch (IOException e) {
            Log.e(TAG, "downloadSync", file, e);
            return complete(callback, DownloadResult.IO_ERROR);
        }
    }

    public static DownloadResult downloadSync(String url, OutputStream out, AtomicBoolean cancel, DownloadCallback callback) {
        return complete(callback, download(url, out, cancel, callback));
    }

    /**
     * Downloads into file on a thread of its own; the callback is told on that thread.
     *
     * @return the handle to set to true to cancel the download
     */
    public static AtomicBoolean downloadAsync(final String url, final File file, final DownloadCallback callback) {
        final AtomicBoolean cancel = new AtomicBoolean(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadSync(url, file, cancel, callback);
            }
        }, TAG).start();
        return cancel;
    }

    private static DownloadResult complete(DownloadCallback callback, DownloadResult result) {
        if (callback != null) {
            callback.onComplete(result);
        }
        return result;
    }

    private static DownloadResult download(String url, OutputStream out, AtomicBoolean cancel, DownloadCallback callback) {
        if (url == null || out == null) {
            return DownloadResult.INVALID_PARAM;
        }
        HttpURLConnection connection = null;
        try {
            connection = HttpURLConnectionFactory.create(new URL(url));
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (callback != null) {
                callback.onPreConnect(connection);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download", url, "status", status);
                return DownloadResult.HTTP_ERROR;
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancel != null && cancel.get()) {
                        return DownloadResult.CANCELLED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0 && callback != null) {
                        int percent = (int) (100 * done / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
            }
            return DownloadResult.SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "download", url, e);
            return DownloadResult.IO_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
