/*
 * Exposes the numeric fields of a native bike-dimensions record. The constructor wraps a given C
 * object in a newly created C++ shell, and mCppObj holds that shell, not the C object. Most fields
 * go through one pair of native calls, get_value and set_value. These are keyed by an int code
 * from the nested value-type class and carry a double. Public getters narrow the double to float,
 * or to int for the frame. The two custom seat-post and stem flags have their own native calls.
 * Destruction frees the shell through destroy_cpp_obj, and getCObj reaches the wrapped C object
 * through get_c_obj.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import com.ralrevio.crux.CruxObject;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeDimensions extends CruxObject implements Serializable {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CruxKickrBikeDimensions";
	
	/**
	 * Codes 0 to 15 that select which field get_value and set_value read or write; each public
	 * getter and setter pair is bound to exactly one code.
	 */
	public static class CruxKickrBikeDimensionsValueType {
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxKickrBikeDimensionsValueTypeEnum {}
		
		public static final int FRAME = 0;
		public static final int SEAT_POST_MM = 1;
		public static final int SETBACK_MM = 2;
		public static final int REACH_MM = 3;
		/**
		 * Backs getStackMm and setStackMm; the suffix is part of the constant's name.
		 */
		public static final int STACK_MM1 = 4;
		public static final int CRANK_LENGTH_MM = 5;
		public static final int TOP_TUBE_OFFSET_DEG = 6;
		public static final int TOP_TUBE_OFFSET_DELTA_DEG = 7;
		public static final int TILT_LIMIT_MIN_PERC = 8;
		public static final int TILT_LIMIT_MAX_PERC = 9;
		public static final int SEAT_POST_ERROR_MM = 10;
		public static final int SETBACK_ERROR_MM = 11;
		public static final int REACH_ERROR_MM = 12;
		public static final int STACK_ERROR_MM = 13;
		public static final int ADJUSTED_SEAT_POST_MM = 14;
		public static final int ADJUSTED_STEM_MM = 15;
	}
	
	/**
	 * Wraps the given C object in a new C++ object.
	 */
	CruxKickrBikeDimensions(long cCruxKickrBikeDimensions) {
		// create_cpp_obj returns a new C++ shell around the C object, and that shell pointer is
		// what CruxObject stores. Because the constructor is package-private, instances are built
		// only from this package.
		initCppObj(create_cpp_obj(cCruxKickrBikeDimensions));  // get the c++ shell
	}

	/**
	 * Asks the shell for the C object it wraps, so the result is the pointer given to the
	 * constructor, not mCppObj.
	 */
	public long getCObj() {
		return get_c_obj(mCppObj);
	}

	public float getCrankLengthMm() {
		// The native double is cast to float, so very precise values lose digits; the matching
		// setter widens float to double without loss.
		return (float) getValue(CruxKickrBikeDimensionsValueType.CRANK_LENGTH_MM);
	}

	public void setCrankLengthMm(float crankLengthMm) {
		setValue(CruxKickrBikeDimensionsValueType.CRANK_LENGTH_MM, crankLengthMm);
	}

	public int getFrame() {
		// Casting the double to int truncates toward zero; a stored 2.9 would read as 2. Values
		// written by setFrame are whole numbers, so they read back unchanged.
		return (int) getValue(CruxKickrBikeDimensionsValueType.FRAME);
	}

	public void setFrame(int frame) {
		// The int is widened to double for set_value, which is exact for any int.
		setValue(CruxKickrBikeDimensionsValueType.FRAME, frame);
	}

	public float getReachMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.REACH_MM);
	}

	public void setReachMm(float reachMm) {
		setValue(CruxKickrBikeDimensionsValueType.REACH_MM, reachMm);
	}

	public float getSeatPostMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.SEAT_POST_MM);
	}

	public void setSeatPostMm(float seatPostMm) {
		setValue(CruxKickrBikeDimensionsValueType.SEAT_POST_MM, seatPostMm);
	}

	public float getSetbackMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.SETBACK_MM);
	}

	public void setSetbackMm(float setbackMm) {
		setValue(CruxKickrBikeDimensionsValueType.SETBACK_MM, setbackMm);
	}

	public float getStackMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.STACK_MM1);
	}

	public void setStackMm(float stackMm) {
		setValue(CruxKickrBikeDimensionsValueType.STACK_MM1, stackMm);
	}

	public float getTopTubeOffsetDeg() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.TOP_TUBE_OFFSET_DEG);
	}

	public void setTopTubeOffsetDeg(float topTubeOffsetDeg) {
		setValue(CruxKickrBikeDimensionsValueType.TOP_TUBE_OFFSET_DEG, topTubeOffsetDeg);
	}

	public float getTopTubeOffsetDeltaDeg() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.TOP_TUBE_OFFSET_DELTA_DEG);
	}

	public void setTopTubeOffsetDeltaDeg(float topTubeOffsetDeltaDeg) {
		setValue(CruxKickrBikeDimensionsValueType.TOP_TUBE_OFFSET_DELTA_DEG, topTubeOffsetDeltaDeg);
	}

	public float getTiltLimitMinPerc() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.TILT_LIMIT_MIN_PERC);
	}

	public void setTiltLimitMinPerc(float tiltLimitMinPerc) {
		setValue(CruxKickrBikeDimensionsValueType.TILT_LIMIT_MIN_PERC, tiltLimitMinPerc);
	}

	public float getTiltLimitMaxPerc() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.TILT_LIMIT_MAX_PERC);
	}

	public void setTiltLimitMaxPerc(float tiltLimitMaxPerc) {
		setValue(CruxKickrBikeDimensionsValueType.TILT_LIMIT_MAX_PERC, tiltLimitMaxPerc);
	}

	public float getSeatPostErrorMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.SEAT_POST_ERROR_MM);
	}

	public void setSeatPostErrorMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.SEAT_POST_ERROR_MM, v);
	}

	public float getSetbackErrorMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.SETBACK_ERROR_MM);
	}

	public void setSetbackErrorMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.SETBACK_ERROR_MM, v);
	}

	public float getReachErrorMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.REACH_ERROR_MM);
	}

	public void setReachErrorMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.REACH_ERROR_MM, v);
	}

	public float getStackErrorMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.STACK_ERROR_MM);
	}

	public void setStackErrorMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.STACK_ERROR_MM, v);
	}

	public float getAdjustedSeatPostMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.ADJUSTED_SEAT_POST_MM);
	}

	public void setAdjustedSeatPostMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.ADJUSTED_SEAT_POST_MM, v);
	}

	public float getAdjustedStemMm() {
		return (float) getValue(CruxKickrBikeDimensionsValueType.ADJUSTED_STEM_MM);
	}

	public void setAdjustedStemMm(float v) {
		setValue(CruxKickrBikeDimensionsValueType.ADJUSTED_STEM_MM, v);
	}

	/**
	 * The custom seat-post and stem flags are booleans kept outside the value-type codes, so each
	 * has its own native getter and setter.
	 */
	public boolean isUsingCustomSeatPost() {
		return get_is_using_custom_seat_post(mCppObj);
	}

	public boolean isUsingCustomStem() {
		return get_is_using_custom_stem(mCppObj);
	}

	public void setUsingCustomSeatPost(boolean v) {
		set_is_using_custom_seat_post(mCppObj, v);
	}

	public void setUsingCustomStem(boolean v) {
		set_is_using_custom_stem(mCppObj, v);
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	protected void onDestroyCppObj(long cCruxKickrBikeDimensionsPtr) {
		// Frees the shell held in mCppObj through destroy_cpp_obj; the pointer argument passed in
		// is not read.
		destroy_cpp_obj(mCppObj);
	}
	
	// HELPERS
	
	private double getValue(@CruxKickrBikeDimensionsValueType.CruxKickrBikeDimensionsValueTypeEnum int valueType) {
		// Single read path for every numeric field: the type code chooses the field, and callers
		// cast the double result.
		return get_value(mCppObj, valueType);
	}
	
	private void setValue(@CruxKickrBikeDimensionsValueType.CruxKickrBikeDimensionsValueTypeEnum int valueType, double value) {
		// Single write path for every numeric field; float and int arguments arrive here already
		// widened to double.
		set_value(mCppObj, valueType, value);
	}

	// C WRAPPERS
	
	private native boolean get_is_using_custom_seat_post(long cCruxKickrBikeDimensionsPtr);

	private native boolean get_is_using_custom_stem(long cCruxKickrBikeDimensionsPtr);

	private native long create_cpp_obj(long cObj);

	private native void destroy_cpp_obj(long cCruxKickrBikeDimensionsPtr);

	private native long get_c_obj(long cCruxKickrBikeDimensionsPtr);

	private native double get_value(long cCruxKickrBikeDimensionsPtr, int valueType);

	private native void set_is_using_custom_seat_post(long cCruxKickrBikeDimensionsPtr, boolean v);

	private native void set_is_using_custom_stem(long cCruxKickrBikeDimensionsPtr, boolean v);

	private native void set_value(long cCruxKickrBikeDimensionsPtr, int valueType, double value);
}
