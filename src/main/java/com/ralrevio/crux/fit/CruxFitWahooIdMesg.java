/*
 * Wraps a native id message and reads its workout id, standard workout type and device id through
 * static native getters. Via CruxFitValid, a workout id of 0x7FFFFFFF and a workout type of 0xFFFF
 * come back as null. The device id string is returned as the native layer gives it.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitWahooIdMesg extends CruxObject implements ICruxFitWahooIdMesg {

	private static final String TAG = "CruxFitWahooIdMesg";

	public CruxFitWahooIdMesg(long cppObj) {
		initCppObj(cppObj);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}

	private static native String get_device_id(long cppObj);
	
	private static native int get_workout_id(long cppObj);

	private static native int get_std_workout_type(long cppObj);

	@Override
	public Integer getWorkoutId() {
		return CruxFitValid.sint32(get_workout_id(mCppObj));
	}

	@Override
	public Integer getStdWorkoutType() {
		return CruxFitValid.uint16(get_std_workout_type(mCppObj));
	}

	@Override
	public String getDeviceId() {
		return get_device_id(mCppObj);
	}

}
