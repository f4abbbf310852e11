/*
 * Decodes one activity summary, for the current session or a past one, from a Decoder and exposes
 * it through the ActivityDownload.ActivitySummary getters. The two static factories choose a wire
 * layout from the format number and return null on an unknown format or a decoding error instead
 * of throwing. The constructor consumes fields in a fixed order from the shared decoder, so the
 * decoder position after a call depends on which layout was read.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.packets.Packet;

/**
 * Summary of a current session or of a past session.
 */
public class TXCP_Summary implements ActivityDownload.ActivitySummary {

    /**
     * SESSION_SUMMARY_0 and CURRENT_SESSION_1 carry an average heart rate and a motion count after
     * the common fields; CURRENT_SESSION_0 ends after the activity type.
     */
    private enum Variant {
        SESSION_SUMMARY_0,
        CURRENT_SESSION_0,
        CURRENT_SESSION_1
    }

    @NonNull
    private final DateTime startTime;

    @NonNull
    private final TimeUtil duration;

    @NonNull
    private final ActivityType activityType;

    @Nullable
    private final Rate avgHeartrate;

    private final int motionCount;

    /**
     * Read order is start time (uint32), duration (uint16), one ignored value, activity type
     * (uint8), then for the longer layouts average heart rate (uint8) and motion count (uint16).
     */
    private TXCP_Summary(Variant variant, @NonNull Decoder decoder) throws Packet.PacketDecodingError {

        startTime = DateTime.from(decoder.uint32());
        duration = TimeUtil.from((double) decoder.uint16());

        decoder.readValue(); // not used

        ActivityType activityType = ActivityType.fromCode(decoder.uint8());
        // An unrecognised activity type code falls back to RUNNING rather than failing the decode.
        this.activityType = activityType == null ? ActivityType.RUNNING : activityType;

        switch (variant) {
            case SESSION_SUMMARY_0:
            case CURRENT_SESSION_1:
                avgHeartrate = Rate.from(decoder.uint8());
                motionCount = decoder.uint16();
                break;
            case CURRENT_SESSION_0:
                avgHeartrate = null;
                // -1 marks a motion count the layout does not carry; getNumber passes it on
                // unchanged.
                motionCount = -1;
                break;
            default:
                throw new Packet.PacketDecodingError("Unexpected enum constant " + variant);
        }
    }

    @Override
    @NonNull
    public ActivityType getActivityType() {
        return activityType;
    }

    /**
     * Returns the average heart rate, which is null for the CURRENT_SESSION_0 layout.
     */
    @Override
    @Nullable
    public Rate getRecord() {
        return avgHeartrate;
    }

    @Override
    @NonNull
    public TimeUtil getSource() {
        return duration;
    }

    @Override
    public int getNumber() {
        return motionCount;
    }

    @Override
    @NonNull
    public DateTime getDetails() {
        return startTime;
    }

    @Override
    public String toString() {
        return "TXCP_Summary [activityType=" + activityType + ", startTime=" + startTime
                + ", duration=" + duration + ", avgHeartrate=" + avgHeartrate + ", motionCount="
                + motionCount + "]";
    }

    /**
     * Format 0 and 1 pick the short and long current-session layouts; any other format returns
     * null without logging.
     */
    @Nullable
    public static TXCP_Summary decodeCurrentSession(int format, @NonNull Decoder decoder) {
        switch (format) {
            case 0:
                try {
                    return new TXCP_Summary(Variant.CURRENT_SESSION_0, decoder);
                } catch (Packet.PacketDecodingError ex) {
                    ex.printStackTrace();
                    return null;
                }
            case 1:
                try {
                    return new TXCP_Summary(Variant.CURRENT_SESSION_1, decoder);
                } catch (Packet.PacketDecodingError ex) {
                    ex.printStackTrace();
                    return null;
                }
        }
        return null;
    }

    @Nullable
    public static TXCP_Summary decodeSessionSummary(int format, @NonNull Decoder decoder) {

        if (format != 0) {
            Logger2.unexpected("Unexpected session summary format " + format);
            return null;
        }

        try {
            return new TXCP_Summary(Variant.SESSION_SUMMARY_0, decoder);
        } catch (Packet.PacketDecodingError ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
