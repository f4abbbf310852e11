/*
 * Simulates a Bluetooth LE power meter that queues a Cycling Power Measurement on 0x2A63 every 10
 * Hz poll. Power is the sum of two sine generators and balance comes from a third. Broadcast
 * intents received by an inner listener can override either value through fields that the poll
 * reads. The constructor starts the listener and disconnect stops it.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceBtlePwr extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.WAHOO_POWER_PEDALS_LEFT, "WAHOO_POWER_PEDALS");
	
	private static final int UUID_POWER_MEASUREMENT = 0x2A63;
	
	private final IValueGenerator mGeneratorPowerWatts1 = new SineWaveGenerator(100, 200, 60000);
	private final IValueGenerator mGeneratorPowerWatts2 = new SineWaveGenerator(100, 200, 600000);
	private final IValueGenerator mGeneratorBalancePer = new SineWaveGenerator(25, 75, 300000);
	
	public SIMDeviceBtlePwr(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
		
		// The listener is started here and stopped in disconnect, so each instance has its own
		// registration for that span.
		mTestReceiver.start(context);
	}

	@Override
	public void disconnect() {
		super.disconnect();
		
		mTestReceiver.stop();
	}

	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
		simulateCpmmData(upTimeMs);
	}

	private long mUpTimeMs = 0;
	
	private void simulateCpmmData(long upTimeMs) {
		
		// The first poll's uptime becomes the time origin, so the generators and the 180-second
		// window are timed from that poll.
		if (mUpTimeMs == 0) {
			mUpTimeMs = upTimeMs;
		}
		
		final long intervalMs = upTimeMs - mUpTimeMs;
		final long intervalS = intervalMs / 1000;
		
		// Power
		int tmpPowerW = mPowerW;
		// The generators are used only while no power override is set. A forced value also skips
		// the 1200 W marker.
		if (mPowerW < 0) {
			tmpPowerW = (int) (mGeneratorPowerWatts1.get(intervalMs) + mGeneratorPowerWatts2.get(intervalMs));
			// The test holds for seconds 0 to 9, 180 to 189 and so on, so the simulation opens
			// with the 1200 W marker.
			if (intervalS % 180 < 10) {
				// mark every 180 seconds for 10 seconds
				tmpPowerW = 1200;
			}
		}
		
		// Power is sent little-endian: 1200 is 0x04B0, so 0xB0 goes first and 0x04 second.
		final byte powerLsb = (byte) (tmpPowerW & 0xFF);
		final byte powerMsb = (byte) ((tmpPowerW >> 8) & 0xFF);
		
		// Balance
		int tmpBalancePerc = mBalancePerc;
		if (mBalancePerc < 0) {
			tmpBalancePerc = (int) mGeneratorBalancePer.get(intervalMs);
		}
		
		// The balance percentage is doubled before the byte cast, so 50 percent is sent as 100.
		final byte balance = (byte) (tmpBalancePerc*2);
		
		// CPMM
		byte flags = 0x03;
		byte pedalPowerBalance = 0x00;

		// The payload order is flags, a zero balance byte, power low byte, power high byte, then
		// the doubled balance.
		final byte[] data = new byte[] {
				flags, pedalPowerBalance,
				powerLsb, powerMsb,
				balance};
		
		addPacketBtle(upTimeMs, UUID_POWER_MEASUREMENT, data);
	}
	
	/**
	 * -1 means no override. The listener below writes these fields and simulateCpmmData reads them
	 * on every poll.
	 */
	private int mPowerW = -1;
	private int mBalancePerc = -1;
	
	/**
	 * Handles two actions under a fixed prefix. Each reads an int extra with a default of -1, so
	 * an intent without the extra restores the generated value.
	 */
	private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

		static final String PREFIX = "com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxBtlePowerOnly.";

		static final String SET_POWER_WATTS   = PREFIX + "SET_POWER_WATTS";
		static final String SET_BALANCE_PERC  = PREFIX + "SET_BALANCE_PERC";
		
		@Override
		protected void onReceive(String action, Intent data) {
			Log.w(TAG(), "", action);
			switch (action) {
			case SET_POWER_WATTS:
				mPowerW = data.getIntExtra("powerWatts", -1);
				break;
			case SET_BALANCE_PERC:
				mBalancePerc = data.getIntExtra("balancePerc ", -1);
				break;
			default:
				// Any other action is logged as a failure and leaves both overrides unchanged.
				Log.e(TAG(), "onReceive", action, "FAILED");
			}
		}

		@Override
		protected void populateFilter(IntentFilter filter) {
			filter.addAction(SET_POWER_WATTS);
			filter.addAction(SET_BALANCE_PERC);
		}
		
	};
}
