/*
 * Watches a CalibrationStatus capability and turns its reports into a local broadcast when a
 * spin-down is needed. The constructor registers a listener on the capability. Each report is
 * checked for the brake-strength (advanced) spin-down flag. When the sensor for getSensorId() is
 * found, the report is also checked for the ordinary spin-down, which is required either by
 * SpinDownFragment's rule for the sensor's preferred connection params or by the system-drag flag.
 * If either is set, the nested Listener posts one SPIN_DOWN_REQUIRED intent carrying the sensor id
 * and both flags, and Listener subclasses receive it through onSpindownRequired.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.spindown.SpinDownFragment;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdValue;

public class StdCalibrationStatusProcessor extends StdProcessor {

	private final CalibrationStatus mCap;

	/**
	 * Registered on the capability in the constructor; null reports are ignored.
	 */
	private CalibrationStatus.Listener mCalibrationStatusListener = new CalibrationStatus.Listener() {

		@Override
		public void onCalibrationStatus(CalibrationStatus.Data data) {
			if (data != null) {
				boolean spindownRequired = false;
				// The advanced flag depends only on the report, so it can still be broadcast when
				// the sensor lookup below finds nothing.
				boolean advSpindownRequired = data.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);

				StdSensor stdSensor = StdSensorManager.get().getSensor(getSensorId());
				// With no sensor under this id, spindownRequired stays false even if the report
				// sets the system-drag flag.
				if (stdSensor != null) {
					ConnectionParams preferredConnectionParams = stdSensor.getPreferredConnectionParams();
					spindownRequired = SpinDownFragment.isSpinDownRequired(getContext(), preferredConnectionParams)
							|| data.isRequired(CalibrationStatus.CalibrationType.SYSTEM_DRAG_SPINDOWN);
				}

				// Nothing is sent when both flags are false; e.g. a report with only the
				// system-drag flag and a found sensor sends (id, true, false).
				if (spindownRequired || advSpindownRequired) {
					Listener.notifySpindownRequired(getContext(), getSensorId(), spindownRequired, advSpindownRequired);
				}
			}
		}
	};

	public StdCalibrationStatusProcessor(Parent parent, CalibrationStatus cap) {
		super(parent, "StdCalibrationStatusProcessor");
		mCap = cap;
		mCap.addListener(mCalibrationStatusListener);
	}

	@Override
	public StdValue getValue(CruxDefn cruxDefn) {
		// Supplies no workout values; every data type is answered as not sourced.
		return StdValue.NotSourced(cruxDefn);
	}

	public Boolean isRequired(CalibrationStatus.CalibrationType calibrationType) {
		return mCap.isRequired(calibrationType);
	}

	public Boolean isSupported(CalibrationStatus.CalibrationType calibrationType) {
		return mCap.isSupported(calibrationType);
	}

	public boolean sendGetCalibrationStatus() {
		return mCap.sendGetCalibrationStatus();
	}

	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "StdCalibrationStatusProcessor"; //$NON-NLS-1$

		private static final String SPIN_DOWN_REQUIRED = PREFIX + "SPIN_DOWN_REQUIRED"; //$NON-NLS-1$

		@Override
		protected final void onReceive(String action, Intent data) {
			// Missing extras fall back to sensor id 0 and false flags.
			int sensorId = data.getIntExtra("sensorId", 0);
			boolean spindownRequired = data.getBooleanExtra("spindownRequired", false);
			boolean advSpindownRequired = data.getBooleanExtra("advSpindownRequired", false);
			switch (action) {
			case SPIN_DOWN_REQUIRED:
				onSpindownRequired(sensorId, spindownRequired, advSpindownRequired);
				break;
			}
		}

		@Override
		protected final void populateFilter(IntentFilter intentFilter) {
			intentFilter.addAction(SPIN_DOWN_REQUIRED);
		}

		/**
		 * Private, so only this processor's listener raises the broadcast; the extra keys written
		 * here must match those read in onReceive.
		 */
		private static void notifySpindownRequired(Context context, int sensorId, boolean spindownRequired, boolean advSpindownRequired) {
			Intent data = new Intent(SPIN_DOWN_REQUIRED);
			data.putExtra("sensorId", sensorId);
			data.putExtra("spindownRequired", spindownRequired);
			data.putExtra("advSpindownRequired", advSpindownRequired);
			sendLocalBroadcast(context, data);
		}

		/**
		 * The default ignores the event; subclasses override it to act on spin-down requests.
		 */
		protected void onSpindownRequired(int sensorId, boolean spindownRequired, boolean advSpindownRequired) {
			// DO NOTHING
		}
	}

}
