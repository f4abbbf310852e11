/*
 * Lists the kinds of sensor data samples and answers fixed questions about each: its icon, and
 * whether it carries cadence, location or distance. Each method switches over every constant and
 * throws AssertionError for any it does not name, so a new constant must be added to all four
 * switches.
 */
package com.ralrevio.fitness.db.samples;

import com.ralrevio.fitness.R;

public enum SampleType {
	BIKE_CADENCE,
	BIKE_POWER,
	BIKE_SPEED,
	FOOTPOD,
	HEARTRATE,
	LOCATION,
	MOTION_ANALYSIS,
	ENVIRONMENT,
	ELEVATION;

	/**
	 * values() returns a fresh array on each call; this one is made once and shared, so callers
	 * must not modify it.
	 */
	public static final SampleType[] ALL = SampleType.values();

	public int getIconRes() {
		switch (this) {
		case BIKE_CADENCE:
			return R.drawable.ic_data_cadence;
		case BIKE_POWER:
			return R.drawable.ic_data_power;
		case BIKE_SPEED:
			return R.drawable.ic_data_speed;
		case FOOTPOD:
			return R.drawable.ic_data_stride;
		case HEARTRATE:
			return R.drawable.ic_data_heartrate;
		case LOCATION:
			return R.drawable.ic_data_location;
		// These two have no icon and return 0, which is never a valid resource id, so callers
		// should check for 0 before loading a drawable.
		case MOTION_ANALYSIS:
			return 0;
		case ENVIRONMENT:
			return 0;
		case ELEVATION:
			return R.drawable.ic_data_altitude;
			
		default:
			throw new AssertionError(this.name());
		}
	}
	
	public boolean hasCadence() {
		switch (this) {
		case BIKE_CADENCE:
		case FOOTPOD:
			return true;
		case BIKE_POWER:
		case BIKE_SPEED:
		case HEARTRATE:
		case LOCATION:
		case MOTION_ANALYSIS:
		case ENVIRONMENT:
		case ELEVATION:
			return false;
		default:
			throw new AssertionError(this.name());
		}
	}
	
	public boolean isLocationBased() {
		switch (this) {
		case BIKE_CADENCE:
		case BIKE_POWER:
		case BIKE_SPEED:
		case FOOTPOD:
		case HEARTRATE:
		case MOTION_ANALYSIS:
		case ENVIRONMENT:
			return false;
		case LOCATION:
		case ELEVATION:
			return true;
		default:
			throw new AssertionError(this.name());
		}
	}
	
	public boolean isDistanceBased() {
		switch (this) {
		case BIKE_CADENCE:
		case BIKE_POWER:
		case HEARTRATE:
		case MOTION_ANALYSIS:
		case ENVIRONMENT:
		case ELEVATION:
			return false;
		case BIKE_SPEED:
		case FOOTPOD:
		case LOCATION:
			return true;
		default:
			throw new AssertionError(this.name());
		}
	}
}
