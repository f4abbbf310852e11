/*
 * Base class for FIT period messages, such as sessions, whose summary values live in a native
 * object held in mCppObj. It declares protected static native readers that each take the native
 * handle plus a message index, and some take one extra int that is passed through. Subclasses call
 * these readers and pass the raw result to a CruxFitValid helper. Every value getter here returns
 * null, so a subclass that overrides none reports no data. The zone counts are fixed at 5
 * heart-rate zones and 1 power zone. The native object is released through crux_free.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitPeriodMesg extends CruxObject implements ICruxFitPeriodMesg {

    /**
     * Subclasses return their own name here, as CruxFitSessionMesg does.
     */
    @Override
    protected String TAG() {
        return "CruxFitPeriodMesg";
    }

    /**
     * Frees the native message with crux_free; CruxFitSessionMesg repeats this same override.
     */
    @Override protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    // Specific get native routines can be specified in derived classes per Message.
    protected static native int get_avg_altitude(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int, 5., 500.);
    /**
     * These native readers, including get_avg_altitude just above, return the raw field from the
     * native message, and msgIndex picks which message; every call in CruxFitSessionMesg passes 0.
     */
    protected static native int get_avg_cadence(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint8(int);
    protected static native int get_avg_grade(long cppObj, long msgIndex); // Caller should use CruxFitValid.sint16(int, 100.f);
    protected static native int get_avg_heart_rate(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint8(int);
    protected static native int get_avg_power(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    /**
     * The trailing int is passed straight through from the matching getter's unused argument; only
     * the hemoglobin and time-in-zone readers take it.
     */
    protected static native int get_avg_saturated_hemoglobin_percent(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 10., 0.);
    protected static native int get_avg_speed(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int, 1000., 0.);
    /**
     * No validation hint is given here; CruxFitSessionMesg validates the result with
     * CruxFitValid.sint8 and returns a Byte.
     */
    protected static native int get_avg_temperature(long cppObj, long msgIndex);
    protected static native int get_avg_total_hemoglobin_conc(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 100., 0.);
    /**
     * CruxFitSessionMesg validates this one as uint16 and returns an Integer, whereas the record
     * message's balance uses uint8 and Short.
     */
    protected static native int get_left_right_balance(long cppObj, long msgIndex); 
    protected static native int get_max_altitude(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int, 5., 500.);
    protected static native int get_max_cadence(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint8(int);
    protected static native int get_max_heart_rate(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint8(int);
    protected static native int get_max_neg_grade(long cppObj, long msgIndex); // Caller should use CruxFitValid.sint16(int, 100.f);
    protected static native int get_max_pos_grade(long cppObj, long msgIndex); // Caller should use CruxFitValid.sint16(int, 100.f);
    protected static native int get_max_power(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    protected static native int get_max_saturated_hemoglobin_percent(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 10., 0.);
    protected static native int get_max_speed(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int, 1000., 0.);
    /**
     * Like get_avg_temperature, it is validated by CruxFitSessionMesg as sint8.
     */
    protected static native int get_max_temperature(long cppObj, long msgIndex);
    protected static native int get_max_total_hemoglobin_conc(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 100., 0.);
    protected static native int get_min_altitude(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int, 5., 500.);
    protected static native int get_min_heart_rate(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint8(int);
    protected static native int get_min_saturated_hemoglobin_percent(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 10., 0.);
    protected static native int get_min_total_hemoglobin_conc(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint16(int, 100., 0.);
    protected static native int get_normalized_power(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    /**
     * It returns long so the full unsigned 32-bit range fits without turning negative, as in the
     * other uint32 readers below.
     */
    protected static native long get_time_in_hr_zone(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint32(long, 1000.f);
    protected static native long get_time_in_power_zone(long cppObj, long msgIndex, int unused); // Caller should use CruxFitValid.uint32(long, 1000.f);
    protected static native int get_total_ascent(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    protected static native int get_total_calories(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    protected static native int get_total_descent(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint16(int);
    protected static native long get_total_distance(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint32(long, 100.f);
    protected static native long get_total_elapsed_time(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint32(long, 1000.f);
    protected static native long get_total_moving_time(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint32(long, 1000.f);
    protected static native long get_total_timer_time(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint32(long, 1000.f);
    protected static native long get_total_work(long cppObj, long msgIndex); // Caller should use CruxFitValid.uint32(long);

    /**
     * This is a constant reported by getNumTimeInHrZone and is not read from the native message.
     */
    private static final int TIME_IN_HR_ZONE_COUNT = 5;
    /**
     * Only one power zone is reported by getNumTimeInPowerZone, whatever the message contains.
     */
    private static final int TIME_IN_POWER_ZONE_COUNT = 1;

    /**
     * This is the no-data default, and each value getter below also returns null until a subclass
     * overrides it. CruxFitSessionMesg overrides all of them except the three core-temperature
     * getters, which therefore stay null for sessions.
     */
    @Override public Float getAvgAltitude() {
        return null;
    }

    @Override public Short getAvgCadence() {
        return null;
    }

    @Override public Float getAvgCoreTemperature() {
        return null;
    }

    @Override public Float getAvgGrade() {
        return null;
    }

    @Override public Short getAvgHeartRate() {
        return null;
    }

    @Override public Integer getAvgPower() {
        return null;
    }

    @Override public Short getAvgRunningCadence() {
        return null;
    }

    @Override public Float getAvgSaturatedHemoglobinPercent(int unused) {
        return null;
    }

    @Override public Float getAvgSpeed() {
        return null;
    }

    @Override public Byte getAvgTemperature() {
        return null;
    }

    @Override public Float getAvgTotalHemoglobinConc(int unused) {
        return null;
    }

    @Override public Integer getLeftRightBalance() {
        return null;
    }

    @Override public Float getMaxAltitude() {
        return null;
    }

    @Override public Short getMaxCadence() {
        return null;
    }

    @Override public Float getMaxCoreTemperature() {
        return null;
    }

    @Override public Short getMaxHeartRate() {
        return null;
    }

    @Override public Float getMaxNegGrade() {
        return null;
    }

    @Override public Float getMaxPosGrade() {
        return null;
    }

    @Override public Integer getMaxPower() {
        return null;
    }

    @Override public Short getMaxRunningCadence() {
        return null;
    }

    @Override public Float getMaxSaturatedHemoglobinPercent(int unused) {
        return null;
    }

    @Override public Float getMaxSpeed() {
        return null;
    }

    @Override public Byte getMaxTemperature() {
        return null;
    }

    @Override public Float getMaxTotalHemoglobinConc(int unused) {
        return null;
    }

    @Override public Float getMinAltitude() {
        return null;
    }

    @Override public Float getMinCoreTemperature() {
        return null;
    }

    @Override public Short getMinHeartRate() {
        return null;
    }

    @Override public Float getMinSaturatedHemoglobinPercent(int unused) {
        return null;
    }

    @Override public Float getMinTotalHemoglobinConc(int unused) {
        return null;
    }

    @Override public Integer getNormalizedPower() {
        return null;
    }

    @Override public Float getTimeInHrZone(int unused) {
        return null;
    }

    /**
     * Returns 5 even in this base class, where getTimeInHrZone returns null for every argument.
     */
    @Override public int getNumTimeInHrZone() {
        return TIME_IN_HR_ZONE_COUNT;
    }

    @Override public Float getTimeInPowerZone(int unused) {
        return null;
    }

    /**
     * Returns the constant 1, and CruxFitSessionMesg inherits it unchanged.
     */
    @Override public int getNumTimeInPowerZone() {
        return TIME_IN_POWER_ZONE_COUNT;
    }

    @Override public Integer getTotalAscent() {
        return null;
    }

    @Override public Integer getTotalCalories() {
        return null;
    }

    @Override public Integer getTotalDescent() {
        return null;
    }

    @Override public Float getTotalDistance() {
        return null;
    }

    @Override public Float getTotalElapsedTime() {
        return null;
    }

    @Override public Float getTotalMovingTime() {
        return null;
    }

    @Override public Float getTotalTimerTime() {
        return null;
    }

    @Override public Long getTotalWork() {
        return null;
    }

}
