/*
 * Int codes for the period kinds that the editor's methods take, a source-retained annotation that
 * marks int parameters carrying them, and a name lookup for logging.
 */
package com.ralrevio.crux.workout;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Period types that can be edited with CruxWorkoutPeriodEditor. 
 */
public class CruxWorkoutPeriodEditorPeriodType {

	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxWorkoutPeriodEditorPeriodTypeEnum {}

	public static final int WORKOUT = 0;
	public static final int SESSION = 1;
	public static final int LAP 	= 2;
	public static final int LENGTH 	= 3;
	public static final int INTERVAL= 4;
	
	public static String toString(@CruxWorkoutPeriodEditorPeriodType.CruxWorkoutPeriodEditorPeriodTypeEnum int type) {
		switch (type) {
			case WORKOUT: return "WORKOUT";
			case SESSION: return "SESSION";
			case LAP: return "LAP";
			case LENGTH: return "LENGTH";
			case INTERVAL: return "INTERVAL";
		}
		// Only codes outside 0 to 4 reach this point; they are passed to Log.assert_ and still get
		// a name, so 7 gives UNKNOWN_7.
		Log.assert_(type);
		return "UNKNOWN_" + type;
	}	
}
