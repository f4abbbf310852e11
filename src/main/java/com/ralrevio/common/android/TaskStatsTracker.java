package com.ralrevio.common.android;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the tasks of one kind by id: how many run now, the most at once, how many ran, and their
 * average run and total (scheduled to done) times.
 */
public class TaskStatsTracker implements JsonWriter.IJsonWriter {

    public static final TaskStatsTracker ASYNC = new TaskStatsTracker();
    public static final TaskStatsTracker BOLT_FILE_TRANSFERS = new TaskStatsTracker();
    public static final TaskStatsTracker CLOUD_SYNC = new TaskStatsTracker();

    public static class TaskStats {
        private final String mType;
        private final String mId;
        private int mCurrent;
        private int mMax;
        private int mTotal;
        private long mRunMs;
        private long mTotalMs;
        private int mTimed;
        private long mLastRegistrationTimeMs;

        TaskStats(String type, String id) {
            mType = type;
            mId = id;
        }

        public String getType() { return mType; }
        public String getId() { return mId; }
        public int getCurrent() { return mCurrent; }
        public int getMax() { return mMax; }
        public int getTotal() { return mTotal; }
        public long getAvgRunMs() { return mTimed > 0 ? mRunMs / mTimed : 0; }
        public long getAvgTotalMs() { return mTimed > 0 ? mTotalMs / mTimed : 0; }
        public long getLastRegistrationTimeMs() { return mLastRegistrationTimeMs; }
    }

    private final Map<String, TaskStats> mStats = new LinkedHashMap<>();

    public synchronized void registerTask(@NonNull String type, @NonNull String id) {
        TaskStats stats = mStats.get(id);
        if (stats == null) {
            stats = new TaskStats(type, id);
            mStats.put(id, stats);
        }
        stats.mCurrent++;
        stats.mTotal++;
        stats.mMax = Math.max(stats.mMax, stats.mCurrent);
        stats.mLastRegistrationTimeMs = TimeInstant.nowMs();
    }

    public synchronized void deregisterTaskWithElapsedTimes(@NonNull String id, long runMs, long totalMs) {
        TaskStats stats = mStats.get(id);
        if (stats != null) {
            stats.mCurrent--;
            stats.mRunMs += runMs;
            stats.mTotalMs += totalMs;
            stats.mTimed++;
        }
    }

    /** Times measured from the given up-times to now. */
    public void deregisterTaskWithStartUpTimes(@NonNull String id, long runStartUpTimeMs, long scheduledUpTimeMs) {
        long now = TimePeriod.upTimeMs();
        deregisterTaskWithElapsedTimes(id, now - runStartUpTimeMs, now - scheduledUpTimeMs);
    }

    @NonNull
    public synchronized Collection<TaskStats> getAsyncTaskStats() {
        return new ArrayList<>(mStats.values());
    }

    public synchronized void clear() {
        mStats.clear();
    }

    public synchronized void dumpStats(@NonNull StringBuilder sb) {
        for (TaskStats s : mStats.values()) {
            sb.append(s.mType).append(' ').append(s.mId).append(" current=").append(s.mCurrent)
                    .append(" max=").append(s.mMax).append(" total=").append(s.mTotal)
                    .append(" avgRunMs=").append(s.getAvgRunMs()).append('\n');
        }
    }

    /** One object a task id, with its counts. */
    @Override
    public synchronized void toJson(JsonWriter writer, boolean trim) throws IOException {
        for (TaskStats s : mStats.values()) {
            writer.beginObject(s.mId);
            writer.put("type", s.mType);
            writer.put("current", s.mCurrent);
            writer.put("max", s.mMax);
            writer.put("total", s.mTotal);
            writer.put("avgRunMs", s.getAvgRunMs());
            writer.put("avgTotalMs", s.getAvgTotalMs());
            writer.endObject();
        }
    }
}
