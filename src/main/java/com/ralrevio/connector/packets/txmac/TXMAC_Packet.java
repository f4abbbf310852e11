/*
 * Holds one motion reading, built either from explicit values or by decoding it with a Decoder.
 * The decoder path reads a fixed header followed by up to three optional fields, which the flags
 * byte switches on. Optional fields are kept as nullable Integers. The int getters turn a missing
 * value into 0, and the has methods tell a missing value apart from a real 0.
 */
package com.ralrevio.connector.packets.txmac;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class TXMAC_Packet extends Packet {

    private final int ma_x;

    private final int ma_y;

    private final int ma_z;

    private final int motionCount;

    private final int motionCountTime1024;

    /**
     * Null when the packet did not carry the field, and the same holds for tapCount and
     * verticalOsc.
     */
    private final Integer gctMs;

    private final Integer tapCount;

    private final Integer verticalOsc;

    public TXMAC_Packet(long timeStampMs, long upTimeMs, int ma_x, int ma_y, int ma_z, int motionCount, int motionCountTime1024, Integer gctMs, Integer tapCount, Integer verticalOsc) {
        super(PacketType.TXMAC_Packet, timeStampMs, upTimeMs);
        this.ma_x = ma_x;
        this.ma_y = ma_y;
        this.ma_z = ma_z;
        this.motionCount = motionCount;
        this.motionCountTime1024 = motionCountTime1024;
        this.gctMs = gctMs;
        this.tapCount = tapCount;
        this.verticalOsc = verticalOsc;
    }

    /**
     * Reads the fields in wire order: flags, motionCountTime1024, motionCount, then ma_x, ma_y and
     * ma_z. Moving any decoder call shifts every later field. Flags 0x5, for example, reads
     * tapCount and then verticalOsc and leaves gctMs null.
     */
    public TXMAC_Packet(Decoder decoder) {
        super(PacketType.TXMAC_Packet);
        int flags = decoder.uint8();
        motionCountTime1024 = decoder.uint16();
        motionCount = decoder.uint8();
        ma_x = decoder.uint24();
        ma_y = decoder.uint24();
        ma_z = decoder.uint24();
        // Optional fields follow in bit order: bit 0 is tapCount (uint8), bit 1 is gctMs (uint16)
        // and bit 2 is verticalOsc (uint16). An unset bit consumes nothing from the decoder.
        if ((flags & 0x1) > 0) {
            tapCount = decoder.uint8();
        } else {
            tapCount = null;
        }
        if ((flags & 0x2) > 0) {
            gctMs = decoder.uint16();
        } else {
            gctMs = null;
        }
        if ((flags & 0x4) > 0) {
            verticalOsc = decoder.uint16();
        } else {
            verticalOsc = null;
        }
    }

    public int getGctMs() {
        return gctMs != null ? gctMs : 0;
    }

    public int getMa_x() {
        return ma_x;
    }

    public int getMa_y() {
        return ma_y;
    }

    public int getMa_z() {
        return ma_z;
    }

    public int getMotionCount() {
        return motionCount;
    }

    public int getMotionCountTime1024() {
        return motionCountTime1024;
    }

    public int getTapCount() {
        return tapCount != null ? tapCount : 0;
    }

    public int getVerticalOsc() {
        return verticalOsc != null ? verticalOsc : 0;
    }

    public boolean hasGct() {
        return gctMs != null;
    }

    public boolean hasTapCount() {
        return tapCount != null;
    }

    public boolean hasVerticalOsc() {
        return verticalOsc != null;
    }

    @Override
    public String toString() {
        return "TXMAC_Packet [ma_x=" + ma_x + ", ma_y=" + ma_y + ", ma_z=" + ma_z + ", motionCount=" + motionCount + ", motionCountTime1024=" + motionCountTime1024 + ", gctMs=" + gctMs + ", tapCount=" + tapCount + ", verticalOsc=" + verticalOsc + "]";
    }
}
