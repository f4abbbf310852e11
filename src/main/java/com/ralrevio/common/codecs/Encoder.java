/*
 * Builds a binary message by appending fields, in call order, to one in-memory byte buffer that
 * toByteArray copies out. Each field method encodes through Encode, so integers are little-endian,
 * and a value out of range throws IllegalArgumentException before any byte is appended. The _latch
 * variants first pass the value through Encode's latch_ helpers. Strings, times, flag bytes, lists
 * and an XOR checksum are built on the same integer writers, and length reports the bytes held so
 * far.
 */
package com.ralrevio.common.codecs;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;

public class Encoder {

    /**
     * Holds every byte written so far; length, toByteArray and hciCheckSum all read it.
     */
    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    public void bool(boolean val) {
        uint8(val ? 1 : 0);
    }

    public void bytes(byte[] bytes) {
        // ByteArrayOutputStream never raises IOException in practice, so the catch only satisfies
        // the checked signature, and reaching it is treated as an AssertionError.
        try {
            bos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void hciCheckSum() {
        // Must come after all bytes it should cover: it XORs every byte written so far (fullBlock
        // true) and appends the result; int8 keeps the low 8 bits, so a negative result is written
        // as its byte pattern.
        int hciCheckSum = Encode.hciCheckSum(toByteArray(), true);
        int8(hciCheckSum);
    }

    public void double_(double val) {
        // Writes the raw IEEE 754 bits as 8 little-endian bytes.
        sint64(Double.doubleToLongBits(val));
    }

    public void flags(
            boolean b0, boolean b1, boolean b2, boolean b3,
            boolean b4, boolean b5, boolean b6, boolean b7) {
        // b0 lands in the least significant bit: b0 and b7 true and the rest false write 0x81.
        uint8(Encode.bit(Encode.bit(Encode.bit(Encode.bit(Encode.bit(Encode.bit(Encode.bit(Encode.bit(0, 0, b0), 1, b1), 2, b2), 3, b3), 4, b4), 5, b5), 6, b6), 7, b7));
    }

    public void float4(float val) {
        bytes(Encode.float4_LE(val));
    }

    public void format(int val) {
        uint8(val);
    }

    public void int8(int val) {
        try {
            // Unchecked, unlike uint8: any int is accepted and only its low 8 bits are written.
            bos.write(Encode.int8(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public int length() {
        return bos.size();
    }

    public void long_(long val) {
        sint64(val);
    }

    public void sint16(int val) {
        try {
            bos.write(Encode.sint16_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void sint16_latch(int val) {
        sint16(Encode.latch_sint16(val));
    }

    public void sint32(long val) {
        try {
            bos.write(Encode.sint32_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void sint32_latch(long val) {
        sint32(Encode.latch_sint32(val));
    }

    public void sint64(long val) {
        try {
            bos.write(Encode.sint64_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void sint8_latch(int val) {
        int8(Encode.latch_sint8(val));
    }

    public void stringWithLen(String val) {
        // The limit is checked on the char count, but the prefix is the byte count in the platform
        // default charset; if that count passes 255, uint8 throws before any byte is written.
        // Example: "abc" writes 0x03 followed by 'a', 'b', 'c'.
        if (val.length() > 0xFF) throw new IllegalArgumentException("Max string len is 255");
        byte[] bytes = val.getBytes();
        uint8(bytes.length);
        try {
            bos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void stringWithNull(String val) {
        // Default-charset bytes followed by a single 0 terminator.
        bytes(val.getBytes());
        uint8(0);
    }

    public void stringOnly(String val) {
        bytes(val.getBytes());
    }

    public void timeInstantMs48(TimeInstant t) {
        // Six little-endian bytes of milliseconds; a negative value or one above 0xFFFFFFFFFFFF
        // throws.
        uint48(t.asMs());
    }

    public void timeInstantSec32(TimeInstant t) {
        timeMsAsSec32(t.asMs());
    }

    public void timeMsAsSec32(long ms) {
        // Floors milliseconds to whole seconds: 1999 gives 1, and -1 gives -1, which uint32 then
        // rejects. Seconds above 0xFFFFFFFF go to Log.assert_ and 0 is written in their place, so
        // the field keeps its four bytes.
        long sec = (long) Math.floor(ms / 1000.0);
        if (sec > 0xFFFFFFFFL) {
            Log.assert_("Cannot encode dates after 21060702_0628 (UTC): " + ms);
            uint32(0L);
        } else {
            uint32(sec);
        }
    }

    public void timePeriodSec24(TimePeriod t) {
        // Floors to whole seconds and writes three bytes; above 0xFFFFFF it throws AssertionError,
        // and uint24 rejects a negative count.
        long sec = (long) Math.floor(t.asSeconds());
        if (sec > 0xFFFFFF) throw new AssertionError("Cannot encode times greater than 0xFFFFFF seconds: " + t);
        uint24((int) sec);
    }

    public byte[] toByteArray() {
        // Returns a copy, so later writes do not change an array already taken.
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "Encoder [" + bos.size() + "]";
    }

    public void uint16(int val) {
        try {
            bos.write(Encode.uint16_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint16_latch(int val) {
        uint16(Encode.latch_uint16(val));
    }

    public Encoder uint16_listWithLen(Collection<Integer> ints) {
        // The count goes first, so more than 65535 elements throws before any element is written;
        // an out-of-range or null element throws partway through and leaves the earlier elements
        // in the buffer.
        uint16(ints.size());
        return uint16_listNoLen(ints);
    }

    public Encoder uint16_listNoLen(Collection<Integer> ints) {
        for (Integer i : ints) {
            uint16(i);
        }
        return this;
    }

    public void uint24(int val) {
        try {
            bos.write(Encode.uint24_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint32(long val) {
        try {
            bos.write(Encode.uint32_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint32_latch(long val) {
        uint32(Encode.latch_uint32(val));
    }

    public void uint48(long val) {
        try {
            bos.write(Encode.uint48_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint64(long val) {
        try {
            bos.write(Encode.uint64_LE(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint8(int val) {
        try {
            bos.write(Encode.uint8(val));
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    public void uint8_latch(int val) {
        uint8(Encode.latch_uint8(val));
    }

}
