package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;

import java.util.Set;

/**
 * A sample of CruxDataType values at a point in time within a workout.
 * <p>
 * Note that a sample may be partial, ie it does not have to contain a value for all
 * CruxDataType-s.
 */
public interface StdSample extends CruxDataTypeProviderInstant {

    /**
     * Get the CruxDataType-s which have a value in this sample.
     *
     * @return CruxDataType-s which have a value in this sample
     */
    @NonNull
    Set<CruxDataType> getCruxDataTypes();

    /**
     * Get the lap index this sample is associated.
     *
     * @return lap index this sample is associated
     */
    int getLapIndex();

    /**
     * Get the session index this sample is associated.
     *
     * @return session index this sample is associated
     */
    int getSessionIndex();

    /**
     * Get the time of the sample.
     *
     * @return ms since epoch (UTC) time of this sample
     */
    long getTimeMs();

    /**
     * Is the workout active at this sample?
     *
     * @return true if the workout is active at this sample
     */
    boolean isActive();

    /**
     * Callback invoked once per sample in a walk over a workout's samples. What the returned
     * boolean does is decided by the caller that runs the loop.
     */
    interface Looper {
        /**
         * Callback for each sample.
         *
         * @param index     zero based index of the sample (from start of workout).
         * @param stdSample the sample.
         * @return result of handling the sample.
         */
        public boolean onStdSample(int index, @NonNull StdSample stdSample);
    }
}
