/*
 * Edits a weight in a dialog preference, keeping it in kilograms and showing it in kilograms or
 * pounds depending on the metric flag given to update. The summary is set only through update.
 * When the dialog binds, the number picker is filled from the stored weight. On OK, the picked
 * value is converted back to kilograms and handed to the change listener, since the preference
 * persists nothing itself.
 */
package com.ralrevio.fitness.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.settings.dialog.PreferenceNumberPicker;

public class WeightPreference extends DialogPreference {

	private static final String TAG = "WeightPreference";
	private static final Logger LOG = new Logger(TAG);
	
	private PreferenceNumberPicker.WeightNumberPicker mNumberPicker;
	
	private boolean metric;
	
	private float weightKilograms;
	
	public WeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs); 
		setDialogLayoutResource(R.layout.dialog_weight_number_picker);
		setPersistent(false);
	}
	
	/**
	 * Both setSummary overloads throw, so the summary cannot drift from the stored weight; update
	 * reaches the real setter through super.
	 */
	@Override
	public void setSummary(CharSequence t) {
		throw new AssertionError("Call update() only");
	}
	
	@Override
	public void setSummary(int resId) {
		throw new AssertionError("Call update() only");
	}

	public void update(boolean metric, float weightKilograms) {
		LOG.d("update metric", metric, "weightKilograms", weightKilograms);
		
		this.metric = metric;
		this.weightKilograms = weightKilograms;
		
		super.setSummary(formatWeight(metric, weightKilograms));
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// Relies on update having run first; otherwise metric is false and the weight is 0, so the
		// picker shows 0 pounds.
		mNumberPicker = (PreferenceNumberPicker.WeightNumberPicker) view.findViewById(R.id.pref_num_picker);
		if (metric) {
			mNumberPicker.setFormat(WeightUnit.KILOGRAMS);
			mNumberPicker.setValue(Math.round(weightKilograms));
		} else {
			mNumberPicker.setFormat(WeightUnit.POUNDS);
			// Example: 70 kg × 2.20462 = 154.32, shown as 154 lb.
			int pounds = Math.round(weightKilograms * 2.20462F);
			mNumberPicker.setValue(pounds);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			int value = mNumberPicker.getValue();
			if (metric) {
				weightKilograms = value;
			} else {
				// Converts back at 0.453592 kg per pound: 154 lb gives about 69.85 kg. A round
				// trip through pounds therefore does not return exactly the kilograms it started
				// from.
				weightKilograms = value * 0.453592F;
			}
			LOG.d("onDialogClosed mWeightKilograms", weightKilograms);
			
			// The listener's return value is not checked, and the summary changes only when update
			// is called again.
			callChangeListener(weightKilograms);
		}
	}

	// === CUSTOM METHODS ====================================================
	
	private static String formatWeight(boolean metric, float weightKilograms) {
		if (metric) {
			return WeightUnit.KILOGRAMS.getFormat().format(Math.round(weightKilograms));
		} else {
			float lbs = 2.20462F * weightKilograms;
			return WeightUnit.POUNDS.getFormat().format(Math.round(lbs));
		}
	}
}
