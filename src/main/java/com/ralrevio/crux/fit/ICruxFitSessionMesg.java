/*
 * A session message that adds sport codes, lap count, pool length, training scores, threshold
 * power and developer fields to the period getters. It redeclares getNormalizedPower and
 * getTotalElapsedTime from ICruxFitPeriodMesg with @Override.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitSessionMesg extends ICruxFitPeriodMesg, ICruxFitMesg {
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    Float getIntensityFactor();

    Float getLevBatteryConsumption();

    @Override
    Integer getNormalizedPower();

    Integer getNumLaps();

    Float getPoolLength();

    Short getPoolLengthUnitCode();

    int getSportCode();

    int getSubSportCode();

    Integer getThresholdPower();

    Long getTimeMs();

    @Override
    Float getTotalElapsedTime();

    Float getTrainingStressScore();
}
