/*
 * Heart-rate setting shown as a dialog with a number picker. It is not persisted; the caller
 * supplies the value through updateHeartrate, which also sets the summary. Closing the dialog with
 * a positive result reads the picker and reports the new value through the change listener.
 */
package com.ralrevio.fitness.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.settings.dialog.PreferenceNumberPicker.HeartrateNumberPicker;

public class HeartratePreference extends DialogPreference {

	private final static Logger LOG = new Logger("HeartratePreference"); //$NON-NLS-1$

	private int heartrateBpm;

	private HeartrateNumberPicker heartratePicker;

	public HeartratePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.dialog_heartrate_number_picker);
		setPersistent(false);
	}

	@Override
	public void setSummary(CharSequence summary) {
		// Both setSummary overloads throw, so the summary can only be set through updateHeartrate.
		throw new AssertionError("Call update() only");
	}

	@Override
	public void setSummary(int summaryResId) {
		throw new AssertionError("Call update() only");
	}

	public void updateHeartrate(int heartrateBpm) {
		LOG.d("update heartrateBpm", heartrateBpm);
		this.heartrateBpm = heartrateBpm;
		super.setSummary("" + this.heartrateBpm);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		heartratePicker = (HeartrateNumberPicker) view.findViewById(R.id.pref_num_picker);
		heartratePicker.setFormat(WeightUnit.BPM_FORMAT);
		// The picker opens on the value last set by updateHeartrate or accepted in the dialog.
		heartratePicker.setValue(heartrateBpm);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// A negative close discards the picker value and leaves heartrateBpm and the summary
		// unchanged.
		if (positiveResult) {
			heartrateBpm = heartratePicker.getValue();

			LOG.d("onDialogClosed mHeartrateBpm", heartrateBpm); //$NON-NLS-1$
			callChangeListener(heartrateBpm);
		}
	}
}
