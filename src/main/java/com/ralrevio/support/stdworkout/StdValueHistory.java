/*
 * Records the values fed to it, in order, each paired with the workout active time at the moment
 * of feeding. isHungry tells callers when another sample is due, using the definition's sample
 * interval. The start time is the wall-clock time at construction.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A history of {@link com.ralrevio.support.stdworkout.StdValue}.
 */
public class StdValueHistory implements JsonWriter.IJsonWriter {

    /**
     * values and workoutActiveTimesMs are appended together in feed, so index i in one list
     * matches index i in the other.
     */
    private final List<StdValue> values = new ArrayList<StdValue>();

    private final List<Integer> workoutActiveTimesMs = new ArrayList<Integer>();

    private final StdValueHistoryDefn defn;

    /**
     * Zero means nothing has been fed yet, which isHungry treats as hungry.
     */
    private long lastValueTimeMs = 0;

    private final long startTimeMs = TimeInstant.nowMs();

    public StdValueHistory(StdValueHistoryDefn defn) {
        this.defn = defn;
    }

    public void feed(long timeMs, StdValue value, int workoutActiveTimeMs) {
        values.add(value);
        workoutActiveTimesMs.add(workoutActiveTimeMs);
        // The interval is measured from the timeMs passed here, not from the value's own time.
        lastValueTimeMs = timeMs;
    }

    /**
     * @param i the index in feed order.
     * @return the ith value fed.
     */
    public StdValue get(int i) {
        return values.get(i);
    }

    public int getWorkoutActiveTimeMs(int i) {
        return workoutActiveTimesMs.get(i);
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    @Override
    public void toJson(JsonWriter writer, boolean verbose) throws IOException {
        // Writes only the definition and the value count, not the values.
        writer.put("historyDefn", defn, verbose);
        writer.put("valuesLen", values.size());
    }

    public boolean isHungry(long nowMs) {
        if (lastValueTimeMs == 0)
            return true;

        // Counts whole seconds by integer division: with sampleTimeSec 5 and the last feed at
        // 1,000 ms, nowMs 5,999 gives 4 and is not hungry, while 6,000 gives 5 and is.
        long elapsedSecs = (nowMs - lastValueTimeMs) / 1000;

        return !(elapsedSecs < defn.sampleTimeSec);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return "StdValueHistory [" + defn + " " + values.size() + "]";
    }
}
