/*
 * Wraps NumberPicker so that its range and labels come from a PickerFormats.PickerFormat. Setting
 * a format applies its min, max and formatter, and every range change rebuilds the displayed
 * strings from the current format. Each constructor disables keyboard input and then applies the
 * subclass's default format; the three nested pickers differ only in that default.
 */
package com.ralrevio.fitness.ui.settings.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ralrevio.fitness.ui.settings.PickerFormats;

/**
 * Number picker whose range and displayed values come from a picker format.
 */
public abstract class PreferenceNumberPicker extends NumberPicker {
	protected PickerFormats.PickerFormat format = null;

	public PreferenceNumberPicker(Context context) {
		super(context);
		init();
	}

	public PreferenceNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreferenceNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs inside the constructor, so getDefaultFormat is called before a subclass's own fields
	 * are initialised; the nested subclasses return static constants.
	 */
	private void init() {
		disableTextInput();
		setNumberFormat(getDefaultFormat());
	}

	@SuppressWarnings("unused")
	// refresh number display
	public void updateDisplayedValues() {
		// Without a format, the displayed values are left as they are.
		if (format == null) {
			return;
		}
		int min = getMinValue(), max = getMaxValue();
		// An inverted range is treated as the single value min. Example: min 100 and max 250 give
		// 151 strings, formatted 100 through 250 in order.
		max = (max < min) ? min : max;
		String[] values = new String[max - min + 1];
		int count = 0;
		for (int i = min; i <= max; ++i, ++count) {
			values[count] = format.getFormatter().format(i);
		}
		setDisplayedValues(values);
	}

	@Override
	public void setMinValue(int minValue) {
		// Displayed values are cleared before the bound changes, so an array sized for the old
		// range isn't kept while the range moves; they are rebuilt for the new range afterwards.
		setDisplayedValues(null);
		super.setMinValue(minValue);
		updateDisplayedValues();
	}

	@Override
	public void setMaxValue(int maxValue) {
		setDisplayedValues(null);
		super.setMaxValue(maxValue);
		updateDisplayedValues();
	}

	public abstract PickerFormats.PickerFormat getDefaultFormat();

	protected void disableTextInput() {
		// Android hack to remove keyboard
		int identifier = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
		// An identifier of 0 means the platform has no such internal view id, so the picker is
		// left unchanged.
		if (identifier == 0) {
			return;
		}
		EditText txt = (EditText) findViewById(identifier);
		// Making the built-in text field unfocusable keeps the soft keyboard from opening, so
		// values can only be picked by scrolling.
		txt.setFocusable(false);
		txt.clearFocus();
	}

	/**
	 * Reads the format through getFormat, so an override of that method decides what is applied.
	 * With no format, the formatter is removed and the range is left unchanged; setMinValue and
	 * setMaxValue each rebuild the displayed strings.
	 */
	protected void applyFormat() {
		NumberPicker.Formatter f = null;
		PickerFormats.PickerFormat format = getFormat();
		if (format != null) {
			f = format.getFormatter();
			setMinValue(format.getMin());
			setMaxValue(format.getMax());
		}
		setFormatter(f);
	}

	public PickerFormats.PickerFormat getFormat() {
		return this.format;
	}

	protected void setNumberFormat(PickerFormats.PickerFormat format) {
		this.format = format;
		applyFormat();
	}

	// =============================================

	public static class HeightNumberPicker extends PreferenceNumberPicker {
		public HeightNumberPicker(Context context) {
			super(context);
		}

		public HeightNumberPicker(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setFormat(PickerFormats.PickerFormat format) {
			setNumberFormat(format);
		}

		@Override
		public PickerFormats.PickerFormat getDefaultFormat() {
			return PickerFormats.HEIGHT;
		}
	}

	// =============================================

	public static class WeightNumberPicker extends PreferenceNumberPicker {
		public WeightNumberPicker(Context context) {
			super(context);
		}

		public WeightNumberPicker(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setFormat(PickerFormats.PickerFormat format) {
			setNumberFormat(format);
		}

		@Override
		public PickerFormats.PickerFormat getDefaultFormat() {
			return PickerFormats.WEIGHT;
		}
	}

	// =============================================

	public static class HeartrateNumberPicker extends PreferenceNumberPicker {
		public HeartrateNumberPicker(Context context) {
			super(context);
		}

		public HeartrateNumberPicker(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setFormat(PickerFormats.PickerFormat format) {
			setNumberFormat(format);
		}

		@Override
		public PickerFormats.PickerFormat getDefaultFormat() {
			return PickerFormats.HEARTRATE;
		}
	}

	// =============================================

	public static String formatValue(PickerFormats.PickerFormat format, int v) {
		// Formats a single value the way the picker labels it; format must not be null.
		return format.getFormatter().format(v);
	}
}
