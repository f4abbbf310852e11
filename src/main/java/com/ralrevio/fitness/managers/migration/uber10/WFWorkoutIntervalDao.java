/*
 * Maps one row of the "TimeInterval" table: a span of time inside a lap, flagged as either active
 * (running) or paused, with start and end in milliseconds and a required foreign key to its parent
 * lap. A new interval starts with end equal to start, and the owning lap later moves its end with
 * setEndTimeMs. Duration is always derived as end minus start. A static helper orders a list of
 * intervals by start time.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ItemList;

import java.util.Comparator;

@DatabaseTable(tableName = "TimeInterval")
public class WFWorkoutIntervalDao {

	private static final String LOG_TAG = "WorkoutInterval";

	/**
	 * Assigned by ORMLite when the row is inserted; stays 0 until then.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "StartTime")
	private long mStartTimeMs;

	@DatabaseField(columnName = "EndTime")
	private long mEndTimeMs;
	
	@DatabaseField(columnName = "WorkoutActive")
	private boolean mIsActive;
	
    /**
     * Reading an interval also loads its lap (foreignAutoRefresh), and a row cannot be stored
     * without one.
     */
    @DatabaseField(foreign = true, canBeNull = false, columnName = "WorkoutSegment", foreignAutoRefresh = true)
    private WFWorkoutLapDao mParentLap;
    
    /**
     * No-argument constructor that ORMLite uses to build objects from query results.
     */
    public WFWorkoutIntervalDao() {
    }
    
    public WFWorkoutIntervalDao(boolean isActive, DateTime now, WFWorkoutLapDao parentLap) {
    	mStartTimeMs = now.getMs();
    	// A new interval has zero length until its end is moved; e.g. created at 1000 ms it
    	// reports 0 ms, and after setEndTimeMs(4000 ms) it reports 3000 ms.
    	mEndTimeMs = mStartTimeMs;
    	mParentLap = parentLap;
    	mIsActive = isActive;
    }

	@Override
	public String toString() {
		return "WorkoutInterval [id=" + id + ", mStartTimeMs=" + mStartTimeMs + ", mEndTimeMs=" + mEndTimeMs + ", mIsActive=" + mIsActive + "]";
	}

	/**
	 * Sort a list of workout intervals by start time
	 * @param intervals list of workout intervals
	 */
	public static void sortIntervals(ItemList<WFWorkoutIntervalDao> intervals) {
		intervals.sortKeepDups(new Comparator<WFWorkoutIntervalDao>() {
			@Override
			public int compare(WFWorkoutIntervalDao lhs, WFWorkoutIntervalDao rhs) {
				final long thiz = lhs.getStartTimeMs();
				final long that = rhs.getStartTimeMs();
		        // Explicit comparisons avoid subtracting two long times and casting to int, which
		        // could overflow when times are far apart.
		        if (thiz > that) return 1;
		        // Equal start times are ordered as equal and only logged as a warning.
		        if (thiz == that) {
		        	Logger.warn(LOG_TAG, "sort duplicate interval found");
		        	return 0;
		        }
		        return -1;
			}
		});
	}
	
	public Duration getDuration() { return Duration.fromMs(getDurationMs());  }
	
	public long getDurationMs() { return mEndTimeMs - mStartTimeMs; }

	public long getTotalDurationMs() { return getDurationMs(); }
	
	@Deprecated
	public long getEndTime()   { return mEndTimeMs;   }
	
	public long getEndTimeMs() { return mEndTimeMs;   }
	
	/**
	 * Asks the parent lap, which asks its workout, so both must be set.
	 */
	public int getLapIndex() {
		return mParentLap.getLapIndex();
	}
	
	@Deprecated
	public long getStartTime() { return mStartTimeMs; }

	public long getStartTimeMs() { return mStartTimeMs; }
	
	public long getElapsedMs() {
		return mEndTimeMs - mStartTimeMs;
	}
	
	/**
	 * @return true if a running block.
	 */
	public boolean isActive() { return mIsActive; }
	
	/**
	 * @return true if a paused block.
	 */
	public boolean isPaused() { return !mIsActive; }
	
	/**
	 * Only the end can change after construction; the lap calls this to close or extend its last
	 * interval.
	 */
	public void setEndTimeMs(DateTime mEndTime) {
		this.mEndTimeMs = mEndTime.getMs();
	}

}
