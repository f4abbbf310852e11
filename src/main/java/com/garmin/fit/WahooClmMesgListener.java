/*
 * Single-method callback that is handed each WahooClmMesg as it is delivered.
 */
package com.garmin.fit;

public abstract interface WahooClmMesgListener {
	void onMesg(WahooClmMesg mesg);
}
