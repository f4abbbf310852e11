/*
 * Wraps a native Kickr Bike dimensions object held as a long handle, and each instance getter and
 * setter forwards that handle to a matching static native method. A wrapper comes from one of the
 * factories: a fresh native object, one built from a decoder handle, or an existing handle taken
 * as owned or borrowed. Only owned handles are freed, either by an explicit destroy or during
 * finalization. Destroy sets the handle to 0, so later accessor calls pass 0 to native code.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Kickr Bike dimensions
 */
public class CruxKickrBikeDimensions implements CruxJniObject {
    /**
     * Allocates a new native object and returns its handle; createWrapper pairs this with an
     * owning wrapper.
     */
    public static native long create();

    /**
     * Hands out the raw handle while ownership stays with this wrapper, so it reads 0 once an
     * owning wrapper has been destroyed.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Create a wrapper that owns the provided instance
     *
     * @param instance native instance
     * @return wrapper
     */
    public static CruxKickrBikeDimensions createWrapperFromOwnedInstance(long instance) {
        // The private constructor leaves the handle at 0 and unowned until the fields below are
        // set.
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions();
        wrapper.instance = instance;
        // Once marked owned, destroy and finalize release this handle, so the wrapper is now
        // responsible for freeing it.
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Create a wrapper that borrows the provided instance
     *
     * @param instance native instance
     * @return wrapper
     */
    public static CruxKickrBikeDimensions createWrapperFromBorrowedInstance(long instance) {
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions();
        wrapper.instance = instance;
        // Borrowed handles are never freed here, so whoever owns the native object must keep it
        // alive for as long as this wrapper is used.
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Native handle; 0 means no object, either because none was set or because destroy already
     * ran.
     */
    private long instance;
    /**
     * True when this wrapper allocated or adopted the handle and so frees it in destroy.
     */
    private boolean instance_is_owned;

    private CruxKickrBikeDimensions() {
    }

    public static CruxKickrBikeDimensions createWrapper() {
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The handle returned by the native decoder is stored as is; if it is 0, the wrapper holds no
     * object and destroy does nothing.
     */
    public static CruxKickrBikeDimensions createWrapperFromDecoder(long decoder) {
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only a non-zero owned handle, then zeroes it: an explicit destroy followed by finalize
     * frees once, because the second call sees 0.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Acts as a fallback for owned wrappers that are never destroyed explicitly; calling destroy
     * first makes this call a no-op.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Writes the native object through the encoder handle and returns the native result;
     * get_encode_len and clone have no instance form, so call them with getBorrowedInstance().
     */
    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    /**
     * Every getter reads from the native object on each call, and nothing is cached on the Java
     * side.
     */
    public float getAdjustedSeatPostMm() {
        return get_adjusted_seat_post_mm(instance);
    }

    public float getAdjustedStemMm() {
        return get_adjusted_stem_mm(instance);
    }

    public float getCrankLengthMm() {
        return get_crank_length_mm(instance);
    }

    /**
     * The frame is passed as a plain int; its codes are defined by the native side.
     */
    public int getFrame() {
        return get_frame(instance);
    }

    public boolean getIsUsingCustomSeatPost() {
        return get_is_using_custom_seat_post(instance);
    }

    public boolean getIsUsingCustomStem() {
        return get_is_using_custom_stem(instance);
    }

    public float getMaxTiltRangePercent() {
        return get_max_tilt_range_percent(instance);
    }

    public float getMinTiltRangePercent() {
        return get_min_tilt_range_percent(instance);
    }

    public float getReachErrorMm() {
        return get_reach_error_mm(instance);
    }

    public float getReachMm() {
        return get_reach_mm(instance);
    }

    public float getSeatPostErrorMm() {
        return get_seat_post_error_mm(instance);
    }

    public float getSeatPostMm() {
        return get_seat_post_mm(instance);
    }

    public float getSetbackErrorMm() {
        return get_setback_error_mm(instance);
    }

    public float getSetbackMm() {
        return get_setback_mm(instance);
    }

    public float getStackErrorMm() {
        return get_stack_error_mm(instance);
    }

    public float getStackMm() {
        return get_stack_mm(instance);
    }

    public float getTopTubeOffsetDeg() {
        return get_top_tube_offset_deg(instance);
    }

    public float getTopTubeOffsetDeltaDeg() {
        return get_top_tube_offset_delta_deg(instance);
    }

    /**
     * Setters return void, so reading the value back with the matching getter is the only way to
     * see what was stored.
     */
    public void setAdjustedSeatPostMm(float value) {
        set_adjusted_seat_post_mm(instance, value);
    }

    public void setAdjustedStemMm(float value) {
        set_adjusted_stem_mm(instance, value);
    }

    public void setCrankLengthMm(float value) {
        set_crank_length_mm(instance, value);
    }

    public void setFrame(int value) {
        set_frame(instance, value);
    }

    public void setIsUsingCustomSeatPost(boolean value) {
        set_is_using_custom_seat_post(instance, value);
    }

    public void setIsUsingCustomStem(boolean value) {
        set_is_using_custom_stem(instance, value);
    }

    /**
     * Minimum and maximum tilt are set by separate calls with no check between them in Java.
     */
    public void setMaxTiltRangePercent(float value) {
        set_max_tilt_range_percent(instance, value);
    }

    public void setMinTiltRangePercent(float value) {
        set_min_tilt_range_percent(instance, value);
    }

    public void setReachErrorMm(float value) {
        set_reach_error_mm(instance, value);
    }

    public void setReachMm(float value) {
        set_reach_mm(instance, value);
    }

    public void setSeatPostErrorMm(float value) {
        set_seat_post_error_mm(instance, value);
    }

    public void setSeatPostMm(float value) {
        set_seat_post_mm(instance, value);
    }

    public void setSetbackErrorMm(float value) {
        set_setback_error_mm(instance, value);
    }

    public void setSetbackMm(float value) {
        set_setback_mm(instance, value);
    }

    public void setStackErrorMm(float value) {
        set_stack_error_mm(instance, value);
    }

    public void setStackMm(float value) {
        set_stack_mm(instance, value);
    }

    public void setTopTubeOffsetDeg(float value) {
        set_top_tube_offset_deg(instance, value);
    }

    public void setTopTubeOffsetDeltaDeg(float value) {
        set_top_tube_offset_delta_deg(instance, value);
    }

    /**
     * Returns a handle from native code; passing it to createWrapperFromOwnedInstance lets a
     * wrapper free it.
     */
    public static native long clone(long obj);

    /**
     * The static form frees whatever handle it is given, without the owned and non-zero checks
     * that the instance destroy applies.
     */
    public static native void destroy(long obj);

    public static native long create_from_decoder(long decoder);

    /**
     * Every static native method takes the native handle as its first argument, followed by any
     * value.
     */
    public static native boolean encode(long obj, long encoder);

    public static native int get_encode_len(long obj);

    public static native float get_adjusted_seat_post_mm(long obj);

    public static native float get_adjusted_stem_mm(long obj);

    public static native float get_crank_length_mm(long obj);

    public static native int get_frame(long obj);

    public static native boolean get_is_using_custom_seat_post(long obj);

    public static native boolean get_is_using_custom_stem(long obj);

    public static native float get_max_tilt_range_percent(long obj);

    public static native float get_min_tilt_range_percent(long obj);

    public static native float get_reach_error_mm(long obj);

    public static native float get_reach_mm(long obj);

    public static native float get_seat_post_error_mm(long obj);

    public static native float get_seat_post_mm(long obj);

    public static native float get_setback_error_mm(long obj);

    public static native float get_setback_mm(long obj);

    public static native float get_stack_error_mm(long obj);

    public static native float get_stack_mm(long obj);

    public static native float get_top_tube_offset_deg(long obj);

    public static native float get_top_tube_offset_delta_deg(long obj);

    public static native void set_adjusted_seat_post_mm(long obj, float value);

    public static native void set_adjusted_stem_mm(long obj, float value);

    public static native void set_crank_length_mm(long obj, float value);

    public static native void set_frame(long obj, int value);

    public static native void set_is_using_custom_seat_post(long obj, boolean value);

    public static native void set_is_using_custom_stem(long obj, boolean value);

    public static native void set_max_tilt_range_percent(long obj, float value);

    public static native void set_min_tilt_range_percent(long obj, float value);

    public static native void set_reach_error_mm(long obj, float value);

    public static native void set_reach_mm(long obj, float value);

    public static native void set_seat_post_error_mm(long obj, float value);

    public static native void set_seat_post_mm(long obj, float value);

    public static native void set_setback_error_mm(long obj, float value);

    public static native void set_setback_mm(long obj, float value);

    public static native void set_stack_error_mm(long obj, float value);

    public static native void set_stack_mm(long obj, float value);

    public static native void set_top_tube_offset_deg(long obj, float value);

    public static native void set_top_tube_offset_delta_deg(long obj, float value);
}
