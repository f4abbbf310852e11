package com.ralrevio.fitness.ui.settings;

import android.widget.NumberPicker;

/**
 * The units the weight, height and heart rate pickers show, with their ranges and labels:
 * 70 shows as "70 kg", and 71 inches as "5' 11\"".
 */
public enum WeightUnit implements PickerFormats.PickerFormat {

	KILOGRAMS(20, 250, "%d kg"),
	POUNDS(44, 550, "%d lb"),
	METRIC_HEIGHT(100, 250, "%d cm"),
	IMPERIAL_HEIGHT(39, 98, null),
	BPM_FORMAT(40, 220, "%d bpm");

	private final int min;
	private final int max;
	private final NumberPicker.Formatter formatter;

	WeightUnit(int min, int max, final String pattern) {
		this.min = min;
		this.max = max;
		this.formatter = pattern == null
				? value -> (value / 12) + "' " + (value % 12) + "\""
				: value -> String.format(java.util.Locale.US, pattern, value);
	}

	@Override
	public int getMin() {
		return min;
	}

	@Override
	public int getMax() {
		return max;
	}

	@Override
	public NumberPicker.Formatter getFormatter() {
		return formatter;
	}

	/**
	 * The label of a value, the same as the picker's.
	 */
	public NumberPicker.Formatter getFormat() {
		return formatter;
	}
}
