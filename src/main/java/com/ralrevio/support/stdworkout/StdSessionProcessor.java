/*
 * Base class for session processors: it holds the Parent that receives derived instant and delta
 * values tagged with the lap's index in the workout, and subclasses report through getParent().
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.track.CruxDataType;

public class StdSessionProcessor {

    public interface Parent {

        void onNewInstant(int lapIndexInWorkout, CruxDataType cruxDataType, long timeMs, double value);
        
        void onNewDelta(int lapIndexInWorkout, CruxDataType cruxDataType, long startTimeMs, long endTimeMs, 
        				long durationMs, double deltaValue);
    }
    
    private final Parent mParent;

    public StdSessionProcessor(Parent parent) {
        mParent = parent;
    }

    protected Parent getParent() {
        return mParent;
    }
}
