package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Device Name characteristic of the GAP service: a UTF-8 string that fills the payload.
 */
public class DeviceNamePacket extends Packet {

	private final String deviceName;

	public DeviceNamePacket(Decoder decoder) {
		super(PacketType.DeviceNamePacket);
		this.deviceName = decoder.utf8();
	}

	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String toString() {
		return "DeviceNamePacket [deviceName=" + deviceName + "]";
	}
}
