package com.ralrevio.connector.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values in the order they were added, for means over the latest of them
 */
public class ValueList {

	private final List<Double> values = new ArrayList<>();

	public void add(double value) {
		values.add(value);
	}

	/**
	 * @param count the number of latest values to look at
	 * @param dropLowest how many of the lowest of those to leave out
	 * @param dropHighest how many of the highest of those to leave out
	 * @return the mean of the values left, or of all the latest values when dropping would leave
	 *         none; null when there are no values
	 */
	public Double getMeanTail(int count, int dropLowest, int dropHighest) {
		List<Double> tail = new ArrayList<>(values.subList(Math.max(0, values.size() - count), values.size()));
		if (tail.isEmpty()) {
			return null;
		}
		if (tail.size() > dropLowest + dropHighest) {
			Collections.sort(tail);
			tail = tail.subList(dropLowest, tail.size() - dropHighest);
		}
		double sum = 0;
		for (double value : tail) {
			sum += value;
		}
		return sum / tail.size();
	}
}
