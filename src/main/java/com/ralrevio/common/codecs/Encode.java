/*
 * Static helpers that turn numbers, bit flags, checksums, MAC address strings and UUIDs into byte
 * arrays for binary messages. Multi-byte integers come in little-endian and big-endian forms. Each
 * public sint/uint method checks the value against its width's range and throws
 * IllegalArgumentException, then delegates to an unchecked intN method that keeps only the low
 * bytes. The latch_ methods pass a value, with the same bounds, to NumberUtils.between, and
 * Encoder uses them to prepare values for the checked writers.
 */
package com.ralrevio.common.codecs;

import com.ralrevio.common.util.NumberUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class Encode {
    public static final int SINT8_MIN = -128;

    public static final int SINT8_MAX = 127;

    public static final int SINT16_MIN = -32768;

    public static final int SINT16_MAX = 32767;

    /**
     * Declared as long so the 32-bit range checks compare long arguments; the int literal widens
     * without change.
     */
    public static final long SINT32_MIN = -2147483648;

    public static final long SINT32_MAX = 2147483647;

    /**
     * Returns target with bit pos (0 = least significant) set when val is true, or cleared
     * otherwise; pos outside 0..7 throws. Example: bit(0, 3, true) gives 8, and bit(0xFF, 0,
     * false) gives 0xFE.
     */
    public static int bit(int target, int pos, boolean val) {
        if (pos < 0 || pos > 7) {
            throw new IllegalArgumentException("" + pos);
        }
        return val ? (target | 1 << pos) : (target & ~(1 << pos));
    }

    /**
     * Treats the array as one bit string that starts at bit 0 of target[0]: pos 10 selects byte 1,
     * bit 2. Nothing checks the range here, so pos must be below target.length * 8.
     */
    public static void bit(byte[] target, int pos, boolean val) {
        int byteIndex = pos / 8;
        int bitIndex = pos % 8;
        if (val)
            target[byteIndex] |= (1 << bitIndex);
        else
            target[byteIndex] &= ~(1 << bitIndex);
    }

    /**
     * XORs the bytes; with fullBlock false the loop stops before the last byte. Bytes are
     * sign-extended first, so the result is the XORed byte read as signed. Example: {0x01, (byte)
     * 0x80} gives -127, that is 0x81. An empty array gives 0.
     */
    public static int hciCheckSum(byte[] data, boolean fullBlock) {
        int result = 0;
        for (int i = 0; i < data.length && (i != (data.length - 1) || fullBlock); i++) {
            result ^= (int) data[i];
        }
        return result;
    }
    
    /**
     * Four IEEE 754 single-precision bytes, least significant first.
     */
    public static byte[] float4_LE(float val) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN); 
        return b.putFloat(val).array();
    }

    /**
     * Keeps only the low 16 bits, so 0x1234 gives {0x12, 0x34}; higher bits are dropped without
     * error, so range checks must happen in the callers.
     */
    public static byte[] int16_BE(int val) {
        return new byte[] {(byte) (val >> 8), (byte) val};
    }

    /**
     * Same low 16 bits in reverse order: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] int16_LE(int val) {
        return new byte[] { (byte) val, (byte) (val >> 8)};
    }

    public static byte[] int24_LE(int val) {
        return new byte[] { (byte) val, (byte) (val >> 8), (byte) (val >> 16) };
    }

    /**
     * Takes a long so unsigned values up to 0xFFFFFFFF fit; bits above 31 are dropped.
     */
    public static byte[] int32_BE(long val) {
        return new byte[] {(byte) (val >> 24), (byte) (val >> 16), (byte) (val >> 8), (byte) val
        };
    }

    public static byte[] int32_LE(long val) {
        return new byte[] { (byte) (val), (byte) (val >> 8), (byte) (val >> 16), (byte) (val >> 24)
        };
    }

    public static byte[] int48_LE(long val) {
        return new byte[] { (byte) (val), (byte) (val >> 8), (byte) (val >> 16), (byte) (val >> 24),
                (byte) (val >> 32), (byte) (val >> 40)
        };
    }

    /**
     * Private, so 64-bit output goes through sint64_LE or uint64_LE.
     */
    private static byte[] int64_LE(long val) {
        return new byte[] { (byte) (val), (byte) (val >> 8), (byte) (val >> 16), (byte) (val >> 24),
                (byte) (val >> 32), (byte) (val >> 40), (byte) (val >> 48), (byte) (val >> 56)
        };
    }

    /**
     * Keeps the low 8 bits, so -1 and 255 both give 0xFF.
     */
    public static byte[] int8(int val) {
        return new byte[] {(byte) val};
    }

    /**
     * Passes val with the signed 16-bit bounds to NumberUtils.between; the other latch_ methods
     * differ only in the bounds they pass.
     */
    public static int latch_sint16(int val) {
        return NumberUtils.between(val, SINT16_MIN, SINT16_MAX);
    }

    public static long latch_sint32(long val) {
        return NumberUtils.between(val, SINT32_MIN, SINT32_MAX);
    }

    public static int latch_sint8(int val) {
        return NumberUtils.between(val, SINT8_MIN, SINT8_MAX);
    }

    public static int latch_uint16(int val) {
        return NumberUtils.between(val, 0, 0xFFFF);
    }

    public static long latch_uint32(long val) {
        return NumberUtils.between(val, 0L, 0xFFFFFFFFL);
    }

    public static int latch_uint8(int val) {
        return NumberUtils.between(val, 0, 0xFF);
    }

    /**
     * Parses a colon-separated hex string such as "0A:1B:2C:3D:4E:5F" into six bytes in the given
     * order. Any other section count, a non-hex section or a null address yields null instead of
     * an exception.
     */
    public static byte[] machAddress(String address) {
        try {
            String[] macAddressSection = address.split(":");
            if (macAddressSection.length != 6) {
                return null;
            }
            byte[] macAddress = new byte[macAddressSection.length];
            for (int i = 0; i < macAddressSection.length; i++) {
                // parseInt accepts values wider than a byte, and byteValue keeps the low 8 bits,
                // so a section "1FF" becomes 0xFF.
                macAddress[i] = Integer.valueOf(Integer.parseInt(macAddressSection[i], 16)).byteValue();
            }
            return macAddress;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] sint16_BE(int val) {
        // The range check comes first, so an out-of-range value throws instead of being truncated
        // by int16_BE.
        if (val < SINT16_MIN || val > SINT16_MAX) throw new IllegalArgumentException("" + val);
        return int16_BE(val);
    }

    public static byte[] sint16_LE(int val) {
        if (val < SINT16_MIN || val > SINT16_MAX) throw new IllegalArgumentException("" + val);
        return int16_LE(val);
    }

    public static byte[] sint32_BE(long val) {
        if (val < SINT32_MIN || val > SINT32_MAX) throw new IllegalArgumentException("" + val);
        return int32_BE(val);
    }

    public static byte[] sint32_LE(long val) {
        if (val < SINT32_MIN || val > SINT32_MAX) throw new IllegalArgumentException("" + val);
        return int32_LE(val);
    }

    /**
     * Every long fits in 64 bits, so no check is needed.
     */
    public static byte[] sint64_LE(long val) {
        return int64_LE(val);
    }

    public static byte[] uint16_BE(int val) {
        if (val < 0 || val > 0xFFFF) throw new IllegalArgumentException("" + val);
        return int16_BE(val);
    }

    public static byte[] uint16_LE(int val) {
        if (val < 0 || val > 0xFFFF) throw new IllegalArgumentException("" + val);
        return int16_LE(val);
    }

    public static byte[] uint24_LE(int val) {
        // 0xFFFFFF is the largest value that three bytes can carry.
        if (val < 0 || val > 0xFFFFFF) throw new IllegalArgumentException("" + val);
        return int24_LE(val);
    }

    public static byte[] uint32_BE(long val) {
        if (val < 0 || val > 0xFFFFFFFFL) throw new IllegalArgumentException("" + val);
        return int32_BE(val);
    }

    public static byte[] uint32_LE(long val) {
        if (val < 0 || val > 0xFFFFFFFFL) throw new IllegalArgumentException("Value must be between 0 & 0xFFFFFFFF " + val);
        return int32_LE(val);
    }

    public static byte[] uint48_LE(long val) {
        if (val < 0 || val > 0xFFFFFFFFFFFFL) throw new IllegalArgumentException("Value must be between 0 & 0xFFFFFFFFFFFF " + val);
        return int48_LE(val);
    }

    public static byte[] uint64_LE(long val) {
        // Only negatives are rejected, so the largest value is Long.MAX_VALUE and the top bit of
        // the last byte is always 0.
        if (val < 0) throw new IllegalArgumentException("Value must be bigger than 0" + val);
        return int64_LE(val);
    }

    public static byte[] uint8(int val) {
        if (val < 0 || val > 0xFF) throw new IllegalArgumentException("Value must be between 0 & 0xFF " + val);
        return int8(val);
    }

    /**
     * Sixteen bytes in ByteBuffer's default big-endian order: the most significant long first,
     * each long with its most significant byte first.
     */
    public static byte[] uuid(UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }
}
