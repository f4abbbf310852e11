/*
 * Names the int codes of a custom numeric message's value type, offers toString for logging, and
 * groups a second set of int ids under CruxWorkoutGnssAidingAndFix. Both annotations are
 * source-retention markers with no members, so they only label ints for readers and tools.
 */
package com.ralrevio.crux.fit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitWahooCustomNumMesgValueType {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxFitWahooCustomNumMesgValueTypeEnum {}

	public static final int TRACK_CFG = 0;
	public static final int EXTENDED_DEVICE_INFO = 1;
	public static final int WORKOUT_GNSS_AIDING_AND_FIX = 2;
	public static final int EDITS = 3;
	public static final int GENERAL_WORKOUT = 4;

	/**
	 * Codes 0 to 4 map to their constant names; any other value is kept in the text, so 7 gives
	 * "UNKNOWN_7" rather than one shared label.
	 */
	public static String toString(@CruxFitWahooCustomNumMesgValueTypeEnum int value) {
		switch (value) {
		case TRACK_CFG:
			return "TRACK_CFG";
		case EXTENDED_DEVICE_INFO:
			return "EXTENDED_DEVICE_INFO";
		case WORKOUT_GNSS_AIDING_AND_FIX:
			return "WORKOUT_GNSS_AIDING_AND_FIX";
		case EDITS:
			return "EDITS";
		case GENERAL_WORKOUT:
			return "GENERAL_WORKOUT";
		}
		return "UNKNOWN_" + value;
	}

	/**
	 * Ids run from 0 to 20 with no gaps; the outer toString does not name them, and this class has
	 * no lookup of its own.
	 */
	public static class CruxWorkoutGnssAidingAndFix {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxWorkoutGnssAidingAndFixEnum {}

		public static final int LLE_VALIDITY_LAST_CHECK_TIME_MS = 0;
		public static final int LLE_VALIDITY_LAST_CHECK_REM_MIN = 1;
		public static final int LLE_LAST_BXCA_RX_TIME= 2;
		public static final int LOCATION_BXCA_LAST_RX_TIME = 3;
		public static final int LOCATION_BXCA_LAST_LATITUDE = 4;
		public static final int LOCATION_BXCA_LAST_LONGITUDE = 5;
		public static final int LOCATION_BXCA_LAST_ALTITUDE = 6;
		public static final int LOCATION_USED_SAVED_TIME = 7;
		public static final int LOCATION_USED_LATITUDE = 8;
		public static final int LOCATION_USED_LONGITUDE = 9;
		public static final int LOCATION_USED_ALTITUDE = 10;
		public static final int GNSS_STARTUP_LLE_VALIDITY = 11;
		public static final int GNSS_STARTUP_FIRST_LOCK_TIME_SEC = 12;
		public static final int GNSS_STARTUP_FIRST_LOCK_LATITUDE = 13;
		public static final int GNSS_STARTUP_FIRST_LOCK_LONGITUDE = 14;
		public static final int GNSS_STARTUP_FIRST_LOCK_ALTITUDE = 15;
		public static final int GNSS_STARTUP_FIRST_LOCK_HOR_ACCURACY = 16;
		public static final int GNSS_STARTUP_10SEC_HOR_ACCURACY = 17;
		public static final int GNSS_STARTUP_30SEC_HOR_ACCURACY = 18;
		public static final int GNSS_ERROR_NMEA_RECOVERED = 19;
		public static final int GNSS_ERROR_NMEA_TIMEOUT = 20;
	}

}
