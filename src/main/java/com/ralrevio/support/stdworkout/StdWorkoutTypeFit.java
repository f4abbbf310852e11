/*
 * Immutable pair of a FIT sport and sub-sport, with equals and hashCode comparing both values so
 * equal pairs work as map keys.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;

public class StdWorkoutTypeFit {

	private final Sport sport;

	private final SubSport subSport;

	public StdWorkoutTypeFit(Sport sport, SubSport subSport) {
		this.sport = sport;
		this.subSport = subSport;
	}

	public Sport getSport() {
		return sport;
	}

	public SubSport getSubSport() {
		return subSport;
	}

	@Override
	public String toString() {
		return "StdWorkoutTypeFit" + " [" + sport + " " + subSport + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// An exact class match is required, so a subclass instance never equals a base instance.
		if (o == null || !this.getClass().equals(o.getClass()))
			return false;
		StdWorkoutTypeFit that = (StdWorkoutTypeFit) o;
		if (this.sport != that.sport)
			return false;
		return (this.subSport == that.subSport);
	}

	@Override
	public int hashCode() {
		// Both fields must be non-null, since hashCode is called on each of them.
		return 31 * sport.hashCode() + subSport.hashCode();
	}

}
