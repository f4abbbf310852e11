/*
 * Simulates a Bluetooth LE heart rate strap. Each 1 Hz poll queues a two-byte Heart Rate
 * Measurement on 0x2A37, made of a zero flags byte and an 8-bit bpm. The bpm comes from a sine
 * generator unless a value has been forced through the static setter, and that forced value is
 * shared by every instance.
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

public class SIMDeviceBtleHr extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.WAHOO_TICKR, "SIM BTLE CRUX HR");
	
	private static final int UUID_HEARTRATE_MEASUREMENT = 0x2A37;
	
	private final IValueGenerator mGeneratorHeartrateBpm = new SineWaveGenerator(100, 200, 600000);

	/**
	 * Any negative value, including the initial -1, means no override. AtomicInteger makes a value
	 * set on one thread visible to the polling thread.
	 */
	private final static AtomicInteger sForceHeartrateBpm = new AtomicInteger(-1);

	public SIMDeviceBtleHr(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
	}

	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
	}

	@Override
	protected void onPoll_1Hz(long pollMs, long upTimeMs, long pollCount) {
		super.onPoll_1Hz(pollMs, upTimeMs, pollCount);
		
		final int forceHeartrateBpm = sForceHeartrateBpm.get();
		final int heartrateBpm = forceHeartrateBpm<0 ? (int) mGeneratorHeartrateBpm.get(upTimeMs) : forceHeartrateBpm;
		
		// A zero flags byte selects the 8-bit heart rate format, so the cast keeps only the low 8
		// bits: 300 would go out as 44.
		final byte flags = (byte) 0x00;
		final byte hr = (byte) heartrateBpm;
		
		addPacketBtle(upTimeMs, UUID_HEARTRATE_MEASUREMENT, new byte[] {flags, hr});
	}
	
	/**
	 * Passing a negative value returns every instance to generated heart rates.
	 */
	public static void setsForceHeartrateBpm(int heartrateBpm) {
		sForceHeartrateBpm.set(heartrateBpm);
	}
}
