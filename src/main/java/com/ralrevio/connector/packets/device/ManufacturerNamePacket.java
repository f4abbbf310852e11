package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Manufacturer Name String of the Device Information service.
 */
public class ManufacturerNamePacket extends Packet {

    private final String manufacturerName;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public ManufacturerNamePacket(Decoder decoder) {
        super(PacketType.ManufacturerNamePacket);
        this.manufacturerName = decoder.utf8();
    }

    public ManufacturerNamePacket(String manufacturerName) {
        super(PacketType.ManufacturerNamePacket);
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    @Override
    public String toString() {
        return "ManufacturerNamePacket [" + manufacturerName + "]";
    }
}
