/*
 * Wraps a native transmitted message and returns its payload bytes, using the same handle setup
 * and crux_free release as the received-message class; developer fields come back as null.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitAntTxMesg extends CruxObject implements ICruxFitAntTxMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitAntTxMesg";
	
	public CruxFitAntTxMesg(long cppObj) {
		initCppObj(cppObj);
	}
	
	@Override
	public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
		return null;
	}

	@Override
	public Byte[] getData() {
		// Boxes each native byte into a same-length Byte[]; a null native result is returned as
		// null.
		byte[] bytes = get_byte_data(mCppObj);
		if (bytes != null) {
			Byte[] b = new Byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				b[i] = Byte.valueOf(bytes[i]);
			}
			return b;
		} else {
			return null;
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}
	
	/*
	 * CruxFitAntTxMesg
	 */

	private native byte[] get_byte_data(long cppObj);
}
