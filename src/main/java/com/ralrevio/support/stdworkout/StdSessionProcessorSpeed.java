/*
 * Tracks how long speed stays in each configured speed zone. Active SPEED readings go into a zone
 * helper, and inactive ones pause it. The helper's callbacks send per-zone time deltas and the
 * current SPD_ZONE index to the parent.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Instant: CruxDataType.SPEED
 */
public class StdSessionProcessorSpeed extends StdSessionProcessor {

    /**
     * Zone helper whose zone index val is mapped to its data type by CruxDataType.getSpdZone.
     */
    private final StdZoneHelper mSpdStdZoneHelper;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public StdSessionProcessorSpeed(Parent parent, ZoneDefn[] zoneDefns) {
        super(parent);

        mSpdStdZoneHelper = new StdZoneHelper(false, zoneDefns) {
            @Override
            protected void onDeltaZoneTimeMs(int sensorId, int val, long timeMs, long durationS, long deltaTimeMs) {
                CruxDataType cdt = CruxDataType.getSpdZone(val);
                getParent().onNewDelta(sensorId, cdt, timeMs, durationS, durationS, deltaTimeMs);
            }

            @Override
            protected void onZoneIndex(int sensorId, long timeMs, int zone) {
                getParent().onNewInstant(sensorId, CruxDataType.SPD_ZONE, timeMs, zone);
            }
        };
    }

    /**
     * Any data type other than SPEED is ignored.
     */
    public void addInstant(int sensorId, CruxDataType cdt, long timeMs, double value, boolean isActive) {
        switch (cdt) {
            case SPEED:
                addSpeed(sensorId, timeMs, isActive, value);
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void addSpeed(int sensorId, long timeMs, boolean isActive, double value) {
        // Pausing on inactive readings stops zone time from building up while the sensor is
        // inactive.
        if (isActive) {
            mSpdStdZoneHelper.addValue(sensorId, timeMs, value);
        } else {
            mSpdStdZoneHelper.pause();
        }
    }

}
