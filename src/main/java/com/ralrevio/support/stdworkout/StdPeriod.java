package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxPeriodType;

/**
 * Interface to represent values that were captured over a period of time.
 */
public interface StdPeriod extends CruxDataTypeProviderInstant, CruxDataTypeProviderPeriod {

    long getActiveDurationMs();

    /**
     * @return the auto lap configuration of the period.
     */
    CruxAutoLapCfg getCruxAutoLapCfg();

    CruxPeriodType getCruxPeriodType();

    /**
     * StdFormatter.get(int) maps a workout type like this one to its group before choosing a
     * formatter session.
     */
    int getCruxWorkoutType();

    /**
     * @return the ftp of the period.
     */
    int getFtp();

    int getLapIndex();

    /**
     * @return the length index.
     */
    int getLengthIndex();

    String getName();

    long getPausedDurationMs();

    /**
     * @return the session index.
     */
    int getSessionIndex();

    /**
     * Returns when this StdPeriod started.
     *
     * @return when this StdPeriod started.
     */
    long getStartTimeMs();

    StdWorkoutId getStdWorkoutId();

    long getTotalDurationMs();

}
