/*
 * Streams a URL into a caller-supplied OutputStream on a background thread and reports progress,
 * completion or failure to an Observer. begin parses the URL, acquires a partial wake lock and
 * starts one DownloadThread. The thread connects, requires HTTP 200 and copies the body in
 * 4096-byte chunks, then closes the input, the output stream and the connection in a finally block
 * before reporting. Each observer callback is posted through the Handler obtained in begin, and
 * the wake lock is released in the same posted step as the final callback. cancel sets a flag and
 * interrupts the thread, which turns into a CANCELLED failure at the next check.
 */
package com.ralrevio.connector.util.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.util.PowerPartialWakeLock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncDownload in the download of a URL to an OutputStream.
 */
public class AsyncDownload {
	
	private final static String   TAG = "AsyncDownload";
	private final        Logger    L;
	
	/**
	 * Returned synchronously by begin; only SUCCESS means a thread was started and a final
	 * callback will later be posted.
	 */
	public enum AsyncStartDownloadResult {
		DOWNLOAD_IN_PROGRESS,
		FILE_ERROR,
		INVALID_URL_ERROR, 
		SUCCESS;
		
		public boolean success() {
			return (this == SUCCESS);
		}
	}
	
	/**
	 * Reasons passed to onDownloadFailed: a non-200 status gives SERVER_ERROR, a socket timeout
	 * gives CONNECTION_TIMEOUT, the cancel flag or any other InterruptedIOException gives
	 * CANCELLED, and any remaining IOException gives CONNECTION_ERROR.
	 */
	public enum AsyncDownloadError {
		CONNECTION_ERROR, SERVER_ERROR, CANCELLED, CONNECTION_TIMEOUT;
	}
	
	/**
	 * Invoked through the Handler obtained in begin, not directly from the download thread; a run
	 * that reaches its end posts exactly one of onDownloadComplete or onDownloadFailed.
	 */
	public interface Observer {
		
		public void onDownloadProgressChanged(@NonNull AsyncDownload download, int percent);
		
		public void onDownloadComplete(@NonNull AsyncDownload download);
		
		public void onDownloadFailed(@NonNull AsyncDownload download, @NonNull AsyncDownloadError reason);
	}
	
	/**
	 * Holds state that is only read or written while synchronized on ML, so begin and cancel see
	 * the same downloadThread from any thread.
	 */
	private final class MustLock {
		DownloadThread downloadThread;
	}
	
	private final MustLock ML = new MustLock();
	
	private final PowerPartialWakeLock mWakeLock = new PowerPartialWakeLock(TAG);
	
	private final int 				 mConnectionTimeoutMs;
	private final Observer           mObserver;
	private final String             mUrl;
	private final OutputStream       mOutputStream;
	private final Context		     mContext;
	
	/**
	 * connectionTimeoutMs is used for both the connect and the read timeout, and HttpURLConnection
	 * treats 0 as no timeout, so the shorter constructor never times out.
	 */
	public AsyncDownload(final @NonNull String url, 
						 final @NonNull OutputStream outputStream,
						 final @NonNull Context context,
						 final int connectionTimeoutMs,
						 final @NonNull Observer observer) {
		L = new Logger(TAG).setPrefix(url);
		mUrl = url;
		mOutputStream = outputStream;
		mContext = context;
		mObserver = observer;
		mConnectionTimeoutMs = connectionTimeoutMs;
	}
	
	public AsyncDownload(final @NonNull String url, 
						 final @NonNull OutputStream outputStream,
						 final @NonNull Context context,
						 final @NonNull Observer observer) {
		this(url, outputStream, context, 0, observer);
	}
	
	/**
	 * Returns INVALID_URL_ERROR without touching the wake lock when the URL does not parse.
	 * downloadThread is never set back to null, so an instance runs at most one download, and any
	 * later call returns DOWNLOAD_IN_PROGRESS even after the first download has finished.
	 */
	public @NonNull AsyncStartDownloadResult begin() {
		final URL depUrl;
		try {
			depUrl = new URL(mUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG, "begin", e.getMessage());
			e.printStackTrace();
			return AsyncStartDownloadResult.INVALID_URL_ERROR;
		}
		
		synchronized (ML) {
			if (ML.downloadThread == null) {
				Log.d(TAG, "begin starting download", mUrl);
				// Acquired before the thread starts, so a quick failure finds it held. Released in
				// onPostExecute once the result has been delivered.
				mWakeLock.acquire(mContext);
				ML.downloadThread = new DownloadThread(depUrl, Handler.main(TAG));
				ML.downloadThread.start();
				return AsyncStartDownloadResult.SUCCESS;
			} else {
				Log.e(TAG, "begin already started");
				return AsyncStartDownloadResult.DOWNLOAD_IN_PROGRESS;
			}
		}
	}

	/**
	 * Only signals the thread. The result still arrives later as onDownloadFailed with CANCELLED,
	 * unless the thread had already passed its last cancel check, in which case it completes
	 * normally. Before begin, this only logs.
	 */
	public void cancel() {
		synchronized (ML) {
			if (ML.downloadThread != null) {
				Log.d(TAG, "cancel");
		    	ML.downloadThread.cancel();
			} else {
				Log.e(TAG, "cancel already cancelled");
			}
		}
	}

    /**
     * By the time a final callback runs, the download thread has already closed this stream in its
     * finally block.
     */
    public @NonNull OutputStream getOutputStream() {
    	return mOutputStream;
    }
    
    public @NonNull String getUrl() {
    	return mUrl;
    }
	
	private class DownloadThread extends Thread {

		/**
		 * Set by cancel from another thread and polled by run after each blocking step.
		 */
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		final URL url;
		final Handler handler;
		
		DownloadThread(final @NonNull URL url, final @NonNull Handler handler) {
			super(TAG);
			this.url = url;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "run");
			HttpURLConnection urlConnection = null;
			InputStream input = null;
			AsyncDownloadError asyncDownloadError = null;

			// Labelled so the non-200 branch can leave the try early; the finally block still runs
			// and the error is still posted below.
			download:
			try {
				urlConnection = HttpURLConnectionFactory.create(url);
				
				urlConnection.setConnectTimeout(mConnectionTimeoutMs);
				urlConnection.setReadTimeout(mConnectionTimeoutMs);
				urlConnection.connect();

				// Cancel is checked again after connect, after getResponseCode and after each
				// read, because the flag cannot abort a call that is already blocking.
				if (cancelled.get()) {
					throw new Cancelled();
				}
				
				{
					// Handle HTTP response
					final int connectionResponseCode = urlConnection.getResponseCode();
						
					if (cancelled.get()) {
						throw new Cancelled();
					}
					
					if (connectionResponseCode != HttpURLConnection.HTTP_OK) {
						
						final String connectionResponseMessage = urlConnection.getResponseMessage();
						
						Log.e(TAG, "run invalid response code", Integer.valueOf(connectionResponseCode), connectionResponseMessage, url);

                        asyncDownloadError = AsyncDownloadError.SERVER_ERROR;
						// Clean up and still report the error
						break download;
					}
				}

				publishProgress(0);  // Notify we made progress

				// getContentLength returns -1 when the length is unknown, which turns off
				// percentage updates during the copy.
				final int fileLength = urlConnection.getContentLength();
				input = urlConnection.getInputStream();
				{
					// Copy the response body to the output stream
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					// Starts at -1 so the first chunk always publishes, and later chunks publish
					// only when the whole percent rises: for a 10000-byte body, reads of 4096
					// bytes give 4096*100/10000 = 40, then 8192*100/10000 = 81.
					int prevProgress = -1;
					while ((count = input.read(data)) != -1) {
						// interrupted() also clears the thread's interrupt status, and here it
						// ends the copy the same way the flag does.
						if (interrupted() || cancelled.get()) {
							throw new Cancelled(); // don't continue processing if cancelled
						}
						total += count;
						if (fileLength > 0) { // only if total length is known
							// total is a long, so total * 100 cannot overflow for bodies larger
							// than about 21 MB.
							int progress = (int) (total * 100 / fileLength);
							if (progress > prevProgress) {
								publishProgress(progress);
								prevProgress = progress;
							}
						}
						mOutputStream.write(data, 0, count);
					}
				}
				if (cancelled.get()) {
					throw new Cancelled();
				}
				
				Log.d(TAG, "run download complete");
				asyncDownloadError = null;
				
			} catch (SocketTimeoutException socketTimeoutException) {
				// SocketTimeoutException extends InterruptedIOException, so it is caught first to
				// be reported as a timeout rather than as CANCELLED.
				Log.e(TAG, "run SocketTimeoutException", socketTimeoutException);
				asyncDownloadError = AsyncDownloadError.CONNECTION_TIMEOUT;
				
			} catch (InterruptedIOException cancelledException) {
				Log.w(TAG, "run download cancelled");
				asyncDownloadError = AsyncDownloadError.CANCELLED;
				
			} catch (IOException ioException) {
				Log.e(TAG, "run IOException", ioException);
				asyncDownloadError = AsyncDownloadError.CONNECTION_ERROR;
				
				
			} catch (Cancelled cancelled) {
				Log.w(TAG, "run download cancelled");
				asyncDownloadError = AsyncDownloadError.CANCELLED;
				
			} finally {
				// Runs on every path, including break download. A failure to close is only logged
				// and leaves asyncDownloadError unchanged.
				Log.d(TAG, "run closing");
				if (input != null) {
					try {
						input.close();
					} catch (IOException ioException) {
						Log.e(TAG, "run close input error", ioException.getMessage());
						ioException.printStackTrace();
					}
				}
				try {
					mOutputStream.close();
				} catch (IOException ioException) {
					Log.e(TAG, "run close output error", ioException.getMessage());
					ioException.printStackTrace();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
		    // Copied into a final local so the anonymous Runnable can capture it.
		    final AsyncDownloadError finalErr = asyncDownloadError;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(finalErr);
				}
			});
		}

	    /**
	     * Posts rather than calls, so the observer runs through the Handler instead of on the
	     * download thread.
	     */
	    private void publishProgress(final int progressPercent) {
	    	handler.post(new Runnable() {
				@Override
				public void run() {
		    		mObserver.onDownloadProgressChanged(AsyncDownload.this, progressPercent);
				}
			});
		}
		
		/**
		 * Runs through the Handler after the finally block has closed every stream. The lock is
		 * released before the observer is called, so a callback that starts new work does not run
		 * under this wake lock.
		 */
		private void onPostExecute(@Nullable AsyncDownloadError error) {
			Log.d(TAG, "onPostExecute");
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			if (error != null) {
				mObserver.onDownloadFailed(AsyncDownload.this, error);
			} else {
				mObserver.onDownloadComplete(AsyncDownload.this);
			}
		}
		
	    public void cancel() {
	    	cancelled.set(true);
	    	interrupt();
	    }
	}
	
	/**
	 * Checked exception that only carries control from a cancel check to its catch clause, so it
	 * has no message.
	 */
	private static class Cancelled extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
