/*
 * Summary getters shared by lap and session messages. They give averages, minima, maxima and
 * totals for altitude, cadence, heart rate, power, speed, grade, temperature and hemoglobin, plus
 * work, calories and times. Boxed returns may be null. The hemoglobin getters take an index, and
 * zone times are read one zone at a time.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitPeriodMesg {
    Float getAvgAltitude();

    Short getAvgCadence();

    Float getAvgCoreTemperature();

    Float getAvgGrade();

    Short getAvgHeartRate();

    Integer getAvgPower();

    Short getAvgRunningCadence();

    Float getAvgSaturatedHemoglobinPercent(int index);

    Float getAvgSpeed();

    Byte getAvgTemperature();

    Float getAvgTotalHemoglobinConc(int index);

    Integer getLeftRightBalance();

    Float getMaxAltitude();

    Short getMaxCadence();

    Float getMaxCoreTemperature();

    Short getMaxHeartRate();

    Float getMaxNegGrade();

    Float getMaxPosGrade();

    Integer getMaxPower();

    Short getMaxRunningCadence();

    Float getMaxSaturatedHemoglobinPercent(int index);

    Float getMaxSpeed();

    Byte getMaxTemperature();

    Float getMaxTotalHemoglobinConc(int index);

    Float getMinAltitude();

    Float getMinCoreTemperature();

    Short getMinHeartRate();

    Float getMinSaturatedHemoglobinPercent(int index);

    Float getMinTotalHemoglobinConc(int index);

    Integer getNormalizedPower();

    /**
     * The two zone counts are the only primitive returns in this interface, so unlike the boxed
     * getters they cannot yield null.
     */
    int getNumTimeInHrZone();

    int getNumTimeInPowerZone();

    Float getTimeInHrZone(int zone);

    Float getTimeInPowerZone(int zone);

    Integer getTotalAscent();

    Integer getTotalCalories();

    Integer getTotalDescent();

    Float getTotalDistance();

    Float getTotalElapsedTime();

    Float getTotalMovingTime();

    Float getTotalTimerTime();

    Long getTotalWork();
}
