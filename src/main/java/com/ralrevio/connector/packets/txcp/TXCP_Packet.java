/*
 * Turns raw TXCP bytes into packet objects and holds the wire constants shared by requests and
 * responses. create reads the leading type byte and returns null for event packets and unknown
 * types. It passes response packets to TXCPR_Packet.create, which continues from the next byte.
 * For example a buffer starting 0xFE 0x0C 0x01 is a response for opcode SetActivityType with
 * response code Success.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * TXCP Packet. Base class for all TXCP packets.
 */
public abstract class TXCP_Packet extends Packet {

    private static final String TAG = "TXCP_Packet";

    protected TXCP_Packet(int type) {
        super(type);
    }

    @Nullable
    public static TXCP_Packet create(@NonNull Decoder decoder) throws Packet.PacketDecodingError {
        final TXCP_TypeCode typeCode;
        {
            int typeCodeValue = decoder.uint8();
            typeCode = TXCP_TypeCode.fromCode(typeCodeValue);
            if (typeCode == null) {
                Log.e(TAG, "create invalid type code", typeCodeValue);
                return null;
            }
        }

        // EventPacket is recognised but not decoded, so event bytes give null just like an unknown
        // type byte.
        switch (typeCode) {
            case EventPacket:
                return null;
            case ResponsePacket:
                return TXCPR_Packet.create(decoder);
            // Both TXCP_TypeCode constants have their own case, so this branch is reachable only
            // if a constant is added to the enum without a matching case here.
            default:
                Log.assert_(typeCode);
                return null;
        }
    }

    /* TXCP_TypeCode */
    public enum TXCP_TypeCode {
        EventPacket(0xFD),
        ResponsePacket(0xFE),
        ;

        /**
         * Cached because values() builds a new array on each call; fromCode scans it linearly over
         * its two entries.
         */
        public static final TXCP_TypeCode[] VALUES = TXCP_TypeCode.values();

        private final int code;

        TXCP_TypeCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static @Nullable
        TXCP_TypeCode fromCode(int code) {
            for (TXCP_TypeCode v : VALUES) {
                if (v.code == code) return v;
            }
            return null;
        }
    }

    /* TXCP_OpCode */
    public static class TXCP_OpCode {

        /**
         * Opcodes are grouped by tens per feature area, and they are written and read with uint8,
         * so a value above 255 could never be matched; the largest is AbortOperation at 252.
         */
        public static final @TXCP_OpCodeEnum int GetDeviceTime = 1;
        public static final @TXCP_OpCodeEnum int SetDeviceTime = 2;

        public static final @TXCP_OpCodeEnum int GetActivityType = 11;
        public static final @TXCP_OpCodeEnum int SetActivityType = 12;

        public static final @TXCP_OpCodeEnum int GetActivityCalibration = 21;
        public static final @TXCP_OpCodeEnum int SetActivityCalibration = 22;
        public static final @TXCP_OpCodeEnum int ResetActivityCalibration = 23;

        public static final @TXCP_OpCodeEnum int GetCurrentSummary = 31;
        public static final @TXCP_OpCodeEnum int EraseActivities = 33;
        public static final @TXCP_OpCodeEnum int StopActivity = 32;

        public static final @TXCP_OpCodeEnum int GetSummaries = 41;
        public static final @TXCP_OpCodeEnum int GetActivity = 42;

        public static final @TXCP_OpCodeEnum int Vibrate = 61;

        public static final @TXCP_OpCodeEnum int GetDump = 71;

        public static final @TXCP_OpCodeEnum int GetAppConfig = 51;
        public static final @TXCP_OpCodeEnum int SetAppConfig = 52;
        public static final @TXCP_OpCodeEnum int ResetAppConfig = 53;

        public static final @TXCP_OpCodeEnum int AbortOperation = 252;

        /**
         * Source retention means this only lets lint check that annotated ints take one of the
         * listed values; decoded bytes are not checked by it at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                GetDeviceTime,
                SetDeviceTime,

                GetActivityType,
                SetActivityType,

                GetActivityCalibration,
                SetActivityCalibration,
                ResetActivityCalibration,

                GetCurrentSummary,
                EraseActivities,
                StopActivity,

                GetSummaries,
                GetActivity,

                Vibrate,

                GetDump,

                GetAppConfig,
                SetAppConfig,
                ResetAppConfig,

                AbortOperation,
        })
        public @interface TXCP_OpCodeEnum {
        }

    }
}
