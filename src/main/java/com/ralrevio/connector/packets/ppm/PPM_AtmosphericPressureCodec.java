package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Encoder;

/**
 * Tells the sensor the atmospheric pressure: page 0x01, GENERAL_REQ (0x5A), sub-command 0x0E,
 * the pressure in Pa as a uint24, then padding to eight bytes.
 */
public abstract class PPM_AtmosphericPressureCodec {

    private static final int SET_ATMOSPHERIC_PRESSURE = 0x0E;

    public static byte[] encodeReq(double pressureNpM2) {
        Encoder encoder = new Encoder();
        encoder.uint8(1); // 0x01
        encoder.uint8(0x5A); // GENERAL_REQ
        encoder.uint8(SET_ATMOSPHERIC_PRESSURE);
        encoder.uint24((int) Math.round(pressureNpM2));
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        return encoder.toByteArray();
    }
}
