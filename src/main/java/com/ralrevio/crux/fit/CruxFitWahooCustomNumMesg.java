/*
 * Wraps a native message that holds a numeric value with its type, sub-type and timestamp, each
 * read by a static native getter on the stored handle. Type, sub-type and value go through
 * CruxFitValid, so sentinels become null. The timestamp goes to TimeInstant.sec1989_to_ms1970
 * without any such check.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooCustomNumMesg extends CruxObject implements ICruxFitWahooCustomNumMesg {

	private static final String TAG = "CruxFitWahooCustomNumMesg";

	public CruxFitWahooCustomNumMesg(long cppObj) {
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

	private long getCObj() {
		return mCppObj;
	}

	private static native int get_sub_type(long cppObj);

	private static native long get_timestamp(long cppObj);

	private static native int get_type(long cppObj);

	private static native double get_value(long cppObj);

	@Override
	public Integer getSubType() {
		// Sub Type
		return CruxFitValid.uint16(get_sub_type(getCObj()));
	}

	@Override
	public long getTimeMs() {
		// Timestamp
		return TimeInstant.sec1989_to_ms1970(get_timestamp(getCObj()));
	}

	@Override
	public Integer getType() {
		// Value Type
		return CruxFitValid.uint8AsInt(get_type(getCObj()));
	}

	/**
	 * A stored value of exactly -1.0 is reported as null.
	 */
	@Override
	public Double getValue() {
		// Value
		return CruxFitValid.float64(get_value(getCObj()));
	}
}
