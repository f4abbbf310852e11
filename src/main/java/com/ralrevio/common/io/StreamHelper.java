package com.ralrevio.common.io;

import com.ralrevio.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Some stream utilities
 * 
 */
public class StreamHelper {

	private static final String TAG = "StreamHelper";

	/**
	 * @param inputStream
	 *            can be null
	 * @return a String or null
	 */
	public static String fromStream(InputStream inputStream) {
		if (inputStream == null) {
			Log.e(TAG, "fromStream argument was null");
			return null;
		}

		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;

		try {
			StringBuilder b = new StringBuilder();
			streamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(streamReader);
			String line;
			// readLine strips line terminators and none are added back, so the lines "a" and "b"
			// come back as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				b.append(line);
			}
			return b.toString();
		} catch (IOException e) {
			Log.e(TAG, "fromStream IOException", e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			// Closing the BufferedReader also closes streamReader and inputStream, so the caller's
			// stream is closed on return.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(TAG, "fromStream IOException (close bufferedReader)", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Delete ioFile.
	 * 
	 * Setup the file (see notes below) and return a buffered FileOutputStream. This operation may fail if ioFile is a
	 * directory, if ioFile cannot be deleted or setup or the OutputStream cannot be opened.
	 * 
	 * NOTE - The file is created and setup so that the FileOutputStream can be written without appending to any
	 * existing content. This is achieved by deleting any existing file, creating any missing parents and creating the
	 * file. Finally a FileOutputStream is created ready for writing.
	 * 
	 * @return a buffered FileOutputStream or null
	 */
	public static OutputStream getOutputStream(File ioFile) {

		// ioFile must not be null.
		if (ioFile.isDirectory()) {
			Log.e(TAG, "getOutputStream is directory", ioFile);
			return null;
		}

		if (ioFile.isFile()) {
			if (!ioFile.delete()) {
				Log.e(TAG, "getOutputStream delete failed");
				return null;
			}
		}

		try {
			File parentFile = ioFile.getParentFile();
			if (parentFile != null) {
				// The results of mkdirs and createNewFile are not checked here; the isFile test
				// below catches a file that still does not exist.
				parentFile.mkdirs();
			}
			ioFile.createNewFile();
		} catch (Exception e) {
			Log.e(TAG, "getOutputStream Exception", e);
			e.printStackTrace();
			return null;
		}

		if (!ioFile.isFile()) {
			Log.e(TAG, "getOutputStream failed to setup file", ioFile);
			return null;
		}

		try {
			OutputStream fileOutputStream = new FileOutputStream(ioFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			// The caller owns this stream and must close it; written bytes may stay in the buffer
			// until flush or close.
			return bufferedOutputStream;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "getOutputStream FileNotFoundException", e);
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Streams content from "is" and writes to "os" (neither are closed).
	 */
	public static void pipe(InputStream is, OutputStream os) throws IOException {
		StreamHelper.pipe(is, os, false);
	}

	/**
	 * Streams content from "is" and writes to "os" (is is not closed, os is closed if close is true).
	 */
	public static void pipe(InputStream is, OutputStream os, boolean close) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		// read blocks until data arrives or returns -1 at end of stream, which ends the loop.
		while ((bytesRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, bytesRead);
		}

		// With close false, os is neither flushed nor closed here, so buffered output is left to
		// the caller.
		if (close) {
			os.close();
		}
	}

	/**
	 * Stream content from "is" and write to "dstFile" (is IS NOT closed).
	 * 
	 * First deletes dstFile.
	 * 
	 * @return true if the file was copied OK
	 */
	public static boolean pipe(InputStream is, File dstFile) {
		FileHelper.deleteFile(dstFile);

		OutputStream dstStream = getOutputStream(dstFile);
		if (dstStream == null) {
			Log.e(TAG, "pipe no dstStream");
			return false;
		}

		try {
			// close is true so the buffered stream from getOutputStream is flushed and closed
			// before success is reported.
			StreamHelper.pipe(is, dstStream, true);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "pipe IOException", e);
			e.printStackTrace();
			FileHelper.closeQuietly(dstStream);
		}

		return false;
	}

	/**
	 * Write file to outputStream. outputStream is Flushed and Closed.
	 */
	public static boolean writeFile(File file, OutputStream os) {
		// os is flushed and closed in every case, even when file cannot be opened. Failures of
		// flush or close are only logged and do not change the result.
		Log.d(TAG, "writeFile", file);
		InputStream is = null;
		boolean result = false;
		try {
			is = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int bytesWritten = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				bytesWritten += len;
			}
			Log.d(TAG, "writeFile", bytesWritten, "bytes written");
			result = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "writeFile FileNotFoundException", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "writeFile IOException", e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "writeFile IOException (close is)", e.getMessage());
					e.printStackTrace();
				}
			}
			try {
				os.flush();
			} catch (IOException e) {
				Log.e(TAG, "writeFile IOException (flush os)", e.getMessage());
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException e) {
				Log.e(TAG, "writeFile IOException (close os)", e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}
}
