/*
 * Holds an immutable force in newtons. Instances are created only through fromNewtons, and each
 * construction bumps a shared allocation counter. equals and hashCode compare the raw bit pattern
 * of the double, so the class can be used as a hash key.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * "F = m.a" - formula
 * 
 * Class represent a consistent or steady force such as a rider and bike pulling a hill.
 */
public class Force {
	private static final String TAG = "Force";
	
    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    /**
     * This counter is shared by all instances and is incremented once per construction, including
     * the construction of ZERO.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public static final Force ZERO = Force.fromNewtons(0);

	private final double newtons;

    private Force(double newtons) {
        sAllocCounter.increment();
        
		this.newtons = newtons;
	}

	public double asNewtons() {
		return newtons;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!getClass().equals(o.getClass())) return false;

        Force other = (Force) o;
        // Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, unlike ==.
        return Double.doubleToLongBits(newtons) == Double.doubleToLongBits(other.newtons);
    }

    @Override
    public int hashCode() {
        final long l = Double.doubleToLongBits(newtons);
        // This hashes the same bits that equals compares, which keeps the two consistent.
        return 31 + (int)(l ^ (l >>> 32));
    }

    @Override
    public String toString() {
        // DecimalFormat is not thread-safe, so the shared formatter is locked here. The "#.00"
        // pattern drops a zero integer part, so 0.5 prints as ".50 N".
        synchronized (DF2) {
            return DF2.format(newtons) + " N";
        }
    }

	public static Force fromNewtons(double newtons) {
		return new Force(newtons);
	}
	
}
