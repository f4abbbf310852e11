/*
 * Shows a stored height as a dialog preference, in centimeters or in inches depending on a metric
 * flag. Callers push the unit and the height in meters through update, which is the one place the
 * summary gets set. When the dialog binds its number picker, it reads those same fields. On a
 * positive close it converts the picked whole number back to meters and passes it to the change
 * listener without touching the summary, so callers are expected to call update afterwards.
 */
package com.ralrevio.fitness.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.settings.dialog.PreferenceNumberPicker;

/**
 * Set the height.
 */
public class HeightPreference extends DialogPreference {

	private static final String TAG = "HeightPreference";
	private static final Logger logger = new Logger(TAG);

	/**
	 * Rounds to a whole unit before formatting, e.g. 1.80 m gives 180 cm, or 180 * 0.393701 ≈
	 * 70.87, rounded to 71 inches.
	 */
	private static String formatSummary(boolean metric, float heightMeters) {
		if (metric) {
			int heightCm = Math.round(100f * heightMeters);
			return WeightUnit.METRIC_HEIGHT.getFormat().format(heightCm);
		} else {
			int heightInches = Math.round(100f * heightMeters * 0.393701f);
			return WeightUnit.IMPERIAL_HEIGHT.getFormat().format(heightInches);
		}
	}

	private PreferenceNumberPicker.HeightNumberPicker numberPicker;

	private float heightMeters;

	private boolean useMetric;

	public HeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_height_number_picker);
		// Nothing is written to shared preferences by this class; the value lives only in
		// heightMeters and is reported through callChangeListener.
		setPersistent(false);
	}

	/**
	 * The summary may change only through update, so it always matches useMetric and
	 * heightMeters.
	 */
	@Override
	public void setSummary(CharSequence summary) {
		// Both overloads throw so that any outside call fails loudly instead of leaving the
		// summary out of step with the stored unit and height.
		throw new AssertionError("Call update() only");
	}

	@Override
	public void setSummary(int summaryId) {
		throw new AssertionError("Call update() only");
	}

	public void update(boolean useMetric, float heightMeters) {
		logger.d("update metric", Boolean.valueOf(useMetric), "heightMeters", heightMeters);

		this.useMetric = useMetric;
		this.heightMeters = heightMeters;

		// Goes to the parent directly because this class's own setSummary overloads throw.
		super.setSummary(formatSummary(this.useMetric, this.heightMeters));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Kept in a field so onDialogClosed can read the chosen value.
		numberPicker = (PreferenceNumberPicker.HeightNumberPicker) view
				.findViewById(R.id.pref_num_picker);

		// Uses the same rounding as formatSummary, so the picker opens at the number shown in the
		// summary.
		if (useMetric) {
			numberPicker.setFormat(WeightUnit.METRIC_HEIGHT);
			int heightCm = Math.round(100f * heightMeters);
			numberPicker.setValue(heightCm);
		} else {
			numberPicker.setFormat(WeightUnit.IMPERIAL_HEIGHT);
			int heightInches = Math.round(100f * heightMeters * 0.393701f);
			numberPicker.setValue(heightInches);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int value = numberPicker.getValue();
			if (useMetric) {
				heightMeters = value / 100f;
			} else {
				// The round trip isn't exact: 71 inches gives 71 * 2.54 / 100 = 1.8034 m, not the
				// 1.80 m that produced it.
				heightMeters = value * 2.54f / 100f; // inches -> cms -> meters
			}
			logger.d("onDialogClosed mHeightMeters", heightMeters);
			// The summary is left as it is here; only update changes it.
			callChangeListener(heightMeters);
		}
	}
}
