package com.ralrevio.connector.packets.mam;

import com.ralrevio.common.codecs.Decoder;

/**
 * The running part of a {@link MAM_Packet}: a flags byte, then in bit order the accumulated squared
 * jerk on X, Y and Z (bit 0, three uint24), the accumulated ground contact time in ms (bit 1,
 * uint16) and the accumulated vertical oscillation in mm (bit 2, uint16).
 */
public class MAM_RunningInfo implements MAM_Packet.ActivityInfo {

    private final boolean hasAccumJerk;
    private final int accumSquaredJerkX, accumSquaredJerkY, accumSquaredJerkZ;
    private final Integer accumGroundContactTimeMs;
    private final Integer accumVerticalOscillationMm;

    MAM_RunningInfo(Decoder decoder) {
        int flags = decoder.uint8();
        hasAccumJerk = (flags & 0x1) != 0;
        accumSquaredJerkX = hasAccumJerk ? decoder.uint24() : 0;
        accumSquaredJerkY = hasAccumJerk ? decoder.uint24() : 0;
        accumSquaredJerkZ = hasAccumJerk ? decoder.uint24() : 0;
        accumGroundContactTimeMs = (flags & 0x2) != 0 ? decoder.uint16() : null;
        accumVerticalOscillationMm = (flags & 0x4) != 0 ? decoder.uint16() : null;
    }

    public boolean hasAccumJerk() {
        return hasAccumJerk;
    }

    public int getAccumSquaredJerkX() {
        return accumSquaredJerkX;
    }

    public int getAccumSquaredJerkY() {
        return accumSquaredJerkY;
    }

    public int getAccumSquaredJerkZ() {
        return accumSquaredJerkZ;
    }

    public boolean hasAccumGroundContactTimeMs() {
        return accumGroundContactTimeMs != null;
    }

    public int getAccumGroundContactTimeMs() {
        return accumGroundContactTimeMs != null ? accumGroundContactTimeMs : 0;
    }

    public boolean hasAccumVerticalOscillation() {
        return accumVerticalOscillationMm != null;
    }

    public int getAccumVerticalOscillationMm() {
        return accumVerticalOscillationMm != null ? accumVerticalOscillationMm : 0;
    }

    @Override
    public String toString() {
        return "MAM_RunningInfo [jerk=" + accumSquaredJerkX + "/" + accumSquaredJerkY + "/" + accumSquaredJerkZ
                + " gct=" + accumGroundContactTimeMs + " vo=" + accumVerticalOscillationMm + "]";
    }
}
