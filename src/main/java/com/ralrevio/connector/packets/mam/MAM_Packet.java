package com.ralrevio.connector.packets.mam;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.packets.Packet;

/**
 * Motion analysis measurement. Layout: a flags byte, the activity type code, then the fields the
 * flags announce, in bit order. Bit 0: motion count (uint8) and the time of the last motion event
 * (uint16, 1/1024 s). Bit 1: tap detect event counter (uint8). Bit 2: information specific to the
 * activity type, see {@link MAM_RunningInfo} and {@link MAM_XCountInfo}.
 */
public class MAM_Packet extends Packet {

    /** The part of the packet that depends on the activity type. */
    public interface ActivityInfo {
    }

    private final ActivityType activityType;
    private final Integer motionCount;
    private final int lastMotionEventTime_1024s;
    private final Integer tapDetectEventCounter;
    private final ActivityInfo activityInfo;

    public MAM_Packet(Decoder decoder) {
        super(PacketType.MAM_Packet);
        int flags = decoder.uint8();
        // Null for an unknown code; the helpers skip such packets.
        activityType = ActivityType.fromCode(decoder.uint8());
        if ((flags & 0x1) != 0) {
            motionCount = decoder.uint8();
            lastMotionEventTime_1024s = decoder.uint16();
        } else {
            motionCount = null;
            lastMotionEventTime_1024s = 0;
        }
        tapDetectEventCounter = (flags & 0x2) != 0 ? decoder.uint8() : null;
        if ((flags & 0x4) != 0 && activityType == ActivityType.RUNNING) {
            activityInfo = new MAM_RunningInfo(decoder);
        } else if ((flags & 0x4) != 0 && activityType == ActivityType.X_COUNTING) {
            activityInfo = new MAM_XCountInfo(decoder);
        } else {
            activityInfo = null;
        }
    }

    /** @return the activity type, or null if its code is unknown */
    public ActivityType getActivityType() {
        return activityType;
    }

    /** @return a {@link MAM_RunningInfo} or {@link MAM_XCountInfo}, or null if absent */
    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public boolean hasMotionCountInfo() {
        return motionCount != null;
    }

    /** @return the motion count, 0 if absent; it wraps at {@link #getMotionCountRollover()} */
    public int getMotionCount() {
        return motionCount != null ? motionCount : 0;
    }

    public int getMotionCountRollover() {
        return 0xFF;
    }

    public int getLastMotionEventTime_1024s() {
        return lastMotionEventTime_1024s;
    }

    public boolean hasTapDetectEventCounter() {
        return tapDetectEventCounter != null;
    }

    public long getTapDetectEventCounter() {
        return tapDetectEventCounter != null ? tapDetectEventCounter : 0;
    }

    @Override
    public String toString() {
        return "MAM_Packet [" + activityType + " motionCount=" + motionCount + " time="
                + lastMotionEventTime_1024s + " taps=" + tapDetectEventCounter + " " + activityInfo + "]";
    }
}
