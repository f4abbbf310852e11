/*
 * Wraps one native FIT record message and exposes its fields through ICruxFitRecordMesg. The
 * constructor binds the native handle with initCppObj and stores an active flag. Each getter calls
 * a private static native reader with mCppObj and hands the raw value to a CruxFitValid helper,
 * along with any scale and offset, and returns that helper's result. The timestamp instead goes
 * through TimeInstant to epoch milliseconds. Core temperature and developer fields have no native
 * reader and return null.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitRecordMesg extends CruxObject implements ICruxFitRecordMesg {

    @Override
    protected String TAG() {
        return "CruxFitRecordMesg";
    }

    /**
     * Frees the native record with crux_free, the same release the period and segment-lap wrappers
     * use.
     */
    @Override protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    // Specific get native routines can be specified in derived classes per Message.
    private static native int get_altitude(long cppObj); // Caller should use CruxFitValid.uint16(int, 5., 500.);
    /**
     * With the 2.f scale, getBatterySoc gets a Float back from CruxFitValid.uint8 rather than a
     * Short.
     */
    private static native int get_battery_soc(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native int get_cadence(long cppObj); // Caller should use CruxFitValid.uint8(int);
    private static native int get_calories(long cppObj); // Caller should use CruxFitValid.uint16(int);
    private static native int get_combined_pedal_smoothness(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native long get_distance(long cppObj); // Caller should use CruxFitValid.uint32(long, 100.f);
    private static native int get_gps_accuracy(long cppObj); // Caller should use CruxFitValid.uint8(int);
    private static native int get_grade(long cppObj); // Caller should use CruxFitValid.sint16(int, 100.f);
    private static native int get_heart_rate(long cppObj); // Caller should use CruxFitValid.uint8(int);
    private static native int get_left_pedal_smoothness(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native int get_left_right_balance(long cppObj); // Caller should use CruxFitValid.uint8(int);
    private static native int get_left_torque_effectiveness(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    /**
     * Latitude and longitude are returned as Integer after sint32 validation, with no scaling in
     * this class.
     */
    private static native int get_position_lat(long cppObj); // Caller should use CruxFitValid.sint32(int);
    private static native int get_position_long(long cppObj); // Caller should use CruxFitValid.sint32(int);
    private static native int get_power(long cppObj); // Caller should use CruxFitValid.uint16(int);
    private static native int get_right_pedal_smoothness(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native int get_right_torque_effectiveness(long cppObj); // Caller should use CruxFitValid.uint8(int, 2.f);
    private static native int get_saturated_hemoglobin_percent(long cppObj); // Caller should use CruxFitValid.uint16(int, 10., 0.);
    private static native int get_speed(long cppObj); // Caller should use CruxFitValid.uint16(int, 1000., 0.);
    private static native int get_stance_time(long cppObj); // Caller should use CruxFitValid.uint16(int, 10., 0.);
    private static native int get_temp(long cppObj); // Caller should use CruxFitValid.sint8(int);
    private static native long get_timestamp(long cppObj); // Seconds since 1989
    private static native int get_total_hemoglobin_conc(long cppObj); // Caller should use CruxFitValid.uint16(int, 100., 0.);
    private static native int get_vertical_oscillation(long cppObj); // Caller should use CruxFitValid.uint16(int, 10., 0.);

    /**
     * Set once in the constructor and only read by isActive; nothing here changes it.
     */
    private boolean mIsActive;

    /**
     * Binds the handle through initCppObj. The caller supplies isActive, which is not derived from
     * the native data.
     */
    public CruxFitRecordMesg(long cppObj, boolean isActive) {
        initCppObj(cppObj);
        this.mIsActive = isActive;
    }

    @Override public Float getAltitude() {
        // Altitude passes both a scale of 5 and an offset of 500 to CruxFitValid, the same pair
        // the session uses for its altitudes.
        return CruxFitValid.uint16(get_altitude(mCppObj), 5., 500.);
    }

    @Override public Float getBatterySoc() {
        return CruxFitValid.uint8(get_battery_soc(mCppObj), 2.f);
    }

    @Override public Short getCadence() {
        return CruxFitValid.uint8(get_cadence(mCppObj));
    }

    @Override public Float getCombinedPedalSmoothness() {
        return CruxFitValid.uint8(get_combined_pedal_smoothness(mCppObj), 2.f);
    }

    /**
     * No native reader exists for core temperature, so this always returns null.
     */
    @Override public Float getCoreTemperature() {
        return null;
    }

    @Override public Float getDistance() {
        return CruxFitValid.uint32(get_distance(mCppObj), 100.f);
    }

    @Override public Short getGpsAccuracy() {
        return CruxFitValid.uint8(get_gps_accuracy(mCppObj));
    }

    @Override public Float getGrade() {
        // Grade can be negative, so it is validated as sint16 with scale 100.
        return CruxFitValid.sint16(get_grade(mCppObj), 100.f);
    }

    @Override public Short getHeartRate() {
        return CruxFitValid.uint8(get_heart_rate(mCppObj));
    }

    @Override public Float getLeftPedalSmoothness() {
        return CruxFitValid.uint8(get_left_pedal_smoothness(mCppObj), 2.f);
    }

    /**
     * Returns a Short through uint8, while the session's balance is an Integer through uint16.
     */
    @Override public Short getLeftRightBalance() {
        return CruxFitValid.uint8(get_left_right_balance(mCppObj));
    }

    @Override public Float getLeftTorqueEffectiveness() {
        return CruxFitValid.uint8(get_left_torque_effectiveness(mCppObj), 2.f);
    }

    @Override public Integer getPositionLat() {
        return CruxFitValid.sint32(get_position_lat(mCppObj));
    }

    @Override public Integer getPositionLong() {
        return CruxFitValid.sint32(get_position_long(mCppObj));
    }

    @Override public Integer getPower() {
        return CruxFitValid.uint16(get_power(mCppObj));
    }

    @Override public Float getRightPedalSmoothness() {
        return CruxFitValid.uint8(get_right_pedal_smoothness(mCppObj), 2.f);
    }

    @Override public Float getRightTorqueEffectiveness() {
        return CruxFitValid.uint8(get_right_torque_effectiveness(mCppObj), 2.f);
    }

    @Override public Float getSaturatedHemoglobinPercent() {
        return CruxFitValid.uint16(get_saturated_hemoglobin_percent(mCppObj), 10., 0.);
    }

    @Override public Float getSpeed() {
        return CruxFitValid.uint16(get_speed(mCppObj), 1000., 0.);
    }

    @Override public Float getStanceTime() {
        return CruxFitValid.uint16(get_stance_time(mCppObj), 10., 0.);
    }

    @Override public Byte getTemperature() {
        return CruxFitValid.sint8(get_temp(mCppObj));
    }

    /**
     * The native value counts seconds from the 1989 epoch, and TimeInstant converts it to
     * milliseconds since 1970. Unlike the other getters, it skips CruxFitValid and returns a
     * primitive long, so it is never null.
     */
    @Override public long getTimeMs() {
        return TimeInstant.sec1989_to_ms1970(get_timestamp(mCppObj));
    }

    @Override public Float getTotalHemoglobinConc() {
        return CruxFitValid.uint16(get_total_hemoglobin_conc(mCppObj), 100., 0.);
    }

    @Override public Float getVerticalOscillation() {
        return CruxFitValid.uint16(get_vertical_oscillation(mCppObj), 10., 0.);
    }

    /**
     * Developer fields are not read from the native record. Because this returns null rather than
     * an empty Iterable, callers iterating it need a null check.
     */
    @Override public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        return null;
    }

    @Override public boolean isActive() {
        return mIsActive;
    }

    /**
     * Does nothing, since this class holds no developer fields to clear.
     */
    @Override public void clearDeveloperFields() { }

    /**
     * Calories follow the same pattern as power: a raw uint16 with no scale, returned as Integer.
     */
    @Override public Integer getCalories() {
        return CruxFitValid.uint16(get_calories(mCppObj));
    }

}
