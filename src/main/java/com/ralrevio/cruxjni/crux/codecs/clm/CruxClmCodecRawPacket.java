package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecRawPacket C++ class
 */
public class CruxClmCodecRawPacket {
    /**
     * Both longs are native handles passed straight through; nothing here checks them first.
     */
    public static native boolean encode(long instance, int values_encode_length, long values_encode_bytes);
}
