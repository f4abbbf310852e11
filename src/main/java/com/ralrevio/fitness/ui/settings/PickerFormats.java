package com.ralrevio.fitness.ui.settings;

import android.widget.NumberPicker;

/**
 * The ranges and labels of the settings' number pickers. Each unit is a WeightUnit; these are the
 * pickers' defaults.
 */
public final class PickerFormats {

	/**
	 * A picker's range, min to max inclusive, and the label of each value.
	 */
	public interface PickerFormat {
		int getMin();

		int getMax();

		NumberPicker.Formatter getFormatter();
	}

	public static final PickerFormat HEIGHT = WeightUnit.METRIC_HEIGHT;
	public static final PickerFormat WEIGHT = WeightUnit.KILOGRAMS;
	public static final PickerFormat HEARTRATE = WeightUnit.BPM_FORMAT;

	private PickerFormats() {
	}
}
