/*
 * Tracks one lap of a workout session as a list of intervals split at each live pause or resume,
 * and answers value queries for the lap. Index, time and duration types are computed from that
 * interval list. Every other type goes to a lap-scoped StdDataAvgMinMaxSet, which reads its clock
 * and active duration back from this lap. addPwrMa30Sec feeds a normalized-power helper and
 * records the result as a POWER_BIKE_NP instant. The constructor opens the first interval, and
 * nearly every query reads the last one, so the list must never become empty.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;

import java.util.concurrent.CopyOnWriteArrayList;

public class StdSessionLap implements StdValue.IStdValueProvider, StdPeriod, StdSessionInterval.Parent {

    private static final String TAG = "StdSessionLap";

    private final Parent mParentSession;

    private final StdWorkoutId mStdWorkoutId;

    private final int mSessionIndexInWorkout;

    private final int mLapIndexInWorkout;

    private final int mLapIndexInSession;

    private final CopyOnWriteArrayList<StdSessionInterval> mIntervals = new CopyOnWriteArrayList<StdSessionInterval>();
    
    private final StdNormalizedPowerHelper mStdNormalizedPowerHelper;

    private final StdDataAvgMinMaxSet mLapAvgMinMaxSet;
    
    public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {

        public int getFtp();

        boolean isCommitEnabled();
    }

    StdSessionLap(Parent parentSession, StdWorkoutId stdWorkoutId, long timeMs, 
    			  StdSessionLap previousLap, int sessionIndexInWorkout, 
    			  int lapIndexInWorkout, int lapIndexInSession) {

        // Only the first interval's start is rounded down to a whole second, for example 12,345 ms
        // becomes 12,000 ms. Later pause, resume and end times are stored as given.
        timeMs = NumberUtils.roundDownTo(timeMs, 1000L);
        
        mParentSession = parentSession;
        mStdWorkoutId = stdWorkoutId;
        
        mSessionIndexInWorkout = sessionIndexInWorkout;
        mLapIndexInWorkout = lapIndexInWorkout;
        mLapIndexInSession = lapIndexInSession;
        
        // The FTP is read once here as a primitive int, so the lap's normalized power uses the
        // parent's FTP at the moment the lap was created.
        mStdNormalizedPowerHelper = new StdNormalizedPowerHelper(parentSession.getFtp());
        
        // The set takes its time from the session clock and its active duration from this lap's
        // summed intervals, so its averages are weighted by lap time only.
        mLapAvgMinMaxSet = new StdDataAvgMinMaxSet(parentSession, "lap") {

            @Override
            protected long getTimeMs() {
                return StdSessionLap.this.getTimeMs();
            }

            @Override
            protected long getActiveDurationMs() {
                return StdSessionLap.this.getActiveDurationMs();
            }
        };
        
        if (previousLap != null) {
            // Seeding from the previous lap's set is what lets lap-level state carry across a lap
            // boundary; the first lap of a session starts empty.
            mLapAvgMinMaxSet.init(previousLap.mLapAvgMinMaxSet);
        }
        
        // The opening interval is always active; a lap that starts while paused needs an immediate
        // livePause.
        mIntervals.add(new StdSessionInterval(this, true, timeMs));
    }

    void addDelta(CruxDataType dataType, long startTimeMs, long endTimeMs, double value) {
        mLapAvgMinMaxSet.addDelta(dataType, startTimeMs, endTimeMs, value);
    }

    void addInstant(CruxDataType dataType, long timeMs, double value) {
        mLapAvgMinMaxSet.addInstant(dataType, timeMs, value);
    }
    
    /**
     * The reset flag is passed straight to the helper, and the running normalized power after each
     * sample is stored as an instant at timeMs.
     */
    void addPwrMa30Sec(long timeMs, double powerWatts, boolean reset) {
    	mStdNormalizedPowerHelper.add(powerWatts, reset);
    	mLapAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs, 
    								mStdNormalizedPowerHelper.getNormalizedPower());
    }

    /**
     * Closes the last interval without opening a new one, so the lap's end time becomes timeMs.
     */
    void endLap(long timeMs) {
        StdSessionInterval lastInterval = getLastInterval();
        lastInterval.setEndTimeMs(timeMs);
        lastInterval.endInterval();
    }

    /**
     * @return The end time of the last interval, in ms.
     */
    long getEndTimeMs() {
        return getLastInterval().getEndTimeMs();
    }
    
    int getIntervalCountInLap() {
        return mIntervals.size();
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty, and getEndTimeMs, isActive and
     * endLap all depend on it.
     */
    StdSessionInterval getLastInterval() {
        return mIntervals.get(mIntervals.size() - 1);
    }

    boolean isActive() {
        return getLastInterval().isActive();
    }

    void livePause(long timeMs) {
        liveResumePause(timeMs, false);
    }

    void liveResume(long timeMs) {
        liveResumePause(timeMs, true);
    }

    @Override
    public long getActiveDurationMs() {
        long activeDurationMs = 0;
        
        // Each interval reports its own active time; the sum is what getPausedDurationMs subtracts
        // from the total.
        for (StdSessionInterval interval : mIntervals) {
            activeDurationMs += interval.getActiveDurationMs();
        }
        
        return activeDurationMs;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return CruxPeriodType.LAP;
    }

    @Override
    public int getCruxWorkoutType() {
        // A lap has no workout type of its own, so this logs an assertion and returns 0.
        Log.assert_("should not be called against lap");
        return 0;
    }

    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return null;
    }
    
    @Override
    public int getLengthIndex() {
        return -1;
    }

    @Override
    public int getFtp() {
        Log.assert_("should not be called against lap");
        // Logs an assertion and returns 200; the lap's normalized power uses the parent's FTP, not
        // this value.
        return 200;
    }

    @Override
    public int getLapIndex() {
        return getLapIndexInWorkout();
    }

    @Override
    public String getName() {
        Log.assert_("should not be called against lap");
        return null;
    }

    @Override
    public long getPausedDurationMs() {
        // Paused time is whatever is not active, for example a total of 600,000 ms with 540,000 ms
        // active gives 60,000 ms.
        return getTotalDurationMs() - getActiveDurationMs();
    }
    
    @Override
    public int getSessionIndex() {
        return getSessionIndexInWorkout();
    }
    
    @Override
    public long getStartTimeMs() {
        StdSessionInterval interval = mIntervals.get(0);
        return interval != null ? interval.getStartTimeMs() : 0;
    }
    
    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public long getTimeMs() {
        return mParentSession.getTimeMs();
    }
    
    @Override
    public long getTotalDurationMs() {
        // The span runs from the first interval's start to the last interval's end, so it includes
        // paused intervals.
        return getEndTimeMs() - getStartTimeMs();
    }

    @Override
    public Double getValue(CruxDataType dataType) {
        return getValue(dataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(CruxDataType dataType, double notFound) {
        return getValue(dataType, CruxAvgType.LAST, notFound);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        
        CruxDataType dataType = defn.getCruxDataType();
        CruxAvgType avgType = defn.getCruxAvgType();
        CruxPeriodDefn stdPeriodDefn = defn.getStdPeriodDefn();
        
        // Only definitions with a real average type and a LAP period can be answered here;
        // anything else logs an assertion and yields a Nonsense value.
        if (avgType == CruxAvgType.NONE || stdPeriodDefn == null || stdPeriodDefn.getStdPeriodType() != CruxPeriodType.LAP) {
            Log.assert_(defn);
            return StdValue.Nonsense(defn);
        }
        
        // The calculated Data Types 
        switch (dataType) {
        // These types are computed from the lap itself and stamped with the current session time.
        // A null result, such as TIME with an AVG type, becomes NotSourced.
        case SESSION_INDEX:
        case LAP_INDEX:
        case TIME:
        case DURATION_ACTIVE:
        case DURATION_PAUSED:
        case DURATION_TOTAL:
        case LENGTH_INDEX:
            Double value = getValue(dataType, avgType);
            if (value != null) {
                return StdValue.Known(defn, getTimeMs(), value);
            }
            return StdValue.NotSourced(defn);

        default:
            return mLapAvgMinMaxSet.getValue(defn);
        }
    }

    @Override
    public double getValue(CruxDataType dataType, CruxAvgType avgType, double notFound) {
        Double value = getValue(dataType, avgType);
        return (value != null) ? value : notFound;
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public Double getValue(CruxDataType dataType, CruxAvgType avgType) {
        
        switch (dataType) {
        case SESSION_INDEX:     return (double) mLapIndexInSession;
        case LAP_INDEX:         return (double) getLapIndexInWorkout();
        case LENGTH_INDEX:      return (double) 0;
        case DURATION_ACTIVE:   return (double) getActiveDurationMs();
        case DURATION_PAUSED:   return (double) getPausedDurationMs();
        case DURATION_TOTAL:    return (double) getTotalDurationMs();
            
        case TIME:
            // For TIME, FIRST gives the first interval's start and LAST gives the last interval's
            // end. A lap from 12,000 to 95,000 ms answers 12,000 or 95,000, and any other average
            // type yields null.
            if (avgType == CruxAvgType.FIRST) {
                return (double) getStartTimeMs();
            } else if (avgType == CruxAvgType.LAST) {
                return (double) getEndTimeMs();
            } else {
                return null;
            }
        }
        
        // Types not computed above, including POWER_BIKE_NP, are answered by the lap's avg/min/max
        // set.
        return mLapAvgMinMaxSet.getValue(dataType, avgType);
    }

    @Override
    public boolean isIncludeZerosInAvgCadence() {
        return mParentSession.isIncludeZerosInAvgCadence();
    }

    @Override
    public boolean isIncludeZerosInAvgPower() {
        return mParentSession.isIncludeZerosInAvgPower();
    }

    public StdDataAvgMinMaxSet getLapAvgMinMaxSet() {
        return mLapAvgMinMaxSet;
    }
    
    private int getLapIndexInWorkout() {
        return mLapIndexInWorkout;
    }

    private int getSessionIndexInWorkout() {
        return mSessionIndexInWorkout;
    }

    public void removeLastInterval() {
        Log.v(TAG, "removeLastInterval");
        // Removing the only interval leaves the lap with none, after which getLastInterval and
        // everything that uses it throws.
        mIntervals.remove(mIntervals.size() - 1);
    }

    /**
     * The new interval starts at the same timeMs at which the old one ends, so the intervals stay
     * contiguous with no gap. startValue is true on resume and false on pause.
     */
    private void liveResumePause(long timeMs, boolean startValue) {
        StdSessionInterval lastInterval = getLastInterval();
        lastInterval.setEndTimeMs(timeMs);
        lastInterval.endInterval();
        
        StdSessionInterval stdSessionInterval = new StdSessionInterval(this, startValue, timeMs);
        mIntervals.add(stdSessionInterval);
    }

    @Override
    public String toString() {
        return "StdSessionLap [indexInWorkout=" + getLapIndexInWorkout() + "]";
    }
}
