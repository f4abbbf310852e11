package com.ralrevio.connector.packets.bolt;

import com.ralrevio.connector.packets.Packet;

/**
 * Base of the packets exchanged with a BOLT head unit.
 */
public abstract class BPacket extends Packet {

	protected BPacket(@PacketType.PacketTypeEnum int packetType) {
		super(packetType);
	}
}
