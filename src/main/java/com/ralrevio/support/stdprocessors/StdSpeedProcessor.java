/*
 * Adds speed handling on top of the rate processor: subclasses report current speed in m/s, and
 * this layer turns it into a Speed object and a speed-zone index from the user's configured zones.
 * getValue answers SPD_ZONE itself and passes every other type to the rate processor.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.stdworkout.StdValue;

public abstract class StdSpeedProcessor extends StdRateProcessor {

	public StdSpeedProcessor(Parent parent, String name) {
		super(parent, name);
	}

	/**
	 * @return the current speed in m/s
	 */
	public abstract Double getSpeedMps();

	/**
	 * @return the current speed or null
	 */
	public final Speed getSpeed() {
		Double speedMps = getSpeedMps();
		if (speedMps == null) {
			return null;
		} else {
			return Speed.fromMps(speedMps);
		}
	}

	/**
	 * Returns null without speed, otherwise the index of the first user zone that contains the
	 * speed, as a double.
	 */
	public Double getSpeedZoneIndex() {
		Double speedMps = getSpeedMps();
		if (speedMps == null) {
			return null;
		} else {
			ZoneDefn[] spdZones = StdCfgUser.getSpdZones();
			
			// Stays -1 when no zone matches or no zones exist, so the result is -1.0 then; for
			// example, 4.0 m/s matching only the third zone gives 2.0.
			int zoneIndex = -1;
			for (int i = 0; i < spdZones.length; i++) {
				if (spdZones[i].isInZone(speedMps, false)) {
					zoneIndex = i;
					break;
				}
			}
			
			return (double) zoneIndex;
		}
	}

	@Override
	public StdValue getValue(CruxDefn cruxDataType) {
		// Zone index is computed on each request from the live speed, not from stored data.
		switch (cruxDataType.getCruxDataType()) {

		case SPD_ZONE:
			return createStdValue(cruxDataType, getSpeedZoneIndex());

		default:
			return super.getValue(cruxDataType);
		}
	}

}
