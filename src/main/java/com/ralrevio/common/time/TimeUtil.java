package com.ralrevio.common.time;

/**
 * Wall clock helpers for timing work.
 */
public class TimeUtil {

    public static long nowMs() {
        return System.currentTimeMillis();
    }

    /**
     * @return the milliseconds since startMs, a value of nowMs.
     */
    public static long elapsedMs(long startMs) {
        return nowMs() - startMs;
    }
}
