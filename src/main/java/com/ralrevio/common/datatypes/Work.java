/*
 * Holds an amount of work in joules as an immutable double, built through fromJoules and printed
 * with two decimals under a lock on the shared DecimalFormat.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

public class Work {

    private static final String TAG = "Work";

    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public static final Work ZERO = new Work(0d);

    private final double joules;

    private Work(double joules) {
        this.joules = joules;
    }

    public double asJoules() {
        return joules;
    }

    @Override
    public String toString() {
        synchronized (DF2) {
            return DF2.format(joules) + " joules";
        }
    }

    // STATIC

    public static Work fromJoules(double joules) {
        // Counting here rather than in the constructor leaves ZERO uncounted.
        sAllocCounter.increment();
        return new Work(joules);
    }
}
