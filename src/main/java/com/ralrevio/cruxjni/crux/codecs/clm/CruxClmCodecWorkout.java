package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecWorkout C++ class
 */
public class CruxClmCodecWorkout {
    /**
     * Both longs are native handles passed straight through, unchecked.
     */
    public static native boolean encode(long instance, int values_encode_length, long values_encode_bytes);
}
