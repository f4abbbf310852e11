package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Encoder;

/**
 * Asks the sensor for its firmware version: an ANT+ Request Data Page (page 0x46) for the Product
 * Information common page (0x51), which the ANT device turns into a firmware revision.
 */
public abstract class PPM_FirmwareVersionCodec {

    public static byte[] encodeReq() {
        // Page 0x46, no slave serial (0xFFFF), no descriptors (0xFFFF), send once, page 0x51,
        // command type 0x01 (request data page).
        Encoder encoder = new Encoder();
        encoder.uint8(0x46);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0xFF);
        encoder.uint8(0x01);
        encoder.uint8(0x51);
        encoder.uint8(0x01);
        return encoder.toByteArray();
    }
}
