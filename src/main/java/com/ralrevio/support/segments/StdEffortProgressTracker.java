/*
 * Keeps, per achievement type, a reference effort made of points that pair relative time with
 * relative distance, and compares a live effort against them. createFromJson fills times through
 * addTimeSec, which creates a reference for each type it meets. addAllDistanceM only writes
 * distances into references that already exist, so a type's times must be added before its
 * distances count. scaleDistances stretches each reference so its last point lands on a given
 * total, and getAheadBehindTimeMs interpolates each reference at the current distance to estimate
 * a finish time. All these calls share the enum map, and only the two add methods are
 * synchronized.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.share.CruxStravaLiveSegment;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudSegment;
import com.ralrevio.kotlin_common.database.entity.KSegment;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.StravaLiveSegment;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class StdEffortProgressTracker implements JsonWriter.IJsonWriter {
    
    private static final String sTAG = "StdEffortProgressTracker";
    
    /**
     * Log tag with the provider id appended after a dash; the empty id used by create leaves a
     * trailing dash.
     */
    private final String TAG;

    /**
     * EnumMap keeps keys in enum declaration order, so toJson writes types in that order; a type
     * has an entry only after addTimeSec has touched it.
     */
    private final Map<StdEffortAchievementType, ReferenceEffort> mReferenceEfforts = new EnumMap<>(StdEffortAchievementType.class);

    public StdEffortProgressTracker(String providerId) {
        TAG = sTAG + "-" + providerId;
    }

    /**
     * Writes the same distance into every existing reference at the given point index; types
     * without a reference are skipped rather than created. Point 0 sets each reference's base, so
     * stored distances are relative to the first one.
     */
    public synchronized void addAllDistanceM(int pointIndex, double segmentAloneDistanceM) {
        for (StdEffortAchievementType achievement : StdEffortAchievementType.VALUES) {
            ReferenceEffort effortTracker = getExistingEffortTracker(achievement);
            if (effortTracker != null) {
                effortTracker.addDistanceM(pointIndex, segmentAloneDistanceM);
            }
        }
    }

    /**
     * Creates the reference for this type on first use, then records the time at the point index;
     * the time at point 0 becomes the zero for later points.
     */
    public synchronized void addTimeSec(StdEffortAchievementType achievement, int pointIndex, int relativeTimeSecAhead) {
        ReferenceEffort effortTracker = getEffortTracker(achievement);
        effortTracker.addTimeSec(pointIndex, relativeTimeSecAhead);
    }

    /**
     * Scales each reference's total time by how the live effort compares at the same distance, and
     * returns the first positive estimate in the order LAST, PR, KOM, or 0 when there is none. For
     * each reference that yields a time, refDurationMs gets reference time minus elapsed time,
     * which is positive when the live effort reached this distance sooner. Example: a reference
     * time of 60000 ms at this distance and 50000 ms elapsed give a quotient of 1.2; a reference
     * end of 300000 ms then gives 250000 ms, and 10000 ms is stored.
     */
    public long getAheadBehindTimeMs(long elapsedTimeMs,
                                     double relativeDistanceM,
                                     Map<StdEffortAchievementType, Long> refDurationMs) {

        long refTimeMs;
        long aheadTimeMsPR = 0;
        long aheadTimeMsKOM = 0;
        long aheadTimeMsLAST = 0;

        ReferenceEffort effortTrackerPR = getExistingEffortTracker(StdEffortAchievementType.PR);
        if (effortTrackerPR != null) {
            refTimeMs = effortTrackerPR.getReferenceEffortRelTimeMs(relativeDistanceM);
            // A zero from the reference means it has no usable time at this distance, so this type
            // sets neither an estimate nor an entry in refDurationMs.
            if (refTimeMs > 0) {
                double refQuotient = (refTimeMs * 1.0d / elapsedTimeMs);
                double extrapolated = (effortTrackerPR.getRelTimeEndMs() / refQuotient);
                aheadTimeMsPR = (long) extrapolated;
                refDurationMs.put(StdEffortAchievementType.PR, refTimeMs - elapsedTimeMs);
            }
        }

        ReferenceEffort effortTrackerKOM = getExistingEffortTracker(StdEffortAchievementType.KOM);
        if (effortTrackerKOM != null) {
            refTimeMs = effortTrackerKOM.getReferenceEffortRelTimeMs(relativeDistanceM);
            if (refTimeMs > 0) {
                double refQuotient = (refTimeMs * 1.0d / elapsedTimeMs);
                aheadTimeMsKOM = (long) (effortTrackerKOM.getRelTimeEndMs() / refQuotient);
                refDurationMs.put(StdEffortAchievementType.KOM, refTimeMs - elapsedTimeMs);
            }
        }

        ReferenceEffort effortTrackerLAST = getExistingEffortTracker(StdEffortAchievementType.LAST);
        if (effortTrackerLAST != null) {
            refTimeMs = effortTrackerLAST.getReferenceEffortRelTimeMs(relativeDistanceM);
            if (refTimeMs > 0) {
                double refQuotient = (refTimeMs * 1.0d / elapsedTimeMs);
                aheadTimeMsLAST = (long) (effortTrackerLAST.getRelTimeEndMs() / refQuotient);
                refDurationMs.put(StdEffortAchievementType.LAST, refTimeMs - elapsedTimeMs);
            }
        }

        if (aheadTimeMsLAST > 0) {
            return aheadTimeMsLAST;
        }
        if (aheadTimeMsPR > 0) {
            return aheadTimeMsPR;
        }
        if (aheadTimeMsKOM > 0) {
            return aheadTimeMsKOM;
        }
        return 0;
    }

    /**
     * Passes the total to every reference; each one rescales on its own and logs an error if it
     * has no points.
     */
    public void scaleDistances(double totalDistanceM) {
        
        Log.v(TAG, "scaleDistances", totalDistanceM);
        
        for (ReferenceEffort referenceEffort : mReferenceEfforts.values()) {
            referenceEffort.scaleDistances(totalDistanceM);
        }
    }

    //----------------------------------------------------------------------
    // JSON
    //----------------------------------------------------------------------

    @Override
    public void toJson(JsonWriter jw, boolean includeNulls) throws IOException {
        for (Map.Entry<StdEffortAchievementType, ReferenceEffort> entry : mReferenceEfforts.entrySet()) {
            StdEffortAchievementType effortType = entry.getKey();
            ReferenceEffort effort = entry.getValue();
            jw.put(effortType.name(), effort, includeNulls);
        }
    }

    //----------------------------------------------------------------------
    // ReferenceEffort
    //----------------------------------------------------------------------

    private class ReferenceEffort implements JsonWriter.IJsonWriter {
        /**
         * Points in index order; propagate grows the list and interpolateRelTimeSec consumes it
         * from the front.
         */
        final Array<EffortPoint> points = new Array<>();

        /**
         * Absolute distance and time captured at point 0 and subtracted from later values to make
         * them relative.
         */
        double absDistanceM0;
        int absTimeSec0;
        
        /**
         * Last interpolated time, returned once the point list is empty.
         */
        double lastRelTimeSec;

        final StdEffortAchievementType effortType;

        ReferenceEffort(StdEffortAchievementType effortType) {
            this.effortType = effortType;
        }

        /**
         * Point 0 must arrive before the others, or the base stays 0 and later distances are
         * stored as absolute. Example: 1500 m at point 0 and 1800 m at point 3 store 300 m at
         * point 3.
         */
        void addDistanceM(int pointIndex, double absDistanceM) {
            if (pointIndex == 0) {
                absDistanceM0 = absDistanceM;
            }

            EffortPoint effortPoint = propagate(pointIndex);
            effortPoint.relDistanceM = absDistanceM - absDistanceM0;
        }

        /**
         * Works like addDistanceM: 65 s at point 0 and 95 s at point 2 store 30 s at point 2.
         */
        void addTimeSec(int pointIndex, int absTimeSec) {
            if (pointIndex == 0) {
                absTimeSec0 = absTimeSec;
            }
            EffortPoint effortPoint = propagate(pointIndex);
            effortPoint.relTimeSec = absTimeSec - absTimeSec0;
        }

        /**
         * Converts the interpolated seconds to milliseconds, truncating; zero or negative becomes
         * 0, which callers read as no reference time.
         */
        long getReferenceEffortRelTimeMs(double relativeDistanceM) {
            double relTimeSec = interpolateRelTimeSec(relativeDistanceM);
            if (relTimeSec <= 0) {
                return 0;
            }
            return (long) (relTimeSec * 1000.0);
        }
        
        /**
         * Total reference time taken from the last point; interpolation never removes the last
         * point, so this value does not change as distances are queried.
         */
        long getRelTimeEndMs() {
            EffortPoint lastPoint = points.getLast();
            if (lastPoint == null) {
                return 0;
            }
            return lastPoint.relTimeSec * 1000L;
        }

        /**
         * Interpolates linearly between the first two points and drops the first while the
         * distance lies past the second, so a distance, once passed, cannot be looked up again and
         * a smaller distance later gets the first remaining point's time. Example: points (10 s,
         * 100 m) and (30 s, 300 m) at 200 m give a fraction of 0.5 and 20 s. With one point left
         * its time is returned; with none, lastRelTimeSec.
         */
        double interpolateRelTimeSec(double relativeDistanceM) {
            for (;;) {
                EffortPoint pointA = points.get(0);
                if (pointA == null) {
                    // Extrapolation not yet supported
                    return lastRelTimeSec;
                }

                EffortPoint pointB = points.get(1);
                if (pointB == null) {
                    // Extrapolation not yet supported
                    return pointA.relTimeSec;
                }

                if (relativeDistanceM < pointA.relDistanceM) {
                    // Extrapolation not yet supported
                    return pointA.relTimeSec;
                }

                if (relativeDistanceM >= pointA.relDistanceM && 
                        relativeDistanceM <= pointB.relDistanceM) {

                    double pctBetween = (relativeDistanceM - pointA.relDistanceM) / (pointB.relDistanceM - pointA.relDistanceM);
                    double relTimeSec = pointA.relTimeSec + ((pointB.relTimeSec - pointA.relTimeSec) * pctBetween);
                    lastRelTimeSec = relTimeSec;
                    return relTimeSec;
                }

                // Passed over this range, drop the first point and retry
                points.remove(0);
            }
        }

        /**
         * Returns the point at the index, first appending copies of the current last point until
         * that index exists, so skipped indices inherit the previous time and distance. Example:
         * with 2 points, index 4 appends 3 copies. The loop relies on get returning null for an
         * index that is not yet filled.
         */
        EffortPoint propagate(int pointIndex) {
            for (;;) {
                EffortPoint point = points.get(pointIndex);
                if (point != null) {
                    return point;
                }
                
                EffortPoint newPoint = new EffortPoint(points.getLast());
                points.add(newPoint);
            }
        }

        /**
         * Multiplies every relative distance by the total divided by the last point's distance, so
         * the final point ends up equal to the total. Example: a last point at 950 m and a total
         * of 1000 m give a factor of about 1.053.
         */
        void scaleDistances(double totalDistanceM) {
            EffortPoint lastPoint = points.getLast();
            if (lastPoint == null) {
                Log.e(TAG, "scaleDistances no points");
                return;
            }
            
            double scale = (totalDistanceM / lastPoint.relDistanceM);
            
            Log.v(TAG, "scaleDistances", totalDistanceM, "requires factor", scale);
            
            Iterator<EffortPoint> iter = points.iterator();
            while (iter.hasNext()) {
                iter.next().relDistanceM *= scale;
            }
            
            Log.v(TAG, "scaleDistances last", points.getLast());
        }

        @Override
        public void toJson(JsonWriter jw, boolean includeNulls) throws IOException {
            jw.put("absDistanceM0", absDistanceM0);
            jw.put("absTimeSec0", absTimeSec0);
            jw.put("lastRelTimeSec", lastRelTimeSec);
            jw.put("pointsLen", points.size());
            jw.put("effortType", effortType);
        }
    }

    //----------------------------------------------------------------------
    // EffortPoint
    //----------------------------------------------------------------------

    private static class EffortPoint {
        int    relTimeSec;
        double relDistanceM;
        
        /**
         * Starts as a copy of the previous point, or with zeros when there is none.
         */
        EffortPoint(EffortPoint last) {
            if (last == null) {
                return;
            }
            
            relTimeSec = last.relTimeSec;
            relDistanceM = last.relDistanceM;
        }

        @Override
        public String toString() {
            return "EffortPoint [" + relTimeSec + "s " + relDistanceM + "m]";
        }
    }

    //----------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------

    private ReferenceEffort getEffortTracker(StdEffortAchievementType achievement) {
        // Creates and stores a reference on first request, so later calls for the same type share
        // it.
        ReferenceEffort effort = mReferenceEfforts.get(achievement);
        if (effort == null) {
            effort = new ReferenceEffort(achievement);
            mReferenceEfforts.put(achievement, effort);
        }
        return effort;
    }

    private ReferenceEffort getExistingEffortTracker(StdEffortAchievementType achievement) {
        // Lookup only; returns null for a type never added, and callers use that to skip the type.
        return mReferenceEfforts.get(achievement);
    }

    //----------------------------------------------------------------------
    // Static Methods
    //----------------------------------------------------------------------

    public static StdEffortProgressTracker create(KSegment ksegment) {
        // Picks the source by segment kind: a StdSegmentDao loads per-point efforts from JSON, a
        // KCloudSegment goes to the FIT path, and anything else gets an empty tracker with an
        // empty provider id.
        if (ksegment instanceof StdSegmentDao) {
            StdSegmentDao dao = (StdSegmentDao)ksegment;
            return createFromJson(dao);
        } else if (ksegment instanceof KCloudSegment) {
            KCloudSegment cloudSegment = (KCloudSegment)ksegment;
            return createFromFit(cloudSegment);
        } else {
            return new StdEffortProgressTracker("");
        }
    }

    private static StdEffortProgressTracker createFromFit(KCloudSegment cloudSegment) {
        final String providerId = cloudSegment.getProviderId();
        
        final StdEffortProgressTracker progressTracker = new StdEffortProgressTracker(providerId);

        File fitFile = StdFileManager.toFile(cloudSegment.getLocalFile());
        // When the local file cannot be resolved, the tracker comes back empty after an error log.
        if (fitFile == null) {
            Log.e(sTAG, "createFromFit no file", cloudSegment);
            return progressTracker;
        }

        final CruxRoute cruxRoute = CruxRoute.createWrapper();
        cruxRoute.loadFromFit(fitFile.getPath());

        return progressTracker;
    }

    private static StdEffortProgressTracker createFromJson(StdSegmentDao dao) {
        String providerId = dao.getProviderId();
        final StdEffortProgressTracker progressTracker = new StdEffortProgressTracker(providerId);

        // Loads the live segment JSON by provider id; a failed load yields an empty tracker.
        StravaLiveSegment stravaSegment = StravaLiveSegment.loadJsonFile(providerId);
        if (stravaSegment == null) {
            Log.e(sTAG, "createFromJson loadJsonFile FAILED", dao);
            return progressTracker;
        }

        stravaSegment.loopPointEfforts(new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback() {
            @Override
            public void onPointEffort(int pointIndex, int effortType, int seconds) {
                // Effort codes that map to no achievement type are skipped, so no reference is
                // created for them.
                StdEffortAchievementType achievement = StdEffortSegment.getStdSegmentEffortType(effortType);
                if (achievement == null) {
                    return;
                }
                progressTracker.addTimeSec(achievement, pointIndex, seconds);
            }
        });
        return progressTracker;
    }

}
