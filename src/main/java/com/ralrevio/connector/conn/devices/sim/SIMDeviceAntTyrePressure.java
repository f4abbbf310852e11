/*
 * Simulates an ANT tyre pressure sensor that queues one 8-byte packet on every 1 Hz poll. On every
 * tenth poll the pressure in millibar steps by 100, turning back at 4000 and 6000. Each instance
 * picks its starting direction at random, and polls whose count is divisible by 60 send a
 * different battery status byte.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Random;

public class SIMDeviceAntTyrePressure extends SIMDeviceCrux {
	
	public static final SIMConnectionParams CP1 = new SIMConnectionParams(ProductType.GENERIC_TYRE_PRESSURE, "");
	public static final SIMConnectionParams CP2 = new SIMConnectionParams(ProductType.GENERIC_TYRE_PRESSURE, "");

	private int mTyrePressureMillibar = 5000;
	private boolean mAscend = false;
	
	public SIMDeviceAntTyrePressure(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
		// Picks the initial ramp direction at random, so two instances created together can move
		// in opposite directions from the same 5000 start.
		mAscend = new Random().nextBoolean();
	}
	
	/**
	 * This override has an empty body and never calls super, so this sensor queues nothing at 10
	 * Hz.
	 */
	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
	}
	
	@Override
	protected void onPoll_1Hz(long pollMs, long upTimeMs, long pollCount) {
		super.onPoll_1Hz(pollMs, upTimeMs, pollCount);

		// The direction flips after the step that reaches a bound. For example, descending from
		// 5000 takes ten steps to reach 4000; mAscend then becomes true, and the next step gives
		// 4100.
		if (pollCount % 10 == 0) {
			if (mAscend) {
				mTyrePressureMillibar += 100;
			} else {
				mTyrePressureMillibar -= 100;
			}
			
			if (mTyrePressureMillibar >= 6000) {
				mAscend = false;
			} else if (mTyrePressureMillibar <= 4000) {
				mAscend = true;
			}
		}
		
		// The pressure goes out little-endian in the last two bytes: 5000 is 0x1388, so lsb is
		// 0x88 and msb is 0x13.
		final int lsb = mTyrePressureMillibar & 0xFF;
		final int msb = (mTyrePressureMillibar >> 8) & 0xFF;
		
		int batteryStatus = 0x01;
		// Only polls whose count is divisible by 60 send 0x21 instead of 0x01. Every other byte of
		// that packet is built the same way as on other polls.
		if (pollCount%60 == 0){
			batteryStatus = 0x21;
		}
		
		final byte[] data = new byte[] {(byte) 0x01, (byte)batteryStatus, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte)lsb, (byte)msb};
		
		addPacketAnt(upTimeMs, data);
	}
}
