package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Encoder;

/**
 * Encodes the sensor readings sent to the fitness equipment: an op code, then the values, one
 * byte each. Op codes: 1 heart rate, 2 cadence, 3 heart rate and cadence.
 */
public abstract class GCSensorInputCodec {

    public static byte[] encodeSendHeartrateReq(int bpm) {
        Encoder encoder = new Encoder();
        encoder.uint8(1);
        encoder.uint8(bpm);
        return encoder.toByteArray();
    }

    public static byte[] encodeSendCadenceReq(int cadence) {
        Encoder encoder = new Encoder();
        encoder.uint8(2);
        encoder.uint8(cadence);
        return encoder.toByteArray();
    }

    public static byte[] encodeSendHeartrateCadenceReq(int bpm, int cadence) {
        Encoder encoder = new Encoder();
        encoder.uint8(3);
        encoder.uint8(bpm);
        encoder.uint8(cadence);
        return encoder.toByteArray();
    }
}
