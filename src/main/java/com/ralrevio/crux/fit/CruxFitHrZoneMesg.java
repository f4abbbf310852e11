/*
 * Returns the high heart-rate bound of a native zone message as the Short from CruxFitValid.uint8.
 * The handle is released through crux_free when CruxObject destroys the object.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitHrZoneMesg extends CruxObject implements ICruxFitHrZoneMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitHrZoneMesg";
	
	public CruxFitHrZoneMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public Short getHighBpm() {
		return CruxFitValid.uint8(get_high_bpm(mCppObj));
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
	 * CruxFitHrZoneMesg
	 */

	private static native int get_high_bpm(long cppObj);
}
