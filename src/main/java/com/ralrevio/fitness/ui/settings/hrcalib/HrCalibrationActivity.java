/*
 * Runs a heart-rate calibration flow as a state machine. A TestState value selects which fragment
 * occupies the container, and the fragment listener callbacks set the next state, save results
 * through HrCalibrationSession and call updateFragment. Fragment swaps happen only between
 * onPostResume and onSaveInstanceState, guarded by the resumed flag. The state name is saved in
 * the bundle so a recreated activity reshows the same step. Alongside this, connectToMonitor
 * drives the sensor link: it waits for the sensor service, launches device discovery when no
 * device is known, and connects once both are available.
 */
package com.ralrevio.fitness.ui.settings.hrcalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.time.Time;
import com.ralrevio.connector.link.sensor.ConnectionListener;
import com.ralrevio.connector.link.sensor.FirmwareUpdateInfo;
import com.ralrevio.connector.link.sensor.params.SensorProduct;
import com.ralrevio.connector.sensors.SensorType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.data.store.HrCalibrationSession;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.settings.DeviceDiscoveryActivity;

public class HrCalibrationActivity extends BaseActivity implements TestResultListener, HomeTestListener, TestFailureListener, FieldTestListener, TestExitListener {
	
	/**
	 * Request code matched in onActivityResult to recognise the discovery result.
	 */
	private final static int DISCOVER_DEVICE_REQUEST_CODE = 0;
	
	/*
	 * Android methods
	 */
	
	@Override
	protected Logger getLogger() {
		return LOG;
	}

	@Override
	protected boolean requiresSensor() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.d("onCreate");
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hr_calibration);
		
		// New fragment instances are made on every creation; updateFragment swaps them in for the
		// restored state once the activity is resumed.
		testTypeFragment = new TestTypeFragment();
		homeTestIntroFragment = new HomeTestIntroFragment();
		resultsFragment = new ResultsFragment();
		testProgressFragment = new TestProgressFragment();
		fieldTestIntroFragment = new FieldTestIntroFragment();
		
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, testTypeFragment)
			.commit();
		} else {
			String savedState = savedInstanceState.getString(K_NAME);
			if (savedState != null) {
				// valueOf throws if the saved name is not a TestState constant; the name comes
				// from onSaveInstanceState below.
				state = TestState.valueOf(savedState);
			}
			// A recreated activity takes over the restored test fragment, so Back, onDestroy and
			// updateFragment reach the one on screen.
			Fragment current = getFragmentManager().findFragmentById(R.id.container);
			if (current instanceof TestProgressFragment) {
				testProgressFragment = (TestProgressFragment) current;
			}
		}
		
		// First of three callers of connectToMonitor; if the sensor service is not bound yet,
		// onSensorServiceBound retries.
		connectToMonitor();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each failure to get a usable device from discovery finishes the activity, since
		// requiresSensor is true. Success re-enters connectToMonitor at the connect step.
		if (requestCode == DISCOVER_DEVICE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String connectionParamsStr = data.getStringExtra("DISCOVERED_DEVICE_INTENT_KEY");
				if (connectionParamsStr != null) {
					connectionParams = SensorProduct.parse(connectionParamsStr);
					if (connectionParams != null) {
						connectToMonitor();
					} else {
						LOG.d("onActivityResult failed to parse ConnectionParams");
						finish();
					}
				} else {
					LOG.error("onActivityResult ConnectionParams not found in result");
					finish();
				}
			} else {
				LOG.d("onActivityResult DISCOVER_DEVICE_REQUEST_CODE NOK, finishing");
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		LOG.d("onDestroy");
		
		super.onDestroy();
		
		if (sensorConnection != null) {
			LOG.d("onDestroy disconnecting sensor");
			sensorConnection.disconnect();
		}
		
		// testProgressFragment is assigned in onCreate, so it is non-null here.
		testProgressFragment.stopTest();
	}
	
	/**
	 * True only between onPostResume and onSaveInstanceState; a fragment commit after state has
	 * been saved would throw.
	 */
	private boolean resumed = false;
	
	@Override
	protected void onPostResume() {
		LOG.d("onPostResume");
		
		super.onPostResume();
		
		resumed = true;
		
		// animate is false here, so the current step's fragment is reshown without calling
		// setMaxHeartrate or setTestType again. In the NULL state nothing changes and the fragment
		// added in onCreate stays.
		updateFragment(false);
	}
	
	private static final String K_NAME = "mState";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LOG.d("onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
		
		resumed = false;
		
		outState.putString(K_NAME, state.name());
	}
	
	@Override
	protected void onSensorServiceBound(SensorManagerService sensorManager) {
		super.onSensorServiceBound(sensorManager);
		
		connectToMonitor();
	}
	
	@Override
	public void onBackPressed() {
		// Only a running test asks for confirmation, and the dialog listeners receive this
		// activity to cancel or continue. Otherwise default Back applies, and updateFragment puts
		// nothing on the back stack.
		boolean running = testProgressFragment.isRunning();
		
		LOG.d("onBackPressed running=", running);
		
		if (running) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.hr_calib_cancel_test_title)
			.setMessage(R.string.hr_calib_cancel_test_desc)
			.setPositiveButton(R.string.hr_calib_yes, new CancelTestListener(this))
			.setNegativeButton(R.string.hr_calib_no, new ContinueTestListener(this))
			.create().show();
		} else {
			super.onBackPressed();
		}
	}
	
	static final Logger LOG = new Logger("HrCalibrationActivity");
	
	TestProgressFragment testProgressFragment;
	
	private TestTypeFragment testTypeFragment;
	
	private FieldTestIntroFragment fieldTestIntroFragment;
	
	private HomeTestIntroFragment homeTestIntroFragment;
	
	private ResultsFragment resultsFragment;
	
	private TestState state = TestState.NULL;
	
	private SensorProduct connectionParams;
	
	private FirmwareUpdateInfo sensorConnection;
	
	private final ConnectionListener sensorListener = new SensorListener(this);
	
	/**
	 * Advances at most one step per call: with no service it waits, with no device parameters it
	 * starts discovery, and with no connection it connects. Once connected, further calls do
	 * nothing.
	 */
	private void connectToMonitor() {
		SensorManagerService sensorManager = getSensorManager();
		
		if (sensorManager == null) {
			LOG.d("checkConnectToHeartrateMonitor mSensorManager null, waiting");
		} else if (connectionParams == null) {
			LOG.d("checkConnectToHeartrateMonitor mConnectionParams null, discovering");
			DeviceDiscoveryActivity.launchDiscoveryMode(this, DISCOVER_DEVICE_REQUEST_CODE, SensorType.Heartrate);
		} else if (sensorConnection == null) {
			LOG.d("checkConnectToHeartrateMonitor mSensorConnection null, connecting");
			sensorConnection = sensorManager.connect(connectionParams, sensorListener);
		}
	}
	
	@Override
	public void onExitTest() {
		finish();
	}
	
	@Override
	public void onTestTypeSelected(TestType testType) {
		LOG.d("onTestTypeSelected", testType);
		
		// Field tests first show the field intro; every other type goes to the home-test intro.
		if (testType.isField()) {
			state = TestState.FIELD_TEST_INTRO;
			updateFragment(true);
		} else {
			state = TestState.HOME_TEST_INTRO;
			updateFragment(true);
		}
	}
	
	@Override
	public void onHomeTestCompleted(Time heartRateResetTime, int leftTimeRemaining) {
		// Stores the home test's reset time and remaining time, then shows the progress fragment
		// in home mode.
		HrCalibrationSession session = new HrCalibrationSession(this);
		session.setHeartRateResetTime(heartRateResetTime);
		session.setTimeRemaining(leftTimeRemaining);
		session.save();

		state = TestState.HOME_TEST;
		updateFragment(true);
	}
	
	@Override
	public void onFieldTestSelected() {
		state = TestState.FIELD_TEST;
		updateFragment(true);
	}
	
	@Override
	public void onFieldTestSaved(int maxHR) {
		HrCalibrationSession session = new HrCalibrationSession(this);
		session.setTestResult(maxHR);
		// Both field-test endings mark the session calibrated and go to RESULTS. This one marks
		// the session saved; the entered variant below marks it entered and also stores resting
		// and maximum heart rate.
		session.markSaved();
		session.markCalibrated();
		session.save();
		
		state = TestState.RESULTS;
		updateFragment(true);
	}
	
	@Override
	public void onFieldTestEntered(int age, int restingheartRateHome, int maxHR) {
		HrCalibrationSession session = new HrCalibrationSession(this);
		session.setTestResult(maxHR);
		session.setRestingHeartrate(restingheartRateHome);
		session.setMaxHeartrate(maxHR);
		session.markEntered();
		session.markCalibrated();
		session.save();
		
		state = TestState.RESULTS;
		updateFragment(true);
	}
	
	@Override
	public void onTestFailed() {
		// The dialog's dismiss and OK listeners receive this activity and decide what follows the
		// failure.
		new AlertDialog.Builder(this)
		.setTitle(R.string.hr_calib_test_failed_title)
		.setMessage(R.string.hr_calib_test_failed_desc)
		.setOnDismissListener(new FailureDismissListener(this))
		.setPositiveButton(R.string.hr_calib_ok, new FailureOkListener(this))
		.create().show();
	}

	private void updateFragment(boolean animate) {
		if (!resumed) {
			return; // Only update fragment after onResume and setting the content view
		}
		
		// A new session is built on each call, so RESULTS reads the values the listener callbacks
		// saved just before.
		HrCalibrationSession session = new HrCalibrationSession(this);
		
		switch (state) {
		
		
		case RESULTS:
			resultsFragment.setResults(session.getTestResult(), session.getResultDetail());
			
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
			.replace(R.id.container, resultsFragment)
			.commit();
			
			break;
		case HOME_TEST_INTRO:
			// animate is true only for calls from the listener callbacks, and only those calls
			// push data into the intro and progress fragments.
			if (animate) {
				homeTestIntroFragment.setMaxHeartrate(session.getMaxHeartrate());
			}
			
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
			.replace(R.id.container, homeTestIntroFragment)
			.commit();
			break;
		case HOME_TEST:
			if (animate) {
				testProgressFragment.setTestType(TestType.HOME);
			}
			
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
			.replace(R.id.container, testProgressFragment)
			.commit();
			break;
		case FIELD_TEST_INTRO:
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
			.replace(R.id.container, fieldTestIntroFragment)
			.commit();
			break;
		case FIELD_TEST:
			if (animate) {
				testProgressFragment.setTestType(TestType.FIELD);
			}
			
			getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
			.replace(R.id.container, testProgressFragment)
			.commit();
			
			break;
		// NULL and any other state leave the container as it is.
		default:
			break;
		}
	}

	/**
	 * Convenience method for launching this Activity.
	 */
	public static void launch(Activity activity) {
		// No device is passed; the sensor is chosen through discovery when connectToMonitor finds
		// no connection parameters.
		LOG.d("launch");
		activity.startActivity(new Intent(activity, HrCalibrationActivity.class));
	}
}
