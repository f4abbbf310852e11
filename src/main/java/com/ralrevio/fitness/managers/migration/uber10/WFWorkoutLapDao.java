/*
 * Maps one lap row of the "WorkoutSegment" table: it owns a SegmentData row and a list of active
 * and paused intervals, and moves between ACTIVE, PAUSED and STOPPED states. The constructor
 * inserts the data and lap rows and opens one active interval. pauseLap and resumeLap close the
 * last interval at the given time and append a new one of the other kind, so the intervals stay
 * back to back. updateTimes stretches the last interval to now and sums all intervals into
 * durationTotalMs and durationPauseMs, which the getDead*Duration methods read once stopLap has
 * run. Activity type, category, source and table are taken from the parent workout.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ItemList;
import com.ralrevio.fitness.db.DatabaseProvider;
import com.ralrevio.fitness.db.DbSettings;
import com.ralrevio.fitness.db.WFDatabase;
import com.ralrevio.fitness.db.tables.TableType;

import java.sql.SQLException;
import java.util.Comparator;

/**
 * A lap of a workout, recorded as a series of active and paused intervals.
 */
@DatabaseTable(tableName = "WorkoutSegment")
public class WFWorkoutLapDao extends WFWorkoutBase {

	@NonNull
    private static final String LOG_TAG = "WorkoutLap";
	@NonNull
	private static final String LOG_TAG_WO = "[WO] " + LOG_TAG;

    /**
     * Writes this lap's own columns and logs how long the write took; unlinkFromParentWorkout uses
     * it.
     */
    private void commit() {
        Logger.info(LOG_TAG, "commit");
		long t0 = DateTime.nowMs();
        DatabaseProvider.getDatabase().createOrUpdateObject(this);
		Logger.infoValues(LOG_TAG, "commit took", (DateTime.nowMs() - t0), "ms");
    }

	@DatabaseField(columnName = "_ID", generatedId = true)
    private int id;

    @DatabaseField(foreign = true, canBeNull = false, columnName = "Workout", foreignAutoRefresh = true)
    private WFWorkoutDao mParentWorkout;

    /**
     * Intervals whose WorkoutSegment column points at this lap; read only once, to fill the cache.
     */
    @ForeignCollectionField(columnName = "Intervals")
    private ForeignCollection<WFWorkoutIntervalDao> mDatabaseIntervals;

	/**
	 * Required data row; the constructor creates it before the lap itself.
	 */
	@DatabaseField(foreign = true, canBeNull = false, columnName = "Data", foreignAutoRefresh = true)
	private WFWorkoutLapDataDao mData;

	/**
	 * Built lazily by getIntervals; pause, resume and stop all edit this list, so once it exists
	 * the foreign collection is not read again.
	 */
	private ItemList<WFWorkoutIntervalDao> cachedIntervals;

	public WFWorkoutLapDao() {
	}

	@NonNull
	private ItemList<WFWorkoutIntervalDao> getIntervals() {
		if (cachedIntervals == null) {
			cachedIntervals = new ItemList<WFWorkoutIntervalDao>();
			// Null for a lap made in memory by the second constructor, which gives an empty list
			// to start from.
			if (mDatabaseIntervals != null) {
				for (WFWorkoutIntervalDao interval : mDatabaseIntervals) {
					cachedIntervals.add(interval);
				}
			}
		}
		return cachedIntervals;
	}

    public WFWorkoutLapDao(WFWorkoutDao parentWorkout, @NonNull DateTime now) {
        mParentWorkout = parentWorkout;

		startTimeMs = now.getMs();

        mData = new WFWorkoutLapDataDao();
		mData.setParentLap(this);

        WFDatabase db = DatabaseProvider.getDatabase();
        // Order matters: the data row is inserted first so the lap's Data column has an id to
        // point at, then the lap gets its own id, which the following update writes into the data
        // row.
        db.createObject(mData);
    	db.createObject(this);
        db.updateObject(mData);  // Needed to store the Segment ID

    	// The new interval goes only into the in-memory list; the shown code does not insert it.
    	WFWorkoutIntervalDao initialInterval =  new WFWorkoutIntervalDao(true, now, this); // first interval is always active
		getIntervals().add(initialInterval);

        currentState = State.ACTIVE;
    }

    /**
     * Stops the lap, optionally removing the last interval if it is a pause.
     * 
     * @param now stop time
     * @param removeLastActivePhaseIfPaused if last active phase is a pause then remove it.
     */
    public void stopLap(DateTime now, boolean removeLastActivePhaseIfPaused) {
        // Close the last interval at the stop time and recompute the totals before a trailing
        // pause can be dropped.
        updateTimes(now);

        WFWorkoutIntervalDao blk = getLastInterval();
        // E.g. active 0–60000 ms then paused 60000–90000 ms, stopped at 90000 ms with the flag
        // set: the pause is removed and the totals become 60000 ms total and 0 ms paused.
        if (removeLastActivePhaseIfPaused && blk.isPaused()) {
			getIntervals().remove(blk);
			// Null so that no interval end is moved; this only recomputes the sums without the
			// removed pause.
			updateTimes(null);
        }

		onStop();

        currentState = State.STOPPED;
    }

    @Override
	public void updateTimes(@Nullable DateTime now) {
    	// Only a warning; the recalculation still runs.
    	if (isStopped()) {
    		Logger.warnValues(LOG_TAG, "updateTimes called while", currentState);
    	}
    	
        // A null time leaves every interval end as it is and just recomputes the sums.
        if (now != null) {
	    	WFWorkoutIntervalDao blk = getLastInterval();
	    	if (blk != null) {
	    		blk.setEndTimeMs(now);
	    	}
        }

        long currentPausedDurationMs = 0;
        long currentTotalDurationMs = 0;
        
        // Paused intervals count toward both sums; e.g. active 0–5000, paused 5000–8000, active
        // 8000–10000 ms gives 3000 ms paused and 10000 ms total.
        for (WFWorkoutIntervalDao block : getIntervals()) {
        	if (block.isPaused()) {
        		currentPausedDurationMs += block.getElapsedMs();
        	}
        	currentTotalDurationMs += block.getElapsedMs();
        }

		durationPauseMs = currentPausedDurationMs;
		durationTotalMs = currentTotalDurationMs;
    }

    /**
	 * Get the set of activity blocks ordered by increasing timestamps.
	 */
    @NonNull
	public ItemList<WFWorkoutIntervalDao> getSortedIntervals() {
		// Sorted for callers; getLastInterval relies on the cache's insertion order instead.
		ItemList<WFWorkoutIntervalDao> intervals = new ItemList<WFWorkoutIntervalDao>(getIntervals());
		WFWorkoutIntervalDao.sortIntervals(intervals);
		return intervals;
	}

	@Override
	protected void log(@NonNull Object... msg) {
		// Logs only when workout logging is switched on in DbSettings.
		if (DbSettings.getInstance().isWorkoutLogEnabled()) {
			Logger.logValues(LOG_TAG_WO, msg);
		}
	}

    public void setBurnBurstRates(int burnTimeInSeconds, int burstTimeInSeconds) {
        // FIXME Burn Burst lap rates not implemented yet
		log("setBurnBurstRates", burnTimeInSeconds, burstTimeInSeconds);
    }
    
    public void setBurnBurstTimes(long burnTime, long burstTime) {
        // FIXME Burn Burst lap times not implemented yet
		log("setBurnBurstTimes", burnTime, burstTime);
    }
    
    public void setHeartrateZoneTimes(long totalWeightedTimeInSecondsAboveZ1,
    		long totalWeightedTimeInSecondsAboveZ2, 
    		long totalWeightedTimeInSecondsAboveZ3,
    		long totalWeightedTimeInSecondsAboveZ4, 
    		long totalWeightedTimeInSecondsAboveZ5) {
    	// FIXME Heart Rate Zone lap times not implemented yet
		log("setHeartrateZoneTimes", 
				totalWeightedTimeInSecondsAboveZ1,
				totalWeightedTimeInSecondsAboveZ2,
				totalWeightedTimeInSecondsAboveZ3,
				totalWeightedTimeInSecondsAboveZ4,
				totalWeightedTimeInSecondsAboveZ5);
    }

    public void loadWorkoutData() {
        WFWorkoutLapDataDao data = mData;
        // An id of 0 means the data row was never inserted, so there is nothing to refresh.
        if (data != null && data.getId() != 0) {
            Logger.info(LOG_TAG, "loadWorkoutData");
            try {
                // Reloads the data row's columns from the database by its id.
                DatabaseProvider.getDatabase().getDao(WFWorkoutLapDataDao.class).refresh(mData);
            } catch (SQLException e) {
                Logger.errorValues(LOG_TAG, "loadWorkoutData", e.toString());
            }
            // Points the data back at this in-memory lap, which holds the interval cache, in place
            // of the lap object that loading the row may have set.
            mData.setParentLap(this);
            return;
        }
        Logger.errorValues(LOG_TAG, "loadWorkoutData invalid mData", mData);
    }

    public void pauseLap(DateTime now) {
        // Only an active lap can pause; in any other state this logs and changes nothing.
        if (isActive()) {
			Logger.info(LOG_TAG, "pauseLap");
            currentState = State.PAUSED;
            
        	WFWorkoutIntervalDao currentBlock = getLastInterval();
        	currentBlock.setEndTimeMs(now);
        		
			// The pause starts exactly where the active interval ended, so no time is lost between
			// them.
			WFWorkoutIntervalDao endOfMovementInterval = new WFWorkoutIntervalDao(false, now, this);
			getIntervals().add(endOfMovementInterval);
		} else {
			Logger.warnValues(LOG_TAG, "pauseLap invalid state", currentState);
        }
    }

	@NonNull
	private WFWorkoutIntervalDao getLastInterval() {
		return getIntervals().getLast();
	}

	public void resumeLap(DateTime now) {
        // Only a paused lap can resume; otherwise this logs and changes nothing.
        if (isPaused()) {
			Logger.info(LOG_TAG, "resumeLap");
            currentState = State.ACTIVE;

			final WFWorkoutIntervalDao currentBlock = getLastInterval();
			currentBlock.setEndTimeMs(now);
			
			// The new active interval starts at the same instant the pause ended.
			WFWorkoutIntervalDao activePhaseInterval = new WFWorkoutIntervalDao(true, now, this);
			getIntervals().add(activePhaseInterval);
		} else {
			Logger.warnValues(LOG_TAG, "resumeLap invalid state", currentState);
        }
    }

    public WFWorkoutDao getParentWorkout() {
    	return mParentWorkout;
    }
    
    public int getId() { return id; }

	public int getLapIndex() {
		// Zero-based position in the parent workout's list of laps.
		return mParentWorkout.indexOfLap(this);
	}

	public int getLapNumber() {
		// One-based; e.g. lap index 0 is lap number 1.
		return mParentWorkout.indexOfLap(this) + 1;
	}

	public void unlinkFromParentWorkout() {
		Logger.info(LOG_TAG, "unlinkFromParentWorkout");
		// The cleared link is written straight away through commit.
		mParentWorkout = null;
		commit();
	}

    public boolean isRunning() {
    	// True in the ACTIVE or PAUSED state.
    	return isActive() || isPaused();
    }
    
    /**
     * @return duration of entire segment recorded
     */
    @Override
	public Duration getDeadTotalDuration() {
    	return Duration.ofMs(getDeadTotalDurationMs());
    }
    
    /**
     * @return duration in ms of entire segment recorded
     */
	public long getDeadTotalDurationMs() {
    	// Only a warning; the value is whatever updateTimes last computed, so before stopLap it
    	// can lag behind.
    	if (currentState != State.STOPPED) {
    		Logger.warnValues(LOG_TAG, "getDeadTotalDurationMs called while", currentState);
    	}
        return durationTotalMs;
    }
    
    /**
     * Gets the total time the segment in an active exercising state
     * 
     * @return the active duration
     */
    @Override
	public Duration getDeadActiveDuration() {
    	if (currentState != State.STOPPED) {
    		Logger.warnValues(LOG_TAG, "getDeadActiveDuration called while", currentState);
    	}
        // Active time is total minus paused; e.g. 10000 ms total with 3000 ms paused gives 7000
        // ms.
        return Duration.ofMs(durationTotalMs-durationPauseMs);
    }
    
    /**
     * Gets the total time the segment was in a paused state
     * 
     * @return the paused duration
     */
    @Override
	public Duration getDeadPausedDuration() {
    	if (currentState != State.STOPPED) {
    		Logger.warnValues(LOG_TAG, "getDeadPausedDuration called while", currentState);
    	}
        return Duration.ofMs(durationPauseMs);
    }
    
    public Duration getEmptyDuration() {
    	return Duration.EMPTY;
    }

    public Duration getZeroDuration() {
    	return Duration.EMPTY;
    }
    
    /**
     * Sort a list of workout laps by start time
     * @param laps list of workout laps
     */
    public static void sortLaps(@NonNull ItemList<WFWorkoutLapDao> laps) {
    	// Uses the same ordering as the interval sort: ties compare equal and are logged.
    	laps.sortKeepDups(new Comparator<WFWorkoutLapDao>() {
			@Override
			public int compare(@NonNull WFWorkoutLapDao lhs, @NonNull WFWorkoutLapDao rhs) {
				final long thiz = lhs.getStartTimeMs();
				final long that = rhs.getStartTimeMs();
		        if (thiz > that) return 1;
		        if (thiz == that) {
		        	Logger.warn(LOG_TAG, "sort duplicate lap found");
		        	return 0;
		        }
		        return -1;
			}
    	});
    }

	@NonNull
	public WFWorkoutLapDataDao getData() { return mData; }

	@NonNull
	@Override
	public WFWorkoutDao.ActivityType getActivityType() {
		// Needs a parent workout, which is null after unlinkFromParentWorkout.
		return getParentWorkout().getActivityType();
	}

	@NonNull
	@Override
	public WFWorkoutDao.WorkoutCategory getWorkoutCategory() {
		return getParentWorkout().getWorkoutCategory();
	}

	@Override
	public WFWorkoutDao.WorkoutSource getWorkoutSource() {
		return getParentWorkout().getWorkoutSource();
	}

	@Override
	public String toString() {
		return "WorkoutSegment [currentState=" + currentState + ", mStartTime=" + startTimeMs + "]";
	}

	@NonNull
	@Override
	public TableType getDatabaseTable() {
		// The table comes from the parent workout as well.
		return getParentWorkout().getDatabaseTable();
	}

}
