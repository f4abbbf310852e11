/*
 * Simulates a Bluetooth LE running speed and cadence footpod. On each 1 Hz poll it samples sine
 * generators for cadence and stride length and advances a rate accumulator that supplies speed and
 * total distance. encodeRscm packs these values into an RSC Measurement payload, which is queued
 * on characteristic 0x2A53. The 10 Hz poll does nothing.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.RateAccumGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceBtleFootpod extends SIMDeviceCrux {

	public static final ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_FOOTPOD, "FOOTPOD-1");
	
	/**
	 * This is the standard Bluetooth GATT characteristic UUID for RSC Measurement.
	 */
	private static final int UUID_RSC_MEASUREMENT = 0x2A53;
	
	private final IValueGenerator mGeneratorRunCadSpm = new SineWaveGenerator(40, 100, 120000);
	/**
	 * Wraps a speed sine generator. The poll reads its output back through getRateEps as speed and
	 * through getTotalEvents as the distance total.
	 */
	private final RateAccumGenerator mGeneratorRunSpeedMps = new RateAccumGenerator(new SineWaveGenerator(0, 12.5, 60000));
	private final IValueGenerator mGeneratorStrideMeters =  new SineWaveGenerator(0, 2.3, 60000);

	public SIMDeviceBtleFootpod(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
		super(context, connectionParams, cruxTrackCfg, sensorId, observer);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	protected void onPoll_1Hz(long pollMs, long upTimeMs, long pollCount) {
		super.onPoll_1Hz(pollMs, upTimeMs, pollCount);
		
		// The generator output is treated as steps per minute and divided by 60, so 90 becomes 1.5
		// per second.
		final float runCad = (float) mGeneratorRunCadSpm.get(upTimeMs) / 60;
		
		// next is called with this poll's uptime before the rate and the total are read.
		mGeneratorRunSpeedMps.next(upTimeMs);
		final float runSpeed = (float) mGeneratorRunSpeedMps.getRateEps();
		// The total is truncated to whole metres, so the encoded distance always ends in a zero
		// tenth.
		final int totalDistance = (int) mGeneratorRunSpeedMps.getTotalEvents();

		final float strideLength = (float) mGeneratorStrideMeters.get(upTimeMs);
		
		byte[] rscm = encodeRscm(true, runSpeed, runCad, strideLength, totalDistance);
		
		addPacketBtle(upTimeMs, UUID_RSC_MEASUREMENT, rscm);
	}
	
	/**
	 * Builds the payload as a flags byte followed by speed, cadence, and the optional stride
	 * length and total distance fields. Passing Float.MAX_VALUE for an optional value clears its
	 * flag and omits its field.
	 */
	private byte[] encodeRscm(boolean running, 
			float instantaneousSpeedMps, float instantaneousCadenceSps, 
			float instantaneousStrideLengthM, float totalDistanceM) {

		boolean isInstantaneousStrideLengthPresent = instantaneousStrideLengthM != Float.MAX_VALUE;
		
		boolean isTotalDistancePresent = totalDistanceM != Float.MAX_VALUE;
		
		boolean isRunning = running;
		
		Encoder encoder = new Encoder();
		// The flag arguments are passed in this order: stride present, distance present, running,
		// then five false values.
		encoder.flags(isInstantaneousStrideLengthPresent, isTotalDistancePresent, isRunning,
				      false, false, false, false, false);
		
		
		// Instantaneus Speed
		if (instantaneousSpeedMps <= 255) {
			
			// Speed is scaled by 256, so 3.5 m/s encodes as 896. Speeds above 255 send 0xFFFF
			// instead.
			int instantaneousSpeed256   = (int) (instantaneousSpeedMps * 256);
			
			encoder.uint16(instantaneousSpeed256);
			
		} else {
			
			encoder.uint16(0xFFFF);
		}
		
		// Instantaneus Cadence
		float instantaneousCadence2 = instantaneousCadenceSps * 2;
		// The bound keeps the encoded value within a byte, because 4.25 times 60 is 255. For
		// example, 1.5 per second doubles to 3.0 and encodes as 180; any cadence whose double is
		// above 4.25 sends 0xFF.
		if (instantaneousCadence2 <= 4.25) {
			
			int instantaneousCadence128 = (int) (instantaneousCadence2 * 60);
			
			encoder.uint8(instantaneousCadence128);
			
		} else {
			
			encoder.uint8(0xFF);
		}
		
		// Instantaneus Stride Length
		if (isInstantaneousStrideLengthPresent) {
		
			if (instantaneousStrideLengthM <= 655.35F) {
				
				// Stride is sent in centimetres, rounded to the nearest one: 1.234 m becomes 123.
				// 655.35 m maps to 65535, the largest uint16.
				int instantaneousStrideLengthCm   = Math.round(instantaneousStrideLengthM * 100);
				
				encoder.uint16(instantaneousStrideLengthCm);
				
			} else {
				
				encoder.uint16(0xFFFF);
			}
		}
		
		// Total Distance
		if (isTotalDistancePresent) {
			
			if (totalDistanceM <= 429496740F) {
				
				// Distance goes out in tenths of a metre, so 42 m becomes 420. Values above the
				// bound send 0xFFFFFFFF instead.
				long totalDistanceDm10   = (long) (totalDistanceM * 10);
				
				encoder.uint32(totalDistanceDm10);
				
			} else {
				
				encoder.uint32(0xFFFFFFFFL);
			}
		}
		
		return encoder.toByteArray();
	}

	@Override
	protected void onPoll_10Hz(long pollMs, long upTimeMs, long pollCount) {
	}
}
