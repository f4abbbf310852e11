/*
 * Sends a pressure value to request a force preview, and decodes the sensor's reply into an Rsp
 * holding radial and tangential forces. PPM_Packet.decodePage01 routes command 0xEC here after
 * consuming the page and command bytes, leaving a 6-byte body. The outgoing pressure goes through
 * PPM_Packet.encodePressure, the same offset that the manual zero request uses.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * <pre>
 *      <b>FORCE_PREVIEW_REQ = 0xEA</b> - Get force preview from sensor.<br>
 *      <b>FORCE_PREVIEW_RSP = 0xEC</b> - Forve preview response/event from sensor.
 * </pre>
 */
public class PPM_ForcePreviewCodec {
    private static final String TAG = "PPM_ForcePreviewCodec";

    //=======================================================================================================

    /**
     * PPM_ForcePreviewCodec_Rsp
     */
    public static class Rsp extends PPM_Packet {
        private final double mRadialForce;
        private final double mTangentialForce;

        protected Rsp(double radialForce, double tangentialForce) {
            super(PacketType.PPM_ForcePreviewCodec_Rsp);
            mRadialForce = radialForce;
            mTangentialForce = tangentialForce;
        }

        /**
         * @return the radial force.
         */
        public double getRadialForce() {
            return mRadialForce;
        }

        /**
         * @return the tangential force.
         */
        public double getTangentialForce() {
            return mTangentialForce;
        }

        @Override
        public String toString() {
            return "PPM_ForcePreviewCodec.Rsp [ rad=" + mRadialForce + " tan=" + mTangentialForce + "]";
        }
    }

    //=======================================================================================================

    public static Rsp decodeRsp(Decoder d) {
        // The 6-byte body is two skipped bytes followed by two 16-bit force readings.
        if (d.remaining() < 6) {
            Log.e(TAG, "decode invalid packet");
            return null;
        }
        d.uint8();
        d.uint8();
        double b2 = d.uint16();        // radial force
        double b4 = d.uint16();        // tangential force

        // 0xFFFF marks a missing reading and becomes 0. Any other raw value is in tenths, so 1234
        // decodes to 123.4. Because b2 and b4 are doubles, the division keeps the fraction.
        double radialForce = b2 != 0xFFFF ? b2 / 10 : 0;
        double tangentialForce = b4 != 0xFFFF ? b4 / 10 : 0;

        return new Rsp(radialForce, tangentialForce);
    }

    public static byte[] encodeReq(double pressure) {
        Encoder e = new Encoder();
        // The pressure is offset before it is written into the two bytes that follow the 0xFF at
        // position 2. Together with the three trailing fillers, the request stays at 8 bytes.
        int pressureEncoded = PPM_Packet.encodePressure(pressure);
        
        e.uint8(0x01); // 0x01
        e.uint8(0xEA); // FORCE_PREVIEW_REQ
        e.uint8(0xFF);
        e.uint16_latch(pressureEncoded);
        e.uint8(0xFF);
        e.uint8(0xFF);
        e.uint8(0xFF);

        return e.toByteArray();
    }
}
