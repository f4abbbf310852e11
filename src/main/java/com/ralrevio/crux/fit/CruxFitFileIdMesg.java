/*
 * Holds the native handle of a file id message, passed to initCppObj and released with crux_free
 * on destroy; no fields are read through it here.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitFileIdMesg extends CruxObject implements ICruxFitFileIdMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitFileIdMesg";
	
	public CruxFitFileIdMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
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
}
