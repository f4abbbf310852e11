/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** Reads the fields of a message payload: the helpers under their other name. */
public class f {

    /** The unsigned little-endian number of length bytes at offset. */
    public static long a(byte[] data, int offset, int length) {
        return MessageUtils.numberFromBytes(data, offset, length);
    }

    /** The unsigned byte at index. */
    public static int a(byte[] data, int index) {
        return data[index] & 0xFF;
    }

    /** The bits of value under mask, shifted down by shift. */
    public static int a(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static boolean a(int value) {
        return value != 0;
    }

    /** Whether value lies in [min, max]. */
    public static boolean b(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /** The bytes in hex, for logs. */
    public static String a(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.append(']').toString();
    }
}
