/*
 * Wraps a native sport message handle and exposes its sport and sub-sport codes as raw ints
 * straight from the native getters. No CruxFitValid mapping is applied, so any invalid sentinel
 * reaches callers unchanged.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitSportMesg extends CruxObject implements ICruxFitSportMesg {
	
	private static final String TAG = "CruxFitSportMesg";
	
	public CruxFitSportMesg(long cppObj) {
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

	private static native int get_sport(long cppObj);
	
	private static native int get_sub_sport(long cppObj);
	
	@Override
	public int getSportCode() {
		return get_sport(mCppObj);
	}

	@Override
	public int getSubSportCode() {
		return get_sub_sport(mCppObj);
	}

	@Override
	public String toString() {
		// Sport 2 with sub-sport 0 prints as "CruxFitSportMesg [2-0]".
		return "CruxFitSportMesg [" + getSportCode() + "-" + getSubSportCode() + "]";
	}
}
