/*
 * Simulates a Bluetooth LE bike speed sensor. Each 1 Hz poll queues a packet on the Cycling Speed
 * and Cadence Measurement characteristic 0x2A5B. It then adds one wheel revolution and advances
 * the wheel event time by the ticks that one revolution takes at the current speed. Speed comes
 * from a sine generator unless it is forced through the shared static setter.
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

import java.util.concurrent.atomic.AtomicInteger;

public class SIMDeviceBtleSpd extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_BIKE_SPEED, "SIM BTLE CRUX SPD");
	
	private static final int UUID_CSCSM = 0x2A5B;
	
	private final IValueGenerator mGeneratorSpeedKmHr = new SineWaveGenerator(10, 50, 600000);
	
	private long mWheelRevCount = 0;
	private int mWheelTimeTicks = 0;
	
	private final static AtomicInteger sForceSpeedKmHr = new AtomicInteger(-1);

	public SIMDeviceBtleSpd(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, 
			int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
	}

	@Override
	protected void onPoll_1Hz(long pollMs, long upTimeMs, long pollCount) {
		super.onPoll_1Hz(pollMs, upTimeMs, pollCount);
		
		final long prevWheelRevCount = mWheelRevCount;
		final int prevWheelTimeTicks = mWheelTimeTicks;
		
		addPacketBtle(upTimeMs, UUID_CSCSM, new byte[] {});
		
		final int forceSpeedKmHr = sForceSpeedKmHr.get();
		
		// A forced speed of 0 makes the later float division infinite, and the int cast turns that
		// into Integer.MAX_VALUE ticks.
		final int speedKmHr = forceSpeedKmHr<0 ? (int) mGeneratorSpeedKmHr.get(upTimeMs) : forceSpeedKmHr;
		// Converts km/h to m/s: 36 km/h gives 10 m/s.
		final float speedMs = speedKmHr / 3.6f;
		
		final int wheelRevs = 1;
		
		// Uses config value 12 for this sensor as the distance per revolution, at 1024 ticks per
		// second. A value of 2.1 at 10 m/s gives 215.04 ticks, which truncates to 215.
		final float timeTicks = wheelRevs * getCruxTrackCfg().onGetValueNum(getSensorId(), 12) * 1024.0f / speedMs;
		
		mWheelTimeTicks += (int) timeTicks;
		mWheelRevCount  += wheelRevs;
	}

	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
	}
	
	/**
	 * Passing a negative value returns every instance to generated speeds.
	 */
	public static void setsForceSpeedKmHr(int speedKmHr) {
		sForceSpeedKmHr.set(speedKmHr);
	}
}
