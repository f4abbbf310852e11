/*
 * Keeps an exponentially smoothed value: each added sample moves the value a fixed factor of the
 * way toward it, and the first sample seeds it.
 */
package com.ralrevio.common.avg;

public class Exp {

	private static final double NOTSET = Double.MAX_VALUE;
	
	private double factor;
	private double value = NOTSET;
	private int count = 0;
	
	public Exp(double factor) {
		this.factor = factor;
	}
	
	public double add(double ax) {
		double x = (value == NOTSET) ? ax : value;
		
		// Same as x + factor * (ax - x); with factor 0.25, value 10 and sample 14 the new value is
		// 11.
		value = x - (factor * x) + (factor * ax);
		
		count++;

		return value;
	}
	
	public int getCount() {
		return count;
	}
	
	public static Exp createStd() {
		return new Exp(0.25);
	}
	
	public double get() {
		return value;
	}
	
	public boolean has() {
		return (count > 0);
	}
	
	public void setFactor(double factor) {
		this.factor = factor;
	}
}
