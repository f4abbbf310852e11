/*
 * Reads the name and sport code of a native course message through static native getters on the
 * handle set up by initCppObj. The handle is released with crux_free when CruxObject destroys the
 * object.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitCourseMesg extends CruxObject implements ICruxFitCourseMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitCourseMesg";
	
	public CruxFitCourseMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public String getName() {
		return get_name(mCppObj);
	}

	@Override
	public int getSportCode() {
		// The sport code is returned raw, with no CruxFitValid check.
		return get_sport_code(mCppObj);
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
	 * CruxFitCourseMesg
	 */

	private static native String get_name(long cppObj);

	private static native int get_sport_code(long cppObj);
}
