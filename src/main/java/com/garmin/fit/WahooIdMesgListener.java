package com.garmin.fit;

/**
 * Receives one WahooIdMesg for each onMesg call.
 */
public interface WahooIdMesgListener {
	void onMesg(WahooIdMesg mesg);
}
