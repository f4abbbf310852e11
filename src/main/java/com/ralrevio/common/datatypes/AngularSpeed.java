package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * A read only AngularSpeed data type.
 */
public class AngularSpeed {

    private static final String TAG = "AngularSpeed";

    /**
     * Must stay declared above ZERO, because ZERO's constructor increments this counter during
     * static initialisation.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    /**
     * Convert Radians/Sec to RPM.
     */
    private static double radPerSec_to_rpm(double radPerSec) {
        // rpm = rad/s x 60 / (2 pi) = rad/s x 30 / pi. Example: 2 pi rad/s -> 60 rpm.
        return radPerSec * 30.0 / Math.PI;
    }

    /**
     * Angular speed representing no speed.
     */
    public static final AngularSpeed ZERO = AngularSpeed.fromRevolutionsPerMinute(0.0);

    /**
     * @return rpm as rad / sec
     */
    public static double rpm_to_radPerSec(double rpm) {
        return rpm * Math.PI / 30.0;
    }

    /**
     * @param rpm revolutions per minute
     * @return rps revolutions per second
     */
    public static double rpm_to_rps(double rpm) {
        return rpm / 60.0;
    }

    /**
     * @param rps revolutions per second
     * @return revolutions per second converted to radians per second
     */
    public static double rps_to_radPerSec(double rps) {
        // rps x 60 gives rpm, and rpm x pi/30 gives rad/s, so the net factor is 2 pi. Example: 1
        // rps -> 6.283 rad/s.
        return rps * 60 * Math.PI / 30.0;
    }

    /**
     * @return the speed in radians per second
     */
    public double asRadPerSec() {
        return rpm_to_radPerSec(mRpm);
    }

    /**
     * @return the speed in radians per second
     */
    public double asRadiansPerSecond() {
        return rpm_to_radPerSec(mRpm);
    }

    /**
     * @return the speed in rpm.
     */
    public double asRevolutionsPerMinute() {
        return mRpm;
    }

    /**
     * @return the speed in rps.
     */
    public double asRevolutionsPerSecond() {
        return mRpm / 60.0;
    }

    /**
     * @return the speed in rpm.
     */
    public double asRpm() {
        return mRpm;
    }

    /**
     * @return the speed in rps.
     */
    public double asRps() {
        return mRpm / 60.0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true; // identity
        if (o == null) return false; // null
        if (!getClass().equals(o.getClass())) return false; // wrong type
        AngularSpeed other = (AngularSpeed) o;
        // Bit-pattern comparison: -0.0 and 0.0 differ and NaN equals NaN, matching hashCode.
        if (Double.doubleToLongBits(mRpm) != Double.doubleToLongBits(other.mRpm)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp = Double.doubleToLongBits(mRpm);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * @return true iff the AngularSpeed is greater than 0.
     */
    public boolean isPositive() {
        return mRpm > 0.0;
    }

    /**
     * @return true iff the AngularSpeed is zero
     */
    public boolean isZero() {
        return mRpm == 0.0;
    }

    @Override
    public String toString() {
        // The shared DecimalFormat is not thread-safe, so access is serialised on it.
        synchronized (DF2) {
            return DF2.format(mRpm) + " rpm";
        }
    }

    /**
     * Create an AngularSpeed given the Rate.
     * @param rate the Rate
     * @return the AngularSpeed
     */
    public static AngularSpeed fromRate(Rate rate) {
        // Events per minute are taken one-for-one as revolutions per minute.
        return new AngularSpeed(rate.asEventsPerMinute());
    }

    /**
     * Create an AngularSpeed given the revolutions per minute.
     * @return the AngularSpeed
     */
    public static AngularSpeed fromRpm(double rpm) {
        return new AngularSpeed(rpm);
    }

    /**
     * Create an AngularSpeed given the revolutions per minute.
     * @return the AngularSpeed
     */
    public static AngularSpeed fromRevolutionsPerMinute(double rpm) {
        return new AngularSpeed(rpm);
    }

    /**
     * Create an AngularSpeed given the revolutions per second.
     * @return the AngularSpeed
     */
    public static AngularSpeed fromRps(float rps) {
        // The float is widened before scaling. Example: 1.5 rps -> 90 rpm.
        return new AngularSpeed(rps * 60.0);
    }

    public static AngularSpeed fromRadPerSec(double radPerSec) {
        return new AngularSpeed(radPerSec_to_rpm(radPerSec));
    }

    /**
     * rpm is the only stored unit. All other units are derived from it on each call.
     */
    private AngularSpeed(double rpm) {
        sAllocCounter.increment();
        this.mRpm = rpm;
    }

    private final double mRpm;
}
