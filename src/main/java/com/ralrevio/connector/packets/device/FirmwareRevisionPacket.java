package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Firmware Revision String of the Device Information service, or the software version an ANT sensor reports.
 */
public class FirmwareRevisionPacket extends Packet {

    private final String firmwareRevisionName;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public FirmwareRevisionPacket(Decoder decoder) {
        super(PacketType.FirmwareRevisionPacket);
        this.firmwareRevisionName = decoder.utf8();
    }

    public FirmwareRevisionPacket(String firmwareRevisionName) {
        super(PacketType.FirmwareRevisionPacket);
        this.firmwareRevisionName = firmwareRevisionName;
    }

    public String getFirmwareRevisionName() {
        return firmwareRevisionName;
    }

    @Override
    public String toString() {
        return "FirmwareRevisionPacket [" + firmwareRevisionName + "]";
    }
}
