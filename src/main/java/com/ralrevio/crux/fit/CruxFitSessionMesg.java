/*
 * Reads a FIT session summary from a native object, filling in the period getters that
 * CruxFitPeriodMesg leaves returning null. Values shared with other period messages come from the
 * inherited protected static natives, always called with message index 0. Session-only values come
 * from private natives that take just the handle. Each raw value goes to a CruxFitValid helper
 * with the scale and offset for its field, and the running-cadence getters reuse the cadence
 * results. Getters it does not override, such as the core temperatures, keep the inherited null.
 */
package com.ralrevio.crux.fit;

public class CruxFitSessionMesg extends CruxFitPeriodMesg implements ICruxFitSessionMesg {

    @Override
    protected String TAG() {
        return "CruxFitSessionMesg";
    }

    /**
     * Repeats the parent's crux_free release unchanged.
     */
    @Override protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    // Specific get native routines can be specified in derived classes per Message.
    private static native int get_intensity_factor(long cppObj); // Caller should use CruxFitValid.uint16(int, 1000., 0.);
    private static native int get_lev_battery_consumption(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native int get_num_laps(long cppObj); // Caller should use CruxFitValid.uint16(int);
    private static native int get_pool_length(long cppObj); // Caller should use CruxFitValid.uint16(int, 100., 0.);
    /**
     * Pool length unit, sport and sub sport have no validation hint, and their raw codes are
     * returned as they are.
     */
    private static native short get_pool_length_unit(long cppObj);
    private static native int get_sport(long cppObj);
    private static native int get_sub_sport(long cppObj);
    private static native int get_threshold_power(long cppObj); // Caller should use CruxFitValid.uint16(int);
    private static native long get_time_stamp(long cppObj); // Caller should use CruxFitValid.validTimestampToTimeMs(long);
    private static native int get_training_stress_score(long cppObj); // Caller should use CruxFitValid.uint16(int, 10., 0.);

    /**
     * Binds the native handle and sets up nothing else, so every getter depends only on mCppObj.
     */
    public CruxFitSessionMesg(long cppObj) {
        initCppObj(cppObj);

    }

    /**
     * Index 0 selects the message for every inherited reader in this class; altitude again uses
     * scale 5 and offset 500.
     */
    @Override public Float getAvgAltitude() {
        return CruxFitValid.uint16(get_avg_altitude(mCppObj, 0), 5., 500.);
    }

    @Override public Short getAvgCadence() {
        return CruxFitValid.uint8(get_avg_cadence(mCppObj, 0));
    }

    @Override public Float getAvgGrade() {
        return CruxFitValid.sint16(get_avg_grade(mCppObj, 0), 100.f);
    }

    @Override public Short getAvgHeartRate() {
        return CruxFitValid.uint8(get_avg_heart_rate(mCppObj, 0));
    }

    @Override public Integer getAvgPower() {
        return CruxFitValid.uint16(get_avg_power(mCppObj, 0));
    }

    /**
     * Returns the same value as getAvgCadence, because there is no separate running-cadence
     * reader.
     */
    @Override public Short getAvgRunningCadence() {
        return getAvgCadence();
    }

    /**
     * The unused argument is forwarded as the native's third parameter, after the fixed index 0.
     */
    @Override public Float getAvgSaturatedHemoglobinPercent(int unused) {
        return CruxFitValid.uint16(get_avg_saturated_hemoglobin_percent(mCppObj, 0, unused), 10., 0.);
    }

    @Override public Float getAvgSpeed() {
        return CruxFitValid.uint16(get_avg_speed(mCppObj, 0), 1000., 0.);
    }

    /**
     * The int from get_avg_temperature is validated as sint8 and returned as a Byte.
     */
    @Override public Byte getAvgTemperature() {
        return CruxFitValid.sint8(get_avg_temperature(mCppObj, 0));
    }

    @Override public Float getAvgTotalHemoglobinConc(int unused) {
        return CruxFitValid.uint16(get_avg_total_hemoglobin_conc(mCppObj, 0, unused), 100., 0.);
    }

    @Override public Float getIntensityFactor() {
        return CruxFitValid.uint16(get_intensity_factor(mCppObj), 1000., 0.);
    }

    /**
     * Balance is validated as uint16 and returned as Integer here, while the record message uses
     * uint8 and Short.
     */
    @Override public Integer getLeftRightBalance() {
        return CruxFitValid.uint16(get_left_right_balance(mCppObj, 0));
    }

    @Override public Float getLevBatteryConsumption() {
        return CruxFitValid.uint8(get_lev_battery_consumption(mCppObj), 2.f);
    }

    @Override public Float getMaxAltitude() {
        return CruxFitValid.uint16(get_max_altitude(mCppObj, 0), 5., 500.);
    }

    @Override public Short getMaxCadence() {
        return CruxFitValid.uint8(get_max_cadence(mCppObj, 0));
    }

    @Override public Short getMaxHeartRate() {
        return CruxFitValid.uint8(get_max_heart_rate(mCppObj, 0));
    }

    @Override public Float getMaxNegGrade() {
        return CruxFitValid.sint16(get_max_neg_grade(mCppObj, 0), 100.f);
    }

    @Override public Float getMaxPosGrade() {
        return CruxFitValid.sint16(get_max_pos_grade(mCppObj, 0), 100.f);
    }

    @Override public Integer getMaxPower() {
        return CruxFitValid.uint16(get_max_power(mCppObj, 0));
    }

    /**
     * Returns the same value as getMaxCadence.
     */
    @Override public Short getMaxRunningCadence() {
        return getMaxCadence();
    }

    @Override public Float getMaxSaturatedHemoglobinPercent(int unused) {
        return CruxFitValid.uint16(get_max_saturated_hemoglobin_percent(mCppObj, 0, unused), 10., 0.);
    }

    @Override public Float getMaxSpeed() {
        return CruxFitValid.uint16(get_max_speed(mCppObj, 0), 1000., 0.);
    }

    @Override public Byte getMaxTemperature() {
        return CruxFitValid.sint8(get_max_temperature(mCppObj, 0));
    }

    @Override public Float getMaxTotalHemoglobinConc(int unused) {
        return CruxFitValid.uint16(get_max_total_hemoglobin_conc(mCppObj, 0, unused), 100., 0.);
    }

    @Override public Float getMinAltitude() {
        return CruxFitValid.uint16(get_min_altitude(mCppObj, 0), 5., 500.);
    }

    @Override public Short getMinHeartRate() {
        return CruxFitValid.uint8(get_min_heart_rate(mCppObj, 0));
    }

    @Override public Float getMinSaturatedHemoglobinPercent(int unused) {
        return CruxFitValid.uint16(get_min_saturated_hemoglobin_percent(mCppObj, 0, unused), 10., 0.);
    }

    @Override public Float getMinTotalHemoglobinConc(int unused) {
        return CruxFitValid.uint16(get_min_total_hemoglobin_conc(mCppObj, 0, unused), 100., 0.);
    }

    @Override public Integer getNormalizedPower() {
        return CruxFitValid.uint16(get_normalized_power(mCppObj, 0));
    }

    @Override public Integer getNumLaps() {
        return CruxFitValid.uint16(get_num_laps(mCppObj));
    }

    @Override public Float getPoolLength() {
        return CruxFitValid.uint16(get_pool_length(mCppObj), 100., 0.);
    }

    /**
     * The short from the native is returned without validation and autoboxed, so this never yields
     * null.
     */
    @Override public Short getPoolLengthUnitCode() {
        return get_pool_length_unit(mCppObj);
    }

    /**
     * Sport and sub sport codes are raw ints passed straight through, with no invalid-value check.
     */
    @Override public int getSportCode() {
        return get_sport(mCppObj);
    }

    @Override public int getSubSportCode() {
        return get_sub_sport(mCppObj);
    }

    @Override public Integer getThresholdPower() {
        return CruxFitValid.uint16(get_threshold_power(mCppObj));
    }

    /**
     * Reads with index 0 and passes the unused argument through. The inherited getNumTimeInHrZone
     * still reports 5 zones.
     */
    @Override public Float getTimeInHrZone(int unused) {
        return CruxFitValid.uint32(get_time_in_hr_zone(mCppObj, 0, unused), 1000.f);
    }

    @Override public Float getTimeInPowerZone(int unused) {
        return CruxFitValid.uint32(get_time_in_power_zone(mCppObj, 0, unused), 1000.f);
    }

    /**
     * The session timestamp goes through validTimestampToTimeMs and returns a boxed Long, whereas
     * the record message converts with TimeInstant into a primitive long.
     */
    @Override public Long getTimeMs() {
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Override public Integer getTotalAscent() {
        return CruxFitValid.uint16(get_total_ascent(mCppObj, 0));
    }

    @Override public Integer getTotalCalories() {
        return CruxFitValid.uint16(get_total_calories(mCppObj, 0));
    }

    @Override public Integer getTotalDescent() {
        return CruxFitValid.uint16(get_total_descent(mCppObj, 0));
    }

    @Override public Float getTotalDistance() {
        return CruxFitValid.uint32(get_total_distance(mCppObj, 0), 100.f);
    }

    @Override public Float getTotalElapsedTime() {
        return CruxFitValid.uint32(get_total_elapsed_time(mCppObj, 0), 1000.f);
    }

    @Override public Float getTotalMovingTime() {
        return CruxFitValid.uint32(get_total_moving_time(mCppObj, 0), 1000.f);
    }

    @Override public Float getTotalTimerTime() {
        return CruxFitValid.uint32(get_total_timer_time(mCppObj, 0), 1000.f);
    }

    @Override public Long getTotalWork() {
        // Total work uses the one-argument uint32 with no scale and returns a Long.
        return CruxFitValid.uint32(get_total_work(mCppObj, 0));
    }

    @Override public Float getTrainingStressScore() {
        return CruxFitValid.uint16(get_training_stress_score(mCppObj), 10., 0.);
    }

    /**
     * Developer fields are not read for sessions, and null is returned, not an empty Iterable.
     */
    @Override public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        return null;
    }

}
