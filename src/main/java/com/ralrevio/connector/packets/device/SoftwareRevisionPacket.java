package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Software Revision String of the Device Information service.
 */
public class SoftwareRevisionPacket extends Packet {

    private final String softwareRevision;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public SoftwareRevisionPacket(Decoder decoder) {
        super(PacketType.SoftwareRevisionPacket);
        this.softwareRevision = decoder.utf8();
    }

    public SoftwareRevisionPacket(String softwareRevision) {
        super(PacketType.SoftwareRevisionPacket);
        this.softwareRevision = softwareRevision;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    @Override
    public String toString() {
        return "SoftwareRevisionPacket [" + softwareRevision + "]";
    }
}
