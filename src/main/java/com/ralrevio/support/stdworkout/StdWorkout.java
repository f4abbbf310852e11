/*
 * Read-only view of a recorded workout: identity, type, start and name, the whole-workout period,
 * sessions and laps looked up by index, and sample traversal through a Looper.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.track.CruxDataType;

public interface StdWorkout {

	public StdWorkoutId getStdWorkoutId();
	
	public int getCruxWorkoutType();
	
    public TimeInstant getStartTime();
	
	public long getStartTimeMs();
	
	public String getName();
	
	public StdPeriod getWorkout();
	
	public int getSessionCount();
	
	public StdPeriod getSession(int i);
	
	public int getWorkoutLapCount();
	
	public StdPeriod getLap(int lapIndex);
	
	public int getSampleCount();
	
	public boolean contains(final CruxDataType type);

	public boolean loop(StdSample.Looper looper);
}
