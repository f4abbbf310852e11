/*
 * Exposes the total timer time of a native activity message. The value is returned as the Float
 * that CruxFitValid.uint32 gives for the raw native reading with a 1000.0f scale. The constructor
 * hands the native handle to initCppObj, getters read it as mCppObj, and onDestroyCppObj frees it
 * with crux_free.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitActivityMesg extends CruxObject implements ICruxFitActivityMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitActivityMesg";
	
	public CruxFitActivityMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public Float getTotalTimerTime() {
		return CruxFitValid.uint32(get_total_timer_time(mCppObj), 1000.0f);
	}
	
	/*
	 * CruxObject
	 */
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	/*
	 * CruxObject extras.
	 */

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}
	
	/*
	 * CruxFitActivityMesg
	 */

	private static native long get_total_timer_time(long cppObj);
}
