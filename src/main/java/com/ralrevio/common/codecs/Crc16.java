/*
 * Computes a running 16-bit CRC starting from 0xFFFF. Each add overload turns its value into
 * bytes, using the platform default charset for text, and folds them into crc. finish reads the
 * result without resetting it.
 */
package com.ralrevio.common.codecs;

public class Crc16 {

    private int crc = 0xFFFF;

    public Crc16 add(byte[] data) {
        for (byte b : data) {
            // Byte-wise shift-and-XOR update with no lookup table; each step is masked to 16 bits
            // because Java ints are wider.
            int tmp = (((crc << 8) | (crc >>> 8)) & 0xffff) ^ (b & 0xff); // ROT and XOR with next value
            tmp ^= ((tmp & 0xff) >> 4);
            tmp ^= (tmp << 12) & 0xffff;
            crc = (tmp ^ ((tmp & 0xff) << 5)) & 0xffff;
        }
        return this;
    }

    public void add(String str) {
        byte[] bytes = str != null ? str.getBytes() : null;
        if (bytes != null) { add(bytes); }
    }

    public void add(Number number) {
        String str = number != null ? number.toString() : null;
        if (str != null) { add(str); }
    }

    public void add(Boolean b) {
        String str = b != null ? b.toString() : null;
        if (str != null) { add(str); }
    }

    public void addTimeMs(long timeMs) {
        // Ignore a possible fraction of a second
        String str = "" + ((timeMs / 1000) * 1000);
        // For example, 1234567 ms becomes "1234000", so any two times within the same second give
        // the same CRC.
        add(str);
    }

    public int finish() {
        return crc & 0xFFFF;
    }

}
