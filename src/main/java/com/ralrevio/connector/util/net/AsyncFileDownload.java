/*
 * Downloads a URL into a File by opening a buffered FileOutputStream and handing it to an
 * AsyncDownload, whose callbacks are translated into this class's Observer. begin first removes
 * any existing file and creates the file and its parent directories, then starts the download. A
 * failed download deletes the partial file before reporting. The AsyncDownload closes the buffered
 * stream, so the file is flushed before onDownloadComplete passes it on.
 */
package com.ralrevio.connector.util.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.net.AsyncDownload.AsyncDownloadError;
import com.ralrevio.connector.util.net.AsyncDownload.AsyncStartDownloadResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * AsyncFileDownload in the download of a URL to a File.
 */
public class AsyncFileDownload {
	
	/**
	 * Not final because the constructor replaces it with a tag that includes the URL.
	 */
	private String TAG = "AsyncFileDownload";
	
	public interface Observer {
		public void onDownloadProgressChanged(@NonNull AsyncFileDownload sender, int percent);
		public void onDownloadComplete(@NonNull AsyncFileDownload sender, @NonNull File file);
		public void onDownloadFailed(@NonNull AsyncFileDownload sender, @NonNull AsyncDownloadError reason);
	}
	
	/**
	 * Guards the current AsyncDownload, which is written in begin and read in cancel, possibly on
	 * different threads.
	 */
	private final static class MustLock {
		AsyncDownload download;
	}
		
	private final MustLock ML = new MustLock();
	
	private final int 				 mConnectionTimeoutMs;
	private final String             mUrl;
	private final File				 mFile;
	private final Context		     mContext;
	private final Observer           mObserver;
	
	public AsyncFileDownload(final @NonNull String url, 
							 final @NonNull File file,
							 final @NonNull Context context,
							 final int connectionTimeoutMs,
							 final @NonNull Observer observer) {
		TAG = "AsyncFileDownload [" + url + "]";
		mUrl = url;
		mFile = file;
		mContext = context;
		mConnectionTimeoutMs = connectionTimeoutMs;
		mObserver = observer;
	}
	
	public AsyncFileDownload(final @NonNull String url, 
							 final @NonNull File file,
							 final @NonNull Context context,
							 final @NonNull Observer observer) {
		this(url, file, context, 0, observer);
	}

	/**
	 * Each call builds a new AsyncDownload and returns that instance's begin result. A file with
	 * no parent makes getParentFile().mkdirs() throw NullPointerException, which the catch turns
	 * into FILE_ERROR just like an IOException from createNewFile.
	 */
	public @NonNull AsyncStartDownloadResult begin() {
		
		// A failed delete is only logged; FileOutputStream then truncates the old file when it is
		// opened below.
		if (mFile.exists()) {
			if (!mFile.delete()) {
				Log.w(TAG, "begin delete FAILED", mFile);
			}
		}
		
		try {
			mFile.getParentFile().mkdirs();
			mFile.createNewFile();
		} catch (Exception e) {
			Log.e(TAG, "begin Exception", e);
			e.printStackTrace();
			return AsyncStartDownloadResult.FILE_ERROR;
		}
		
		try {
			final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(mFile));
			final AsyncDownload download = new AsyncDownload(mUrl, os, mContext, mConnectionTimeoutMs, mDownloadObserver);
			synchronized (ML) {
				ML.download = download;
			}
			return download.begin();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "begin open output stream FAILED", e.getMessage());
			e.printStackTrace();
			return AsyncStartDownloadResult.FILE_ERROR;
		}
	}
	
	private final AsyncDownload.Observer mDownloadObserver = new AsyncDownload.Observer() {

		@Override
		public void onDownloadProgressChanged(@NonNull AsyncDownload sender, int percent) {
			Log.d(TAG, "<< onDownloadProgressChanged", percent);
			mObserver.onDownloadProgressChanged(AsyncFileDownload.this, percent);
		}

		@Override
		public void onDownloadComplete(@NonNull AsyncDownload sender) {
			Log.d(TAG, "<< onDownloadComplete");
			mObserver.onDownloadComplete(AsyncFileDownload.this, mFile);
		}

		@Override
		public void onDownloadFailed(@NonNull AsyncDownload sender, @NonNull AsyncDownloadError reason) {
			Log.d(TAG, "<< onDownloadFailed", reason);
			// isFile restricts the delete to an existing regular file, which holds whatever bytes
			// were flushed before the failure.
			if (mFile.isFile()) {
				if (!mFile.delete()) {
					Log.e(TAG, "onDownloadFailed delete FAILED", mFile);
				}
			}
			mObserver.onDownloadFailed(AsyncFileDownload.this, reason);
		}
	};

	/**
	 * Does nothing before begin has created a download. The reference is read under ML but
	 * cancelled outside it, so ML is not held while AsyncDownload takes its own lock.
	 */
	public void cancel() {
		Log.d(TAG, "cancel");
		final AsyncDownload download;
		synchronized (ML) {
			download = ML.download;
		}
		if (download != null) {
			download.cancel();
		}
	}

    public @NonNull File getFile() {
    	return mFile;
    }
    
    public @NonNull String getUrl() {
    	return mUrl;
    }
}
