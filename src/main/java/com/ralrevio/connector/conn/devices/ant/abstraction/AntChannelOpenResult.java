/*
 * Integer codes for the outcome of opening an ANT channel, with a name lookup for logging.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AntChannelOpenResult {

	/**
	 * Return values from an open channel request.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface AntChannelOpenResultEnum {}
	public static final int SUCCESS = 0;
	public static final int REMOTE_EXCEPTION = 1;
	public static final int COMMAND_FAILED = 2;
	public static final int BACKGROUND_SCAN_IN_USE = 3;
	
	public static String toString(int acor) {
		switch (acor) {
		case SUCCESS: return "SUCCESS";
		case REMOTE_EXCEPTION: return "REMOTE_EXCEPTION";
		case COMMAND_FAILED: return "COMMAND_FAILED";
		case BACKGROUND_SCAN_IN_USE: return "BACKGROUND_SCAN_IN_USE";
		// An unlisted code triggers Log.assert_ and still yields a name; for example, 7 gives
		// "UNKNOWN_7".
		default:
			Log.assert_(acor);
			return "UNKNOWN_" + acor;
		}
	}
}
