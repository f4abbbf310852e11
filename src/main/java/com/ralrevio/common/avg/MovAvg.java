/*
 * Keeps a sliding time window of (time, value) entries and answers average, min, max, sum,
 * standard deviation and rate of change over it. Each add appends an entry, updates the running
 * sum and min/max, then drops entries from the front that lie more than periodMs before the new
 * entry. Pruning stops at the first entry still inside the window, so entries are expected in
 * non-decreasing time order. Min and max are only rescanned when a dropped entry held one of them.
 * Every method that touches entries or the running totals is synchronized on the instance.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;

import java.util.Iterator;

public class MovAvg {
	
	public static final int MS_60S = 60 * 1000;
	
	public static final int MS_30M = 30 * 60 * 1000;
	
	public static final int MS_20S = 20 * 1000;
	
	private static final double UNSET = -1.0d * Double.MAX_VALUE;
	
	public static class Entry {
		final long   timeMs;
		final double value;
		Entry(long timeMs, double value) {
			this.timeMs = timeMs;
			this.value = value;
		}
		public double getValue(){
			 return value;
		}
		@Override
		public String toString() {
			return "MovAvg.Entry [" + timeMs + " " + value + "]";
		}
	}

	private final long    periodMs;
	
	private final Array<Entry> entries = new Array<MovAvg.Entry>();
	
	/**
	 * Set the first time any entry is seen outside the window, even if it was kept, and stays set
	 * until reset.
	 */
	private boolean isFull = false; // True if periodMs of input is satisfied
	
	private double min = UNSET;
	
	private double max = UNSET;
	
	private double sum = 0;
	
	
	public MovAvg(long periodMs) {
		this.periodMs = periodMs;
	}
	
	public MovAvg(TimePeriod period) {
		this.periodMs = period.asMs();
	}

	/**
	 * Accumulated avg (change over change in time) per second
	 */
	public synchronized double accumAvg(double ifNotSet) {
		
		// Needs two entries and a positive time span; e.g. first (1000, 5) and last (3000, 9) give
		// (9 - 5) / 2 = 2 per second.
		if (entries.size() > 1) {
			Entry first = entries.getFirst();
			Entry last = entries.getLast();
			long periodMs = last.timeMs - first.timeMs;
			if (periodMs > 0) {
				return (last.value - first.value) / (periodMs / 1000.0);
			}
		}
		
		return ifNotSet;
	}

	/**
	 * Add an entry (removing old entries if necessary)
	 */
	public synchronized MovAvg add(long timeMs, double value) {
		return add(new Entry(timeMs, value));
	}
	
	public synchronized MovAvg add(Entry ent) {
		
		entries.add(ent);
		sum += ent.value;

		boolean maxing = false;
		if (max == UNSET || (ent.value > max)) {
			max = ent.value;
			maxing = true;
		}
		
		boolean mining = false;
		if (min == UNSET || (ent.value < min)) {
			min = ent.value;
			mining = true;
		}
				
		boolean strippingMax = false;
		boolean strippingMin = false;
		
		Iterator<Entry> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry entry = iter.next();
			// With periodMs 60000 and a new entry at 70000, an entry at 9000 (61000 ago) is
			// dropped, while one at 10000 (exactly 60000 ago) is kept and ends the loop.
			if (ent.timeMs - entry.timeMs > periodMs) {
				// The new entry is already in the list, so this keeps at least two entries, even
				// when the older one is outside the window.
				if (entries.size() > 2) {
					iter.remove();
					// If the new entry just raised the max, every older value is strictly lower,
					// so no dropped entry can hold the max and no rescan is needed; the same holds
					// for min.
					if (!maxing && entry.value == max) {
						strippingMax = true;
					}
					if (!mining && entry.value == min) {
						strippingMin = true;
					}
					sum -= entry.value;
				}
				isFull = true;
			} else {
				break;
			}
		}
		
		// Full rescan of the remaining entries, only when a dropped entry matched the current min
		// or max.
		if (strippingMax || strippingMin) {
			max = UNSET;
			min = UNSET;
			for (Entry entry : entries) {
				if ((max == UNSET) || entry.value > max) {
					max = entry.value;
				}
				if ((min == UNSET) || entry.value < min) {
					min = entry.value;
				}
			}
		}
		
		return this;
		
	}
	
	/**
	 * Add a DELTA time (change in time from the previous entry) and an abs value
	 * 
	 * i.e. calculate the absolute time
	 */
	public synchronized void add_Dt(long deltaTimeMs, double value) {
		Entry last = entries.getLast();
		if (last == null) {
			// With no previous entry the delta time is taken as the absolute time.
			add(deltaTimeMs, value);
		} else {
			add(last.timeMs + deltaTimeMs, value);
		}
	}
	
	/**
	 * Add a DELTA time (change in time from the previous entry) and a DELTA value (change in value from the previous entry)
	 * 
	 * i.e. calculate the absolute time and absolute value
	 */
	public synchronized void add_Dt_Dy(long deltaTimeMs, double deltaValue) {
		Entry last = entries.getLast();
		if (last == null) {
			add(deltaTimeMs, deltaValue);
		} else {
			// E.g. last entry (5000, 12) and add_Dt_Dy(1000, 3) add (6000, 15); with no entries
			// the deltas are used as absolute time and value.
			add(last.timeMs + deltaTimeMs, last.value + deltaValue);
		}
	}
	
	/**
	 * Add a DELTA value (change in value from the previous entry)
	 * 
	 * i.e. calculate the absolute value from the previous entry
	 */
	public synchronized void add_Dy(long timeMs, double deltaValue) {
		Entry last = entries.getLast();
		if (last == null) {
			add(timeMs, deltaValue);
		} else {
			add(timeMs, last.value + deltaValue);
		}
	}

	/**
	 * Average over the current periodMs
	 */
	public synchronized double avg(double ifNotSet) {
		if(entries.size() > 0){
			double avg = sum / entries.size();
			return avg;
		}
		return ifNotSet;
	}

	public synchronized double std(double ifNotSet) {
		// The avg(UNSET) call returns UNSET only when there are no entries.
		double avg = avg(UNSET);
		
		if (avg == UNSET) {
			return ifNotSet;
		} else {
			double sum = 0;
			int count = 0;
			for (Entry entry : entries) {
				double diff = entry.value - avg;
				sum += Math.pow(diff, 2);
				count++;
			}
			// Population deviation, dividing by count: values 2 and 4 give mean 3 and sqrt(2 / 2)
			// = 1.
			return Math.sqrt(sum / count);
		}
	}

	public synchronized int count() {
		return entries.size();
	}
	
	public synchronized double get(CruxAvgType type, double ifNotSet) {
		
		if (count() > 0) {
		
			// Only these four types are answered; any other type returns ifNotSet.
			switch (type) {
			case AVG:
				return avg(ifNotSet);
			case MAX:
				return max(ifNotSet);
			case MIN:
				return min(ifNotSet);
			case ACCUM_OVER_TIME:
				return accumAvg(ifNotSet);
			default:
				return ifNotSet;
			}
		}
		
		return ifNotSet;
	}
	
	/**
	 * Returns ifNotSet until the window has been exceeded at least once.
	 */
	public synchronized double getIfFull(CruxAvgType type, double ifNotSet) {
		if (isFull()) {
			return get(type, ifNotSet);
		} else {
			return ifNotSet;
		}
	}
	
	public synchronized boolean isFull() {
		return isFull;
	}

	public synchronized double max(double ifNotSet) {
		if (max != UNSET) {
			return max;
		} else {
			return ifNotSet;
		}
	}

	public synchronized double min(double ifNotSet) {
		if (min != UNSET) {
			return min;
		} else {
			return ifNotSet;
		}
	}

	/**
	 * Clear all entries and start again
	 */
	public synchronized MovAvg reset() {
		sum = 0; min = UNSET; max=UNSET;
		entries.clear();
		// Clearing isFull means getIfFull waits for a whole new window of input.
		isFull = false;
		
		return this;
	}
	
	public synchronized double sum() {
		return sum;
	}

	/**
	 * The most recent time (ms)
	 */
	public synchronized long timeMs() {
		Entry last = entries.getLast();
		if (last == null) {
			return 0;
		} else {
			return last.timeMs;
		}
	}

	public synchronized long timeRangeMs() {
		// Zero with fewer than two entries, otherwise the span from the oldest to the newest
		// entry.
		if (entries.size() <= 1) {
			return 0;
		} else {
			Entry last = entries.getLast();
			Entry first = entries.getFirst();
			return last.timeMs - first.timeMs;
		}
	}
	/**
	 * Index 0 is the oldest entry; an index past the end returns null.
	 */
	public Entry getEntry(int nIndex){
		synchronized(this){
			if( entries.size() > nIndex)
			return  entries.get(nIndex);
			else return null;
		}
	}
	
	
}
