/*
 * Maps one row of the "SegmentData" table: a lap's data record, linked back to its lap. It also
 * keeps a per-sample-type count map in memory, which is not a database column. The lap creates and
 * links this object in its constructor and links it again after loading it.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.db.DbSettings;
import com.ralrevio.fitness.db.samples.SampleType;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "SegmentData")
public class WFWorkoutLapDataDao {

    private static final String LOG_TAG = "WorkoutLapData";
    @NonNull
    private static final String LOG_TAG_WO = "[WO] " + LOG_TAG;

    private static void log(@NonNull Object... msg) {
        if (DbSettings.getInstance().isWorkoutLogEnabled()) {
            Logger.logValues(LOG_TAG_WO, msg);
        }
    }

    /**
     * Generated on insert; the lap's loadWorkoutData treats 0 as a row that was never stored.
     */
    @DatabaseField(columnName = "_ID", generatedId = true)
    private int id;

    /**
     * Set by the lap before either row is inserted; the lap then updates this row so the column
     * holds the lap's id.
     */
    @DatabaseField(foreign = true, canBeNull = false, columnName = "WorkoutSegment", foreignAutoRefresh = true)
    private WFWorkoutLapDao mParentLap;

    // Number of data samples recorded for each data type
    private final Map<SampleType, Integer> sampleCounts;

    /**
     * ORMLite builds rows through this constructor; the count map starts empty every time.
     */
    public WFWorkoutLapDataDao() {
        sampleCounts = new HashMap<>();
    }

    @NonNull
    @Override
    public String toString() {
        return "WorkoutLapData []";
    }

    /**
     * A type that was never stored counts as 0.
     */
    public int getSampleCount(SampleType type) {
        Integer count = sampleCounts.get(type);
        if (count != null) return count;
        return 0;
    }

    public int getId() { return id; }

    /**
     * Goes through the parent lap to its workout, so both links must be set.
     */
    public int getLapIndex() { return mParentLap.getLapIndex(); }

    public WFWorkoutLapDao getParentLap() { return mParentLap; }

    public void setId(int id) { this.id = id; }

    /**
     * Replaces any earlier count for the same type.
     */
    public void putSampleCount(SampleType type, int count) { sampleCounts.put(type, count); }

    public void setParentLap(WFWorkoutLapDao parentLap) { mParentLap = parentLap; }

}
