/*
 * Defines a value band that excludes its floor and includes its ceiling, except that a floor of
 * zero is included too; integer mode rounds floor, ceiling and value to the nearest whole number
 * first.
 */
package com.ralrevio.common.avg;

public class ZoneDefn {
	
	private final double floor; // Excl.
	private final double ceil;  // Incl.

	public ZoneDefn(double floor, double ceil) {
		this.floor = floor;
		this.ceil = ceil;
	}
	
	public double getCeil() {
		return ceil;
	}
	
	public double getFloor() {
		return floor;
	}

	public boolean isInZone(double value, boolean isInt) {
		if (isInt) {
			return isInZoneInt(value);
		} else {
			return isInZoneDbl(value);
		}
	}
	
	@Override
	public String toString() {
		return "ZoneDef [" + floor + "-" + ceil + "]";
	}
	
	private boolean isInZoneDbl(double value) {
		return (floor == 0) ? (value >= floor && value <= ceil) : (value > floor && value <= ceil);
	}

	/**
	 * E.g. zone (0.4, 2.6) becomes 0 to 3, so a value of 0 or 2.7 is in the zone.
	 */
	private boolean isInZoneInt(double value) {
		int iFloor = (int)Math.round(floor);
		int iCeil = (int)Math.round(ceil);
		int iValue = (int)Math.round(value);
		return (iFloor == 0) ? (iValue >= iFloor && iValue <= iCeil) : (iValue > iFloor && iValue <= iCeil);
	}
}
