package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;

/**
 * Calculates & stores (in memory) time spent in each wind zone.
 * 
 * Calculation - summing the deltaTimeMs in addValue while (indicated) zone is in a valid range.
 */
public class StdWindZoneHelper {
	
	private static final String kTag = "StdZoneHelperWind";
	
	private static final int kNumWindZones = 5;
	
	public StdWindZoneHelper() {}

	// State
	
	private long mLastTimeMs = -1;
	
	private final long[] mZoneTimesMs = new long[kNumWindZones];

	public synchronized void addValue(int srcInstanceId, long timeMs, int zoneIndex) {
		// The first sample after construction or pause only sets the baseline, and no time is
		// credited.
		if (mLastTimeMs == -1) {
			mLastTimeMs = timeMs;
			return;
		}
		
		long deltaTimeMs = timeMs - mLastTimeMs;
		mLastTimeMs = timeMs;
		
		// Gaps of zero, negative or 30000 ms and over are dropped, but the baseline still moves to
		// this sample.
		if ((deltaTimeMs <= 0) || (deltaTimeMs >= 30000)) { // Ignore if deltaTime weird
			Log.v(kTag, "addValue +30s since last sample ignore", deltaTimeMs);
			return;
		}
		
		// All five zones get a callback for each accepted sample, and only the matching zone gets
		// a nonzero delta. A zoneIndex of 5 credits nothing.
		for (int zi = 0; zi < kNumWindZones; zi++) {
			
			if (zoneIndex == zi) {
				mZoneTimesMs[zi] += deltaTimeMs;
				onDeltaZoneTimeMs(srcInstanceId, zi, timeMs, deltaTimeMs, deltaTimeMs);
				onZoneIndex(srcInstanceId, timeMs, zi);
			} else {
				onDeltaZoneTimeMs(srcInstanceId, zi, timeMs, deltaTimeMs, 0L);
			}
		}
	}
	
	/**
	 * Resets the baseline so time spent paused is never counted.
	 */
	public synchronized void pause() {
		mLastTimeMs = -1;
	}
	
	/**
	 * Override to record the zone time
	 */
	protected void onDeltaZoneTimeMs(int srcInstanceId, int zoneIndex, long timeMs, long deltaTimeMs, long deltaZoneValue) {}
	
	/**
	 * Override to record when zone changes
	 */
	protected void onZoneIndex(int srcInstanceId, long timeMs, int zoneIndex) {}
	
}
