/*
 * Holds one finished traversal of a segment or climb in final fields set once by the constructor.
 * Duration and start and end times come from the two locations, and the *Fit coordinate getters
 * pass degrees through Angle.deg_to_semi. isLongEnoughToReport decides whether the result counts
 * for reporting. toJson writes only duration, id, name and the two locations.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.support.location.StdLocation;

import java.io.IOException;

/**
 * A result from traversing a segment or climb.
 */
public class StdEffortResult implements JsonWriter.IJsonWriter {

    private final StdEffortId mEffortId;
    private final String mEffortName;

    private final double mDistanceM;
    private final float mGradePerc;

    private final StdEffortAchievementType mAchievement;
    private final long mPrevAchievementDurationMs;
    private final StdLocation mStartLocation;
    private final StdLocation mEndLocation;

    private final int mEffortIdx;

    public StdEffortResult(StdEffortId effortId,
                           String effortName,
                           double distanceM,
                           float gradePerc,
                           StdEffortAchievementType achievement,
                           long prevAchievementDurationMs,

                           StdLocation startLocation,
                           StdLocation endLocation,
                           int effortIdx) {
        mEffortId = effortId;
        mEffortName = effortName;
        mDistanceM = distanceM;
        mGradePerc = gradePerc;
        mAchievement = achievement;
        mPrevAchievementDurationMs = prevAchievementDurationMs;
        mEffortIdx = effortIdx;
        mStartLocation = startLocation;
        mEndLocation = endLocation;
    }

    /**
     * Null if no personal record for this effort on this journey.
     */
    public StdEffortAchievementType getAchievement() {
        return mAchievement;
    }

    public double getDistanceM() {
        return mDistanceM;
    }

    /**
     * End time minus start time of the two locations, e.g. 61000 ms and 1000 ms give 60000 ms;
     * both locations must be non-null.
     */
    public long getDurationMs() {
        return mEndLocation.getTimeMs() - mStartLocation.getTimeMs();
    }

    public StdEffortId getEffortId() {
        return mEffortId;
    }

    /**
     * Index of this effort
     */
    public int getEffortIdx() {
        return mEffortIdx;
    }

    public String getEffortName() {
        return mEffortName;
    }

    /**
     * Converts the end latitude in degrees with Angle.deg_to_semi into the integer form that all
     * the *Fit getters return.
     */
    public int getEndLatFit() {
        return Angle.deg_to_semi(mEndLocation.getLatDeg());
    }

    public int getEndLonFit() {
        return Angle.deg_to_semi(mEndLocation.getLonDeg());
    }

    public long getEndTimeMs() {
        return mEndLocation.getTimeMs();
    }

    public float getGradePerc() {
        return mGradePerc;
    }
    
    public long getPrevAchievementDurationMs() {
        return mPrevAchievementDurationMs;
    }

    //--------------------------------------------------------------------------------------
    // IJsonWriter
    //--------------------------------------------------------------------------------------

    @Override
    public void toJson(JsonWriter jw, boolean includeNulls) throws IOException {
        // Duration is computed at write time; distance, grade, achievement, previous duration and
        // index are not written.
        jw.put("durationMs", getDurationMs());
        jw.put("effortId", mEffortId, includeNulls);
        jw.put("name", mEffortName);

        jw.put("startLocation", mStartLocation, includeNulls);
        jw.put("endLocation", mEndLocation, includeNulls);
    }

    public int getStartLatFit() {
        return Angle.deg_to_semi(mStartLocation.getLatDeg());
    }

    public int getStartLonFit() {
        return Angle.deg_to_semi(mStartLocation.getLonDeg());
    }

    public long getStartTimeMs() {
        return mStartLocation.getTimeMs();
    }
    
    /**
     * Segments always qualify. Climbs qualify unless CruxRoute.classify_climb, given the distance
     * as a float and the grade, returns 3. An id that is neither a segment nor a climb never
     * qualifies.
     */
    public boolean isLongEnoughToReport() {
        
        // All segments are long enough
        if (mEffortId.isSegment()) {
            return true;
        }
        
        if (mEffortId.isClimb()) {
            
            int climbClass = CruxRoute.classify_climb((float)mDistanceM, mGradePerc);
            switch (climbClass) {
                case 3: // climb class that is not reported
                    return false;
                    
                default:
                    return true;
            }
        }
        
        return false;
    }

    @Override
    public String toString() {
        // Calls isLongEnoughToReport, so logging a climb result runs the climb classification.
        return "StdEffortResult [ " + mEffortId + " " + mEffortName + " " + (int) (getDurationMs()/1000) + "sec longEnough=" + isLongEnoughToReport() + "]";
    }
}
