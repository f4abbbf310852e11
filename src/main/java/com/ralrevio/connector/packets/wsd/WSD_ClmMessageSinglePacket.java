package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Convert;

/**
 * A CLM message that fits one packet: the rest of the payload after the op code.
 */
public class WSD_ClmMessageSinglePacket extends WSD_Packet {

    private final byte[] clmMessage;

    public WSD_ClmMessageSinglePacket(Decoder decoder) {
        super(PacketType.WSD_ClmMessageSinglePacket);
        clmMessage = decoder.copyRemaining();
    }

    public byte[] getClmMessage() {
        return clmMessage;
    }

    @Override
    public String toString() {
        return "WSD_ClmMessageSinglePacket [" + Convert.bytesToHexString(clmMessage) + "]";
    }
}
