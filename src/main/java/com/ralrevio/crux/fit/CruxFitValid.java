/*
 * Holds the sentinel values that mark a raw field as unset, plus static helpers that box a raw
 * native value or return null when it equals its type's sentinel. Some helpers also scale by a
 * multiplier. The message wrappers run getter results through these, so callers test for null
 * instead of comparing against sentinels.
 */
package com.ralrevio.crux.fit;

public class CruxFitValid {

	public static final int INVALID_FIELD_NUM = 0xFF;

	public static final int INVALID_ENUM = 0xFF;

	public static final int INVALID_BOOL = 0xFF;

	public static final int INVALID_UINT8 = 0xFF;

	public static final int INVALID_SINT8 = 0x7F;

	public static final int INVALID_UINT8Z = 0x00;

	public static final int INVALID_BYTE = INVALID_UINT8;

	public static final int INVALID_STRING = INVALID_UINT8Z;

	public static final int INVALID_UINT16 = 0xFFFF;

	public static final int INVALID_SINT16 = 0x7FFF;

	public static final int INVALID_UINT16Z = 0x0000;

	public static final long INVALID_UINT32 = 0xFFFFFFFFL;

	public static final int INVALID_SINT32 = 0x7FFFFFFF;

	public static final long INVALID_UINT32Z = 0x00000000;

	public static final long INVALID_SINT64 = 0x7FFFFFFFFFFFFFFFL;

	public static final long INVALID_UINT64 = 0xFFFFFFFFFFFFFFFFL;

	public static final long INVALID_UINT64Z = 0x0000000000000000L;

	public static final double INVALID_FLOAT64 = -1.0;

	public static final long INVALID_DATE_TIME = (-1L);

	/**
	 * Milliseconds between the epoch of raw timestamps and the Unix epoch; validTimestampToTimeMs
	 * adds it after scaling seconds to milliseconds.
	 */
	public static final long DATE_TIME_OFFSET = 631065600000L; // 1989 - 1970 in ms

	public static Byte sint8(int sint8) {
		return sint8 != INVALID_SINT8 ? (byte) sint8 : null;
	}

	/**
	 * Uses float division: raw 250 with multiplier 10 gives 25.0f, and raw 0x7FFF gives null.
	 */
	public static Float sint16(int sint16, float multiplier) {
		return sint16 != INVALID_SINT16 ? (Float) (sint16 / multiplier) : null;
	}

	public static Integer sint32(int sint32) {
		return sint32 != INVALID_SINT32 ? (Integer) sint32 : null;
	}

	public static Short uint8(int uint8) {
		return uint8 != INVALID_UINT8 ? (short) uint8 : null;
	}

	public static Float uint8(int uint8, float multiplier) {
		return uint8 != INVALID_UINT8 ? uint8 / multiplier : null;
	}

	public static Integer uint8AsInt(int uint8) {
		return uint8 != INVALID_UINT8 ? (Integer) uint8 : null;
	}

	/**
	 * The z variants treat zero as the invalid value, so uint8z(0) is null while uint8z(255) is
	 * 255.
	 */
	public static Short uint8z(int uint8z) {
		return uint8z != INVALID_UINT8Z ? (short) uint8z : null;
	}

	public static Integer uint16(int uint16) {
		return uint16 != INVALID_UINT16 ? (Integer) uint16 : null;
	}

	/**
	 * Divides, then subtracts offset, all in double, before narrowing to float: raw 1500 with
	 * multiplier 1000 and offset 0.5 gives 1.0f.
	 */
	public static Float uint16(int uint16, double multiplier, double offset) {
		return uint16 != INVALID_UINT16 ? (Float) (float) (uint16 / multiplier - offset) : null;
	}

	public static Long uint32(long uint32) {
		return uint32 != INVALID_UINT32 ? uint32 : null;
	}

	public static Float uint32(long uint32, float multiplier) {
		return uint32 != INVALID_UINT32 ? (Float) (uint32 / multiplier) : null;
	}

	public static Long uint32z(long uint32z) {
		return uint32z != INVALID_UINT32Z ? uint32z : null;
	}

	public static Double float64(double float64) {
		return float64 != INVALID_FLOAT64 ? (Double) float64 : null;
	}

	public static Long validTimestampToTimeMs(long timestamp) {
		// Raw 10 gives 10 * 1000 + 631065600000 = 631065610000, and raw -1 gives null.
		return timestamp != INVALID_DATE_TIME ? timestamp * 1000L + DATE_TIME_OFFSET : null;
	}
}
