/*
 * Reads the type code, distance, name and latitude/longitude of a native course point message. The
 * numeric fields pass through CruxFitValid, so they come back as boxed values, while the type code
 * is returned raw. The handle is released with crux_free on destroy, and toString shows the name.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitCoursePointMesg extends CruxObject implements ICruxFitCoursePointMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitCoursePointMesg";
	
	public CruxFitCoursePointMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public int getCoursePointTypeCode() {
		return get_type_code(mCppObj);
	}

	@Override
	public Float getDistance() {
		// The raw 32-bit distance goes to CruxFitValid.uint32 with a scale of 100.0f, and the
		// method returns the Float it gives.
		return CruxFitValid.uint32(get_distance(mCppObj), 100.0f);
	}

	@Override
	public String getName() {
		return get_name(mCppObj);
	}

	@Override
	public Integer getPositionLat() {
		// Latitude and longitude go through CruxFitValid.sint32 unscaled, as raw signed 32-bit
		// integers.
		return CruxFitValid.sint32(get_position_lat(mCppObj));
	}

	@Override
	public Integer getPositionLong() {
		return CruxFitValid.sint32(get_position_long(mCppObj));
	}
	
	@Override
	public String toString() {
		return "CruxFitCoursePointMesg [" + getName() + "]";
	}

	/*
	 * CruxObject
	 */
	
	@Override
	protected String TAG() {
		return TAG;
	}

	/*
	 * onDestroyCppObj
	 */
	
	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}
	
	/*
	 * CruxFitCoursePointMesg
	 */

	private static native long get_distance(long cppObj);

	private static native String get_name(long cppObj);

	private static native int get_position_lat(long cppObj);

	private static native int get_position_long(long cppObj);

	private static native int get_type_code(long cppObj); 
}
