package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Serial Number String of the Device Information service.
 */
public class SerialNumberPacket extends Packet {

    private final String serialNumber;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public SerialNumberPacket(Decoder decoder) {
        super(PacketType.SerialNumberPacket);
        this.serialNumber = decoder.utf8();
    }

    public SerialNumberPacket(String serialNumber) {
        super(PacketType.SerialNumberPacket);
        this.serialNumber = serialNumber;
    }

    /** The number an ANT sensor sends, as its decimal string. */
    public SerialNumberPacket(long serialNumber) {
        this(String.valueOf(serialNumber));
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return "SerialNumberPacket [" + serialNumber + "]";
    }
}
