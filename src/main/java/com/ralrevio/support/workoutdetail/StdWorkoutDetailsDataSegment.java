/*
 * Holds one segment effort of a workout: its effort id, a start time in milliseconds, a duration
 * in seconds and a name. Only the name can be reassigned after construction; toString shows just
 * the id and name.
 */
package com.ralrevio.support.workoutdetail;

import androidx.annotation.NonNull;

import com.ralrevio.support.segments.StdEffortId;

public class StdWorkoutDetailsDataSegment {

    @NonNull
    public final StdEffortId mStdEffortId;

    @NonNull
    public String name;

    public final int durationSec;

    public final long startTimeMs;

    public StdWorkoutDetailsDataSegment(@NonNull StdEffortId stdEffortId,
                                        @NonNull String name,
                                        long startTimeMs,
                                        int durationSec) {
        this.mStdEffortId = stdEffortId;
        this.name = name;
        this.durationSec = durationSec;
        this.startTimeMs = startTimeMs;
    }

    @Override
    public String toString() {
        return "StdWorkoutDetailsDataSegment [" + mStdEffortId + " " + name + "]";
    }
}
