/*
 * Holds the data shown for one workout's details: the whole-workout period, its sessions, laps and
 * lengths, line graph data per chart type, map paths, FIT segment efforts with their KOM, PR and
 * custom times, HR and power zones, and pool settings. The package-private constructor stores each
 * passed list, map and array as given, without copying. It also scans the sessions once to record
 * the positions of up to two sessions whose crux workout type is 63. Laps and lengths carry a
 * session index, and lengths also a lap index, which the per-session and per-interval getters
 * match to filter the flat lists. Only the Strava activity can change after construction, and
 * getters hand out the stored collections directly, so changes made through them are seen by every
 * caller.
 */
package com.ralrevio.support.workoutdetail;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DisplayMeasure;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.share.StravaActivity;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common details data relating to a workout.
 */
public class StdWorkoutDetailsData {

    private static final String TAG = "StdWorkoutDetailsData";

    @Nullable
    private final StdMapPath mStdMapPath; // The map path to display on a map

    /**
     * All laps of the workout in one flat list; each lap's session index ties it to an entry of
     * mSessions, and its lap index selects its entry in mStdMapPathLaps.
     */
    @NonNull
    private final List<StdPeriod> mLaps;

    /**
     * All lengths in one flat list, grouped per session by session index and per interval by lap
     * index in the getters below.
     */
    @NonNull
    private final List<StdPeriod> mLengths;

    @NonNull
    private final List<StdPeriod> mSessions;

    @NonNull
    private final StdPeriod mWorkout; // The StdPeriod that represents the workout

    /**
     * Line graph data indexed by chart type; chart type -1 is served from mGraphDataWorkout
     * instead of this list.
     */
    @NonNull
    private final List<StdWorkoutDetailsDataLineGraph> mGraphData;

    @NonNull
    private final StdWorkoutDetailsDataLineGraph mGraphDataWorkout;

    /**
     * Map path builders, one slot per lap index as returned by a lap's getLapIndex;
     * getLapStdMapPath builds from the matching slot.
     */
    @NonNull
    private final List<StdMapPath.Builder> mStdMapPathLaps;

    @Nullable
    private final Float mPoolLengthM;

    @Nullable
    private final DisplayMeasure mPoolLengthUnit;

    @NonNull
    private final List<StdWorkoutDetailsDataSegment> mFitSegments;

    /**
     * Times in seconds keyed by effort id, as are the PR and custom maps below; an id with no
     * entry makes its getter return null.
     */
    @NonNull
    private final Map<StdEffortId, Integer> mFitKomTimesSec;

    @NonNull
    private final Map<StdEffortId, Integer> mFitPrTimesSec;

    @NonNull
    private final Map<StdEffortId, Integer> mFitCustomTimesSec;

    @NonNull
    private final ZoneDefn[] mHrZones;

    @NonNull
    private final ZoneDefn[] mPwrZones;

    @NonNull
    private final String mProductName;

    /**
     * Position in mSessions of the first session with crux workout type 63, or -1 if there is none
     * or there are more than two such sessions.
     */
    private int mTransitionOneIndex = -1;

    /**
     * Position of the second such session, or -1 if there are fewer than two or more than two.
     */
    private int mTransitionTwoIndex = -1;


    /**
     * The only field that can change after construction, through setStravaActivity.
     */
    @Nullable
    private StravaActivity mStravaActivity; // The StravaActivity

    StdWorkoutDetailsData(@NonNull StdPeriod workout,
                          @NonNull List<StdPeriod> laps,
                          @NonNull List<StdPeriod> lengths,
                          @NonNull List<StdPeriod> sessions,
                          @NonNull List<StdWorkoutDetailsDataLineGraph> graphData,
                          @NonNull StdWorkoutDetailsDataLineGraph graphDataWorkout,
                          @Nullable StdMapPath stdMapPath,
                          @NonNull List<StdMapPath.Builder> stdMapPathLaps,
                          @NonNull List<StdWorkoutDetailsDataSegment> fitSegments,
                          @NonNull Map<StdEffortId, Integer> fitKomTimesSec,
                          @NonNull Map<StdEffortId, Integer> fitPrTimesSec,
                          @NonNull Map<StdEffortId, Integer> fitCustomTimesSec,
                          @NonNull ZoneDefn[] hrZones,
                          @NonNull ZoneDefn[] pwrZones,
                          @Nullable Float poolLengthM,
                          @Nullable DisplayMeasure poolLengthUnit,
                          @NonNull String productName) {
        mWorkout = workout;
        mSessions = sessions;
        mLaps = laps;
        mGraphData = graphData;
        mGraphDataWorkout = graphDataWorkout;
        mStdMapPath = stdMapPath;
        mStdMapPathLaps = stdMapPathLaps;
        mFitSegments = fitSegments;
        mFitKomTimesSec = fitKomTimesSec;
        mFitPrTimesSec = fitPrTimesSec;
        mFitCustomTimesSec = fitCustomTimesSec;
        mHrZones = hrZones;
        mPwrZones = pwrZones;
        mLengths = lengths;
        mPoolLengthM = poolLengthM;
        mPoolLengthUnit = poolLengthUnit;
        mProductName = productName;

        // Counts sessions of crux workout type 63 and records the first two positions; null
        // sessions are skipped and not counted. Example with types [a, 63, b, 63]: T1 becomes 1
        // and T2 becomes 3; with only one such session T2 stays -1.
        int transitionCounter = 0;
        for (int i = 0; i < mSessions.size(); i++) {
            StdPeriod iSession = mSessions.get(i);

            if (iSession != null) {
                if (iSession.getCruxWorkoutType() == 63) {
                    transitionCounter++;

                    // A third match clears both indices and stops the scan, so three or more such
                    // sessions leave both getters returning -1.
                    if (transitionCounter > 2) {
                        // Invalid to have more than 2 transition indexes
                        mTransitionOneIndex = -1;
                        mTransitionTwoIndex = -1;
                        break;
                    } else {
                        // Set the transition one or two index
                        if (mTransitionOneIndex == -1) {
                            mTransitionOneIndex = i;
                        } else {
                            mTransitionTwoIndex = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * @return The FIT custom time for effort id.
     */
    @Nullable
    public Integer getFitCustomTimesSec(@NonNull StdEffortId stdEffortId) {
        // Returns null when the map has no entry for the id, which a caller must handle.
        return mFitCustomTimesSec.get(stdEffortId);
    }

    /**
     * @return The FIT KOM time for effort id.
     */
    @Nullable
    public Integer getFitKomTimesSec(@NonNull StdEffortId stdEffortId) {
        return mFitKomTimesSec.get(stdEffortId);
    }

    /**
     * @return The FIT PR time for effort id.
     */
    @Nullable
    public Integer getFitPrTimesSec(@NonNull StdEffortId stdEffortId) {
        return mFitPrTimesSec.get(stdEffortId);
    }

    /**
     * @return The FIT Segments.
     */
    @NonNull
    public List<StdWorkoutDetailsDataSegment> getFitSegments() {
        return mFitSegments;
    }

    /**
     * @return The line graph data. Index = ChartType. Contains workout line Graph data for ChartType=-1
     */
    @NonNull
    public StdWorkoutDetailsDataLineGraph getGraphData(int chartType) {
        // Chart type -1 selects the whole-workout graph; any other value indexes mGraphData.
        if (chartType == -1) {
            if (mGraphDataWorkout == null) {
                Log.e(TAG, "getGraphData mGraphDataWorkout is null");
                // Falls back to a new empty graph rather than null, so callers always get an
                // object to draw from.
                return new StdWorkoutDetailsDataLineGraph();
            }

            return mGraphDataWorkout;
        }

        if (chartType >= 0 && chartType < mGraphData.size()) {
            StdWorkoutDetailsDataLineGraph stdWorkoutDetailsDataLineGraph = mGraphData.get(chartType);
            if (stdWorkoutDetailsDataLineGraph == null) {
                Log.e(TAG, "getGraphData stdWorkoutDetailsDataLineGraph is null");
                return new StdWorkoutDetailsDataLineGraph();
            }

            return stdWorkoutDetailsDataLineGraph;
        } else {
            // Other negative values and values past the end of mGraphData also get an empty graph,
            // with the value logged.
            Log.e(TAG, "getGraphData index out of bounds", chartType);
            return new StdWorkoutDetailsDataLineGraph();
        }
    }

    /**
     * @return The HR zones.
     */
    @NonNull
    public ZoneDefn[] getHrZones() {
        return mHrZones;
    }

    /**
     * @return The std map path for the lap position of the session.
     */
    @Nullable
    public StdMapPath getLapStdMapPath(int sessionIndex, int lapPosition) {
        if (sessionIndex < 0 || sessionIndex >= mSessions.size()) {
            Log.e(TAG, "getLapStdMapPath session index out of bounds");
            return null;
        }

        StdPeriod session = mSessions.get(sessionIndex);
        if (session == null) {
            Log.e(TAG, "getLapStdMapPath session is null");
            return null;
        }

        // lapPosition counts only the laps belonging to sessionIndex, in mLaps order, since lapPos
        // advances only for those laps. Example: with lap session indices [0, 0, 1, 1, 1],
        // sessionIndex 1 and lapPosition 1 select the fourth lap in mLaps.
        int lapPos = 0;
        for (StdPeriod iLap : mLaps) {
            final int iLapSessionIndex = iLap.getSessionIndex();

            // Do we have a valid session idx for the laps
            if (iLapSessionIndex == sessionIndex) {

                if (lapPosition == lapPos) {
                    final int iLapWorkoutIndex = iLap.getLapIndex();

                    // The chosen lap's own lap index, not its position within the session, selects
                    // the builder in mStdMapPathLaps.
                    if (iLapWorkoutIndex < 0 || iLapWorkoutIndex >= mStdMapPathLaps.size()) {
                        Log.e(TAG, "getLapStdMapPath workout index out of bounds", iLapWorkoutIndex);
                        return null;
                    }

                    StdMapPath.Builder lapMapPath = mStdMapPathLaps.get(iLapWorkoutIndex);
                    if (lapMapPath == null) {
                        Log.e(TAG, "getLapStdMapPath lapMapPath null");
                        return null;
                    }

                    // Builds a path from the stored builder on every call; the builder stays in
                    // the list for later calls.
                    return lapMapPath.build();
                }
                lapPos++;
            }
        }

        // Reached when the session has fewer than lapPosition + 1 laps, or when lapPosition is
        // negative.
        return null;
    }

    /**
     * @return The workout laps.
     */
    @NonNull
    public List<StdPeriod> getLaps() {
        return mLaps;
    }

    /**
     * @return The workout lengths
     */
    @NonNull
    public List<StdPeriod> getLengths(boolean excludeRest) {
        // With excludeRest false, the stored list itself is returned; otherwise a new filtered
        // list is built each call.
        if (!excludeRest) {
            return mLengths;
        }

        List<StdPeriod> activeLengths = new ArrayList<>();
        for (StdPeriod length : mLengths) {
            // Keeps only lengths whose LENGTH_ACTIVE_INDEX value, read with the LAST average type
            // and cast to int, is above zero; a zero or negative value drops the length.
            int activeIndex = (int) length.getValue(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, 255.0);
            if (activeIndex > 0) {
                activeLengths.add(length);
            }
        }

        return activeLengths;
    }

    /**
     * @return The pool length M.
     */
    @Nullable
    public Float getPoolLengthM() {
        return mPoolLengthM;
    }

    /**
     * @return The product name.
     */
    @NonNull
    public String getProductName() {
        return mProductName;
    }

    /**
     * @return The pool length unit.
     */
    @Nullable
    public DisplayMeasure getPoolLengthUnit() {
        return mPoolLengthUnit;
    }

    /**
     * @return The power zones.
     */
    @NonNull
    public ZoneDefn[] getPwrZones() {
        return mPwrZones;
    }

    /**
     * @return The session.
     */
    @Nullable
    public StdPeriod getSession(int index) {
        // Returns the stored entry, which may itself be null; only an out-of-range index is
        // logged.
        if (index >= 0 && index < mSessions.size()) {
            StdPeriod stdPeriodSession = mSessions.get(index);

            return stdPeriodSession;
        }

        Log.e(TAG, "getSession index out of bounds");
        return null;
    }

    /**
     * @return The session laps.
     */
    @Nullable
    public List<StdPeriod> getSessionLaps(int index) {
        if (index >= 0 && index < mSessions.size()) {
            StdPeriod stdPeriodSession = mSessions.get(index);
            if (stdPeriodSession == null) {
                Log.e(TAG, "getSessionLaps session is null");
                return null;
            }

            List<StdPeriod> sessionLaps = new ArrayList<>();

            // Walks every lap and keeps those whose session index equals index, in mLaps order; a
            // session with no laps gives an empty list, while a null session or a bad index gives
            // null.
            for (StdPeriod iLap : mLaps) {
                final int iLapSessionIndex = iLap.getSessionIndex();

                // Do we have a valid session idx for the laps
                if (iLapSessionIndex == index) {
                    sessionLaps.add(iLap);
                }
            }

            return sessionLaps;
        }

        Log.e(TAG, "getSessionLaps index out of bounds");
        return null;
    }

    /**
     * @return The session Lengths.
     */
    @Nullable
    public List<StdPeriod> getSessionLengths(int index) {
        if (index >= 0 && index < mSessions.size()) {
            StdPeriod stdPeriodSession = mSessions.get(index);
            if (stdPeriodSession == null) {
                Log.e(TAG, "getSessionLaps session is null");
                return null;
            }

            List<StdPeriod> sessionLengths = new ArrayList<>();

            // Same filtering as getSessionLaps, applied to mLengths.
            for (StdPeriod iLength : mLengths) {
                final int iLengthSessionIndex = iLength.getSessionIndex();

                // Do we have a valid session idx for the lengths
                if (iLengthSessionIndex == index) {
                    sessionLengths.add(iLength);
                }
            }

            return sessionLengths;
        }

        Log.e(TAG, "getSessionLaps index out of bounds");
        return null;
    }

    /**
     * @return The lengths within a specific interval
     */
    @Nullable
    public List<StdPeriod> getIntervalLengths(int sessionIndex, int lapIndex) {
        if (sessionIndex >= 0 && sessionIndex < mSessions.size()) {
            List<StdPeriod> intervalLengths = new ArrayList<>();

            // Reuses getSessionLengths, so a null session entry also gives null here.
            List<StdPeriod> sessionLengths = getSessionLengths(sessionIndex);
            if (sessionLengths == null) {
                return null;
            }
            for (StdPeriod iLength : sessionLengths) {
                // Keeps session lengths whose lap index equals lapIndex; an unmatched lapIndex
                // gives an empty list.
                final int iSessionIndex = iLength.getLapIndex();
                if (iSessionIndex == lapIndex) {
                    intervalLengths.add(iLength);
                }
            }

            return intervalLengths;
        }

        Log.e(TAG, "getIntervalLengths index out of bounds");
        return null;
    }

    /**
     * @return The workout sessions.
     */
    @NonNull
    public List<StdPeriod> getSessions() {
        return mSessions;
    }

    /**
     * @return The map path.
     */
    @Nullable
    public StdMapPath getStdMapPath() {
        return mStdMapPath;
    }

    /**
     * @return The StdWorkoutId.
     */
    @NonNull
    public StdWorkoutId getStdWorkoutId() {
        // Taken from the workout period rather than stored separately.
        return mWorkout.getStdWorkoutId();
    }

    /**
     * @return The StravaActivity.
     */
    @Nullable
    public StravaActivity getStravaActivity() {
        return mStravaActivity;
    }

    /**
     * Sets the StravaActivity.
     */
    public void setStravaActivity(@Nullable StravaActivity stravaActivity) {
        mStravaActivity = stravaActivity;
    }

    /**
     * @return The index of transition one unit, else -1
     */
    public int getT1Index() {
        return mTransitionOneIndex;
    }

    /**
     * @return The index of transition two unit, else -1
     */
    public int getT2Index() {
        return mTransitionTwoIndex;
    }

    /**
     * @return The workout.
     */
    @NonNull
    public StdPeriod getWorkout() {
        return mWorkout;
    }
}
