package com.ralrevio.common.avg;

import com.ralrevio.common.util.NumberUtils;

/**
 * Interpolates an incoming signal (x,y) with a fixed period (dx).
 * 
 * Dynamically calculated Y as required by the specified X period.
 * Dynamic Y is linearly calculated from the two most recent Y samples
 *  
 * Interpolator is abandoned (with one y sample) if its time is 
 * at least <code>maxInterpolationPeriod</code> from the latest ox
 * 
 */
abstract public class Interpolator {
	
	private final static long   UNSETL = Long.MIN_VALUE;
	private final static double UNSETD = (-1.0) * Double.MAX_VALUE;

	private final static class MustLock {
		long lastRawTime = UNSETL;
		double lastRawValue = UNSETD; 
		long lastIntTime = UNSETL;
		double lastIntValue = UNSETD;
	}
	private final MustLock ML = new MustLock();
	
	private final int period;
	private final long maxInterpolationPeriodMs;
	
	public Interpolator(int period, long maxInterpolationPeriod) {
		this.period = period;
		this.maxInterpolationPeriodMs = maxInterpolationPeriod;
	}
	
	public Interpolator(int period, long defaultStartX, double defaultStartY, long maxInterpolationPeriod) {
		this.period = period;
		this.maxInterpolationPeriodMs = maxInterpolationPeriod;
		add(defaultStartX, defaultStartY);
	}
	
	public int add(long time, double y) {
		int   newPoints = 0;
		
		synchronized (ML) {
			// An earlier time falls through to the else branch, where no point is emitted but the
			// raw point still moves back.
			if (ML.lastRawTime == UNSETL || time - ML.lastRawTime >= maxInterpolationPeriodMs) {
				// The first x,y
				// OR it has been at least the maxInterpolationPeriod since the last ox
				
				ML.lastIntTime = NumberUtils.roundDownTo(time, period);
				ML.lastIntValue = y;
				
				// The raw time restarts at the rounded time, not the input time, so the next
				// samples interpolate from that grid point.
				ML.lastRawTime = ML.lastIntTime;
				ML.lastRawValue = y;
				
				// Callbacks run while the lock is held.
				onInterpolatedValue(ML.lastIntTime, y, 0);
				
				newPoints = 1;
			} else {
				
				long  prevRawx = ML.lastRawTime;
				double prevRawy = ML.lastRawValue;
				
				long  nowx    = time;
				double nowy    = y;
				
				// Step forward one period at a time up to the new raw time
				for (long offsetx = ML.lastIntTime + period; offsetx <= nowx; offsetx += period) {
					
					double multifactor = (double) (offsetx - prevRawx) / (nowx - prevRawx);
					
					double diffy = nowy - prevRawy;
					double offsety = prevRawy + (multifactor * diffy);
					
					onInterpolatedValue(offsetx, offsety, offsety - ML.lastIntValue);
					
					ML.lastIntTime = offsetx;
					ML.lastIntValue = offsety;
					
					newPoints++;
				}
				
				ML.lastRawTime = nowx;
				ML.lastRawValue = y;
			}
		}
		
		return newPoints;
	}
	public void add_Dt_Dy(long deltax, double deltay) {
		synchronized (ML) {
			long newx = (ML.lastRawTime == UNSETL) ? deltax : (ML.lastRawTime + deltax);
			double newy = (ML.lastRawValue == UNSETD) ? deltay : (ML.lastRawValue + deltay);
			// This nested lock is re-entered by add, and Java monitors allow re-entry.
			add(newx, newy);
		}
	}
	public void add_Dy(long x, double deltay) {
		synchronized (ML) {
			double newy = (ML.lastRawValue == UNSETD) ? deltay : (ML.lastRawValue + deltay);
			add(x, newy);
		}
	}
	protected abstract void onInterpolatedValue(long dx, double y, double diffy);
	
	public boolean isInitialised() {
		synchronized (ML) {
			return ML.lastRawTime != UNSETL;
		}
	}
	
	public void reset() {
		synchronized (ML) {
			ML.lastRawTime = UNSETL;
			ML.lastRawValue = UNSETD;
			ML.lastIntTime = UNSETL;
			ML.lastIntValue = UNSETD;
		}
	}
}
