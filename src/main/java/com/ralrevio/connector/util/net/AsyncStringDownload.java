/*
 * Downloads a URL into memory and hands the body to its Observer as a String. It wraps one
 * AsyncDownload that writes to a ByteArrayOutputStream through the constructor without a timeout,
 * and it forwards begin, cancel and each callback. The wrapped download is created once in the
 * constructor, so each instance can download only once.
 */
package com.ralrevio.connector.util.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.net.AsyncDownload.AsyncDownloadError;
import com.ralrevio.connector.util.net.AsyncDownload.AsyncStartDownloadResult;

import java.io.ByteArrayOutputStream;

/**
 * AsyncStringDownload in the download of a URL to a String.
 */
public class AsyncStringDownload {
	
	private final static String TAG = "AsyncStringDownload";
	
	public interface Observer {
		public void onDownloadProgressChanged(AsyncStringDownload sender, int percent);
		public void onDownloadComplete(AsyncStringDownload sender, String result);
		public void onDownloadFailed(AsyncStringDownload sender, AsyncDownloadError reason);
	}
	
	private final AsyncDownload mDownload;
	private final Observer mObserver;
	
	public AsyncStringDownload(final @NonNull String url, 
							   final @NonNull Context context,
							   final @NonNull Observer observer) {
		mObserver = observer;
		// mDownloadObserver is a field initializer, which runs before this constructor body, so it
		// is already set here although it is declared below.
		mDownload = new AsyncDownload(url, new ByteArrayOutputStream(), context, mDownloadObserver);
	}

	public @NonNull AsyncStartDownloadResult begin() {
		Log.d(TAG, "begin");
		return mDownload.begin();
	}

	public void cancel() {
		Log.d(TAG, "cancel");
		mDownload.cancel();
	}

    public @NonNull String getUrl() {
    	return mDownload.getUrl();
    }
	
    private final AsyncDownload.Observer mDownloadObserver = new AsyncDownload.Observer() {

		@Override
		public void onDownloadProgressChanged(@NonNull AsyncDownload sender, int progressPercent) {
			Log.d(TAG, "<< onDownloadProgressChanged", progressPercent);
			mObserver.onDownloadProgressChanged(AsyncStringDownload.this, progressPercent);
		}

		@Override
		public void onDownloadComplete(@NonNull AsyncDownload sender) {
			Log.d(TAG, "<< onDownloadComplete");
			
			final ByteArrayOutputStream bos = (ByteArrayOutputStream) sender.getOutputStream();
			// Decodes with the platform default charset and ignores any charset the server
			// declared. Reading after the download thread closed the stream works because closing
			// a ByteArrayOutputStream has no effect.
			final String result = new String(bos.toByteArray());
			
			mObserver.onDownloadComplete(AsyncStringDownload.this, result);
		}

		@Override
		public void onDownloadFailed(@NonNull AsyncDownload sender, @NonNull AsyncDownloadError reason) {
			Log.e(TAG, "<< onDownloadFailed", reason);
			mObserver.onDownloadFailed(AsyncStringDownload.this, reason);
		}
	};
}
