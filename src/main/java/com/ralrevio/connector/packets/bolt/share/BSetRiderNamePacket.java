/*
 * Carries a rider's id, display name and a count in one layout used for both request and response.
 * encodeReqRsp writes the RIDER_NAME opcode, the id, the count and a length-prefixed name.
 * decodeReqRsp runs after BSharePacket.create has consumed the opcode and reads id, count and name
 * in that order.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BSetRiderNamePacket extends BSharePacket {
    private static final String TAG = "BSetRiderLocationPacket";

    private final int id;
    private final String name;
    private final int count;

    private BSetRiderNamePacket(int id, String name, int count) {
        super(PacketType.BSetRiderNamePacket);
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public static byte[] encodeReqRsp(int id, String name, int count) {
        final Encoder encoder = new Encoder();
        // Caps the name at 14 chars before encoding, so "ABCDEFGHIJKLMNOPQR" (18 chars) becomes
        // "ABCDEFGHIJKLMN". The name must be non-null, or length() throws. On the wire the count
        // goes before the name, even though the constructor takes the name first.
        if (name.length() > 14) name = name.substring(0, 14);
        encoder.uint8(OpCode.RIDER_NAME.getCode());
        encoder.uint16(id);
        encoder.uint8(count);
        encoder.stringWithLen(name);
        return encoder.toByteArray();
    }

    public static BSetRiderNamePacket decodeReqRsp(Decoder decoder) {
        try {
            // The order id, count, name must match encodeReqRsp; any read failure is logged and
            // gives null.
            final int id = decoder.uint16();
            final int count = decoder.uint8();
            final String name = decoder.stringWithLen();

            return new BSetRiderNamePacket(id, name, count);

        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "BSetRiderNamePacket [id=" + id + ", name=" + name + ", count=" + count + "]";
    }
}
