package com.ralrevio.connector.packets.mam;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.XMotion.DeviceOrientation;

/**
 * The X counting part of a {@link MAM_Packet}: a flags byte, the device orientation code, then in
 * bit order the accumulated moving time (bit 0), time in the correct position (bit 1) and time in
 * an incorrect position (bit 2), each a uint16 in 1/1024 s that wraps.
 */
public class MAM_XCountInfo implements MAM_Packet.ActivityInfo {

    private final DeviceOrientation deviceOrientation;
    private final Integer accumMovingTime_1024s;
    private final Integer accumCorrectPosTime_1024s;
    private final Integer accumIncorrectPosTime_1024s;

    MAM_XCountInfo(Decoder decoder) {
        int flags = decoder.uint8();
        deviceOrientation = DeviceOrientation.fromCode(decoder.uint8());
        accumMovingTime_1024s = (flags & 0x1) != 0 ? decoder.uint16() : null;
        accumCorrectPosTime_1024s = (flags & 0x2) != 0 ? decoder.uint16() : null;
        accumIncorrectPosTime_1024s = (flags & 0x4) != 0 ? decoder.uint16() : null;
    }

    public DeviceOrientation getDeviceOrientation() {
        return deviceOrientation;
    }

    public boolean hasAccumMovingTime() {
        return accumMovingTime_1024s != null;
    }

    public int getAccumMovingTime_1024s() {
        return accumMovingTime_1024s != null ? accumMovingTime_1024s : 0;
    }

    public boolean hasAccumCorrectPosTime() {
        return accumCorrectPosTime_1024s != null;
    }

    public int getAccumCorrectPosTime_1024s() {
        return accumCorrectPosTime_1024s != null ? accumCorrectPosTime_1024s : 0;
    }

    public boolean hasAccumIncorrectPosTime() {
        return accumIncorrectPosTime_1024s != null;
    }

    public int getAccumIncorrectPosTime_1024s() {
        return accumIncorrectPosTime_1024s != null ? accumIncorrectPosTime_1024s : 0;
    }

    @Override
    public String toString() {
        return "MAM_XCountInfo [" + deviceOrientation + " moving=" + accumMovingTime_1024s
                + " correct=" + accumCorrectPosTime_1024s + " incorrect=" + accumIncorrectPosTime_1024s + "]";
    }
}
