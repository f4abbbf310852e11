package com.ralrevio.fitness.data.processing;

/**
 * Holds only enums; instances carry no state.
 */
public class DataValue {
	
    public static enum State {
	    NO_SOURCE, // There is no source.
	    STALE, 	// There is a source, but it hasnt reported for a while.
	    VALID, // Value is valid.
	    VALID_PRE_WORKOUT, // the state calculated would be VALID, but the WorkoutState is not active.
	    CONNECTION_LOST
    }
    
	public static enum Variant {
		CURRENT, // Value is the most recent value
		WORKOUT_AVG, // Calculated by averaging the values.
		WORKOUT_MAX, // Maximum value over the historical period.
		LAP_AVG,
		LAP_MAX,
		LAST_AVG, // average over the most recent period.
		LAST_MAX, // max over the most recent period.
	}

	/**
	 * The types returned in real-time sample data from sensors.
	 */
	public static enum Type {
		HEARTRATE_BPM,
		RUN_CADENCE_SPM,
		RUN_SPEED_MPS,
		CRANK_CADENCE_RPM,
		WHEEL_REVS_RPM,
		POWER_WATTS
	}
    
}
