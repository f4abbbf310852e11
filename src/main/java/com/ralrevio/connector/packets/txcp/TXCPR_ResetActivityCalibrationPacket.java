/*
 * Encodes the ResetActivityCalibration request and decodes its response, which carries only an
 * activity type after the response code. The request is two bytes, the opcode then the
 * activity-type code, so an activity type with code 2 is sent as 0x17 0x02.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * TXCP ResetActivityCalibration Response.
 * <p/>
 * TXCP Server -> Client
 */
public class TXCPR_ResetActivityCalibrationPacket extends TXCPR_Packet {

    private static final String TAG = "TXCPR_ResetActivityCalibrationPacket";

    /**
     * Taken from the response body, not from the request; nothing here compares it with the type
     * that was sent.
     */
    private final ActivityType activityType;

    private TXCPR_ResetActivityCalibrationPacket(@NonNull TXCP_RspCode rspCode,
                                                 @NonNull ActivityType activityType) {
        super(PacketType.TXCPR_ResetActivityCalibrationPacket, rspCode);
        this.activityType = activityType;
    }

    @Override
    public String toString() {
        return "TXCPR_ResetActivityCalibrationPacket [" + activityType + " " + getRspCode() + "]";
    }

    /**
     * @param activityType the activity type to be sent to the TXCR server
     * @return packet to be sent to the TXCR server
     */
    public static byte[] encodeReq(@NonNull ActivityType activityType) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.ResetActivityCalibration);
        encoder.uint8(activityType.getCode());
        return encoder.toByteArray();
    }

    /* decode */

    @Nullable
    public static TXCPR_ResetActivityCalibrationPacket decodeRsp(@NonNull TXCP_RspCode rspCode,
                                                                 @NonNull Decoder decoder) {
        ActivityType activityType;
        {
            // This byte is read whatever the response code is, and an unknown code drops the whole
            // response as null, so in that case the caller also loses the response code.
            int activityTypeCode = decoder.uint8();
            activityType = ActivityType.fromCode(activityTypeCode);
            if (activityType == null) {
                Log.e(TAG, "decodeRsp invalid activityTypeCode", activityTypeCode);
                return null;
            }
        }
        return new TXCPR_ResetActivityCalibrationPacket(rspCode, activityType);
    }

    public @NonNull
    ActivityType getActivityType() {
        return activityType;
    }
}
