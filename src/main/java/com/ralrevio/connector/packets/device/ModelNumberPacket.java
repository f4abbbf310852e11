package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The Model Number String of the Device Information service.
 */
public class ModelNumberPacket extends Packet {

    private final String modelNumber;

    /** Decodes the characteristic value, a UTF-8 string that fills the whole payload. */
    public ModelNumberPacket(Decoder decoder) {
        super(PacketType.ModelNumberPacket);
        this.modelNumber = decoder.utf8();
    }

    public ModelNumberPacket(String modelNumber) {
        super(PacketType.ModelNumberPacket);
        this.modelNumber = modelNumber;
    }

    /** The number an ANT sensor sends, as its decimal string. */
    public ModelNumberPacket(int modelNumber) {
        this(String.valueOf(modelNumber));
    }

    public String getModelNumber() {
        return modelNumber;
    }

    @Override
    public String toString() {
        return "ModelNumberPacket [" + modelNumber + "]";
    }
}
