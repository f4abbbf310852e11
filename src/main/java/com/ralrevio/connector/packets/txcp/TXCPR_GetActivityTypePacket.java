/*
 * Builds the one-byte GetActivityType request and turns the matching response body into a packet
 * holding the response code and the reported activity type. TXCPR_Packet.create reads the type,
 * opcode and response-code bytes first, then calls decodeRsp with the decoder on the activity-type
 * byte.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * TXCP GetActivityType Response.
 * <p/>
 * TXCP Server -> Client
 */
public class TXCPR_GetActivityTypePacket extends TXCPR_Packet {

    private static final String TAG = "TXCPR_GetActivityTypePacket";

    private final ActivityType activityType;

    private TXCPR_GetActivityTypePacket(@NonNull TXCP_RspCode rspCode,
                                        @NonNull ActivityType activityType) {
        super(PacketType.TXCPR_GetActivityTypePacket, rspCode);
        this.activityType = activityType;
    }

    @Override
    public String toString() {
        return "TXCPR_GetActivityTypePacket [" + activityType + " " + getRspCode() + "]";
    }

    /**
     * @return packet to be sent to the TXCR server
     */
    public static byte encodeReq() {
        // The request is only the opcode byte 11 with no parameters, so this returns a single byte
        // instead of an Encoder array.
        return TXCP_OpCode.GetActivityType;
    }

    /* decode */

    @Nullable
    public static TXCPR_GetActivityTypePacket decodeRsp(@NonNull TXCP_RspCode rspCode,
                                                        @NonNull Decoder decoder) {
        ActivityType activityType;
        {
            // This byte is read whatever the response code is, so even a failed response must
            // carry a known activity-type code or it is dropped as null.
            int activityTypeCode = decoder.uint8();
            activityType = ActivityType.fromCode(activityTypeCode);
            if (activityType == null) {
                Log.e(TAG, "decodeRsp invalid activityTypeCode", activityTypeCode);
                return null;
            }
        }

        return new TXCPR_GetActivityTypePacket(rspCode, activityType);
    }

    public @NonNull
    ActivityType getActivityType() {
        return activityType;
    }
}
