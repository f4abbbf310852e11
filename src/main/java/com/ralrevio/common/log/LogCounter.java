/*
 * Counts live objects with a current count, its peak and a running total, all changed together
 * under one lock as increment and decrement are called. Both log at verbose level when the count
 * lands on a multiple of the limit, and log and toJson each report one consistent snapshot of all
 * three values.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;

/** For keeping track of Objects created and destroyed. */
public class LogCounter implements JsonWriter.IJsonWriter {
    
    private static class MustLock {
        long current;
        long max;
        long total;
    }
    
    /**
     * Its monitor guards every read and write of the counters, so no reader sees a half-done
     * update.
     */
    private final MustLock ML = new MustLock();

    private final String TAG;

    /**
     * Used as the divisor in the modulo checks, so it must not be zero.
     */
    private final int mLimit;
    
    private long mStartUpTimeMs = -1;
    
    public LogCounter(String tag, int limit) {
        TAG = tag;
        mLimit = limit;
    }
    
    /** Provides a start time from which to calculate duration */
    public LogCounter(String tag, int limit, long startupTimeMs) {
        TAG = tag;
        mLimit = limit;
        mStartUpTimeMs = startupTimeMs;
    }
    
    public void decrement() {
        synchronized (ML) {
            ML.current--;
            // Zero and negative multiples also log, e.g. with limit 100, going from 1 to 0 logs
            // current=0.
            if ((ML.current % mLimit) == 0)
                Log.v(TAG, "decrement current=" + ML.current, 
                        "max=" + ML.max, 
                        "total=" + ML.total);
        }
    }
    
    public long getCurrent() {
        synchronized (ML) {
            return ML.current;
        }
    }

    public long getMax() {
        synchronized (ML) {
            return ML.max;
        }
    }
    
    public long getTotal() {
        synchronized (ML) {
            return ML.total;
        }
    }
    
    public void increment() {
        synchronized (ML) {
            ML.current++;
            ML.total++;
            if (ML.current > ML.max)
                ML.max = ML.current;
            // With limit 100 this logs at current 1, 100, 200 and so on; max keeps the highest
            // current ever reached.
            if ((ML.current == 1) || ((ML.current % mLimit) == 0))
                Log.v(TAG, "increment current=" + ML.current, 
                        "max=" + ML.max, 
                        "total=" + ML.total);
        }
    }
    
    public void log(String prefix) {
        // Built outside the lock, and empty when no start time was given, since -1 marks that
        // case.
        final String durationStr = (mStartUpTimeMs != -1) 
                ? "duration=" + TimePeriod.formatMilliseconds(TimePeriod.upTimeElapsedMs(mStartUpTimeMs), "[HH]:[mm]:[ss]") 
                : "";
        
        synchronized (ML) {
                Log.d(TAG, prefix, durationStr, 
                        "current=" + ML.current, 
                        "max=" + ML.max, 
                        "total=" + ML.total);
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean isPretty) throws IOException {
        synchronized (ML) {
            writer.put("curr", ML.current);
            writer.put("max", ML.max);
            writer.put("tot", ML.total);
        }
    }
}
