/*
 * Simulates an ANT bike speed and cadence sensor driven by the 10 Hz poll. The poll runs only when
 * the poll count has advanced far enough since the last accepted poll, and it queues an ANT packet
 * through the base class. It then advances 16-bit crank and wheel revolution counters and their
 * event-time tick counters, using a rate taken from a sine generator.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceAntSpdCad extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_BIKE_SPEED_CADENCE, "");
	
	/**
	 * The poll divides this generator's output by 180, so an output of 360 gives a rate of 2 and
	 * an output of 180 gives a rate of 1.
	 */
	private final IValueGenerator mGeneratorRevs = new SineWaveGenerator(180, 360, 60000);
	
	private int mCrankRevCount = 0; // 16 bit
	private int mCrankTimeTicks = 0; // 16 bit
	
	private int mWheelRevCount = 0; // 16 bit
	private int mWheelTimeTicks = 0; // 16 bit
	
	public SIMDeviceAntSpdCad(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
	}
	
	private long prevPollCountMs = 0L;
	
	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
		// Polls are skipped until the count has moved on by at least 250 from the last accepted
		// count. Because that stored count starts at 0, the first poll with a count of 250 or more
		// is the first to run.
		if ((pollCount - prevPollCountMs) < 250) {
			return;
		}
		prevPollCountMs = pollCount;
		
		final int prevCrankTimeTicks = mCrankTimeTicks;
		final int prevCrankRevCount = mCrankRevCount;
		final int prevWheelTimeTicks = mWheelTimeTicks;
		final int prevWheelRevCount = mWheelRevCount;
		
		final byte[] packet = {};
		addPacketAnt(upTimeMs, packet);
		
		// The cast truncates the generator output before the division, so the rate moves in steps
		// of 1/180.
		final int revs = (int) mGeneratorRevs.get(upTimeMs);
		
		final float radsPerSec = (float) revs / 180;

		// Addition binds tighter than the mask, so the counter wraps at 16 bits: 65535 + 1 becomes
		// 0. The crank gains one revolution and the wheel gains two on each accepted poll.
		mCrankRevCount = mCrankRevCount + 1 & 0xFFFF;
		// Each event adds 512 divided by the rate, truncated. A rate of 2 adds 256 ticks and a
		// rate of 1 adds 512, before the 16-bit wrap.
		mCrankTimeTicks = mCrankTimeTicks + ((int) (512/radsPerSec)) & 0xFFFF;
		
		mWheelRevCount = mWheelRevCount + 2 & 0xFFFF;
		mWheelTimeTicks = mWheelTimeTicks + ((int) (512/radsPerSec)) & 0xFFFF;
	}
	
}
