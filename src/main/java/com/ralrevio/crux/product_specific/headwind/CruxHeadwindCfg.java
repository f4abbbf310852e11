/*
 * Holds four heart-rate zone ceilings and a sensor speed range in a native object owned through
 * CruxObject. One constructor adopts an existing native pointer. The other creates a fresh native
 * object and then writes all six values through the setters, which need initCppObj to have run
 * first. Every method begins with checkLoadCrux. When that check fails, getters return 0, setters
 * do nothing and constructors leave the object without a native pointer. The native object is
 * released through onDestroyCppObj with destroy_c_obj.
 */
package com.ralrevio.crux.product_specific.headwind;

import com.ralrevio.crux.CruxObject;

public class CruxHeadwindCfg extends CruxObject {
	private static final String TAG = "CruxHeadwindCfg";

	public CruxHeadwindCfg(long cppObj) {
		// If the native library check fails, initCppObj is skipped, and later calls are left to
		// their own checkLoadCrux guards.
		if (!checkLoadCrux()) return;

		initCppObj(cppObj);
	}

	public CruxHeadwindCfg(int hrCeiling1Mms, int hrCeiling2Mms, int hrCeiling3Mms, int hrCeiling4Mms, int sensorMinSpeedMms, int sensorMaxSpeedMms) {
		if (!checkLoadCrux()) return;

		// The object must be created and registered before the setters run, because each setter
		// passes mCppObj to native code.
		initCppObj(create_c_obj());
		setHrCeiling1(hrCeiling1Mms);
		setHrCeiling2(hrCeiling2Mms);
		setHrCeiling3(hrCeiling3Mms);
		setHrCeiling4(hrCeiling4Mms);
		setSensorMinSpeedMms(sensorMinSpeedMms);
		setSensorMaxSpeedMms(sensorMaxSpeedMms);
	}

	/**
	 * Returns 0 when the native library is not loaded, so a 0 here means no usable pointer.
	 */
	public long getCObj() {
		if (!checkLoadCrux()) return 0;

		return mCppObj;
	}

	/**
	 * A result of 0 can mean either a stored 0 or a failed load check; the two cases look the same
	 * to the caller.
	 */
	public int getHrCeiling1() {
		if (!checkLoadCrux()) return 0;

		return get_hr_zone_ceiling_1(mCppObj);
	}

	public void setHrCeiling1(int hrCeiling1) {
		if (!checkLoadCrux()) return;

		set_hr_zone_ceiling_1(mCppObj, hrCeiling1);
	}

	public int getHrCeiling2() {
		if (!checkLoadCrux()) return 0;

		return get_hr_zone_ceiling_2(mCppObj);
	}

	public void setHrCeiling2(int hrCeiling2) {
		if (!checkLoadCrux()) return;

		set_hr_zone_ceiling_2(mCppObj, hrCeiling2);
	}

	public int getHrCeiling3() {
		if (!checkLoadCrux()) return 0;

		return get_hr_zone_ceiling_3(mCppObj);
	}

	public void setHrCeiling3(int hrCeiling3) {
		if (!checkLoadCrux()) return;

		set_hr_zone_ceiling_3(mCppObj, hrCeiling3);
	}

	public int getHrCeiling4() {
		if (!checkLoadCrux()) return 0;

		return get_hr_zone_ceiling_4(mCppObj);
	}

	public void setHrCeiling4(int hrCeiling4) {
		if (!checkLoadCrux()) return;

		set_hr_zone_ceiling_4(mCppObj, hrCeiling4);
	}

	public int getSensorSpeedMax() {
		if (!checkLoadCrux()) return 0;

		return get_sensor_max_speed_mms(mCppObj);
	}

	public int getSensorSpeedMin() {
		if (!checkLoadCrux()) return 0;

		return get_sensor_min_speed_mms(mCppObj);
	}

	public void setSensorMaxSpeedMms(int speedMs) {
		if (!checkLoadCrux()) return;

		set_sensor_max_speed_mms(mCppObj, speedMs);
	}

	public void setSensorMinSpeedMms(int speedMs) {
		if (!checkLoadCrux()) return;

		set_sensor_min_speed_mms(mCppObj, speedMs);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		if (!checkLoadCrux()) return;

		destroy_c_obj(cppObj);
	}

	// C WRAPPERS

	private native long create_c_obj();
	private native int get_hr_zone_ceiling_1(long c_obj);
	private native int get_hr_zone_ceiling_2(long c_obj);
	private native int get_hr_zone_ceiling_3(long c_obj);
	private native int get_hr_zone_ceiling_4(long c_obj);
	private native int get_sensor_max_speed_mms(long c_obj);
	private native int get_sensor_min_speed_mms(long c_obj);
	private native void destroy_c_obj(long cppObj);
	private native void set_hr_zone_ceiling_1(long c_obj, int hrCeiling1);
	private native void set_hr_zone_ceiling_2(long c_obj, int hrCeiling2);
	private native void set_hr_zone_ceiling_3(long c_obj, int hrCeiling3);
	private native void set_hr_zone_ceiling_4(long c_obj, int hrCeiling4);
	private native void set_sensor_max_speed_mms(long c_obj, int speedMms);
	private native void set_sensor_min_speed_mms(long c_obj, int speedMms);
}
