package com.garmin.fit;

/**
 * Receives one PausedRecordMesg for each onMesg call.
 */
public interface PausedRecordMesgListener {
	void onMesg(PausedRecordMesg mesg);
}
