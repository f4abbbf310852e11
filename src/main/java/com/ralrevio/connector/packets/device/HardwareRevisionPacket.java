package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Hardware Revision String of the Device Information service.
 */
public class HardwareRevisionPacket extends Packet {

    private final String hardwareRevision;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public HardwareRevisionPacket(Decoder decoder) {
        super(PacketType.HardwareRevisionPacket);
        this.hardwareRevision = decoder.utf8();
    }

    public HardwareRevisionPacket(String hardwareRevision) {
        super(PacketType.HardwareRevisionPacket);
        this.hardwareRevision = hardwareRevision;
    }

    /** The number an ANT sensor sends, as its decimal string. */
    public HardwareRevisionPacket(int hardwareRevision) {
        this(String.valueOf(hardwareRevision));
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    @Override
    public String toString() {
        return "HardwareRevisionPacket [" + hardwareRevision + "]";
    }
}
