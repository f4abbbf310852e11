package com.garmin.fit;

/**
 * Receives one WahooPedalMonitorMesg for each onMesg call.
 */
public interface WahooPedalMonitorMesgListener {
	void onMesg(WahooPedalMonitorMesg mesg);
}
