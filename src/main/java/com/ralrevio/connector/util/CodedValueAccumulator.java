package com.ralrevio.connector.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * Useful for accumulating Wahoo / Bolt delta values
 * 
 * NOTE: You must chose bit the appropriate long value
 * 
 * 00000000 00000000 00000000 11111111 = X & 0xFF
 * 00000000 00000000 11111111 11111111 = X & 0xFFFF;
 * 00000000 11111111 11111111 11111111 = X & 0xFFFFFF;
 * 11111111 11111111 11111111 11111111 = 0xFFFFFFFF;
 * 
 */
public class CodedValueAccumulator {
	
	public static final int ROLLOVER_ONE_BYTE =    0x000000FF;
	public static final int ROLLOVER_TWO_BYTES =   0x0000FFFF;
	public static final int ROLLOVER_THREE_BYTES = 0x00FFFFFF;
	public static final long ROLLOVER_FOUR_BYTES = 0xFFFFFFFFL;
	
	private static final Collection<Long> PERMITTED_ROLLOVERS = Arrays.asList(
			Long.valueOf(ROLLOVER_ONE_BYTE), 
			Long.valueOf(ROLLOVER_TWO_BYTES), 
			Long.valueOf(ROLLOVER_THREE_BYTES), 
			Long.valueOf(ROLLOVER_FOUR_BYTES));

	private final long rollover;
	
	private long accumValue;
	private long lastValue;
	private long lastDelta;
	private long lastChangeTimeMs;
	
	private long lastTimeMs;
	private long initTimeMs;

	public CodedValueAccumulator(long initValue, long timeMs, long rollover) {

		// -1 is accepted and treated as 0; any other negative value is rejected.
		if (initValue == -1) {
			initValue = 0;
		} else if (initValue < 0) {
			throw new IllegalArgumentException("CodedValueAccumulator initValue cannot be negative " + initValue);
		}

		// The long is autoboxed to Long, so only the four masks match. Each is all ones in its low
		// bits, so "& rollover" acts as modulo rollover + 1.
		if (!PERMITTED_ROLLOVERS.contains(rollover)) {
			throw new IllegalArgumentException("CodedValueAccumulator illegal rollover  " + rollover);
		}

		// initValue must fit inside the mask.
		if ((rollover == -1) || (initValue <= rollover)) {
			accumValue = 0;
			lastValue = initValue;
			lastTimeMs = initTimeMs = timeMs;
			lastChangeTimeMs = timeMs;
			this.rollover = rollover;
		} else {
			throw new IllegalArgumentException("CodedValueAccumulator initValue already greater than rollover " + initValue + " " + rollover);
		}
	}

	/**
	 * Value of all of the accumulated increments.
	 *
	 */
	public long getAccumulatedValue() {
		return accumValue;
	}

	public long getAccumulationPeriodMs() {
		return lastTimeMs - initTimeMs;
	}

	public long getLastValue() {
		return lastValue;
	}

	/**
	 * This is updated each time there is a positive delta value.
	 *
	 */
	public long getLastChangeTimeMs() {
		return lastChangeTimeMs;
	}

	/**
	 * Save the new time amd accumulate the delta.
	 * @return true if the value changed
	 */
	public boolean registerValue(long newValue, long timeMs) {
		// Example with the one-byte rollover: last 250, new 4 gives (4 - 250) & 0xFF = 10. A
		// backward step is read as a wrap, never as a negative delta.
		long delta = (newValue - lastValue) & rollover; // Keep the rolled over results correct
		
		lastDelta = delta;
		accumValue += delta;
		if (delta > 0) {
			lastChangeTimeMs = timeMs;
		}
		lastValue = newValue;
		lastTimeMs = timeMs;
		return delta != 0;
	}

	/**
	 * Reset the accumulator to zero, setting the ms to the last arrival time.
	 */
	public void reset() {
		accumValue = 0;
		// lastValue is kept, so the next registerValue measures its delta from the last value
		// seen, not from zero.
		lastChangeTimeMs = initTimeMs = lastTimeMs;
	}

	public long getLastDelta() {
		return lastDelta;
	}
	
	/**
	 * Adjust the base value (lastValue) without effecting the accumulation
	 * 
	 * @param value
	 * @param timeMs
	 */
	public void adjust(long value, long timeMs) {
		// Moves the baseline only. The next registerValue measures from value, and the jump to
		// value is never accumulated.
		lastValue = value;
		lastTimeMs = timeMs;
	}
}
