/*
 * Wraps a native message handle that carries a timestamp and a byte payload. getTimeMs passes the
 * raw timestamp to TimeInstant.sec1989_to_ms1970 with no invalid-value check, and getClmData
 * returns the byte array exactly as the native getter gives it.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooClmMesg extends CruxObject implements ICruxFitWahooClmMesg {

	private static final String TAG = "CruxFitWahooClmMesg";

	public CruxFitWahooClmMesg(long cppObj) {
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

	private static native long get_timestamp(long cppObj);

	private static native byte[] get_data(long cppObj);

	@Override
	public long getTimeMs() {
		return TimeInstant.sec1989_to_ms1970(get_timestamp(getCObj()));
	}

	@Override
	public byte[] getClmData() {
		return get_data(getCObj());
	}
}
