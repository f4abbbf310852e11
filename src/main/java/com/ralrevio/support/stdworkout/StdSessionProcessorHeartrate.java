/*
 * Derives heart-rate data from raw session samples. HEARTRATE instants are scaled to bpm and go to
 * a zone helper, and a percentage of max heart rate is sent to the parent. HEART_BEATS deltas go
 * to a relative-effort processor. Both helpers report through anonymous callbacks that forward
 * zone deltas, the current zone index and relative effort to the parent, keeping the lap index
 * they were given. An invalid heart-rate sample pauses the zone helper and emits nothing.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.crux.processors.CruxProcessorRelativeEffort;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;

public class StdSessionProcessorHeartrate extends StdSessionProcessor {

    private final int mHrMaxBpm;
    
    private final StdZoneHelper mHrStdZoneHelperBpm;

    private final CruxProcessorRelativeEffort mCruxProcessorRelativeEffort;

    public StdSessionProcessorHeartrate(Parent parent, ZoneDefn[] hrZoneDefnsBpm,
            					  int hrMaxBpm, int cruxWorkoutType) {
    	super(parent);

        mHrMaxBpm = hrMaxBpm;
        
        mHrStdZoneHelperBpm = new StdZoneHelper(true, hrZoneDefnsBpm) {
            @Override
            protected void onDeltaZoneTimeMs(int lapIndexInWorkout, int zoneIndex, long startTimeMs, long endTimeMs, long durationMs) {
                // Maps the helper's zone index to the matching heart-rate zone data type.
                CruxDataType cruxDataType = CruxDataType.getHrZone(zoneIndex);
                StdSessionProcessorHeartrate.this.getParent().onNewDelta(lapIndexInWorkout, cruxDataType, startTimeMs, endTimeMs, endTimeMs, durationMs);
            }

            @Override
            protected void onZoneIndex(int lapIndexInWorkout, long timeMs, int zoneIndex) {
                StdSessionProcessorHeartrate.this.getParent().onNewInstant(lapIndexInWorkout, CruxDataType.HEARTRATE_ZONE, timeMs, zoneIndex);
            }
        };
        
        mCruxProcessorRelativeEffort = new CruxProcessorRelativeEffort(hrMaxBpm, CruxWorkoutTypeUtilsV2.isBike(cruxWorkoutType)) {
            @Override
            protected void onRelativeEffort(int lapIndexInWorkout, long timeMs, int relativeEffort) {
                StdSessionProcessorHeartrate.this.getParent().onNewInstant(lapIndexInWorkout, CruxDataType.RELATIVE_EFFORT, timeMs, relativeEffort);
            }
        };
    }

    public void addDelta(int lapIndexInWorkout, CruxDataType dataType, long startTimeMs, long endTimeMs,
    					 long durationMs, double value) {
        // Only HEART_BEATS deltas are used; every other type is ignored.
        switch (dataType) {
        case HEART_BEATS:
            mCruxProcessorRelativeEffort.addHeartrateData(lapIndexInWorkout, startTimeMs, durationMs, value);
            break;
        }
    }

    public void addInstant(int lapIndexInWorkout, CruxDataType dataType, long timeMs, double value, boolean valid) {
        switch (dataType) {
        case HEARTRATE:
            // The raw value is multiplied by 60 before use as bpm, so 2.5 becomes 150.
            addHeartrate(lapIndexInWorkout, timeMs, valid, value * 60);
            break;
        }
    }

    private void addHeartrate(int lapIndexInWorkout, long timeMs, boolean valid, double hrBpm) {
        if (!valid) {
            // Pausing keeps zone time from accruing across the gap, and no percentage is sent for
            // the invalid sample.
            mHrStdZoneHelperBpm.pause();
        } else {
            mHrStdZoneHelperBpm.addValue(lapIndexInWorkout, timeMs, hrBpm);
            
            // The division is done in double, so 150 bpm with a max of 190 gives about 78.9, and a
            // max of 0 gives Infinity rather than an exception.
            double hrPercentMax = hrBpm * 100 / mHrMaxBpm;
            getParent().onNewInstant(lapIndexInWorkout, CruxDataType.HEARTRATE_PERC, timeMs, hrPercentMax);
        }
    }
}
