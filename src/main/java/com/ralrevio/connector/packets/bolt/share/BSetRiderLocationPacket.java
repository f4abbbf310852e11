/*
 * Carries a rider position update (an id, a time and a latitude/longitude pair) in one layout used
 * for both request and response. encodeReqRsp writes the RIDER_LOC opcode and then id, time, lat
 * and lon. decodeReqRsp is reached from BSharePacket.create after the opcode has been read, and it
 * reads the same four fields in the same order.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BSetRiderLocationPacket extends BSharePacket {
    private static final String TAG = "BSetRiderLocationPacket";

    private final int id;
    private final long timeMs;
    private final float lat;
    private final float lon;

    private BSetRiderLocationPacket(int id, long timeMs, float lat, float lon) {
        super(PacketType.BSetRiderLocationPacket);
        this.id = id;
        this.timeMs = timeMs;
        this.lat = lat;
        this.lon = lon;
    }

    public int getId() {
        return id;
    }

    public float getLat() {
        return lat;
    }

    public long getLocationTimeMs() {
        return timeMs;
    }

    public float getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "BSetRiderLocationPacket [" + id + " " + timeMs + " " + lat + " " + lon + "]";
    }

    public static BSetRiderLocationPacket decodeReqRsp(Decoder decoder) {
        try {
            // Field order must mirror encodeReqRsp; the id is read as an unsigned 16-bit value, so
            // its range is 0 to 65535.
            final int id = decoder.uint16();
            final long time = decoder.timeMsAsSec32();
            final float lat = decoder.float4();
            final float lon = decoder.float4();

            return new BSetRiderLocationPacket(id, time, lat, lon);

        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encodeReqRsp(int id, long timeMs, float lat, float lon) {
        final Encoder encoder = new Encoder();
        encoder.uint8(OpCode.RIDER_LOC.getCode());
        encoder.uint16(id);
        // The time is written with timeMsAsSec32 and read back with the decoder's method of the
        // same name, so the two must change together.
        encoder.timeMsAsSec32(timeMs);
        encoder.float4(lat);
        encoder.float4(lon);
        return encoder.toByteArray();
    }
}
