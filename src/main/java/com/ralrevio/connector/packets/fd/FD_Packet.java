/*
 * Wraps a raw FD payload: the constructor keeps every byte left in the decoder, untouched, and
 * toString prints them as a signed byte list.
 */
package com.ralrevio.connector.packets.fd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

public class FD_Packet extends Packet {

    private final byte[] data;

    /**
     * Keeps every byte from the decoder's current position onward, uninterpreted, under
     * PacketType.FD_Packet.
     */
    public FD_Packet(Decoder decoder) {
        super(PacketType.FD_Packet);

        this.data = decoder.copyRemaining();
    }

    /**
     * Returns the stored array itself, not a copy, so any change a caller makes is seen by this
     * packet.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FD_Packet [data=" + Arrays.toString(data) + "]";
    }

}
