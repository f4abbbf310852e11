/*
 * Builds the fixed eight-byte sensor mode requests and parses the reply into a GetRsp or SetRsp.
 * Every request starts with the same three bytes, 1, 74 and 241, followed by a mode byte: 0 reads
 * the mode, 3 selects single, 2 selects dual and 1 selects pedal monitor. decodeRsp switches on
 * that same mode byte, so its cases must stay in step with the encoders. These wire values differ
 * from the PPM_SensorMode constants; decodeRsp maps them to those constants only when building a
 * SetRsp.
 */
package com.ralrevio.connector.packets.ppm;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;

@Keep
public class PPM_SensorModeCodec {
    private static final String TAG = "PPM_SensorModeCodec";

    public static class GetRsp extends PPM_Packet {

        /**
         * Holds the mode byte exactly as received, not mapped to a PPM_SensorMode constant.
         */
        private final int mSensorMode;
        private final boolean mOk;

        protected GetRsp(boolean ok, int sensorMode) {
            super(PacketType.PPM_SensorModeCodec_GetRsp);
            mOk = ok;
            mSensorMode = sensorMode;
        }

        public int getSensorMode() {
            return mSensorMode;
        }

        public boolean isOk() {
            return mOk;
        }

        @NonNull
        @Override
        public String toString() {
            return "PPM_SensorModeCodec.GetRsp [" + mOk + " " + PioneerPedalMonitor.SensorMode.toString(mSensorMode) + "]";
        }
    }

    public static class SetRsp extends PPM_Packet {

        /**
         * Zero when the caller reported success; otherwise it holds the byte that followed the
         * mode byte in the reply.
         */
        private final int mErrorCode;
        private final int mSensorMode;

        public SetRsp(int errorCode, int sensorMode) {
            super(PacketType.PPM_SensorModeCodec_SetRsp);
            mErrorCode = errorCode;
            mSensorMode = sensorMode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public int getSensorMode() {
            return mSensorMode;
        }

        @NonNull
        @Override
        public String toString() {
            return "PPM_SensorModeCodec.SetRsp [" + PPM_ErrorCode.toString(mErrorCode) + " " +
                    PPM_SensorMode.toString(mSensorMode) + "]";
        }
    }

    @NonNull
    public static byte[] encodeGetReq() {
        Encoder encoder = new Encoder();

        encoder.uint8(1);
        encoder.uint8(74);
        encoder.uint8(241);
        encoder.uint8(0);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);

        return encoder.toByteArray();
    }

    @NonNull
    public static byte[] encodeEnterSingleModeReq() {
        Encoder encoder = new Encoder();

        encoder.uint8(1);
        encoder.uint8(74);
        encoder.uint8(241);
        encoder.uint8(3);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);

        return encoder.toByteArray();
    }

    @NonNull
    public static byte[] encodeEnterDualModeReq(int packetRate) {
        Encoder encoder = new Encoder();

        encoder.uint8(1);
        encoder.uint8(74);
        encoder.uint8(241);
        encoder.uint8(2);
        // The packet rate fills the two bytes that the other requests set to 0xFF; its byte order
        // is whatever Encoder.uint16 writes.
        encoder.uint16(packetRate);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);

        return encoder.toByteArray();
    }

    @NonNull
    public static byte[] encodeEnterPedalMonitorModeReq() {
        Encoder encoder = new Encoder();

        encoder.uint8(1);
        encoder.uint8(74);
        encoder.uint8(241);
        encoder.uint8(1);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);

        return encoder.toByteArray();
    }

    /**
     * Reads from the decoder's current position without rewinding and needs at least five bytes
     * left. The caller supplies ok, which decides whether the byte after the mode byte is treated
     * as an error code or ignored.
     */
    @Nullable
    public static PPM_Packet decodeRsp(@NonNull Decoder decoder, boolean ok) {
        if (decoder.remaining() < 5) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        int packType = decoder.uint8();

        switch (packType) {
            case 0:
                // In a get reply, the byte after the mode byte is the current mode, passed on raw
                // together with ok.
                int sensorModeGet = decoder.uint8();
                return new GetRsp(ok, sensorModeGet);

            case 3: {
                int sensorModeSetSuccess = decoder.uint8();
                // On success this byte is dropped and the error code is 0; on failure the byte
                // itself becomes the error code. Wire value 3 maps to SINGLE here, 2 to DUAL below
                // and 1 to PEDALLING_MONITOR.
                int errorCodeSucess = ok ? 0 : sensorModeSetSuccess;
                return new SetRsp(errorCodeSucess, PPM_SensorMode.SINGLE);
            }
            case 2: {
                int sensorModeSetFail = decoder.uint8();
                int errorCodeFail = ok ? 0 : sensorModeSetFail;
                return new SetRsp(errorCodeFail, PPM_SensorMode.DUAL);
            }
            case 1: {
                int sensorModeSetPend = decoder.uint8();
                int errorCodePend = ok ? 0 : sensorModeSetPend;
                return new SetRsp(errorCodePend, PPM_SensorMode.PEDALLING_MONITOR);
            }
            // An unknown mode byte returns null without logging.
            default:
                return null;
        }
    }
}
