/*
 * Integer device states with a name lookup. CLOSED, SEARCHING and TRACKING are the values the
 * channel managers move between.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AntDeviceState {

	/**
	 * Ant Device states.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface AntDeviceStateEnum {}
	public static final int DEAD = 0;
	public static final int CLOSED = 1;
	public static final int SEARCHING = 2;
	public static final int TRACKING = 3;
	/**
	 * No constant has the value 4, so toString(4) asserts and returns "UNKNOWN_4", while UNKNOWN
	 * itself maps to "UNKNOWN".
	 */
	public static final int UNKNOWN = 5;
	
	public static String toString(int ds) {
		switch (ds) {
		case DEAD: return "DEAD";
		case CLOSED: return "CLOSED";
		case SEARCHING: return "SEARCHING";
		case TRACKING: return "TRACKING";
		case UNKNOWN: return "UNKNOWN";
		default:
			Log.assert_(ds);
			return "UNKNOWN_" + ds;
		}
	}
}
