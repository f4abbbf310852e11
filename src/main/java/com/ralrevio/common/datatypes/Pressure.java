/*
 * Holds an immutable pressure stored in newtons per square meter (pascals). Factories accept
 * pascals or millibar and convert on entry. The static helpers convert raw doubles between pascals
 * and bar, millibar or psi without creating instances. Each construction increments a shared
 * allocation counter.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * Class represent a pressure like that of a bike tyre.
 * 
 */
public class Pressure {
    private static final String TAG = "Pressure";

    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public static final Pressure ZERO = Pressure.fromNewtonPerMeterSquared(0);

    /** Newton per meter squared, also known as Pascal */
    private final double newtonPerMeterSquared;

    /**
     * Every factory goes through this constructor, so the stored value is always in N/m² whatever
     * unit the caller used.
     */
    private Pressure(double newtonPerMeterSquared) {
        sAllocCounter.increment();

        this.newtonPerMeterSquared = newtonPerMeterSquared;
    }

    public double asMillibar() {
        return NpM2_to_millibar(newtonPerMeterSquared);
    }

    /**
     * This returns the same value as asNpM2(), and either name may be used.
     */
    public double asNewtonPerMeterSquared() {
        return newtonPerMeterSquared;
    }

    /** Newton per meter squared, also known as Pascal */
    public double asNpM2() {
        return newtonPerMeterSquared;
    }

    @Override
    public String toString() {
        // The lock is needed because DecimalFormat is not thread-safe. The "#.00" pattern prints
        // 0.5 as ".50 N/m2".
        synchronized (DF2) {
            return DF2.format(newtonPerMeterSquared) + " N/m2";
        }
    }
    

    public static Pressure fromMillibar(double millibar) {
        // One millibar is 100 N/m², so 1013.25 mbar becomes 101325 N/m².
        final double npm2 = millibar_to_NpM2(millibar);
        return new Pressure(npm2);
    }

    public static Pressure fromNewtonPerMeterSquared(double npm2) {
        return new Pressure(npm2);
    }

    /** Newton per meter squared, also known as Pascal */
    public static Pressure fromNpM2(double npm2) {
        return new Pressure(npm2);
    }
    
    public static double NpM2_to_bar(double npm2) {
        return npm2 / 100000.0;
    }
    
    public static double NpM2_to_millibar(double npm2) {
        return npm2 / 100;
    }
    
    /**
     * The two psi factors are separate rounded constants, so a round trip drifts slightly. For
     * example, 30 psi becomes 206842.8 N/m², which converts back to about 30.0001 psi.
     */
    public static double NpM2_to_psi(double npm2) {
        return npm2 * 0.000145038;
    }
    
    public static double millibar_to_NpM2(double millibar) {
        return millibar * 100.0;
    }

    /** Standard atmosphere (1013.25 hPa) in N/m^2 */
    public final static double STANDARD_ATMOSPHERE_NpM2 = 1013.25 * 100.0;

    public static double psi_to_NpM2(double psi) {
        return psi * 6894.76;
    }

}
