/*
 * Owns a native validator object that the constructor creates and destroy_c_obj frees, and checks
 * FIT files synchronously by path. The File overload reduces to the String overload. That overload
 * rejects a null or blank path locally, and otherwise returns the int code from the native
 * validate_file. CruxFitToolResult names those codes for display.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitTool extends CruxObject {

	private static final String TAG = "CruxFitParser";

	public static class CruxFitToolResult {
		/**
		 * A source-retention marker with no members: it tags int returns as result codes for
		 * readers and tools, and leaves nothing in class files.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxFitToolResultEnum {
		}		
		
		public static final int SUCCESS = 0;

		public static final int ERROR_INVALID_PARAMETERS = 1;

		public static final int ERROR_INVALID_EXTENSION = 2;

		public static final int ERROR_FILE_IO = 3;

		public static final int ERROR_NO_FILE_ID = 4;

		public static final int ERROR_PARSING_ERROR = 5;

		public static final int ERROR_INVALID_FIT_FILE_TYPE = 6;

		/**
		 * Maps each code from 0 to 6 to a readable label; any other int, negative ones included,
		 * gives "UNKNOWN".
		 */
		public static String toString(int code) {
			switch (code) {
			case SUCCESS:
				return "SUCCESS";
			case ERROR_INVALID_PARAMETERS:
				return "ERROR INVALID PARAMETERS";
			case ERROR_INVALID_EXTENSION:
				return "ERROR INVALID EXTENSION";
			case ERROR_FILE_IO:
				return "ERROR FILE IO";
			case ERROR_NO_FILE_ID:
				return "ERROR NO FILE ID";
			case ERROR_PARSING_ERROR:
				return "ERROR PARSING ERROR";
			case ERROR_INVALID_FIT_FILE_TYPE:
				return "ERROR INVALID FIT FILE TYPE";
			default:
				return "UNKNOWN";
			}
		}
	}

	public CruxFitTool() {
		Log.v(TAG, "CruxFitTool");
		initCppObj(create_c_obj());
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		destroy_c_obj(cppObj);
	}

	private long cObj() {
		return mCppObj;
	}
	
	private static native long create_c_obj();
	
	private static native void destroy_c_obj(long cppObj);

	private static native int validate_file(long cppObj, String path, int options);

	@CruxFitToolResult.CruxFitToolResultEnum
	public int validateFitFileSync(File file, int options) {
		String path = file.getPath();
		return validateFitFileSync(path, options);
	}
	
	@CruxFitToolResult.CruxFitToolResultEnum
	public int validateFitFileSync(String filePath, int options) {
		// Whitespace-only paths such as "  " count as empty, so the native call never sees them.
		if (filePath == null || filePath.trim().isEmpty()) {
			Log.e(TAG, "validateFitFileSync path is null or empty");
			return CruxFitToolResult.ERROR_INVALID_PARAMETERS;
		}
		
		return validate_file(cObj(), filePath, options);
	}
}
