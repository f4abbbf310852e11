/*
 * Exposes one FIT lap message held in native memory as nullable Java values for ICruxFitLapMesg.
 * Each getter reads a raw field through a native call on mCppObj and, except getSwimStrokeType,
 * returns whatever a CruxFitValid helper makes of it, which may be null. CruxFitParser creates an
 * instance from a cloned native handle when it dispatches a LAP message. The handle is released
 * with crux_free when the object is destroyed through onDestroyCppObj.
 */
package com.ralrevio.crux.fit;

public class CruxFitLapMesg extends CruxFitPeriodMesg implements ICruxFitLapMesg {

    private static final String TAG = "CruxFitLapMesg";

    /**
     * Takes a native handle cloned by CruxFitParser.putCruxResponseLong; the parser does not free
     * it in the LAP case, so this object is the one that must release it.
     */
    public CruxFitLapMesg(final long mCppObj) {
        initCppObj(mCppObj);
    }

    @Override
    public Float getAvgAltitude() {
        // The three altitude getters all pass the same 5.0 and 500.0 constants to the validator,
        // so getMaxAltitude and getMinAltitude must change together with this one or the values
        // will disagree.
        return CruxFitValid.uint16(get_avg_altitude(0L, mCppObj), 5.0, 500.0);
    }

    @Override
    public Short getAvgCadence() {
        return CruxFitValid.uint8(get_avg_cadence(0L, mCppObj));
    }

    @Override
    public Float getAvgGrade() {
        // Grade fields are signed, so sint16 is used; the constant 100.0f is shared with
        // getMaxNegGrade and getMaxPosGrade.
        return CruxFitValid.sint16(get_avg_grade(0L, mCppObj), 100.0f);
    }

    @Override
    public Short getAvgHeartRate() {
        return CruxFitValid.uint8(get_avg_heart_rate(0L, mCppObj));
    }

    @Override
    public Integer getAvgPower() {
        return CruxFitValid.uint16(get_avg_power(0L, mCppObj));
    }

    @Override
    public Short getAvgRunningCadence() {
        // No running-cadence field is read: this reads the same native cadence field as
        // getAvgCadence, so both report the same value.
        return getAvgCadence();
    }

    @Override
    public Float getAvgSaturatedHemoglobinPercent(final int idx) {
        // idx is handed to the native getter as is, with no bounds check in Java; the same holds
        // for every indexed getter here.
        return CruxFitValid.uint16(get_avg_saturated_hemoglobin_percent(0L, mCppObj, idx), 10.0, 0.0);
    }

    @Override
    public Float getAvgSpeed() {
        // Speed getters share the constants 1000.0 and 0.0, which getMaxSpeed repeats.
        return CruxFitValid.uint16(get_avg_speed(0L, mCppObj), 1000.0, 0.0);
    }

    @Override
    public Byte getAvgTemperature() {
        return CruxFitValid.sint8(get_avg_temperature(0L, mCppObj));
    }

    @Override
    public Float getAvgTotalHemoglobinConc(final int idx) {
        return CruxFitValid.uint16(get_avg_total_hemoglobin_conc(0L, mCppObj, idx), 100.0, 0.0);
    }

    @Override
    public Integer getLeftRightBalance() {
        return CruxFitValid.uint16(get_left_right_balance(0L, mCppObj));
    }

    @Override
    public Float getMaxAltitude() {
        return CruxFitValid.uint16(get_max_altitude(0L, mCppObj), 5.0, 500.0);
    }

    @Override
    public Short getMaxCadence() {
        return CruxFitValid.uint8(get_max_cadence(0L, mCppObj));
    }

    @Override
    public Short getMaxHeartRate() {
        return CruxFitValid.uint8(get_max_heart_rate(0L, mCppObj));
    }

    @Override
    public Float getMaxNegGrade() {
        return CruxFitValid.sint16(get_max_neg_grade(0L, mCppObj), 100.0f);
    }

    @Override
    public Float getMaxPosGrade() {
        return CruxFitValid.sint16(get_max_pos_grade(0L, mCppObj), 100.0f);
    }

    @Override
    public Integer getMaxPower() {
        return CruxFitValid.uint16(get_max_power(0L, mCppObj));
    }

    @Override
    public Short getMaxRunningCadence() {
        // Like getAvgRunningCadence, this reads the cycling cadence field through getMaxCadence.
        return getMaxCadence();
    }

    @Override
    public Float getMaxSaturatedHemoglobinPercent(final int idx) {
        return CruxFitValid.uint16(get_max_saturated_hemoglobin_percent(0L, mCppObj, idx), 10.0, 0.0);
    }

    @Override
    public Float getMaxSpeed() {
        return CruxFitValid.uint16(get_max_speed(0L, mCppObj), 1000.0, 0.0);
    }

    @Override
    public Byte getMaxTemperature() {
        return CruxFitValid.sint8(get_max_temperature(0L, mCppObj));
    }

    @Override
    public Float getMaxTotalHemoglobinConc(final int idx) {
        return CruxFitValid.uint16(get_max_total_hemoglobin_conc(0L, mCppObj, idx), 100.0, 0.0);
    }

    @Override
    public Float getMinAltitude() {
        return CruxFitValid.uint16(get_min_altitude(0L, mCppObj), 5.0, 500.0);
    }

    @Override
    public Short getMinHeartRate() {
        return CruxFitValid.uint8(get_min_heart_rate(0L, mCppObj));
    }

    @Override
    public Float getMinSaturatedHemoglobinPercent(final int idx) {
        return CruxFitValid.uint16(get_min_saturated_hemoglobin_percent(0L, mCppObj, idx), 10.0, 0.0);
    }

    @Override
    public Float getMinTotalHemoglobinConc(final int idx) {
        return CruxFitValid.uint16(get_min_total_hemoglobin_conc(0L, mCppObj, idx), 100.0, 0.0);
    }

    @Override
    public Integer getNormalizedPower() {
        return CruxFitValid.uint16(get_normalized_power(0L, mCppObj));
    }

    @Override
    public Float getTimeInHrZone(final int idx) {
        // Zone times use the same uint32 call and 1000.0f constant as the total elapsed and timer
        // times.
        return CruxFitValid.uint32(get_time_in_hr_zone(0L, mCppObj, idx), 1000.0f);
    }

    @Override
    public Float getTimeInPowerZone(final int idx) {
        return CruxFitValid.uint32(get_time_in_power_zone(0L, mCppObj, idx), 1000.0f);
    }

    @Override
    public Integer getSwimStrokeType() {
        // uint8 serves only as a validity check here: when it yields non-null, the unconverted int
        // is returned instead of the Short that uint8 produces.
        int v = get_swim_stroke_type(mCppObj);
        return CruxFitValid.uint8(v) == null ? null : v;
    }

    @Override
    public Long getTimeMs() {
        // Unlike the other getters, this one uses a native method declared in this class that
        // takes only the handle.
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Override
    public Integer getTotalAscent() {
        return CruxFitValid.uint16(get_total_ascent(0L, mCppObj));
    }

    @Override
    public Integer getTotalCalories() {
        return CruxFitValid.uint16(get_total_calories(0L, mCppObj));
    }

    @Override
    public Integer getTotalDescent() {
        return CruxFitValid.uint16(get_total_descent(0L, mCppObj));
    }

    @Override
    public Float getTotalDistance() {
        return CruxFitValid.uint32(get_total_distance(0L, mCppObj), 100.0f);
    }

    @Override
    public Float getTotalElapsedTime() {
        return CruxFitValid.uint32(get_total_elapsed_time(0L, mCppObj), 1000.0f);
    }

    @Override
    public Float getTotalTimerTime() {
        return CruxFitValid.uint32(get_total_timer_time(0L, mCppObj), 1000.0f);
    }

    @Override
    public Long getTotalWork() {
        // With no constants, uint32 returns a Long, because an unsigned 32-bit value such as
        // 3,000,000,000 does not fit in an int.
        return CruxFitValid.uint32(get_total_work(0L, mCppObj));
    }

    // ************************************************************************
    // NATIVE
    // ************************************************************************

    private static native long get_time_stamp(long cppObj);

    private static native int get_swim_stroke_type(long cppObj);

    // ************************************************************************
    // ABSTRACT INTERFACE
    // ************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees mCppObj, the handle given to the constructor, through crux_free, the same call the
        // parser uses on messages it does not wrap.
        crux_free(mCppObj);
    }

}
