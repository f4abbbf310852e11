package com.ralrevio.fitness.data.processing;

/**
 * Holder for the shared enums and the WorkoutPeriod type; it has no state of its own.
 */
public abstract class DataTypes {

	/**
	 * Represents a simple rate type.
	 */
	public static enum RateType {
		HEART_RATE, //  the last known heart rate in bpm
		SPEED, //  all sources averaged.
        SPEED_BIKE, // last known speed from a bike speed sensor
        SPEED_RUN,// last known speed from a footpod
        SPEED_GPS, // last known speed calculated from GPS
		CALORIE_BURN_RATE,
		CADENCE, // all sources averaged.
        CADENCE_BIKE, // cadence from a bike cadence sensor
        CADENCE_RUN, // cadence from a footpod.
		ELEVATION, // last known elevation
        ELEVATION_GPS, // last known elevation calculated from GPS
        ELEVATION_DEVICE, // last known elevation from the device
		GRADE, // last known grade
        GRADE_GPS, // last known grade calculated from GPS
        GRADE_DEVICE, // last known grade from the device
		
		TEMPERATURE, //  the last known temperature (from device)
		POWER, //  the last received power in watts
		SMOOTHNESS, //  last smoothness value
		VERT_OSC, //  last value from vert osc sensor
		GCT, //  last ground contact time value
        NIKE_FUEL_RATE, //  nike_fuel_rate
	}

	/**
	 * Represents a simple accumulation (type and time period).
	 */
	public static enum AccumType {
		TOTAL_TIME,
		ACTIVE_TIME,
		PAUSE_TIME,
		BURN_TIME,
		BURST_TIME,
		HRZONE0_TIME, // Number of seconds in the workout zone 0 (zero signifies below zone 1)
		HRZONE1_TIME, // Accumulate time in Heart Rate zone 1.
		HRZONE2_TIME,
		HRZONE3_TIME,
		HRZONE4_TIME,
		HRZONE5_TIME,
		DISTANCE, // total distance
        DISTANCE_RUN, // total distance calculated from footpod samples
        DISTANCE_BIKE, // total distance calculated from bike speeds samples
        DISTANCE_GPS, // total distance calculated from GPS
		CALORIES_BURNED_CAL, //  total calories burned in calories during the workout
		STEPS, //  total steps during the workout
		CRANK_REVS, //  total bike crank revolutions since the start of the workout.
		HEART_BEATS, //  total heart beats.
		CLIMB, // grand total climb
        CLIMB_GPS, // grand total climb from GPS
        CLIMB_DEVICE, // grand total climb from the device
		LAP_INDEX, // index of the currently active lap
        NIKE_FUEL, // total nike fuel
	}

	/**
	 * Represents the natural spot to calculate values - either the entire workout from beginning to end, the most recent
	 * lap, or the penultimate lap, or a specific lap.
	 */
	public static class WorkoutPeriod {
		
		/**
		 * The overall workout.
		 */
		public static final WorkoutPeriod WORKOUT = new WorkoutPeriod(null);
		
		/**
		 * The most recently completed lap.
		 */
		public static final WorkoutPeriod LAST_LAP = new WorkoutPeriod(-1);
		
		/**
		 * The lap before the most recently completed lap.
		 */
		public static final WorkoutPeriod PREVIOUS_LAP = new WorkoutPeriod(-2);
		
		/**
		 * Null means the whole workout. A value of 0 or more is an absolute lap index. A negative
		 * value counts back from the end: -1 is the last lap, -2 the one before it.
		 */
		private Integer lapIndex;

		/**
		 * Any Integer is accepted, including negatives below -2 that none of the named constants
		 * use.
		 */
		public WorkoutPeriod(Integer lapIndex2) {
			this.lapIndex = lapIndex2;
		}
		
		/**
		 * Returns true if this instance represents the overall workout.
		 */
		public boolean isWorkout() {
			return lapIndex == null;
		}

		/**
		 * Returns true if this instance represents the most recently completed lap.
		 */
		public boolean isLastLap() {
			// The null check must come first, because comparing with -1 unboxes lapIndex and would
			// throw NullPointerException when it is null.
			return lapIndex != null && lapIndex == -1;
		}
		
		/**
		 * Returns true if this instance represents a lap. This includes the most recently completed lap.
		 */
		public boolean isLap() {
			// True for absolute and relative laps alike, so LAST_LAP and PREVIOUS_LAP both count.
			return lapIndex != null;
		}
		
		/**
		 * Returns the lap index, resolving negative (relative) indices against the given lap count.
		 */
		public int lapIndexOrDefault(int lapCount) {
			// Relative indices are added to lapCount. With 5 laps, -1 gives 4 and -2 gives 3. The
			// result is not range-checked: lapCount 1 with PREVIOUS_LAP gives -1.
			if (lapIndex == null) {
				throw new AssertionError("WorkoutPeriod is WORKOUT. Dont call getLapIndex() on this type");
			} else if (lapIndex >= 0) {
				return lapIndex;
			} else {
				return lapCount + lapIndex;
			}
		}
		
		/**
		 * Returns the raw lap index.
		 */
		public int getLapIndex2() {
			// Unlike lapIndexOrDefault, a relative index comes back unresolved, so LAST_LAP
			// returns -1.
			if (lapIndex == null) {
				throw new AssertionError("WorkoutPeriod is WORKOUT. Dont call getLapIndex() on this type");
			} else {
				return lapIndex;
			}
		}


		/**
		 * Hash and equality depend on lapIndex alone, so new WorkoutPeriod(-1) equals LAST_LAP and
		 * can stand in for it as a map key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((lapIndex == null) ? 0 : lapIndex.hashCode());
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WorkoutPeriod other = (WorkoutPeriod) obj;
			if (lapIndex == null) {
				if (other.lapIndex != null)
					return false;
			} else if (!lapIndex.equals(other.lapIndex))
				return false;
			return true;
		}


		@Override
		public String toString() {
			return "WorkoutPeriod [lapIndex=" + lapIndex + "]";
		}

	}

	public static enum Avg {
		AVG, // average value over the historical period.
		MIN, // Minimum value over the historical period.
		MAX, // Maximum value over the historical period.
	}
}
