/*
 * Builds the 8-byte requests that read or set a sensor's auto-zero mode, and turns the matching
 * replies into GetRsp or SetRsp packets. PPM_Packet.decodePage01 consumes the page byte, the
 * GENERAL_RSP command byte and the sub-command byte, then calls decodeRsp with that sub-command.
 * decodeGetRsp reads the sub-command itself, so it expects the decoder positioned just after the
 * command byte. Both request encoders reuse the response sub-command constants as the request's
 * sub-command byte.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * <pre>
 *      <b>GENERAL_REQ = 0x5A</b> - Pioneer General Request
 * </pre>
 */
public class PPM_AutoZeroModeCodec {
    private static final String TAG = "PPM_AutoZeroModeCodec";

    //=======================================================================================================

    /**
     * PPM_AutoZeroModeCodec_GetRsp
     */
    public static class GetRsp extends PPM_Packet {
        private final boolean mAutoZero;
        private final boolean mAutoZeroSupport;

        /**
         * Takes the support flag first and the current mode second, matching flags[0] and flags[1]
         * as read by both decoders.
         */
        protected GetRsp(boolean autoZeroSupport, boolean autoZero) {
            super(PacketType.PPM_AutoZeroModeCodec_GetRsp);
            mAutoZeroSupport = autoZeroSupport;
            mAutoZero = autoZero;
        }

        /**
         * Whether the sensor has been set to auto-zero.
         *
         * @return is the sensor currently set to auto-zero.
         */
        public boolean isInAutoZeroMode() {
            return mAutoZero;
        }

        /**
         * Whether the sensor supports setting of an auto-zero mode.
         *
         * @return whether the sensor supports setting of an auto-zero mode.
         */
        public boolean isAutoZeroModeSupported() {
            return mAutoZeroSupport;
        }

        @Override
        public String toString() {
            return "PPM_AutoZeroModeCodec.GetRsp [autoZeroSupport=" + mAutoZeroSupport + " autoZero=" + mAutoZero + "]";
        }
    }

    //=======================================================================================================

    /**
     * PPM_AutoZeroModeCodec_SetRsp
     * <pre>
     *     SUB_CMD_SET_AUTO_ZERO_RSP = 0x0D
     * </pre>
     */
    public static class SetRsp extends PPM_Packet {
        protected SetRsp() {
            super(PacketType.PPM_AutoZeroModeCodec_SetRsp);
        }

        @Override
        public String toString() {
            return "PPM_AutoZeroModeCodec.SetRsp []";
        }
    }

    //=======================================================================================================

    public static PPM_Packet decodeRsp(Decoder d, int subCommandCode) {
        // An 8-byte packet has 5 bytes left once the page, command and sub-command bytes are
        // consumed, so 7 - 2 checks for exactly that body. A shorter body logs an error and yields
        // null.
        if (d.remaining() < 7 - 2) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        switch (subCommandCode) {
            case PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP:
                // Only a GET reply carries state, and it is read from these flags. A SET reply
                // carries nothing the code reads, which is why SetRsp has no fields.
                boolean[] flags = d.flags();
                boolean autoZeroSupport = flags[0]; // bit 0
                boolean autoZero = flags[1]; // bit 1
                return new GetRsp(autoZeroSupport, autoZero);
            case PPM_Packet.GeneralSubCommandCode.SET_AUTO_ZERO_RSP:
                return new SetRsp();
            default:
                Log.e(TAG, "decodeRsp invalid subCommandCode", subCommandCode);
                return null;
        }
    }

    public static PPM_Packet decodeGetRsp(Decoder d) {
        // Needs 6 bytes (7 - 1) because this method reads the sub-command byte itself before the
        // 5-byte body.
        if (d.remaining() < 7 - 1) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }

        int subCommandCode = d.uint8();

        // Only a GET reply is accepted here. A SET reply (0x0D) or any other sub-command logs an
        // error and returns null.
        if (subCommandCode != PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP) {
            Log.e(TAG, "decodeRsp invalid subCommandCode", subCommandCode);
            return null;
        }

        boolean[] flags = d.flags();
        boolean autoZeroSupport = flags[0]; // bit 0
        boolean autoZero = flags[1]; // bit 1
        return new GetRsp(autoZeroSupport, autoZero);
    }

    public static byte[] encodeGetReq() {
        // The request is 8 bytes: page 0x01, command 0x5A, sub-command 0x0C, then five 0xFF filler
        // bytes.
        Encoder encoder = new Encoder();
        encoder.uint8(1); // 0x01
        encoder.uint8(0x5A); // GENERAL_REQ
        encoder.uint8(PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP); // 0x0C
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        return encoder.toByteArray();
    }

    public static byte[] encodeSetReq(boolean autoZero) {
        Encoder encoder = new Encoder();
        encoder.uint8(1); // 0x01
        encoder.uint8(0x5A); // GENERAL_REQ
        encoder.uint8(PPM_Packet.GeneralSubCommandCode.SET_AUTO_ZERO_RSP); // 0x0D
        // The mode byte is 0x01 to enable and 0x00 to disable. Four 0xFF fillers follow it to keep
        // the request at 8 bytes.
        encoder.uint8(autoZero ? 0x01 : 0x00);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        return encoder.toByteArray();
    }
}
