/*
 * Static helpers that turn raw bytes into values: little-endian signed and unsigned integers of 8
 * to 64 bits, a 4-byte float, single bits, bit ranges and flag arrays, a colon-joined hex string
 * and a one-shot CRC. Arguments named byte0 upward run from least to most significant. Decoder
 * calls these after pulling bytes off its cursor.
 */
package com.ralrevio.common.codecs;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Decode {
    
    public static final int BIT0 = 0x1;
    public static final int BIT1 = 0x2;
    public static final int BIT2 = 0x4;
    public static final int BIT3 = 0x8;
    public static final int BIT4 = 0x10;
    public static final int BIT5 = 0x20;
    public static final int BIT6 = 0x40;
    public static final int BIT7 = 0x80;

    public static final int BIT8 = 0x100;
    public static final int BIT9 = 0x200;
    public static final int BIT10 = 0x400;
    public static final int BIT11 = 0x800;
    public static final int BIT12 = 0x1000;
    public static final int BIT13 = 0x2000;
    public static final int BIT14 = 0x4000;
    public static final int BIT15 = 0x8000;

    /**
     * Only bit numbers 0 to 7 are accepted and others throw; a byte argument is sign-extended to
     * int, which leaves its bits 0 to 7 unchanged.
     */
    public static boolean bit(int i, int bit) {
        if (bit < 0 || bit > 7) {
            throw new IllegalArgumentException("Invalid bitIndex=" + bit);
        }
        return (i & (1 << bit)) > 0;
    }

    /**
     * Bit numbers run across the whole array, with bit 0 being the least significant bit of
     * data[0]; for example, bit 10 reads bit 2 of byte 1.
     */
    public static boolean bit(byte[] data, int bit) {
        int byteIndex = bit / 8;
        bit = bit % 8;

        if (byteIndex >= data.length) {
            throw new IllegalArgumentException("Invalid byteIndex=" + byteIndex);
        }

        return bit(data[byteIndex], bit);
    }

    /**
     * Uses the same addressing, but a byte index past the array returns defaultIfOOR instead of
     * throwing.
     */
    public static boolean bit(byte[] data, int bit, boolean defaultIfOOR) {
        int byteIndex = bit / 8;
        bit = bit % 8;

        if (byteIndex >= data.length) {
            return defaultIfOOR;
        }

        return bit(data[byteIndex], bit, defaultIfOOR);
    }

    public static int crc16(byte[] data) {
        Crc16 crc16 = new Crc16();
        crc16.add(data);
        return crc16.finish();
    }
    
    /**
     * Bits come out least significant first, so flags[8*k+n] is bit n of data[k]; for example,
     * {0x05} gives true, false, true, then five false.
     */
    public static boolean[] flags(byte[] data) {
        int bitCount = data.length * 8;
        
        boolean[] flags = new boolean[bitCount];
        int flagIdx = 0;
        
        for (byte b : data) {
            int i = uint8(b);
            
            flags[flagIdx++] = ((i & BIT0) > 0);
            flags[flagIdx++] = ((i & BIT1) > 0);
            flags[flagIdx++] = ((i & BIT2) > 0);
            flags[flagIdx++] = ((i & BIT3) > 0);
            
            flags[flagIdx++] = ((i & BIT4) > 0);
            flags[flagIdx++] = ((i & BIT5) > 0);
            flags[flagIdx++] = ((i & BIT6) > 0);
            flags[flagIdx++] = ((i & BIT7) > 0);
        }
        
        return flags;
    }
    
    /**
     * byte0 is the lowest byte of the IEEE 754 single-precision pattern, so the buffer is read
     * little-endian to match.
     */
    public static float float4(byte byte0, byte byte1, byte byte2, byte byte3) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] { byte0, byte1, byte2, byte3 });
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getFloat();
    }
    
    public static float float4_LE(byte[] data) {
        if (data.length != 4) {
            throw new AssertionError("input must be 4 bytes: " + data.length);
        }
        return float4(data[0], data[1], data[2], data[3]);
    }
    
    /**
     * Each byte becomes two lowercase unsigned hex digits joined by ':'; for example, {0x0A, 0xFF}
     * gives "0a:ff", and an empty array gives "".
     */
    public static String machAddress(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for(byte b: data) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static byte opCode(byte[] data) {
        return data[0];
    }

    /**
     * BigInteger reads its array as big-endian two's complement, so the sint methods pass their
     * bytes highest first; for example, sint16(0xFE, 0xFF) yields -2.
     */
    public static int sint8(byte byte0) {
        return new BigInteger(new byte[] { byte0 }).intValue();
    }

    public static int sint16(byte byte0, byte byte1) {
        return new BigInteger(new byte[] { byte1, byte0 }).intValue();
    }
    
    public static int sint24(byte byte0, byte byte1, byte byte2) {
        return new BigInteger(new byte[] { byte2, byte1, byte0 }).intValue();
    }

    public static int sint32(byte byte0, byte byte1, byte byte2, byte byte3) {
        return new BigInteger(new byte[] { byte3, byte2, byte1, byte0 }).intValue();
    }

    public static long sint64(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4,
            byte byte5, byte byte6, byte byte7) {
        return new BigInteger(new byte[] {byte7, byte6, byte5, byte4, byte3, byte2, byte1,
                byte0 }).longValue();
    }

    public static int uint8(byte byte0) {
        return Byte.toUnsignedInt(byte0);
    }

    public static int uint16(byte byte0, byte byte1) {
        return Decode.uint8(byte0) + (Decode.uint8(byte1) << 8);
    }

    public static int uint24(byte byte0, byte byte1, byte byte2) {
        return Decode.uint8(byte0) + (Decode.uint8(byte1) << 8) + (Decode.uint8(byte2) << 16);
    }

    /**
     * Returned as long so that values of 2^31 and above stay positive; the value is built as the
     * low 16 bits plus the high 16 bits times 0x10000.
     */
    public static long uint32(byte byte0, byte byte1, byte byte2, byte byte3) {
        return Decode.uint16(byte0, byte1) + (0x10000L * Decode.uint16(byte2, byte3));
    }
    
    public static long uint48(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, byte byte5) {
        return Decode.uint32(byte0, byte1, byte2, byte3) + (0x100000000L * Decode.uint16(byte4, byte5));
    }
    
    /**
     * The sum is kept in long; when byte7 is 0x80 or more it passes Long.MAX_VALUE and comes out
     * negative, the same bit pattern sint64 would give.
     */
    public static long uint64(byte byte0, byte byte1, byte byte2, byte byte3,
            byte byte4, byte byte5, byte byte6, byte byte7) {
        return uint8(byte0) + 0x100 * uint8(byte1) + 0x10000L * uint8(byte2)
                + 0x1000000L * uint8(byte3) + 0x100000000L * uint8(byte4)
                + 0x10000000000L * uint8(byte5) + 0x1000000000000L * uint8(byte6)
                + 0x100000000000000L * uint8(byte7);
    }
    
    /**
     * Reads length bits starting at absolute bit start, numbered as in bit(byte[], int), and
     * returns them right-aligned. Bits of the first byte keep their in-byte positions and are
     * shifted down by start % 8 after that byte. Later bytes place each bit at valueBitPos, its
     * absolute index minus start. For example, {0xAB, 0xCD} with start 4 and length 8: the first
     * byte gives 0xA0, then 0x0A after the shift, and the second adds 0x0D << 4, giving 0xDA.
     */
    public static long unsignedBits(byte[] input, int start, int length) {
        int dataStart = start / 8;
        // Counts the bytes the range touches, rounded up; start 4 with length 8 spans bit
        // positions 0 to 11, so 2 bytes.
        int dataLen = (start % 8 + length) / 8 + ((start % 8 + length) % 8 == 0 ? 0 : 1);
        
        int valueOutStart = dataStart * 8;
        
        int valueAbsEndIdx = start + length;
        int valueBitShiftRight = start % 8;
        
        long value = 0;
        int valueBitPos = 0;
        
        for (int dataCurrentIdx = dataStart; dataCurrentIdx < dataStart + dataLen; ++dataCurrentIdx) {
            byte b = input[dataCurrentIdx];
            
            if (valueOutStart > start) {
                valueBitPos = valueOutStart - start;
            }

            for (int mask = 0b00000001; mask < 0b100000000; mask <<= 1) {
                if (valueOutStart >= start) {
                    value += ((long) ((int) b & mask)) << valueBitPos;
                }
                
                ++valueOutStart;
                
                // Stops once the bit at start + length - 1 has been taken, so the last byte may be
                // read only in part; bits below start in the first byte were skipped by the check
                // above.
                if (valueOutStart >= valueAbsEndIdx) {
                    break;
                }
            }
            value >>>= valueBitShiftRight;
            valueBitShiftRight = 0; // only applies for first iteration
        }
        
        return value;
    }

    /**
     * Like bit(int, int), but an out-of-range bit number returns defaultIfOOR instead of throwing.
     */
    public static boolean bit(int i, int bit, boolean defaultIfOOR) {
        if (bit >= 0 && bit<= 7) {
            return (i & (1 << bit)) > 0;
        }
        else {
            return defaultIfOOR;
        }
    }

    /**
     * True when i shares any bit with flag, so a multi-bit flag matches if any one of its bits is
     * set.
     */
    public static boolean flagSet(int i, int flag) {
        return (i & flag) > 0;
    }

}
