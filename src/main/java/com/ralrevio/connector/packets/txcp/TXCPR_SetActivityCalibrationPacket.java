package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * TXCP SetActivityCalibration Response.
 * <p/>
 * TXCP Server -> Client
 */
public class TXCPR_SetActivityCalibrationPacket extends TXCPR_Packet {

    private static final String TAG = "TXCPR_SetActivityCalibrationPacket";

    private final ActivityType activityType;

    /**
     * The part number echoed by the server, so a response can be paired with the chunk sent under
     * the same part.
     */
    private final int part;

    private TXCPR_SetActivityCalibrationPacket(@NonNull TXCP_RspCode rspCode,
                                               @NonNull ActivityType activityType, int part) {
        super(PacketType.TXCPR_SetActivityCalibrationPacket, rspCode);
        this.activityType = activityType;
        this.part = part;
    }

    @Override
    public String toString() {
        return "TXCPR_SetActivityCalibrationPacket [" + activityType + " " + part + " " +
                getRspCode() + "]";
    }

    /**
     * @param activityType the activity type to be sent to the TXCR server
     * @param part         the part of the data - if multiple parts are sent
     * @param data         the calibration data to be sent to the TXCR server
     * @return packet to be sent to the TXCR server
     */
    public static byte[] encodeReq(@NonNull ActivityType activityType, int part, @NonNull byte[] data) {
        // Data goes out in chunks of 1 to 15 bytes, so the largest request is 3 header bytes plus
        // 15, or 18 bytes. Twenty bytes of calibration take two calls, of 15 and 5 bytes, each
        // with its own part. A null array throws NullPointerException here.
        if ((data.length < 1) || (data.length > 15))
            throw new IllegalArgumentException("TXCPR_SetActivityCalibrationPacket.encodeRequest" +
                    "() data must be between 1-15 bytes long (inclusive)");
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.SetActivityCalibration);
        encoder.uint8(activityType.getCode());
        encoder.uint8(part);
        encoder.bytes(data);
        return encoder.toByteArray();
    }

    /* decode */

    @Nullable
    public static TXCPR_SetActivityCalibrationPacket decodeRsp(@NonNull TXCP_RspCode rspCode,
                                                               @NonNull Decoder decoder) {
        ActivityType activityType;
        {
            int activityTypeCode = decoder.uint8();
            activityType = ActivityType.fromCode(activityTypeCode);
            if (activityType == null) {
                Log.e(TAG, "decodeRsp invalid activityTypeCode", activityTypeCode);
                return null;
            }
        }

        // The response echoes the activity code and part but carries no data, unlike the
        // GetActivityCalibration response.
        int part = decoder.uint8();

        return new TXCPR_SetActivityCalibrationPacket(rspCode, activityType, part);
    }

    public @NonNull
    ActivityType getActivityType() {
        return activityType;
    }

    public int getPart() {
        return part;
    }
}
