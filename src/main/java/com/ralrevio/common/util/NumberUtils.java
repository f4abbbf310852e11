/*
 * Static helpers for numbers. The add, max and min methods on wrapper types treat a null argument
 * as absent and return the other one. Rounding snaps a value to a multiple of m, and between
 * clamps a value into a range.
 */
package com.ralrevio.common.util;

public class NumberUtils {

	/**
	 * Both constants hold the same value, typed long so that the largest unsigned 32-bit number
	 * stays positive.
	 */
	public static final long	OxFFFFFFFF	= 0xFFFFFFFFL;
	public static final long	UINT32_MAX	= 0xFFFFFFFFL;

    public static Float add(Float f1, Float f2) {
        // When both arguments are null, the first check returns the second, so the result is null;
        // otherwise a null argument yields the other value unchanged.
        if (f1 == null) {
            return f2;
        }

        if (f2 == null) {
            return f1;
        }

        return f1 + f2;
    }
    
    public static Integer add(Integer i1, Integer i2) {
        if (i1 == null) {
            return i2;
        }

        if (i2 == null) {
            return i1;
        }

        // Unboxes and adds with int arithmetic, so a sum past Integer.MAX_VALUE wraps to a
        // negative value.
        return i1 + i2;
    }
    
    public static Long add(Long l1, Long l2) {
        if (l1 == null) {
            return l2;
        }

        if (l2 == null) {
            return l1;
        }

        return l1 + l2;
    }

    public static Float max(Float f1, Float f2) {
        if (f1 == null) {
            return f2;
        }

        if (f2 == null) {
            return f1;
        }

        return Math.max(f1, f2);
    }

    public static Byte max(Byte b1, Byte b2) {
        if (b1 == null) {
            return b2;
        }

        if (b2 == null) {
            return b1;
        }

        // Compares as ints and casts back; the result is always one of the two inputs, so the byte
        // cast loses nothing.
        return (byte) Math.max(b1.intValue(), b2.intValue());
    }

    public static Integer max(Integer i1, Integer i2) {
        if (i1 == null) {
            return i2;
        }

        if (i2 == null) {
            return i1;
        }

        return Math.max(i1, i2);
    }

    public static Short max(Short s1, Short s2) {
        if (s1 == null) {
            return s2;
        }

        if (s2 == null) {
            return s1;
        }

        return (short) Math.max(s1.shortValue(), s2.shortValue());
    }

    public static Short min(Short s1, Short s2) {
        if (s1 == null) {
            return s2;
        }

        if (s2 == null) {
            return s1;
        }

        return (short) Math.min(s1.shortValue(), s2.shortValue());
    }

    public static Float min(Float f1, Float f2) {
        if (f1 == null) {
            return f2;
        }

        if (f2 == null) {
            return f1;
        }

        return Math.min(f1, f2);
    }


    public static long roundDownTo(long v, long m) {
        // Java's % keeps the sign of v, so a negative v rounds toward zero: roundDownTo(-7, 5)
        // gives rem -2 and returns -5; an m of zero throws ArithmeticException.
        long rem = v % m;
        return v - rem;
    }

    public static int roundDownTo(int v, int m) {
        int rem = v % m;
        return v - rem;
    }

    public static long roundUpTo(long v, long m) {
        long rem = v % m;

        // Example: roundUpTo(13, 5) has rem 3 and returns 13 - 3 + 5 = 15; an exact multiple has
        // rem 0.
        if (rem > 0) {
            return v - rem + m;
        }
        else {
            return v; // no positive remainder, leave as is
        }
    }
    
    public static int roundUpTo(int v, int m) {
        int rem = v % m;

        if (rem > 0) {
            return v - rem + m;
        }
        else {
            return v; // no positive remainder, leave as is
        }
    }

	public static int tryOrZero(Integer i) {
		return i == null ? 0 : i;
	}

    public static double between(double value, double min, double max) {
        // The upper bound is applied before the lower one, so if min exceeds max the result is
        // min.
        if (value > max)
            value = max;

        if (value < min)
            value = min;

        return value;
    }

    public static float between(float value, float min, float max) {
        if (value > max)
            value = max;

        if (value < min)
            value = min;

        return value;
    }

    public static int between(int value, int min, int max) {
        if (value > max)
            value = max;

        if (value < min)
            value = min;

        return value;
    }

    public static long between(long value, long min, long max) {
        if (value > max)
            value = max;

        if (value < min)
            value = min;

        return value;
    }
    
}
