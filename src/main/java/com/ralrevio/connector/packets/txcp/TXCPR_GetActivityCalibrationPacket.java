package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;

import java.util.Arrays;

/**
 * TXCP GetActivityCalibration Response.
 * <p/>
 * TXCP Server -> Client
 */
public class TXCPR_GetActivityCalibrationPacket extends TXCPR_Packet {

    private static final String TAG = "TXCPR_GetActivityCalibrationPacket";

    /**
     * Decodes the response to a GetActivityCalibration request. The response carries the activity
     * code, the part number and, on success only, that part's calibration bytes.
     */
    private final ActivityType activityType;

    /**
     * Null unless the response code was Success. Otherwise it holds every byte after the activity
     * code and part, which may be none.
     */
    private final @Nullable
    byte[] data;

    private final int part;

    private TXCPR_GetActivityCalibrationPacket(@NonNull TXCP_RspCode rspCode,
                                               @NonNull ActivityType activityType, int part,
                                               @Nullable byte[] data) {
        super(PacketType.TXCPR_GetActivityCalibrationPacket, rspCode);
        this.activityType = activityType;
        this.part = part;
        this.data = data;
    }

    @Override
    public String toString() {
        return "TXCPR_GetActivityCalibrationPacket [" + activityType + " " + part + " " + Arrays.toString(data) +
                " " + getRspCode() + "]";
    }

    /**
     * @param activityType the activity type to request calibration data for
     * @param part         part of data, if more than 15 bytes are present on the TXCP Server
     * @return packet to be sent to the TXCR server
     */
    public static byte[] encodeReq(@NonNull ActivityType activityType, int part) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.GetActivityCalibration);
        encoder.uint8(activityType.getCode());
        // The request is three bytes: opcode 21, activity code, part. For example, activity code
        // 0x05 with part 1 encodes as 15 05 01.
        encoder.uint8(part);
        return encoder.toByteArray();
    }

    /* decode */

    @Nullable
    public static TXCPR_GetActivityCalibrationPacket decodeRsp(@NonNull TXCP_RspCode rspCode,
                                                               @NonNull Decoder decoder) {
        // The decoder must already be past the type, opcode and response code bytes read by the
        // create methods. This reads the activity code, then the part, then the rest. An unknown
        // activity code discards the whole response.
        ActivityType activityType;
        {
            int activityTypeCode = decoder.uint8();
            activityType = ActivityType.fromCode(activityTypeCode);
            if (activityType == null) {
                Log.e(TAG, "decode invalid activityTypeCode", activityTypeCode);
                return null;
            }
        }

        int part = decoder.uint8();

        // Failed responses keep no payload even if bytes follow, so getData() returns null for
        // them.
        byte[] data = rspCode.success() ? decoder.copyRemaining() : null;

        return new TXCPR_GetActivityCalibrationPacket(rspCode, activityType, part, data);
    }

    public @Nullable
    byte[] getData() {
        return data;
    }

    public @NonNull
    ActivityType getActivityType() {
        return activityType;
    }

    /**
     * @return part of data, if more than 15 bytes are present on the TXCP Server
     */
    public int getPart() {
        return part;
    }
}
