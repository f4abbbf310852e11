/*
 * Requests the crank length setting from a sensor and decodes the reply into a GetRsp that holds
 * the length in millimetres. PPM_Packet.decodePage01 routes command 0xDC here after consuming the
 * page and command bytes. That leaves the 6-byte body that decodeRsp reads.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * <pre>
 *      <b>GET_CRANK_LENGTH_REQ = 0xDA</b> - Request crank length setting from sensor.<br>
 *      <b>GET_CRANK_LENGTH_RSP = 0xDC</b> - Response containing crank length setting.<br><br>
 * </pre>
 */
public class PPM_CrankLengthCodec {
    private static final String TAG = "PPM_CrankLengthCodec";

    //=======================================================================================================

    /**
     * PPM_CrankLengthCodec_GetRsp
     */
    public static class GetRsp extends PPM_Packet {
        private final double mCrankLengthMm;

        protected GetRsp(double crankLengthMm) {
            super(PacketType.PPM_CrankLengthCodec_GetRsp);
            mCrankLengthMm = crankLengthMm;
        }

        /**
         * Get the crank length.
         *
         * @return the crank length in millimetres
         */
        public double getCrankLengthMm() {
            return mCrankLengthMm;
        }

        @Override
        public String toString() {
            return "PPM_CrankLengthCodec.GetRsp [" + mCrankLengthMm + "mm]";
        }
    }

    //=======================================================================================================


    public static PPM_Packet decodeRsp(Decoder d) {
        // Only the sixth body byte carries data. The first five are read and discarded just to
        // advance the decoder to it.
        if (d.remaining() < 6) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }
        d.uint8();
        d.uint8();
        d.uint8();
        d.uint8();
        d.uint8();
        int b5 = d.uint8(); // 160mm + b5 tenths of a millimetre

        // The length is 160 mm plus b5 tenths of a millimetre. For example, b5 = 125 gives (125 +
        // 1600) / 10 = 172.5 mm, and the byte range 0..255 spans 160.0 to 185.5 mm.
        double crankLengthMm = (b5 + 1600d) / 10d;

        return new GetRsp(crankLengthMm);
    }

    public static byte[] encodeGetReq() {
        // The request is 8 bytes: page 0x01, command 0xDA, 0x02, then five 0xFF fillers.
        Encoder encoder = new Encoder();
        encoder.uint8(1); // 0x01
        encoder.uint8(0xDA); // GET_CRANK_LENGTH_REQ
        encoder.uint8(0x02);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        return encoder.toByteArray();
    }
}
