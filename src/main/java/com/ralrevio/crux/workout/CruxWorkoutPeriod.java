package com.ralrevio.crux.workout;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;

/**
 * Backed by a CruxWorkoutPeriod cpp object.
 */
public class CruxWorkoutPeriod extends CruxObject {
	private final static String TAG = "CruxWorkoutPeriod";

	/**
	 * When false, another owner holds the native object, and teardown leaves it alone.
	 */
	private final boolean mTakeMemoryOwnership;
	
	/**
	 * Wraps a native object that already exists. The caller decides, through takeMemoryOwnership,
	 * whether this wrapper frees it.
	 */
	public CruxWorkoutPeriod(long cppObj, boolean takeMemoryOwnership) {
		initCppObj(cppObj);
		mTakeMemoryOwnership = takeMemoryOwnership; 
	}

	/**
	 * @return the time-based or distance-based AutoLapCfg in effect when this workout was recorded 
	 */
	public CruxAutoLapCfg getCruxAutoLapCfg() {
		long cObj = getCObj();
		int durationSec = get_auto_lap_duration_sec(cObj);
		// Duration wins over distance. If both are positive, the distance is ignored. Zero or
		// negative counts as unset.
		if (durationSec > 0) {
			return CruxAutoLapCfg.createDuration(durationSec);
		} else {
			int distanceM = get_auto_lap_distance_m(cObj);
			if (distanceM > 0) {
				return CruxAutoLapCfg.createDistance(distanceM);
			} else {
				// Reached only when neither duration nor distance is positive.
				return CruxAutoLapCfg.OFF;
			}
		}
	}
	
	/**
	 * @return the CruxPeriodType of the workout period.
	 */
	public CruxPeriodType getCruxPeriodType() {
		CruxPeriodType periodType = CruxPeriodType.fromCode(get_crux_period_type(getCObj()));
		// Codes that fromCode does not recognise fall back to WORKOUT instead of returning null.
		return periodType == null ? CruxPeriodType.WORKOUT : periodType;
	}
	
	/**
	 * @return the workout type in effect when this workout was recorded 
	 */
	public int getCruxWorkoutType() {
		return get_workout_type(getCObj());
	}

	/**
	 * @return the total number of active time milliseconds in this workout period 
	 */
	public long getDurationActiveMs() {
		return get_duration_active_ms(getCObj());
	}
	
	/**
	 * @return the total number of paused time milliseconds in this workout period 
	 */
	public long getDurationPausedMs() {
		// Derived, not stored. For example, a total of 3,600,000 and an active time of 3,000,000
		// give 600,000 paused.
		return getDurationTotalMs() - getDurationActiveMs();
	}
	
	/**
	 * @return the total number of milliseconds in this workout period 
	 */
	public long getDurationTotalMs() {
		return this.get_duration_total_ms(getCObj());
	}
	
	/**
	 * @return the lap index for this workout period or 0 if unavailable
	 */
	public int getLapIndex() {
		Float lapIndex = getValue(CruxDataType.LAP_INDEX);
		// Any fraction is dropped by intValue. A missing value reads as 0.
		return lapIndex != null ? lapIndex.intValue() : 0;
	}
	
	/**
	 * @return the session index for this workout period.
	 */
	public int getSessionIndex() {
		Float sessionIndex = getValue(CruxDataType.SESSION_INDEX);
		return sessionIndex != null ? sessionIndex.intValue() : 0;
	}

	/**
	 * @return the UTC millisecond time at the start time of this workout period
	 */
	public long getStartTimeMs() {
		return this.get_start_time_ms(getCObj());
	}
	
	public Float getValue(CruxDataType dataType) {
		// Float.MAX_VALUE marks "no value". A stored value equal to it is also reported as null.
		float defval = Float.MAX_VALUE;
		float value = getValue(dataType, CruxAvgType.LAST, defval);
		return value != defval ? value : null;
	}

	/**
	 * @return the value for the specified type
	 */
	public float getValue(CruxDataType dataType, float defaultVal) {
		// Always reads the LAST average type.
		return get_value(getCObj(), dataType.getCode(), CruxAvgType.LAST.code, defaultVal);
	}
	
	public Float getValue(CruxDataType dataType, CruxAvgType avgType) {
		float defval = Float.MAX_VALUE;
		float value = getValue(dataType, avgType, defval);
		return value != defval ? value : null;
	}

	/**
	 * @return the value for the specified type
	 */
	public float getValue(CruxDataType dataType, CruxAvgType avgType, float defaultVal) {
		return get_value(getCObj(), dataType.getCode(), avgType.code, defaultVal);
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cObj) {
		// Frees the native object only when this wrapper took ownership at construction.
		if (mTakeMemoryOwnership) {
			destroy_c_obj(getCObj());
		}
	}

	private long getCObj() {
		return mCppObj;
	}

	private static native void destroy_c_obj(long c_obj);

	private static native int get_crux_period_type(long c_obj);

	private static native int get_workout_type(long c_obj);

	private static native long get_start_time_ms(long c_obj);

	private static native long get_duration_active_ms(long c_obj);

	private static native long get_duration_total_ms(long c_obj);

	private static native int get_auto_lap_distance_m(long c_obj);
	
	private static native int get_auto_lap_duration_sec(long c_obj);

	private static native float get_value(long c_obj, int dataType, int avgType, float defaultValue);

}
