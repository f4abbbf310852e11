package com.garmin.fit;

/**
 * Receives one WahooSegmentLeaderboardEntryMesg for each onMesg call.
 */
public interface WahooSegmentLeaderboardEntryMesgListener {
	void onMesg(WahooSegmentLeaderboardEntryMesg mesg);
}
