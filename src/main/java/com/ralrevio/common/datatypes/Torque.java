/*
 * Holds a torque as a double of newton-meters in an immutable object, created through
 * fromNewtonMeters or the ZERO constant, and converts it to power by multiplying with an angular
 * speed in radians per second; the static fromPowerWatts_rps goes the other way, returning a plain
 * double.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * Immutable representation of a torque - Torque is the tendency of a force to rotate an object about an axis force x distance.
 */
public class Torque {

    private static final String TAG = "Torque";

    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public final static Torque ZERO = new Torque(0d);

    private final double newtonMeters;

    /**
     * Each construction, including that of ZERO, increments the shared allocation counter.
     */
    private Torque(double newtonMeters) {
        sAllocCounter.increment();
        this.newtonMeters = newtonMeters;
    }

    public double asNewtonMeters() {
        return newtonMeters;
    }

    public Power asPower(AngularSpeed angularSpeed) {
        return Power.fromWatts((newtonMeters * angularSpeed.asRadiansPerSecond()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;
        Torque torque = (Torque) obj;
        // Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, and matches what
        // hashCode hashes.
        return Double.doubleToLongBits(newtonMeters) == Double.doubleToLongBits(torque.newtonMeters);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(newtonMeters);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public boolean isPositive() {
        return newtonMeters > 0;
    }

    @Override
    public String toString() {
        // DecimalFormat is not thread-safe, so the shared DF2 is locked; it always prints two
        // decimals, for example 3.5 gives 3.50 Nm.
        synchronized (DF2) {
            return DF2.format(newtonMeters) + " Nm";
        }
    }

    // STATIC

    public static Torque fromNewtonMeters(double newtonMeters) {
        return new Torque(newtonMeters);
    }

    /** @return the torque required to provide the given power at the given revolutions per second. */
    public static double fromPowerWatts_rps(double watts, double rps) {
        // Zero speed returns 0 instead of dividing by zero.
        if (rps == 0d) {
            return 0d;
        }
        return watts / AngularSpeed.rps_to_radPerSec(rps);
    }
}
