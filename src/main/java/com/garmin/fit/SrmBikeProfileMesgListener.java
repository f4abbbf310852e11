/*
 * Single-method callback that is handed each SrmBikeProfileMesg as it is delivered.
 */
package com.garmin.fit;

public interface SrmBikeProfileMesgListener {
	void onMesg(SrmBikeProfileMesg mesg);
}
