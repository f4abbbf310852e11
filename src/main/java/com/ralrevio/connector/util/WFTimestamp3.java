package com.ralrevio.connector.util;

/**
 * A device clock in 1/ticksPerSecond ticks, followed on the host's time line: the first reading
 * is taken to be at the host time given with it, and each valid reading after it advances the
 * device time by the ticks that passed.
 */
public class WFTimestamp3 extends CodedTimeAccumulator {

	private long originMs = -1;

	public WFTimestamp3(long rolloverTimeMs, int ticksPerSecond, String name) {
		super((int) rolloverTimeMs, ticksPerSecond, name);
	}

	/**
	 * @return true if the reading was valid and advanced the device time
	 */
	public synchronized boolean updateTimestamp(int deviceTimeTicks, long hostTimeMs) {
		if (originMs < 0) {
			originMs = hostTimeMs;
		}
		return add(deviceTimeTicks, hostTimeMs);
	}

	public synchronized long getCurrentDeviceTimeMs() {
		return originMs + getAccumDeviceTimeMs();
	}

	public long getLastDeviceTimeDeltaMs() {
		return getDeltaDeviceTimeMs();
	}
}
