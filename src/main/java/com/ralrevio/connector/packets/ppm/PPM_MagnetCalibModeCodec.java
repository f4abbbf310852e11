/*
 * Builds 8-byte calibration-command requests that enter the magnet calibration mode, leave it with
 * or without saving, or query it. It decodes the replies into EnterRsp, ExitRsp or GetRsp.
 * PPM_Packet.decodePage01 handles command 0x4C (ok) or 0x4F (fail) followed by sub-command 0x06,
 * then calls decodeRsp with the ok flag. decodeRsp reads a second sub-command byte whose value
 * mirrors the action byte the encoders write: 0x00 enter, 0x01 exit and save, 0x02 exit without
 * saving, 0x03 get.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

/**
 * <pre>
 *      <b>CALIB_MODE_CMD_REQ = 0x4A</b> - Pioneer Calibration Command Request
 * </pre>
 */
public class PPM_MagnetCalibModeCodec {
    private static final String TAG = "PPM_MagnetCalibModeCodec";

    //=======================================================================================================

    public static class EnterRsp extends PPM_Packet {
        private final boolean mOk;
        private final int mErrorCode;

        protected EnterRsp(boolean ok, int errorCode) {
            super(PacketType.PPM_MagnetCalibModeCodec_EnterRsp);
            mOk = ok;
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public boolean isOk() {
            return mOk;
        }

        @Override
        public String toString() {
            return "PPM_MagnetCalibModeCodec.EnterRsp [" + mOk + " " + PPM_ErrorCode.toString(mErrorCode) + "]";
        }
    }

    /**
     * Reply to encodeExitReq. It carries the ok flag, the raw error byte, and whether the exit was
     * the saving variant.
     */
    public static class ExitRsp extends PPM_Packet {
        private final boolean mOk;
        private final int mErrorCode;
        private final boolean mSaved;

        protected ExitRsp(boolean ok, int errorCode, boolean saved) {
            super(PacketType.PPM_MagnetCalibModeCodec_ExitRsp);
            mOk = ok;
            mErrorCode = errorCode;
            mSaved = saved;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public boolean isOk() {
            return mOk;
        }

        public boolean isSaved() {
            return mSaved;
        }

        @Override
        public String toString() {
            return "PPM_MagnetCalibModeCodec.ExitRsp [" + mOk + " " + PPM_ErrorCode.toString(mErrorCode) + " " +
                    "saved=" + mSaved + "]";
        }
    }

    /**
     * Reply to encodeGetReq. It reports whether the sensor is currently in magnet calibration
     * mode.
     */
    public static class GetRsp extends PPM_Packet {
        private final boolean mOk;
        private final boolean mInMagCalMode;

        public GetRsp(boolean ok, boolean inMagCalMode) {
            super(PacketType.PPM_MagnetCalibModeCodec_GetRsp);
            mOk = ok;
            mInMagCalMode = inMagCalMode;
        }

        public boolean isInMagCalMode() {
            return mInMagCalMode;
        }

        public boolean isOk() {
            return mOk;
        }

        @Override
        public String toString() {
            return "PPM_MagnetCalibModeCodec.GetRsp [" + mOk + " inMagCalMode=" + mInMagCalMode + "]";
        }
    }

    //=======================================================================================================

    public static PPM_Packet decodeRsp(Decoder d, boolean ok) {
        // At this point the page byte, the command byte and sub-command 0x06 are consumed, so 5
        // bytes remain from an 8-byte packet. If fewer remain, the leftover bytes are logged as
        // hex and null is returned.
        if (d.remaining() < 7 - 2) {
            Log.e(TAG, "decode invalid packet", Convert.bytesToHexString(d.copyRemaining()));
            return null;
        }

        int subCommandCode = d.uint8();

        switch (subCommandCode) {
            case 0x01: // exit, saved
            case 0x02: // exit, not saved
                int errorCodeExit = d.uint8();
                // saved comes from the sub-command, not from a body byte: 0x01 gives true and 0x02
                // gives false.
                boolean saved = subCommandCode == 0x01;
                return new ExitRsp(ok, errorCodeExit, saved);

            case 0x00: // enter
                int errorCodeEnter = d.uint8();
                return new EnterRsp(ok, errorCodeEnter);

            case 0x03: // get
                int b0 = d.uint8();
                // Only a body byte of exactly 0x01 means the sensor is in calibration mode. Values
                // such as 0x00 or 0x02 both read as false.
                boolean inMagCalMode = b0 == 0x01;
                return new GetRsp(ok, inMagCalMode);

            default:
                Log.e(TAG, "decodeRsp invalid subCommandCode2", subCommandCode, "expect 0x00");
                return null;
        }
    }

    public static byte[] encodeEnterReq() {
        // The enter request is page 0x01, command 0x4A, sub-command 0x06, action 0x00, then four
        // 0xFF fillers, 8 bytes in all.
        Encoder e = new Encoder();
        e.uint8(0x01); //0x01
        e.uint8(0x4A); // CALIB_MODE_CMD_REQ
        e.uint8(0x06);
        e.uint8(0x00);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        return e.toByteArray();
    }

    public static byte[] encodeExitReq(boolean save) {
        Encoder e = new Encoder();
        e.uint8(0x01); //0x01
        e.uint8(0x4A); // CALIB_MODE_CMD_REQ
        e.uint8(0x06);
        // 0x01 asks to save on exit and 0x02 to discard. decodeRsp maps the echoed value back to
        // ExitRsp.isSaved.
        e.uint8(save ? 0x01 : 0x02);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        return e.toByteArray();
    }

    public static byte[] encodeGetReq() {
        Encoder e = new Encoder();
        e.uint8(0x01); //0x01
        e.uint8(0x4A); // CALIB_MODE_CMD_REQ
        e.uint8(0x06);
        // Action 0x03 queries the current mode, and the reply decodes to GetRsp.
        e.uint8(0x03);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);
        return e.toByteArray();
    }
}
