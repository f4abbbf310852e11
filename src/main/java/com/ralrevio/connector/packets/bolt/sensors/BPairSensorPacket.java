/*
 * Decodes a request to pair or unpair a sensor and encodes the matching response. decodeReq reads
 * a 16-bit sensor id and a pair flag, returning null if decoding throws. encodeRsp writes op code
 * 4, the id, the flag and a result code.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Pair sensor request and response
 */
public abstract class BPairSensorPacket extends BSensorPacket {

    private static final String TAG = "BPairSensorPacket";

    // @formatter:off

    public static class Req extends BPairSensorPacket {

        private final int sensorId;

        private final boolean pair;

        public Req(int sensorId, boolean pair) {
            this.sensorId = sensorId;
            this.pair = pair;
        }

        public int getSensorId() {
            return sensorId;
        }

        public boolean isPair() {
            return pair;
        }

        @Override
        public String toString() {
            return "BPairSensorPacket.Req [sensorId=" + sensorId + ", pair=" + pair + "]";
        }
    }

    // @formatter:on

    protected BPairSensorPacket() {
        super(PacketType.BPairSensorPacket);
    }

    public static Req decodeReq(Decoder decoder) {
        try {
            // Any exception while reading is logged and gives null, so callers must check the
            // result.
            int sensorId = decoder.uint16();
            boolean pair = decoder.bool();

            return new Req(sensorId, pair);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeRsp(int sensorId, boolean pair, int result) {
        Encoder encoder = new Encoder();
        encoder.uint8(4);
        // The mask keeps only the low 16 bits, so an id of 0x12345 is sent as 0x2345.
        encoder.uint16(sensorId & 0xFFFF);
        encoder.bool(pair);
        encoder.uint8(result);
        return encoder.toByteArray();
    }
}
