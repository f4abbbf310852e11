/*
 * Runs heart-rate calibration as a state machine over fragments in one container: a test-type
 * choice leads to a field or home intro, then to the running test, then to results. Each fragment
 * reports back through a listener method, which writes values to StdCfgManager, sets mState and
 * calls showStateFragment. Fragments are swapped only while the activity is resumed. mState is
 * saved and restored across recreation, and onPostResume redraws the current state without
 * restarting the test.
 */
package com.ralrevio.fitness.ui.settings.hrcalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.ralrevio.common.data.CfgManager;
import com.ralrevio.common.data.DateTime;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.ArrayList;
import java.util.List;

public class WFHrCalibrationActivity extends BaseActivity implements WFHrCalibrationFragmentTest.CalibrationCallbacks, HomeTestFragment.HomeTestListener, FieldTestIntroFragment.FieldTestIntroListener, ResultsFragment.ResultsListener, TestTypeFragment.TestTypeListener {
	private static final Logger2 log = new Logger2("WFHrCalibrationActivity");
	
	/**
	 * NULL means the test-type choice added in onCreate is still showing and no later step has
	 * been picked.
	 */
	private enum FragmentState {
		NULL,
		FIELD_TEST_INTRO,
		HOME_TEST_INTRO,
		FIELD_TEST,
		HOME_TEST,
		RESULTS
	}
	
	public enum TestType {
		FIELD, HOME;
		public boolean isFieldTest() { return this == FIELD; }
		public boolean isHomeTest() { return this == HOME; }
	}
	
	/**
	 * These fragments are created in every onCreate and reused by showStateFragment; only the test
	 * fragment is replaced by a restored instance.
	 */
	private ResultsFragment mResultsFragment;
	private WFHrCalibrationFragmentTest mTestFragment;
	
	private HomeTestFragment mHomeTestFragment;
	private FieldTestIntroFragment mFieldTestIntroFragment;
	
	private FragmentState mState = FragmentState.NULL;
	/**
	 * True between onPostResume and onSaveInstanceState. Fragment transactions are committed only
	 * in that window, because committing after the state is saved throws IllegalStateException.
	 */
	private boolean mResumed = false;
	
	/**
	 * Start the calibration activity
	 */
	public static void start(@NonNull Activity activity) {
		Intent intent = new Intent(activity, WFHrCalibrationActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
        assert (mTestFragment != null);
        
        final boolean isTestRunning = mTestFragment.isRunning();
        
        log.d("onBackPressed running=", isTestRunning);
        
        // While a test runs, Back asks for confirmation: Yes finishes the activity, whose
        // onDestroy stops the test, and No only closes the dialog.
        if (isTestRunning) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hr_calib_cancel_test_title)
                    .setMessage(R.string.hr_calib_cancel_test_desc)
                    .setPositiveButton(R.string.hr_calib_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.hr_calib_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create().show();
        } else  {
            super.onBackPressed();
        }
	}
	
	@Override public void onTestTypeSelected(@NonNull TestType testType) {
		log.d("onTestTypeSelected", testType);

		if (testType.isFieldTest()) {
			mState = FragmentState.FIELD_TEST_INTRO;
			showStateFragment(true);
		} else {
			mState = FragmentState.HOME_TEST_INTRO;
			showStateFragment(true);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		log.d("onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hr_calibration);

		TestTypeFragment testTypeFragment = new TestTypeFragment();
		
		mHomeTestFragment = new HomeTestFragment();
		mResultsFragment = new ResultsFragment();
		mTestFragment = new WFHrCalibrationFragmentTest();
		mFieldTestIntroFragment = new FieldTestIntroFragment();
		
		// On a first start, only the test-type choice is added. On recreation, the saved state
		// name is restored, and a test fragment found in the container replaces the new instance,
		// so isRunning, stopTest and later transactions act on the fragment that is actually
		// showing.
		if (savedInstanceState == null) {
			this.getFragmentManager().beginTransaction().add(R.id.container, testTypeFragment).commit();
		} else {
			String savedState = savedInstanceState.getString("mState");
			if (savedState != null) {
				mState = FragmentState.valueOf(savedState);
			}
			Fragment current = this.getFragmentManager().findFragmentById(R.id.container);
			if (current instanceof WFHrCalibrationFragmentTest) {
				mTestFragment = (WFHrCalibrationFragmentTest) current;
			}
		}
		
		final ActionBar actionBar = c();
		if (actionBar != null) {
			actionBar.c(true);
		}
		updatePairingStatus();
	}

	@Override protected void onDestroy() {
		log.d("onDestroy");
		
		super.onDestroy();
		
		assert (mTestFragment != null);
		mTestFragment.stopTest();
	}

	@Override protected void refreshView() {
		updatePairingStatus();
	}

	@Override protected void onPostResume() {
		log.d("onPostResume");
		
		super.onPostResume();
		mResumed = true;
		showStateFragment(false);
	}
	
	@Override protected void onSaveInstanceState(@NonNull Bundle outState) {
		log.d("onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
		
		mResumed = false;
		assert (mState != null);
		outState.putString("mState", mState.name());
	}

	/**
	 * The chosen date and bpm are stored in the config before the home test is started.
	 */
	@Override public void onHomeTestSelected(@NonNull DateTime testDate, int bpm) {
		StdCfgManager cfgManager = StdCfgManager.get();
		cfgManager.setTestDate(testDate);
		cfgManager.setTestHeartrate(bpm);
		mState = FragmentState.HOME_TEST;
		showStateFragment(true);
	}
	
	@Override public void showHomeResult(int bpm) {
		StdCfgManager cfgManager = StdCfgManager.get();
		cfgManager.setMaxHeartrate(bpm);
		// The max rate is saved before RESULTS is shown, because showStateFragment reads the rates
		// back from the config manager.
		cfgManager.save();
		cfgManager.refresh();
		mState = FragmentState.RESULTS;
		showStateFragment(true);
	}

	@Override public void onFieldTestSelected() {
		mState = FragmentState.FIELD_TEST;
		showStateFragment(true);
	}

	@Override public void onClose() {
		finish();
	}

	@Override public void showFieldResults(int maxBpm, int restBpm, int age) {
		StdCfgManager cfgManager = StdCfgManager.get();

		cfgManager.setMaxHeartrate(maxBpm);
		cfgManager.setRestingHeartrate(restBpm);
		cfgManager.setAge(age);
		
		// Derives the stored test heart rate from the resting rate and age just set, read back
		// through the manager. Example: resting 60 and age 30 give (60 - 2.4) / 0.92 = 62.6, which
		// the cast truncates to 62.
		cfgManager.setTestHeartrate((int) ((cfgManager.getRestingHeartrate() - cfgManager.getAge() * .08) / .92));
		cfgManager.save();

		mState = FragmentState.RESULTS;
		showStateFragment(true);
	}
	
	@Override public void onTestFailed() {
	    // Closing the dialog in any way, not only with OK, finishes the activity.
	    new AlertDialog.Builder(this)
	      .setTitle(R.string.hr_calib_test_failed_title)
	      .setMessage(R.string.hr_calib_test_failed_desc)
	      .setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { finish(); } })
	      .setPositiveButton(R.string.hr_calib_ok, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int id) {
	              finish();
	          }
	      }).create().show();
	}

	/**
	 * doAnim is true when a listener has just picked a new step, and false when onPostResume
	 * redraws the current one. Only a true call starts the test or loads the stored test rate into
	 * the home intro, so returning to the activity doesn't restart a running test. While not
	 * resumed, nothing happens, and onPostResume shows the state later.
	 */
	private void showStateFragment(boolean doAnim) {
		if (mResumed) {
			CfgManager mgr = StdCfgManager.get();
			assert (mState != null);
			assert (mTestFragment != null);
			
			switch (mState) {
			case FIELD_TEST_INTRO:
				this.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.anim_in_from_right,R.animator.anim_out_to_left,R.animator.anim_in_from_left,R.animator.anim_out_to_right)
				.replace(R.id.container, mFieldTestIntroFragment)
				.commit();
				break;
			case HOME_TEST_INTRO:
				if (doAnim) {
					mHomeTestFragment.setHeartrate(mgr.getTestHeartrate());
				}
				this.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.anim_in_from_right,R.animator.anim_out_to_left,R.animator.anim_in_from_left,R.animator.anim_out_to_right)
				.replace(R.id.container, mHomeTestFragment)
				.commit();
				break;
				
			case RESULTS:
				// Results come from the config rather than from listener arguments, so a redrawn
				// results page shows the stored values.
				mResultsFragment.setResults(mgr.getMaxHeartrate(), mgr.getRestingHeartrate());
				this.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.anim_in_from_right,R.animator.anim_out_to_left,R.animator.anim_in_from_left,R.animator.anim_out_to_right)
				.replace(R.id.container, mResultsFragment)
				.commit();
				break;
				
			case FIELD_TEST:
				if (doAnim) {
					mTestFragment.startTest(TestType.FIELD);
				}
				this.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.anim_in_from_right,R.animator.anim_out_to_left,R.animator.anim_in_from_left,R.animator.anim_out_to_right)
				.replace(R.id.container, mTestFragment)
				.commit();
				break;
			case HOME_TEST:
				if (doAnim) {
					mTestFragment.startTest(TestType.HOME);
				}
				this.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.anim_in_from_right,R.animator.anim_out_to_left,R.animator.anim_in_from_left,R.animator.anim_out_to_right)
				.replace(R.id.container, mTestFragment)
				.commit();
				break;
			// NULL leaves the test-type fragment from onCreate in place.
			case NULL:
				break;
			default:
				break;
			}


		}
	}

	@Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			final FragmentManager fmgr = getFragmentManager();
			if (fmgr != null) {
				// Up pops the back stack when it has an entry; otherwise the activity finishes.
				if (!fmgr.popBackStackImmediate()) {
					finish();
				}
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	public static class HeartratePickerDialog {
		
		private static class HeartratePicker extends NumberPicker {
			
			public HeartratePicker(Context context, int bpm) {
				super(context);
				
				// Picker indexes 0..180 map to 40..220 bpm through the displayed strings. Example:
				// an initial 250 is clamped to 220, which selects index 180, and getBpm adds the
				// 40 back.
				final int MIN_BPM = 40;
				final int MAX_BPM = 220;
				final int BPM_RANGE = MAX_BPM - MIN_BPM;
				
				if (bpm < MIN_BPM)
					bpm = MIN_BPM;
				else if (bpm > MAX_BPM)
					bpm = MAX_BPM;
				
				final List<String> values = new ArrayList<String>();
				for (int i = MIN_BPM; i <= MAX_BPM; i++)
					values.add(i + " bpm");
				setDisplayedValues(values.toArray(new String[values.size()]));
				setMinValue(0);
				setMaxValue(BPM_RANGE);
				setWrapSelectorWheel(true);
				setValue(bpm - MIN_BPM);
			}
			
			public int getBpm() {
				// This 40 must match MIN_BPM in the constructor.
				return getValue() + 40;
			}
		}
		
		public interface HeartratePickerListener {
			public void onValueSelected(int bpm);
		}
		
		/**
		 * Only the positive button reports the chosen bpm to the listener; cancel just closes the
		 * dialog.
		 */
		public static void show2(@NonNull Context context, final @NonNull String title, final @NonNull String okText, @NonNull String cancelText, final int initBpm, final @NonNull HeartratePickerListener listener) {
			final HeartratePicker picker = new HeartratePicker(context, initBpm);

			new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(picker)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						listener.onValueSelected(picker.getBpm());
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			
		}
	}
	
	private void updatePairingStatus() {
		// Outside the results step, the pairing progress view is shown while the current instant
		// heart-rate value is invalid, and hidden when it is valid.
		if (!(mState == FragmentState.RESULTS)) {
			StdValue heartRate = com.ralrevio.support.managers.ValueManager.getValue(CruxDefn.instant(CruxDataType.HEARTRATE));
			View v = findView(R.id.hrcalibration_pairhr_prog);

			if (!heartRate.isValid()) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		} 
	}
	
}
