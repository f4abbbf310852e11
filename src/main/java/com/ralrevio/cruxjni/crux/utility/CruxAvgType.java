package com.ralrevio.cruxjni.crux.utility;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAvgType
{

	/**
	 * Values match the native enum numbering and cross JNI as plain ints, so renumbering here
	 * alone would make native code read a different type.
	 */
	public static final int AVG = 0; //wf::crux::AVG=0	Average
	public static final int MAX = 1; //wf::crux::MAX=1	Maximum
	public static final int MIN = 2; //wf::crux::MIN=2	Minimum
	public static final int RANGE = 3; //wf::crux::RANGE=3	Range
	public static final int ACCUM = 4; //wf::crux::ACCUM=4	Accumulation
	public static final int ACCUM_OVER_TIME = 5; //wf::crux::ACCUM_OVER_TIME=5	ACCUM divided by TIME (used for counts (eg. avg steps per minute)
	public static final int LAST = 6; //wf::crux::LAST=6	Last value
	public static final int FIRST = 7; //wf::crux::FIRST=7	First value
	public static final int ACCUM_PLUS_TIME = 8; //wf::crux::ACCUM_PLUS_TIME=8	ACCUM plus TIME (used for durations (eg. total duration of strides in ride).
	public static final int NONE = 255; //wf::crux::NONE=255	NONE

	/**
	 * SOURCE retention means the IntDef only drives lint checks; at runtime any int is accepted.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({
		AVG,
		MAX,
		MIN,
		RANGE,
		ACCUM,
		ACCUM_OVER_TIME,
		LAST,
		FIRST,
		ACCUM_PLUS_TIME,
		NONE,
		
	})
	public @interface CruxAvgTypeEnum {}

	public static String toString(@CruxAvgTypeEnum int value) {
		String text = CruxAvgType.get_debug_string(value);
		return (text == null) ? "NULL" : text;		
	}

	/**
	 * Decodes the native bytes as UTF-8. A null array or any decoding exception yields "" instead
	 * of null or a thrown exception.
	 */
	public static String get_debug_string(@CruxAvgTypeEnum int value) {
		try {
			byte[] bytes = get_debug_string_as_bytes(value);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static native byte[] get_debug_string_as_bytes(@CruxAvgTypeEnum int value);
}
