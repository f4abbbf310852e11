/*
 * Wraps a native speed-zone message handle given at construction and reads each field through a
 * static native getter on mCppObj. CruxFitValid turns invalid sentinels into null, and crux_free
 * releases the native object on destroy.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

class CruxFitSpeedZoneMesg extends CruxObject implements ICruxFitSpeedZoneMesg {

	private static final String TAG = "CruxFitSpeedZoneMesg";

	public CruxFitSpeedZoneMesg(long cppObj) {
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

	private static native int get_high_value(long cppObj);

	private static native int get_message_index(long cppObj);

	private static native String get_name(long cppObj);

	@Override
	public Integer getMessageIndex() {
		// Message Index
		return CruxFitValid.uint16(get_message_index(mCppObj));
	}

	/**
	 * Raw 5000 becomes 5000 / 1000 - 0 = 5.0f, and raw 0xFFFF becomes null.
	 */
	@Override
	public Float getHighValue() {
		// High Value
		return CruxFitValid.uint16(get_high_value(mCppObj), 1000d, 0d);
	}

	@Override
	public String getName() {
		// Name
		return get_name(mCppObj);
	}

}
