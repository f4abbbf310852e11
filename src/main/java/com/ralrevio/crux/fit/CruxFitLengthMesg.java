/*
 * Wraps one native FIT length message for ICruxFitLengthMesg. Each getter reads a field through a
 * static native call on mCppObj and, for nullable results, passes it through a CruxFitValid
 * helper. CruxFitParser builds one of these for each LENGTH message from a cloned handle, which
 * the constructor stores through initCppObj.
 */
package com.ralrevio.crux.fit;

public class CruxFitLengthMesg implements ICruxFitLengthMesg {

    /**
     * The native handle, set once from the constructor through initCppObj.
     */
    protected long mCppObj;

    @Override
    public Float getAvgSpeed() {
        return CruxFitValid.uint16(get_avg_speed(mCppObj), 1000.0, 0.0);
    }

    @Override
    public Short getAvgSwimmingCadence() {
        return CruxFitValid.uint8(get_avg_swimming_cadence(mCppObj));
    }

    /**
     * Returned with no validity check, so an invalid code reaches the caller as a plain int and
     * never as null.
     */
    @Override
    public int getLengthTypeCode() {
        return get_length_type_code(mCppObj);
    }

    @Override
    public Long getTimeMs() {
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Override
    public Float getTotalElapsedTime() {
        return CruxFitValid.uint32(get_total_elapsed_time(mCppObj), 1000.0f);
    }

    @Override
    public Integer getTotalStrokes() {
        return CruxFitValid.uint16(get_total_strokes(mCppObj));
    }

    @Override
    public Integer getSwimStrokeType() {
        int v = get_swim_stroke_type(mCppObj);
        // uint8 only decides validity; a valid code is returned as the original int, not as the
        // Short that uint8 produces.
        return CruxFitValid.uint8(v) == null ? null : v;
    }

    public CruxFitLengthMesg(final long mCppObj) {
        initCppObj(mCppObj);
    }

    // ************************************************************************
    // NATIVE
    // ************************************************************************

    private static native int get_avg_speed(long cppObj);

    private static native int get_avg_swimming_cadence(long cppObj);

    private static native int get_length_type_code(long cppObj);

    private static native long get_time_stamp(long cppObj);

    /**
     * Protected rather than private, so subclasses in this package can call it directly.
     */
    protected static native long get_total_elapsed_time(long cppObj);

    private static native int get_total_strokes(long cppObj);

    private static native int get_swim_stroke_type(long cppObj);

    /**
     * Only stores the handle; the constructor calls it before any getter can run.
     */
    protected void initCppObj(final long cppObj) {
        mCppObj = cppObj;
    }

}
