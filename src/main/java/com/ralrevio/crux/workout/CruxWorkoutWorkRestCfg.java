package com.ralrevio.crux.workout;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

/**
 * Backed by CruxWorkoutWorkRestCfg cpp object.
 * <p>
 * A CruxWorkoutWorkRestCfg defines a WORK period followed by a REST period.<br>
 * The entire work/rest cycle may optionally be repeated a set number of times.
 * <p>
 * A CruxWorkoutWorkRestCfg can encode/decode itself.  
 */
public class CruxWorkoutWorkRestCfg extends CruxObject {
	private final static String TAG = "CruxWorkoutWorkRestCfg";
	
	/**
	 * Create the default cfg of the specified type.
	 * @param type {@link CruxWorkoutWorkRestType}
	 */
	public CruxWorkoutWorkRestCfg(@CruxWorkoutWorkRestType.CruxWorkoutWorkRestTypeEnum int type) {
		// The native object is created at construction, when crux is loaded, and owned by this wrapper.
		if (!checkLoadCrux()) return;
		long cppObj = create_cpp_obj_default(type);
		initCppObj(cppObj);
	}

	/**
	 * @param bytes encoded byte[] produced by encode()
	 * @return false if decoding failed
	 */
	public boolean decode(byte[] bytes) {
		Log.v(TAG, "decode");
		// If the native library is unavailable, decoding fails without touching the native object.
		if (!checkLoadCrux()) return false;
		// An empty array is rejected before reaching native code.
		if (bytes.length == 0) {
			Log.e(TAG, "decode empty byte[]");
			return false;
		}
		// The byte count is passed explicitly alongside the array.
		return decode(mCppObj, bytes, bytes.length);
	}
	
	/**
	 * @return byte[] encoding of the CruxWorkoutWorkRestCfg.
	 * @see #decode(byte[])
	 */
	public byte[] encode() {
		Log.v(TAG, "encode");
		if (!checkLoadCrux()) return null;

		// encode returns nothing itself. Its output is read back from the first CruxResponse, so
		// this call must come first.
		encode(mCppObj);
		
		CruxResponse response = getCruxResponse(0);
		if (response == null) {
			Log.e(TAG, "encode no CruxResponse");
			return null;
		}

		CruxResponseArray array = response.getArray("");
		if (array == null) {
			Log.e(TAG, "encode no CruxResponseArray");
			return null;
		}
		
		// Returns null on any earlier failure, so callers must check.
		return array.asByteArray();
	}
	
	/**
	 * @return the repeat count of {work, rest} before moving on to the next cycle
	 */
	public int getRepeatCount() {
		// Every accessor checks the library first. Getters return 0, false or UNKNOWN, and setters
		// do nothing.
		if (!checkLoadCrux()) return 0;
		return get_repeat_count(mCppObj);
	}

	/**
	 * @param count the repeat count of {work, rest} before moving on to the next cycle
	 */
	public void setRepeatCount(int count) {
		if (!checkLoadCrux()) return;
		set_repeat_count(mCppObj, count);
	}
	
	/**
	 * @return the REST distance in meters
	 */
	public int getRestDistanceM() {
		if (!checkLoadCrux()) return 0;
		return get_rest_distance_m(mCppObj);
	}

	/**
	 * @param distanceM the REST distance in meters
	 */
	public void setRestDistanceM(int distanceM) {
		if (!checkLoadCrux()) return;
		set_rest_distance_m(mCppObj, distanceM);
	}

	/**
	 * @return the REST duration in seconds
	 */
	public int getRestDurationSec() {
		if (!checkLoadCrux()) return 0;
		return get_rest_duration_sec(mCppObj);
	}

	/**
	 * @param durationSec the REST duration in seconds
	 */
	public void setRestDurationSec(int durationSec) {
		if (!checkLoadCrux()) return;
		set_rest_duration_sec(mCppObj, durationSec);
	}

	/**
	 * @return {@link CruxWorkoutWorkRestType}
	 */
	public int getType() {
		// UNKNOWN also stands for "library not loaded", not only for an unknown configured type.
		if (!checkLoadCrux()) return CruxWorkoutWorkRestType.UNKNOWN;
		return get_type(mCppObj);
	}

	/**
	 * @return the WORK distance in meters
	 */
	public int getWorkDistanceM() {
		if (!checkLoadCrux()) return 0;
		return get_work_distance_m(mCppObj);
	}

	/**
	 * @param distanceM the WORK distance in meters
	 */
	public void setWorkDistanceM(int distanceM) {
		if (!checkLoadCrux()) return;
		set_work_distance_m(mCppObj, distanceM);
	}

	/**
	 * @return the WORK duration in seconds
	 */
	public int getWorkDurationSec() {
		if (!checkLoadCrux()) return 0;
		return get_work_duration_sec(mCppObj);
	}

	/**
	 * @param durationSec the WORK duration in seconds
	 */
	public void setWorkDurationSec(int durationSec) {
		if (!checkLoadCrux()) return;
		set_work_duration_sec(mCppObj, durationSec);
	}

	/**
	 * @return true if the repeating {work, rest} cycle is enabled
	 */
	public boolean isEnabled() {
		if (!checkLoadCrux()) return false;
		return is_enabled(mCppObj);
	}

	/**
	 * @param enabled true to enable the repeating {work, rest} cycle 
	 */
	public void setEnabled(boolean enabled) {
		if (!checkLoadCrux()) return;
		set_enabled(mCppObj, enabled);
	}
	
	@Override
	public String toString() {
		String str;

		// The native object is queried several times while the string is built.
		switch (getType()) {
		case CruxWorkoutWorkRestType.UNKNOWN:
			str = "CruxWorkoutWorkRestCfg [UNKNOWN ";
			break;
		case CruxWorkoutWorkRestType.DISTANCE:
			str = "CruxWorkoutWorkRestCfg ["+getWorkDistanceM()+"m/"+getRestDistanceM()+"m ";
			break;
		case CruxWorkoutWorkRestType.DURATION:
			str = "CruxWorkoutWorkRestCfg ["+getWorkDurationSec()+"sec/"+getRestDurationSec()+"sec ";
			break;
		default:
			// Type codes other than the three known ones print only repeat and enabled.
			str = "CruxWorkoutWorkRestCfg [";
			break;
		}

		str += ("repeat="+getRepeatCount()+" ");
		str += ("enabled="+isEnabled()+"]");
		return str;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onDestroyCppObj(long cObj) {
		// Always freed, because the constructor creates the native object whenever crux is loaded.
		destroy_cpp_obj(cObj);
	}

	/**
	 * @return the minimum work/rest duration in seconds, or 10 if crux can not be loaded
	 */
	public static int getMinimumDurationSeconds() {
		// Falls back to 10 seconds when the library cannot load, so callers still get a usable
		// minimum.
		if (!checkLoadCrux()) return 10;
		return get_minimum_duration_seconds();
	}
	
	/**
	 * Unlike the editor's natives, these are instance methods, except
	 * get_minimum_duration_seconds.
	 */
	private native long create_cpp_obj_default(int type);

	private native void destroy_cpp_obj(long c_obj);
	
	private native boolean decode(long c_obj, byte[] encoded, int encoded_bytes);
	
	private native static int get_minimum_duration_seconds();
	
	private native void encode(long c_obj);
	
	private native int get_repeat_count(long c_obj);

	private native void set_repeat_count(long c_obj, int repeat_count);

	private native int get_rest_distance_m(long c_obj);

	private native void set_rest_distance_m(long c_obj, int distance_m);

	private native int get_rest_duration_sec(long c_obj);

	private native void set_rest_duration_sec(long c_obj, int duration_sec);

	private native int get_type(long c_obj);

	private native int get_work_distance_m(long c_obj);

	private native void set_work_distance_m(long c_obj, int distance_m);

	private native int get_work_duration_sec(long c_obj);

	private native void set_work_duration_sec(long c_obj, int duration_sec);

	private native boolean is_enabled(long c_obj);

	private native void set_enabled(long c_obj, boolean is_enabled);
}
