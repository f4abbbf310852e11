/*
 * Base type for pedal monitor packets, and the entry point that sorts a received frame into the
 * right codec. decode requires at least 8 bytes and reads a page byte. Page 0x01 goes to
 * decodePage01, which switches on the command byte and, for sub-command families, on one more
 * byte. It then hands the decoder to PPM_ManualZeroCodec, PPM_ForcePreviewCodec,
 * PPM_MagnetCalibModeCodec, PPM_SensorModeCodec, PPM_MagnetStatusCodec, PPM_AutoZeroModeCodec or
 * PPM_CrankLengthCodec. Every other page goes to PPM_PedalMonitorCodec. Each codec relies on the
 * bytes already consumed here, so the read order is part of the contract.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base class for all Pioneer Pedal Monitor packets.
 */
public abstract class PPM_Packet extends Packet {
    private static final String TAG = "PPM_Packet";

    /**
     * Response command codes of page 0x01.
     */
    static class CommandCode {
        private static final int MANUAL_ZERO_RSP_OK = 0xAC;
        private static final int MANUAL_ZERO_RSP_FAIL = 0xAF;

        private static final int FORCE_PREVIEW_RSP = 0xEC;

        private static final int SUB_CMD_RSP_OK = 0x4C;
        private static final int SUB_CMD_RSP_FAIL = 0x4F;

        private static final int GENERAL_RSP = 0x5C;

        private static final int GET_CRANK_LENGTH_RSP = 0xDC;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CommandCodeEnum {}
    }

    /**
     * Sub commands for the {@code GENERAL_RSP} response.
     * Corresponds to the {@code GENERAL_REQ} request.
     */
    static class GeneralSubCommandCode {
        static final int GET_MAGNET_STATUS_RSP = 0x09;
        static final int GET_AUTO_ZERO_RSP = 0x0C;
        static final int SET_AUTO_ZERO_RSP = 0x0D;

        @Retention(RetentionPolicy.SOURCE)
        public @interface GeneralSubCommandCodeEnum {}
    }

    //=======================================================================================================
    // Decode
    //=======================================================================================================

    protected PPM_Packet(int type) {
        super(type);
    }

    /**
     * @return a PPM_Packet decoded from the data or null if corrupt.
     */
    public static PPM_Packet decode(Decoder d) {
        // A shorter frame is logged as hex and rejected with null before any byte is consumed.
        if (d.remaining() < 8) {
            Log.e(TAG, "decode invalid packet", Convert.bytesToHexString(d.copyRemaining()));
            return null;
        }

        int pageNumber = d.uint8();

        if (pageNumber != 0x01) {
            // d.reset() runs before the hand-off, so PPM_PedalMonitorCodec is not given a decoder
            // positioned after the page byte just read.
            d.reset();
            return PPM_PedalMonitorCodec.decode(d);
        }

        return decodePage01(d);
    }

    private static PPM_Packet decodePage01(Decoder d) {
        // 7 is the 8-byte frame minus the page byte already read.
        if (d.remaining() < 7) {
            Log.e(TAG, "decodePage01 invalid packet");
            return null;
        }

        int commandCode = d.uint8();

        boolean ok;

        switch (commandCode) {
            case PPM_Packet.CommandCode.MANUAL_ZERO_RSP_OK:
            case PPM_Packet.CommandCode.MANUAL_ZERO_RSP_FAIL:
                // ok is derived from which of the two codes arrived and is passed on, so the codec
                // never needs to see the command byte itself.
                ok = commandCode == PPM_Packet.CommandCode.MANUAL_ZERO_RSP_OK;
                return PPM_ManualZeroCodec.decodeRsp(d, ok);

            case PPM_Packet.CommandCode.FORCE_PREVIEW_RSP:
                return PPM_ForcePreviewCodec.decodeRsp(d);

            case PPM_Packet.CommandCode.SUB_CMD_RSP_OK:
            case PPM_Packet.CommandCode.SUB_CMD_RSP_FAIL:
                ok = commandCode == PPM_Packet.CommandCode.SUB_CMD_RSP_OK;
                // The family byte is consumed here, so the 0x06 and 0xF1 codecs then expect 5 body
                // bytes.
                int subCommandCode1 = d.uint8();
                switch (subCommandCode1) {
                    case 0x06: // magnet calibration mode
                        return PPM_MagnetCalibModeCodec.decodeRsp(d, ok);

                    case 0xF1: // sensor mode
                        return PPM_SensorModeCodec.decodeRsp(d, ok);

                    default:
                        Log.e(TAG, "decodePage01 unexpected subCommandCode1", subCommandCode1);
                        return null;
                }

            case PPM_Packet.CommandCode.GENERAL_RSP:
                // The sub-command is consumed here and also passed on as an argument, so the
                // codecs switch on it without reading it again.
                int subCommandCode = d.uint8();
                switch (subCommandCode) {
                    case PPM_Packet.GeneralSubCommandCode.GET_MAGNET_STATUS_RSP:
                        return PPM_MagnetStatusCodec.decodeRsp(d, subCommandCode);
                    case PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP:
                    case PPM_Packet.GeneralSubCommandCode.SET_AUTO_ZERO_RSP:
                        return PPM_AutoZeroModeCodec.decodeRsp(d, subCommandCode);
                    default:
                        Log.e(TAG, "decodePage01 invalid subCommandCode", subCommandCode);
                        return null;
                }

            case PPM_Packet.CommandCode.GET_CRANK_LENGTH_RSP:
                // Only the command byte has been consumed, leaving the 6-byte body that the crank
                // length codec expects.
                return PPM_CrankLengthCodec.decodeRsp(d);

            default:
                Log.e(TAG, "decodePage01 unexpected commandCode", commandCode);
                return null;
        }
    }

    //=======================================================================================================
    // Encode
    //=======================================================================================================

    /**
     * @param pounds the pressure
     * @return the encoded pressure
     */
    protected static int encodePressure(double pounds) {
        // Subtracts 50000 and truncates toward zero. For example, 51325.6 gives 1325, and any
        // value strictly between 49999 and 50001 gives 0.
        return (int) (pounds - 50000);
    }
}
