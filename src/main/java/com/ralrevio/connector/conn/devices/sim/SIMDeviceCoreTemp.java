/*
 * Simulates an ANT core body temperature sensor. Each 1 Hz poll queues an eight-byte packet whose
 * first six bytes are fixed and whose last two carry the temperature. The temperature comes from a
 * sine generator unless it is forced through the static setter, and that forced value is shared by
 * every instance.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.concurrent.atomic.AtomicInteger;

public class SIMDeviceCoreTemp extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_CORE_TEMP, "SIM_CORE_TEMP");

	/**
	 * Any negative value, including the initial -1, means no override.
	 */
	private final static AtomicInteger sForceBodyTempCelcius = new AtomicInteger(-1);

	private final IValueGenerator mGeneratorBodyTempCelcius = new SineWaveGenerator(35, 40, 6000);
	
	public SIMDeviceCoreTemp(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
	}
	
	@Override
	protected void onPoll_1Hz(long pollMs, long upTimeMs, long pollCount) {
		super.onPoll_1Hz(pollMs, upTimeMs, pollCount);
		
		final int forceBodyTemp = sForceBodyTempCelcius.get();
		// The reading is truncated to whole degrees before scaling, so readings move in
		// whole-degree steps: 37.8 is sent as 3700.
		final int bodyTempCelsius = forceBodyTemp<0 ? (int) mGeneratorBodyTempCelcius.get(upTimeMs) : forceBodyTemp;
		
		final Encoder encoder = new Encoder();
		// These six fixed header bytes must come before the temperature field.
		encoder.uint8(1);
		encoder.uint8(0);
		encoder.uint8(1);
		encoder.uint8(0);
		encoder.uint8(0);
		encoder.uint8(0);
		encoder.uint16(bodyTempCelsius * 100); // hundredths of a degree
		addPacketAnt(upTimeMs, encoder.toByteArray());
	}
	
	/**
	 * Passing a negative value returns every instance to generated readings.
	 */
	public static void setsForceBodyTempCelcius(int bodyTempCelcius) {
		sForceBodyTempCelcius.set(bodyTempCelcius);
	}
}
