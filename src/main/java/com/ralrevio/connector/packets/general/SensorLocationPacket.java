package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * The Sensor Location characteristic: one byte naming where the sensor is fitted, such as 5 for
 * the left crank or 6 for the right crank.
 */
public class SensorLocationPacket extends Packet {

	private static final String TAG = "SensorLocationPacket";

	private final int sensorLocation;

	private SensorLocationPacket(int sensorLocation) {
		super(PacketType.SensorLocationPacket);
		this.sensorLocation = sensorLocation;
	}

	/**
	 * @return the packet, or null if the payload is empty
	 */
	public static SensorLocationPacket decode(Decoder decoder) {
		if (decoder.remaining() < 1) {
			Log.e(TAG, "decode no data");
			return null;
		}
		return new SensorLocationPacket(decoder.uint8());
	}

	public int getSensorLocation() {
		return sensorLocation;
	}

	@Override
	public String toString() {
		return "SensorLocationPacket [sensorLocation=" + sensorLocation + "]";
	}
}
