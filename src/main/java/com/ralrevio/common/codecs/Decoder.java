/*
 * Reads values one after another from a byte array through a cursor, mPosition. Each typed read
 * takes its bytes at the cursor, advances it and hands them to Decode, so calls must follow the
 * order of fields in the data. copyRange, last and utf8 look at the array directly and leave the
 * cursor alone, while reset rewinds it or swaps in a new array. A static LogCounter is incremented
 * in the constructor and decremented in finalize.
 */
package com.ralrevio.common.codecs;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Decoder {

    static private final String TAG = "Decoder";

    static private final LogCounter sAllocCounter = new LogCounter("Decoder", 50);
    
    /**
     * Checked exception whose message names the value and the numeric code that failed to map.
     */
    public static class EnumDecodingError extends Exception {
        
        public EnumDecodingError(String valName, int value) {
            super("Failed to decode " + valName + " from code " + value);
        }
        
    }

    /**
     * Held by reference, not copied, so data() returns the caller's array and any change to it
     * shows in later reads.
     */
    private byte[] mData;
    /**
     * Index of the next unread byte; fixed-width reads past the end throw
     * ArrayIndexOutOfBoundsException from the array access.
     */
    private int mPosition = 0;

    public Decoder(byte[] data) {
        mData = data;

        sAllocCounter.increment();
    }

    /**
     * Only a byte of exactly 1 is true; 0, 2 and 0xFF all read as false.
     */
    public boolean bool() {
        return uint8() == 1;
    }

    public byte[] bytes(int len) {
        if (len < 0) { throw new IllegalArgumentException("Invalid length " + len); }

        // Arrays.copyOfRange zero-fills any part of the range that lies past the end of mData, so
        // len bytes come back even then, and the cursor still moves by len.
        final byte[] out = Arrays.copyOfRange(mData, mPosition, mPosition + len);
        mPosition += len;
        return out;
    }

    @Deprecated
    public byte[] copyCmdRsp() {
        // Skip the 1st OpCode or Command ID byte
        return Arrays.copyOfRange(mData, 1, mData.length);
    }

    /**
     * The offset is absolute; the cursor is neither used nor moved.
     */
    public byte[] copyRange(int pos, int len) {
        return Arrays.copyOfRange(mData, pos, pos + len);
    }

    public byte[] copyRemaining() {
        return Arrays.copyOfRange(mData, mPosition, mData.length);
    }

    public byte[] data() {
        return mData;
    }

    /**
     * The 8 little-endian bytes are taken as the raw IEEE 754 bit pattern, not converted as a
     * number.
     */
    public double double_() {
        return Double.longBitsToDouble(sint64());
    }

    @Deprecated
    public byte first() {
        return mData[0];
    }

    /**
     * Consumes one byte and returns its 8 bits, least significant first.
     */
    public boolean[] flags() {
        return Decode.flags(new byte[] { (byte) uint8() });
    }

    public float float4() { 
        return Decode.float4_LE(bytes(4)); 
    }

    /**
     * Consumes one byte and returns it whether or not it is among formats; a miss, including any
     * call with no formats, is only logged with a stack trace.
     */
    public int format(int...formats) {
        int i = uint8();
        for (final int format : formats) {
            if (i == format) {
                return i;
            }
        }
        
        Log.e(TAG, "format unexpected format", i);
        Log.stackTrace();
        
        return i;
    }

    /**
     * Ignores the cursor; an empty array throws.
     */
    public byte last() {
        return mData[mData.length - 1];
    }

    public long long_() {
        return sint64();
    }
    
    public int position() {
        return mPosition;
    }

    public int remaining() {
        return mData.length - mPosition;
    }

    public void reset(byte[] data) {
        mData = data;
        mPosition = 0;
    }
    
    public void reset() {
        mPosition = 0;
    }

    /**
     * Multi-byte reads take byte0 first, and Decode treats it as least significant; for example,
     * bytes 0x34, 0x12 give 0x1234.
     */
    public int sint16() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        return Decode.sint16(b0, b1);
    }

    public int sint24() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        return Decode.sint24(b0, b1, b2);
    }
    
    public int sint32() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        byte b3 = mData[mPosition++];
        return Decode.sint32(b0, b1, b2, b3);
    }

    public long sint64() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        byte b3 = mData[mPosition++];
        byte b4 = mData[mPosition++];
        byte b5 = mData[mPosition++];
        byte b6 = mData[mPosition++];
        byte b7 = mData[mPosition++];
        return Decode.sint64(b0, b1, b2, b3, b4, b5, b6, b7);
    }

    public int sint8() {
        byte b0 = mData[mPosition++];
        return Decode.sint8(b0);
    }

    public String stringWithLen() {
        // The length prefix is one byte, so at most 255 bytes are read; the text uses the platform
        // default charset, unlike utf8().
        final int len = uint8();
        final byte[] bytes = bytes(len);
        return new String(bytes);
    }

    public String stringWithLen(int len) {
        final byte[] bytes = bytes(len);
        return new String(bytes);
    }

    /**
     * Collects bytes up to the first zero, then moves the cursor past them and the terminator; for
     * example, "ab\0c" yields "ab" with the cursor left on 'c'.
     */
    public String stringWithNull() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int idx = mPosition; idx < mData.length; idx++) {
            byte b = mData[idx];
            if (b == 0) {
                break;
            } else {
                baos.write(b);
            }
        }

        mPosition += baos.size() + 1;
        return new String(baos.toByteArray());
    }

    /**
     * Six bytes give an unsigned millisecond count of up to 2^48 - 1.
     */
    public TimeInstant timeInstantMs48() {
        return TimeInstant.fromMs(uint48());
    }

    public TimeInstant timeInstantSec32() {
        return TimeInstant.fromSecondsSinceRef(uint32());
    }
    
    public long timeMsAsSec32() {
        // uint32 returns long, so even 0xFFFFFFFF * 1000 fits; for example, 90 seconds becomes
        // 90000 ms.
        return uint32() * 1000;
    }

    public TimePeriod timePeriodSec24() {
        return TimePeriod.fromSeconds(uint24());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Decoder [len=").append(mData.length)
        .append(" pos=").append(mPosition)
        .append("]");
        
        return sb.toString();
    }

    public int uint16() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        return Decode.uint16(b0, b1);
    }

    /**
     * Reads size values back to back with no count in the data; a size of 0 gives an empty list
     * and reads nothing.
     */
    public List<Integer> uint16_listNoLen(int size) {
        List<Integer> list = new ArrayList<>();
        
        for (int i=0; i<size; ++i) {
            list.add(uint16());
        }
        
        return list;
    }

    /**
     * A two-byte count precedes the values, so n values consume 2 + 2n bytes.
     */
    public List<Integer> uint16_listWithLen() {
        int len = uint16();
        return uint16_listNoLen(len);
    }

    public int uint24() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        return Decode.uint24(b0, b1, b2);
    }

    public long uint32() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        byte b3 = mData[mPosition++];
        return Decode.uint32(b0, b1, b2, b3);
    }

    public long uint48() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        byte b3 = mData[mPosition++];
        byte b4 = mData[mPosition++];
        byte b5 = mData[mPosition++];
        return Decode.uint48(b0, b1, b2, b3, b4, b5);
    }

    public long uint64() {
        byte b0 = mData[mPosition++];
        byte b1 = mData[mPosition++];
        byte b2 = mData[mPosition++];
        byte b3 = mData[mPosition++];
        byte b4 = mData[mPosition++];
        byte b5 = mData[mPosition++];
        byte b6 = mData[mPosition++];
        byte b7 = mData[mPosition++];
        return Decode.uint64(b0, b1, b2, b3, b4, b5, b6, b7);
    }

    public int uint8() {
        byte b0 = mData[mPosition++];
        return Decode.uint8(b0);
    }

    /**
     * Decodes the whole array as UTF-8, ignoring position.
     */
    public String utf8() {
        return new String(mData, StandardCharsets.UTF_8);
    }

    /**
     * Pairs with the increment in the constructor; it runs only when the garbage collector
     * finalizes the instance, not when the decoder stops being used.
     */
    @Override 
    protected void finalize() throws Throwable {
        super.finalize();
        
        sAllocCounter.decrement();
    }
    
    /**
     * Uses the same bit layout as Decode.flags: flags[8*k+n] is bit n of data[k].
     */
    public static boolean[] flags(byte[] data) {
        int bitCount = data.length * 8;
        
        boolean[] flags = new boolean[bitCount];
        int flagIdx = 0;
        
        for (byte b : data) {
            int i = Decode.uint8(b);
            
            flags[flagIdx++] = ((i & Decode.BIT0) > 0);
            flags[flagIdx++] = ((i & Decode.BIT1) > 0);
            flags[flagIdx++] = ((i & Decode.BIT2) > 0);
            flags[flagIdx++] = ((i & Decode.BIT3) > 0);
            
            flags[flagIdx++] = ((i & Decode.BIT4) > 0);
            flags[flagIdx++] = ((i & Decode.BIT5) > 0);
            flags[flagIdx++] = ((i & Decode.BIT6) > 0);
            flags[flagIdx++] = ((i & Decode.BIT7) > 0);
        }
        
        return flags;
    }

}
