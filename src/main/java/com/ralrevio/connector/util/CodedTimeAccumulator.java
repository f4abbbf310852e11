package com.ralrevio.connector.util;

import com.ralrevio.common.log.Log;

/**
 * Useful for accumulating Wahoo/Bolt "elapsed time in 1024nd second ticks" into "elapsed time in ms"
 */
public class CodedTimeAccumulator {

	private final String TAG;

	/**
	 * All mutable state lives in ML and is only read or written inside synchronized(ML), so a
	 * getter never sees a half-updated reading.
	 */
	private final MustLock ML = new MustLock();
	{
		ML.systemTimeMs = 0L;
		ML.deviceTimeTicks = 0;
		ML.valid = false;
	}

	private final int mRolloverTimeMs;
	private final int mTicksPerSecond;

	/**
	 * 
	 * @param rolloverTimeMs - the length of time from a zero state (in an int16 this will be about 65sec);
	 * @param ticksPerSecond - the number of ticks (about 1024d)
	 * @param name
	 */
	public CodedTimeAccumulator(int rolloverTimeMs, int ticksPerSecond, String name) {
		mRolloverTimeMs = rolloverTimeMs;
		mTicksPerSecond = ticksPerSecond;
		TAG = "CodedTimeAccumulator-" + name;
	}

	/**
	 * Get the device time delta in ms of the last valid reading.
	 * This is above zero wrapping correctly!
	 */
	public long getDeltaDeviceTimeMs() {
		// Keeps the delta of the last valid reading; invalid readings leave it unchanged.
		synchronized (ML) {
			return ML.deltaDeviceTimeMs;
		}
	}

	public int getDeviceTimeTicks() {
		synchronized (ML) {
			return ML.deviceTimeTicks;
		}
	}

	public long getAccumDeviceTimeMs() {
		synchronized (ML) {
			return ML.accumDeviceTimeMs;
		}
	}

	public boolean isValid() {
		synchronized (ML) {
			return ML.valid;
		}
	}

	/**
	 * This is used to accumulate time, pass in the value of the counter & send a call back on system timer....
	 * is the counter chanegd sine i was last called - if so accumulate the delta ( the delat may be bigger than
	 * the counter max value if there has been a wrat around - cheat by comparing to the lapsed time).
	 * 
	 * @param deviceTimeTicksTmp
	 * @param systemTimeMs
	 * @return true if this reading was valid
	 */
	public boolean add(int deviceTimeTicksTmp, long systemTimeMs) {
		synchronized (ML) {
			long deltaSystemTimeMs = systemTimeMs - ML.systemTimeMs;
			// Computed before the initialized check; on the first call ML.systemTimeMs is still 0,
			// but that branch never uses it.
			boolean tooLongSinceLastValue = deltaSystemTimeMs > mRolloverTimeMs;
			// The first reading only sets the baseline, accumulates nothing and returns false.
			if (!ML.initialized) {
				// First reading always throwaway
				ML.initialized = true;
				ML.systemTimeMs = systemTimeMs;
				ML.deviceTimeTicks = deviceTimeTicksTmp;
				ML.valid = false;

			} else if (ML.deviceTimeTicks == deviceTimeTicksTmp) { // No change
																	// in
																	// ticks ?
				ML.valid = false;
				// The baseline time is not advanced here, so if ticks stay unchanged longer than
				// the rollover period, the next changed reading takes the tooLongSinceLastValue
				// branch.
				Log.v(TAG, "add ignoring deltaDeviceTimeRawMs 0");
			} else if (tooLongSinceLastValue) {
				// After more than one rollover period the counter may have wrapped more than once,
				// so the delta cannot be recovered. Rebase and discard this reading.
				Log.e(TAG, "add tooLongSinceLastValue deltaSystemTimeMs=" + deltaSystemTimeMs);
				ML.systemTimeMs = systemTimeMs;
				ML.deviceTimeTicks = deviceTimeTicksTmp;
				ML.valid = false;
			} else {
				// the wrap will be a large negative value, so mask it
				// that said it will be valuable to see such changes for
				// debugging.
				int deltaDeviceTicks = (deviceTimeTicksTmp - ML.deviceTimeTicks) & 0xFFFF;
				// cast to double or have to use mulitply by 1000d / lower than
				// 8192 on divide
				long deltaDeviceTimeMs = Math.round(deltaDeviceTicks * 1000d / mTicksPerSecond);
				long deltaDeltasMs = Math.abs(deltaDeviceTimeMs - deltaSystemTimeMs);
				// Device and system elapsed times disagree by more than 10 s. Rebase without
				// accumulating.
				if (deltaDeltasMs > 10 * 1000L) { // Max 10 seconds delta
					Log.e(TAG, "add deltaDeltasMs too big ", deltaDeltasMs);
					ML.systemTimeMs = systemTimeMs;
					ML.deviceTimeTicks = deviceTimeTicksTmp;
					ML.valid = false;
				} else {
					// Only this branch adds to accumDeviceTimeMs.
					ML.deltaDeviceTimeMs = deltaDeviceTimeMs;
					ML.accumDeviceTimeMs += ML.deltaDeviceTimeMs;
					ML.systemTimeMs = systemTimeMs;
					ML.deviceTimeTicks = deviceTimeTicksTmp;
					ML.valid = true;
				}
			}
			return ML.valid;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	//
	// M U S T L O C K
	//
	// ////////////////////////////////////////////////////////////////////////////////////////

	private static class MustLock {
		boolean initialized;
		long systemTimeMs;
		int deviceTimeTicks;
		long deltaDeviceTimeMs;
		long accumDeviceTimeMs;
		boolean valid;
	}
}
