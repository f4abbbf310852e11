/*
 * Encodes the SetActivityType request and decodes its response, which carries two activity types
 * after the response code: the requested one and the one reported as actual. decodeRsp reads them
 * as consecutive bytes, requested first, so swapping the two reads would swap what the getters
 * return. The packet is built whatever the response code, so callers check success() as well as
 * the two types.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * TXCP SetActivityType Response.
 * <p/>
 * TXCP Server -> Client
 */
public class TXCPR_SetActivityTypePacket extends TXCPR_Packet {

    private static final String TAG = "TXCPR_SetActivityTypePacket";

    /**
     * Taken from the first activity-type byte of the response body.
     */
    private final ActivityType requestedActivityType;

    /**
     * Taken from the second byte; the decoder accepts any known code here, whether or not it
     * equals the requested type.
     */
    private final ActivityType actualActivityType;

    private TXCPR_SetActivityTypePacket(@NonNull TXCP_RspCode rspCode,
                                        @NonNull ActivityType requestedActivityType,
                                        @NonNull ActivityType actualActivityType) {
        super(PacketType.TXCPR_SetActivityTypePacket, rspCode);
        this.requestedActivityType = requestedActivityType;
        this.actualActivityType = actualActivityType;
    }

    @Override
    public String toString() {
        return "TXCPR_SetActivityTypePacket [req=" + requestedActivityType + " act=" +
                actualActivityType + " " + getRspCode() + "]";
    }

    /**
     * @param activityType the activity type to be set. Note, the server may reject this activity
     *                     type.
     * @return packet to be sent to the TXCR server
     */
    public static byte[] encodeReq(@NonNull ActivityType activityType) {
        // The request is two bytes, opcode 12 (0x0C) followed by the activity-type code.
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.SetActivityType);
        encoder.uint8(activityType.getCode());
        return encoder.toByteArray();
    }

    /* decode */

    @Nullable
    public static TXCPR_SetActivityTypePacket decodeRsp(@NonNull TXCP_RspCode rspCode,
                                                        @NonNull Decoder decoder) {
        ActivityType requestedActivityType;
        {
            int requestedActivityTypeCode = decoder.uint8();
            requestedActivityType = ActivityType.fromCode(requestedActivityTypeCode);
            if (requestedActivityType == null) {
                Log.e(TAG, "decodeRsp invalid requestedActivityTypeCode",
                        requestedActivityTypeCode);
                return null;
            }
        }

        ActivityType actualActivityType;
        {
            // Reached only after the requested type decoded; if either byte is unknown the whole
            // response is discarded as null instead of being kept with one type missing.
            int actualActivityTypeCode = decoder.uint8();
            actualActivityType = ActivityType.fromCode(actualActivityTypeCode);
            if (actualActivityType == null) {
                Log.e(TAG, "decodeRsp invalid actualActivityTypeCode", actualActivityTypeCode);
                return null;
            }
        }

        return new TXCPR_SetActivityTypePacket(rspCode, requestedActivityType, actualActivityType);
    }

    public @NonNull
    ActivityType getActualActivityType() {
        return actualActivityType;
    }

    public @NonNull
    ActivityType getRequestedActivityType() {
        return requestedActivityType;
    }
}
