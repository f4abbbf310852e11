/*
 * Holds int codes for battery status, with 0xFF as INVALID, and maps a Battery.BatteryLevel onto
 * them.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Battery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitBatteryStatus {
	public static final int INVALID = 0xFF;
	public static final int NEW = 1;
	public static final int GOOD = 2;
	public static final int OK = 3;
	public static final int LOW = 4;
	public static final int CRITICAL = 5;
	public static final int CHARGING = 6;
	public static final int UNKNOWN = 7;
	
	/**
	 * SOURCE retention means this marker annotation is dropped at compile time and never appears
	 * in class files.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxFitBatteryStatusEnum {}

	public static int fromBatteryLevel(Battery.BatteryLevel batteryLevel) {
		int status;
		// Only GOOD, LOW, CRITICAL and UNKNOWN can come out of this mapping; NEW, OK, CHARGING and
		// INVALID are never returned here.
		switch (batteryLevel) {
			case GOOD:
				status = GOOD;
				break;
				
			case LOW:
				status = LOW;
				break;
				
			case CRITICAL:
				status = CRITICAL;
				break;
				
			case UNKNOWN:
				status = UNKNOWN;
				break;
				
			// Any other level falls back to UNKNOWN and is passed to Log.assert_, so new enum
			// values still yield a status.
			default:
				status = UNKNOWN;
				Log.assert_(batteryLevel);
				break;
		}
		
		return status;
	}
}
