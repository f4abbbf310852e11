/*
 * Read access to one FIT record sample: position, altitude, speed, distance, heart rate, cadence,
 * power, pedal metrics, temperatures, hemoglobin, battery and developer fields. Boxed getters may
 * return null, while getTimeMs and isActive always return a value. clearDeveloperFields is the
 * only method that changes the record.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitRecordMesg {
    void clearDeveloperFields();

    Float getAltitude();

    Float getBatterySoc();

    Short getCadence();

    Integer getCalories();

    Float getCombinedPedalSmoothness();

    Float getCoreTemperature();

    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    Float getDistance();

    Short getGpsAccuracy();

    Float getGrade();

    Short getHeartRate();

    Float getLeftPedalSmoothness();

    Short getLeftRightBalance();

    Float getLeftTorqueEffectiveness();

    Integer getPositionLat();

    Integer getPositionLong();

    Integer getPower();

    Float getRightPedalSmoothness();

    Float getRightTorqueEffectiveness();

    Float getSaturatedHemoglobinPercent();

    Float getSpeed();

    Float getStanceTime();

    Byte getTemperature();

    long getTimeMs();

    Float getTotalHemoglobinConc();

    Float getVerticalOscillation();

    boolean isActive();
}
