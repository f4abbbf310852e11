package com.ralrevio.common.codecs;

/**
 * Reads bit fields packed little-endian, as ANT+ pages pack them: bit 0 is the lowest bit of the
 * first byte, bit 8 the lowest bit of the second.
 */
public class Bits {

    /**
     * The unsigned value of count bits (at most 64) starting at bit offset. For example, bytes
     * {0xD2, 0x04} read from offset 0 with count 12 give 0x4D2 = 1234.
     */
    public static long read(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            int bit = offset + i;
            if (((data[bit >> 3] >> (bit & 7)) & 1) != 0) {
                value |= 1L << i;
            }
        }
        return value;
    }
}
