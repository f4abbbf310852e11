package com.ralrevio.common.avg;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;

/**
 * This track keeps track of the following. (These are what the CruxAvgType requires.)
 * 
 * firstY
 * lastY
 * sumY 
 * 
 * (Computed from the above)
 * 
 * avgY
 * maxY
 * minY
 * accumY
 * avgY_perS
 *   
 */
public class AvgMinMax {
	
	/**
	 * Sentinel for unset fields. A real coordinate equal to Double.MAX_VALUE is read as unset, so
	 * the next add replaces it.
	 */
	public static final double NOTSET = Double.MAX_VALUE;
	
	/**
	 * The left and right points are ordered by x value. The first and last points are ordered by
	 * arrival, so the two pairs differ when x values arrive out of order.
	 */
	private double leftx   = NOTSET;
	private double lefty   = NOTSET;
	private double rightx  = NOTSET;
	private double righty  = NOTSET;
	private double bottomx = NOTSET;
	private double bottomy = NOTSET;
	private double topx    = NOTSET;
	private double topy    = NOTSET;
	
	private double lastx   = NOTSET;
	private double lasty   = NOTSET;
	private double firstx  = NOTSET;
	private double firsty  = NOTSET;
	
	private double sumy = 0;
	private long   count  = 0;
	
	public AvgMinMax() {
	}
	
	public AvgMinMax(double x, double y) {
		this.add(x, y);
	}

	/**
	 * Calculate accumulation
	 */
	public double accum() {
		// Y change from the smallest x to the largest x. This is not the difference between the
		// maximum and the minimum.
		return righty - lefty;
	}

	/**
	 * Calculate accumulation average per second (m / s)
	 */
	public double accumAvg() {
		// X is taken as milliseconds. For example, lefty 100 at x 0 and righty 400 at x 60000 give
		// 300 / 60 = 5 per second.
		double timeMs = deltaX();
		double timeS = timeMs / 1000;
		if (timeS > 0) {
			double accum = righty - lefty;
			return accum / timeS;
		} else {
			return 0;
		}
	}

	/**
	 * Calculate accumulation average per second (m / s)
	 */
	public double accumAvg(long periodMs) {
		double timeS = periodMs / 1000d;
		if (timeS > 0) {
			double accum = righty - lefty;
			return accum / timeS;
		} else {
			return 0;
		}
	}
	
	/**
	 * Adds seconds to the y change. For example, an accum of 300 over 60000 ms gives 360.
	 */
	public double accumPlusTime() {
		double timeMs = deltaX();
		double timeS = timeMs / 1000;
		double accum = accum();
		return accum + timeS;
	}

	public AvgMinMax add(double x, double y) {
		
		// Strict < keeps the earliest-added point when x values tie on the left.
		if ((leftx == NOTSET) || (x < leftx)) {
			// A new, or an earlier value
			lefty = y;
			leftx = x;
		}
		
		// The >= means a later sample with the same x replaces righty.
		if ((rightx == NOTSET) || (x >= rightx)) {
			// A new, or the latest value - note >= just in case two X values the same
			righty = y;
			rightx = x;
		}

		if ((bottomy == NOTSET) || (y < bottomy)) {
			// A new, or a lower Y
			bottomy = y;
			bottomx = x;
		}
		
		if ((topy == NOTSET) || (y > topy)) {
			// A new, or a higher Y
			topy = y;
			topx = x;
		}
		
		if (firsty == NOTSET) {
			firsty = y;
			firstx = x;
		}
		
		lasty = y;
		lastx = x;
		
		sumy += y;
		
		count++;
		
		return this;
	}

	/**
	 * On an empty track this seeds (0, 0) before applying the delta, so count grows by 2. For
	 * example, (1000, 5) gives the points (0,0) and (1000,5).
	 */
	public final AvgMinMax add_Dx_Dy(double deltax, double deltay) {
		if ((lastx == NOTSET) || (lasty == NOTSET)) {
			add(0d, 0d);
		}
		return add(lastx + deltax, lasty + deltay);
	}
	
	public final AvgMinMax add_Dx_Y(double deltax, double y) {
		if (lastx == NOTSET) {
			add(0d, y);
		}
		return add(lastx + deltax, y);
	}
	
	public final AvgMinMax add_X_Dy(double x, double deltay) {
		if (lasty == NOTSET) {
			add(x, 0d);
		}
		return add(x, lasty + deltay);
	}
	
	/**
	 * Average Y over X
	 */
	public double avg() {
		// Returns the NOTSET value when empty, so callers must check count or use avg(ifNotSet).
		if (count > 0) {
			return sumy / count;
		} else {
			return Double.MAX_VALUE;
		}
	}
	
	/**
	 * Average Y over X
	 */
	public double avg(double ifNotSet) {
		if (count > 0) {
			return sumy / count;
		} else {
			return ifNotSet;
		}
	}

	public double bottomx() {
		return bottomx;
	}

	public double bottomy() {
		return bottomy;
	}

	public double bottomy(double ifNotSet) {
		if (count > 0) {
			return bottomy;
		} else {
			return ifNotSet;
		}
	}

	public long count() {
		return count;
	}

	public double deltaX() {
		return rightx - leftx;
	}

	public double deltaY() {
		return topy - bottomy;
	}

	public double firstx() {
		return firstx;
	}
	
	public double firsty() {
		return firsty;
	}
	
	/**
	 * FIRST and LAST use the left and right points (by x), not the arrival-ordered firsty and
	 * lasty. Without a default, empty tracks return sentinel-derived values.
	 */
	public double get(CruxAvgType type) {
		switch (type) {
		case ACCUM:
			return accum();
		case ACCUM_OVER_TIME:
			return accumAvg();
		case AVG:
			return avg();
		case FIRST:
			return lefty();
		case LAST:
			return righty();
		case MAX:
			return topy();
		case MIN:
			return bottomy();
		case RANGE:
			return deltaY();
		case ACCUM_PLUS_TIME:
			return accumPlusTime();
		default:
			Log.assert_(type);
			return 0;
		}
	}
	
	public double get(CruxAvgType type, double ifNotSet) {
		if (has(type)) {
			return get(type);
		} else {
			return ifNotSet;
		}
	}
	
	public boolean has(CruxAvgType type) {
		switch (type) {
		case ACCUM:
		case AVG:
		case FIRST:
		case LAST:
		case MAX:
		case MIN:
		case RANGE:
		case ACCUM_PLUS_TIME:
			return (count > 0);
		case ACCUM_OVER_TIME:
			// When empty, deltaX is NOTSET - NOTSET = 0, so this is false and accumAvg avoids
			// dividing by zero.
			return deltaX() > 0;
		default:
			Log.assert_(type);
			return false;
		}
	}
	
	public boolean hasDeltaX() {
		return count > 0;
	}
	
	public double lastx() {
		return lastx;
	}
	
	public double lasty() {
		return lasty;
	}
	
	public double leftx() {
		return leftx;
	}

	public double lefty() {
		return lefty;
	}

	public double lefty(double ifNotSet) {
		if (count > 0) {
			return lefty();
		} else {
			return ifNotSet;
		}
	}

	public double max(double ifNotSet) {
		if (count > 0) {
			return topy;
		} else {
			return ifNotSet;
		}
	}
	public double max() {
		return topy();
	}
	
	
	public double min() {
		return bottomy;
	}

	public double min(double ifNotSet) {
		if (count > 0) {
			return bottomy;
		} else {
			return ifNotSet;
		}
	}

	public double rightx() {
		return rightx;
	}

	public double righty() {
		return righty;
	}

	public double righty(double ifNotSet) {
		if (count > 0) {
			return righty();
		} else {
			return ifNotSet;
		}
	}
	
	public double sum() {
		return sumy;
	}
	
	public double topx() {
		return topx;
	}
	
	public double topy() {
		return topy;
	}

	public double topy(double ifNotSet) {
		if (count > 0) {
			return topy;
		} else {
			return ifNotSet;
		}
	}

	/**
	 * Y is meaningless after this! (But accum is fine)
	 */
	public static AvgMinMax mergeAccum(AvgMinMax a, AvgMinMax b) {
		
		AvgMinMax result = new AvgMinMax();
		
		result.leftx   = a.leftx;
		result.lefty   = a.lefty;
		// Bottom is always the left
		result.bottomx = result.leftx;
		result.bottomy = result.lefty;
		
		// Horizontal assumes no pause
		result.rightx = a.leftx + a.deltaX() + b.deltaX();
		// Vertical accumulates and will be invalid
		result.righty = a.lefty + a.deltaY() + b.deltaY();

		// Horizontal top is always the right
		result.topx = result.rightx;
		// Vertical top is always the right
		result.topy = result.righty;

		result.firstx = a.firstx;
		result.firsty = a.firsty;

		// Arrival order is kept: first comes from a, last comes from b.
		result.lastx = b.lastx;
		result.lasty = b.lasty;
		
		// Sum and count combine exactly, so avg stays valid after the merge.
		result.sumy = a.sumy + b.sumy;
		result.count = a.count + b.count;
		
		return result;
	}

}
