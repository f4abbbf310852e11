/*
 * Wraps a native watchface widget configuration that is reached through a long handle. The handle
 * is passed to the constructor and stored once. Every getter and setter forwards that handle to a
 * matching native method. The nested type class turns widget-type codes into names and checks
 * whether a code is accepted. Nothing here creates or frees the native object, so the handle must
 * stay valid for as long as this wrapper is used.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * CruxBoltWatchfaceWidget - The configuration of a specific watchface widgets.
 */
public class CruxBoltWatchfaceWidget {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CruxBoltWatchfaceWidget";

	/**
	 * Holds the int codes for widget types; the source-retention annotation marks parameters and
	 * returns that should carry one of these codes.
	 */
	public static class CruxBoltWatchfaceWidgetType {
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltWatchfaceWidgetTypeEnum {}
		
		public static final int NONE = 0;

		public static final int WORLD_CLOCK = 1;
		public static final int STEP_COUNT = 2;
		public static final int DISTANCE = 3;
		public static final int CALORIES = 4;
		public static final int WEEKLY_ACTIVE_TIME = 5;
		public static final int BATTERY = 6;
		public static final int WEEKLY_SWIM_DISTANCE = 7;
		public static final int WEEKLY_BIKE_DISTANCE = 8;
		public static final int WEEKLY_RUN_DISTANCE = 9;
		public static final int HR = 10;
		
		public static final int NEXT = 11;

		// Widget types accepted by isValid
		public static final int[] VALUES = new int[] { 
			WORLD_CLOCK, STEP_COUNT, CALORIES, WEEKLY_ACTIVE_TIME, BATTERY, WEEKLY_SWIM_DISTANCE, WEEKLY_BIKE_DISTANCE, WEEKLY_RUN_DISTANCE, HR
		};

		/**
		 * Scans VALUES in a linear loop, so only the nine codes listed there pass. NONE (0),
		 * DISTANCE (3) and NEXT (11) have names but are absent from VALUES. For example,
		 * isValid(3) returns false and isValid(10) returns true.
		 */
		public static boolean isValid(@CruxBoltWatchfaceWidgetTypeEnum int watchfaceType) {
			for (int val : VALUES) {
				if (val == watchfaceType) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Maps every code from NONE (0) to NEXT (11), including those isValid rejects. Any other
		 * value, such as 12, reaches Log.assert_ with the code and then returns "ERR".
		 */
		public static String toString(@CruxBoltWatchfaceWidgetTypeEnum int watchfaceType) {
			switch (watchfaceType) {
			case NONE:
				return "NONE";
			case WORLD_CLOCK:
				return "WORLD_CLOCK";
			case STEP_COUNT:
				return "STEP_COUNT";
			case DISTANCE:
				return "DISTANCE";
			case CALORIES:
				return "CALORIES";
			case WEEKLY_ACTIVE_TIME:
				return "WEEKLY_ACTIVE_TIME";
			case BATTERY:
				return "BATTERY";
			case WEEKLY_SWIM_DISTANCE:
				return "WEEKLY_SWIM_DISTANCE";
			case WEEKLY_BIKE_DISTANCE:
				return "WEEKLY_BIKE_DISTANCE";
			case WEEKLY_RUN_DISTANCE:
				return "WEEKLY_RUN_DISTANCE";
			case HR:
				return "HR";
			case NEXT:
				return "NEXT";
			}

			Log.assert_(watchfaceType);
			return "ERR";
		}
	}
	
	/**
	 * Native handle supplied by the caller and never changed; every native call below receives it.
	 */
	private final long mCObj;
	
	public CruxBoltWatchfaceWidget(long cObj) {
		mCObj = cObj;
	}

	public long getPrefsPtr() {
		return mCObj;
	}

	public int getTimezoneOffsetSec() {
		return get_timezone_offset_sec(mCObj);
	}

	public String getTitle() {
		String title = get_title(mCObj);
		// A null title and an empty title both come back as null, so callers test only for null.
		return title != null && !title.isEmpty() ? title : null;
	}

	public @CruxBoltWatchfaceWidgetType.CruxBoltWatchfaceWidgetTypeEnum int getWidgetType() {
		return get_widget_type(mCObj);
	}

	public boolean isEnabled() {
		return is_enabled(mCObj);
	}

	public void setEnabled(boolean enabled) {
		Log.v(TAG, "setEnabled", enabled);
		set_enabled(mCObj, enabled);
	}

	/**
	 * Returns the native method's boolean result unchanged; the Java side does no range check on
	 * the offset.
	 */
	public boolean setTimezoneOffsetSec(int timezoneOffsetSec) {
		Log.v(TAG, "setTimezoneOffsetSec", timezoneOffsetSec);
		return set_timezone_offset_sec(mCObj, timezoneOffsetSec);
	}

	public boolean setTitle(String title) {
		Log.v(TAG, "setTitle", title);
		return set_title(mCObj, title);
	}

	@Override
	public String toString() {
		// Prints the numeric type code, not its name; a heart-rate widget shows as
		// "CruxBoltWatchfaceWidget [10]".
		return "CruxBoltWatchfaceWidget [" + getWidgetType() + "]";
	}
	
	// C WRAPPERS
	
	private native int get_timezone_offset_sec(long cObj);
	
	private native String get_title(long cObj);
	
	private native int get_widget_type(long cObj);
	
	private native boolean is_enabled(long cObj);

	private native boolean set_enabled(long cObj, boolean enabled);

	private native boolean set_timezone_offset_sec(long cObj, int timezoneOffsetSec);

	private native boolean set_title(long cObj, String title);
}
