/*
 * Builds value histories and a map path while a workout is polled. Each instance starts with the
 * static default definitions; callers can add or remove definitions later. Each onPoll call lazily
 * creates a history for any new definition and feeds the histories that are due. It then appends
 * the latest latitude and longitude to the path. Subclasses supply every value through getValue.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.map.StdMapPath;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to build StdValueHistorys from polled values
 * <p>
 * This class is not thread safe. 
 */
public abstract class StdValueHistoryHelper implements JsonWriter.IJsonWriter {
	
	private static final String kTag = "StdValueHistoryHelper";
	
	private static final CruxDefn kLat = CruxDefn.lastInWorkout(CruxDataType.LAT);
	private static final CruxDefn kLon = CruxDefn.lastInWorkout(CruxDataType.LON);
	
	/**
	 * Default set copied into each helper when it is constructed, so setStdValueHistoryDefns only
	 * affects helpers created after it is called.
	 */
	private static StdValueHistoryDefn[] DEFNS = new StdValueHistoryDefn[0];
	
	/**
	 * A null value marks a definition whose history has not been created yet; onPoll fills it in.
	 * toJson writes these values as they stand.
	 */
	private final Map<StdValueHistoryDefn, StdValueHistory> mHistories = new HashMap<>();
	
	private final StdMapPath.Builder mStdMapPathBuilder = new StdMapPath.Builder();
	
	public StdValueHistoryHelper() {
		for (StdValueHistoryDefn defn : DEFNS) {
			mHistories.put(defn, null);
		}
	}
	
	public GeoLocation getLastLocation() {
		return mStdMapPathBuilder.getLastLocation();
	}

	@Override
	public void toJson(JsonWriter writer, boolean metadata) throws IOException {
		writer.putArrayOfObjects("histories", mHistories.values(), metadata);
	}
	
	public StdMapPath getStdMapPath() {
		return mStdMapPathBuilder.build();
	}
	
	/**
	 * @return the matching StdValueHistory or null if not found
	 */
	public StdValueHistory getValueHistory(StdValueHistoryDefn defn) {
		return mHistories.get(defn);
	}
	
	public void addStdValueHistoryDefns(List<StdValueHistoryDefn> defns) {
		for (StdValueHistoryDefn defn : defns) {
			addStdValueHistoryDefn(defn);
		}
	}
	
	/**
	 * The containsKey check keeps an existing history when its definition is added again, instead
	 * of resetting it to null.
	 */
	public void addStdValueHistoryDefn(StdValueHistoryDefn defn) {
		if (!mHistories.containsKey(defn)) {
			mHistories.put(defn, null);
		}
	}
	
	public void removeStdValueHistoryDefns(List<StdValueHistoryDefn> defns) {
		for (StdValueHistoryDefn defn : defns) {
			removeStdValueHistoryDefn(defn);
		}
	}
	
	public void removeStdValueHistoryDefn(StdValueHistoryDefn defn) {
		mHistories.remove(defn);
	}
	
	public void onPoll(long nowMs) {
		int workoutDurationMs = -1;
		
		// Putting a value under a key that is already present does not change the key set, so the
		// loop can store a new history while it iterates.
		for (StdValueHistoryDefn defn : mHistories.keySet()) {
			
			StdValueHistory history = mHistories.get(defn);
			if (history == null) {
				history = new StdValueHistory(defn);
				mHistories.put(defn, history);
			}
			
			if (history.isHungry(nowMs)) {
				StdValue stdValue = getValue(defn.getDefn());
				
				// The active workout duration is fetched at most once per poll, and only if some
				// history is due. A value of -1 means it has not been fetched yet. The result is
				// cast from a double to int milliseconds.
				if (workoutDurationMs < 0) {
					CruxDefn workoutDurationDefn = CruxDefn.overWorkout(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
					StdValue durationActiveStdValue = getValue(workoutDurationDefn);
					workoutDurationMs = (int) durationActiveStdValue.getValue(0.);
				}
				
				Log.v(kTag, "onPoll feeding history", stdValue, "workoutDurationMs=" + workoutDurationMs);
				
				history.feed(nowMs, stdValue, workoutDurationMs);
			}
		}
		
		// A point is added only when both coordinates come back non-null; it is stamped with the
		// latitude sample's time.
		StdValue.Known latStdValue = getValue(kLat).asKnown(true);
		StdValue.Known lonStdValue = getValue(kLon).asKnown(true);
		
		if (latStdValue != null && lonStdValue != null) {
			mStdMapPathBuilder.add(
					latStdValue.getTimeMs(), 
					true, 
					latStdValue.getValue().doubleValue(), 
					lonStdValue.getValue().doubleValue());
		}
	}
	
	/**
	 * Replaces the shared default array; existing helpers keep their current definitions.
	 */
	public static void setStdValueHistoryDefns(StdValueHistoryDefn... defns) {
		DEFNS = defns;
	}
	
	// ====================================================================================================
	// Client should implement the following
	// ====================================================================================================
	
	protected abstract StdValue getValue(CruxDefn defn);
	
}
