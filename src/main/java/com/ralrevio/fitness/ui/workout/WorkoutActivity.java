/*
 * Runs a live workout screen that binds to the sensor manager service, drives the current session
 * through start, pause, resume, lap and stop, and shows workout pages in a swipeable pager. Most
 * methods reach the session through getSession2, which returns null when the service is not
 * connected or has no session, so callers check for that. The pager is filled only in
 * onSensorManagerConnected, after which refreshControls syncs buttons, lock state and page to the
 * session state. The settings and device status panels slide the main view down, and activePanel
 * records which one is open. Back presses, finish and the end-of-workout dialog all release or
 * finish the session before leaving.
 */
package com.ralrevio.fitness.ui.workout;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.analysis.stats.StatType;
import com.ralrevio.fitness.data.entity.PageConfiguration;
import com.ralrevio.fitness.data.model.Lap;
import com.ralrevio.fitness.data.model.Profile;
import com.ralrevio.fitness.data.model.WorkoutType;
import com.ralrevio.fitness.pages.PageFactory;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.SensorManagerActivity;
import com.ralrevio.fitness.ui.SpindownDialogFragment;
import com.ralrevio.fitness.ui.history.WorkoutDetailsActivity;
import com.ralrevio.fitness.util.UnitFormatter;
import com.ralrevio.hardware.ConnectionType;
import com.ralrevio.support.view.FadeAnimator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkoutActivity extends SensorManagerActivity implements WorkoutPageHost {

	final static com.ralrevio.common.log.Logger LOG = new com.ralrevio.common.log.Logger("WorkoutActivity");

	private static final int MAX_ITEMS = 25;

	/**
	 * Logs a warning and returns null either when the service is not bound yet or when it holds no
	 * session, so every caller must handle null.
	 */
	final com.ralrevio.fitness.sensor.management.Session getSession2() {
		com.ralrevio.fitness.sensor.management.Session session = null;

		SensorManagerService sensorManager = getSensorManager();

		if (sensorManager != null) {
			session = sensorManager.getSession();
			if (session == null) {
				LOG.warn("getSession Session is null");
			}
		} else {
			LOG.warn("getSession SensorManagerService is null");
		}

		return session;
	}

	private LinearLayout settingsPanel;
	ImageButton lockButton;
	View lapSummary;

	private ViewPager workoutPager;
	private WorkoutPagerAdapter pagerAdapter;

	final Handler hideHandler = new Handler();
	/**
	 * Posted on hideHandler to hide the lap summary, so a newer lap can cancel and repost it.
	 */
	final Runnable hideLapSummaryTask = new HideLapSummaryRunnable(this);

	/**
	 * The panel currently shown or sliding in, or null when none is; it is set at the start of an
	 * animation rather than its end.
	 */
	private View activePanel = null;

	private ViewPager.OnPageChangeListener pageChangeListener = new WorkoutPageChangeListener(this);

	long timestamp = 0;

	final Handler panelHandler = new Handler();

	final Runnable panelTask = new PanelTask(this);

	private View.OnTouchListener lockTouchListener = new LockButtonTouchListener(this);

	final Handler animationHandler = new Handler();

	/**
	 * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so
	 * the two calls must stay paired.
	 */
	private final BroadcastReceiver firmwareReceiver = new FirmwareUpdateReceiver(this);

	private final com.ralrevio.fitness.sensor.management.SensorManagerListener sensorListener = new WorkoutSensorListener(this);

	/**
	 * Shared by onPrepareOptionsMenu, which hides the music item when no app resolves it, and
	 * openMusicPlayer, which starts it.
	 */
	final Intent musicIntent = Intent.makeMainSelectorActivity("android.intent.action.MAIN",
			"android.intent.category.APP_MUSIC");

	/**
	 * Makes the firmware dialog appear at most once per activity instance, since only
	 * showFirmwareUpgradeDialog sets it and nothing shown clears it.
	 */
	private boolean firmwareDialogShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.debug("onCreate");

		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.workout_activity);

		// Without the database the profile and page configuration cannot load, so the activity
		// closes before wiring any views; finish also releases any session.
		if (!com.ralrevio.fitness.util.DatabaseManager.isInitialized()) {
			LOG.warn("onCreate DatabaseManager not initialized");

			finish();
			return;
		}

		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		final Profile sp = Profile.getCurrent(this);
		actionBar.setIcon(sp.getSportType().getIcon(this, -1));
		actionBar.setTitle(sp.getName());

		// Workout specific views
		lockButton = (ImageButton) findViewById(R.id.wa_lock_button);
		lockButton.setOnTouchListener(lockTouchListener);

		settingsPanel = (LinearLayout) findViewById(R.id.wa_settings);
		// Both panels start invisible and only show through togglePanel's animations.
		settingsPanel.setVisibility(View.INVISIBLE);
		View dspl = findViewById(R.id.wa_device_status);
		dspl.setVisibility(View.INVISIBLE);

		lapSummary = findViewById(R.id.wa_lap_summary);
		lapSummary.setVisibility(View.GONE);

		workoutPager = (ViewPager) findViewById(R.id.wa_viewpager_workout_pager);

		findViewById(R.id.ls_dismiss).setOnClickListener(new DismissLapSummaryClickListener(this));

		findViewById(R.id.wa_button_workout_start).setOnClickListener(new StartWorkoutClickListener(this));

		// Register for a firmwareUpgradeReceiver
		final IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ralrevio.fitness.action.FIRMWARE_UPDATE_REQUIRED");
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(firmwareReceiver, mIntentFilter);

		// Pairs with unregister in onDestroy.
		sensorListener.register(this);

		try {
			// Makes the hardware volume keys control music volume while this screen is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			LOG.error("onCreate Exception", e.getMessage());
			e.getMessage();
		}
	}

	@Override
	protected void onDestroy() {
		LOG.debug("onDestroy");

		super.onDestroy();

		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(firmwareReceiver);

		sensorListener.unregister();
	}

	@Override
	protected void onStart() {
		LOG.debug("onStart");

		super.onStart();

		// Keeps the display on only while the activity is visible; onStop clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		LOG.debug("onStop");

		super.onStop();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed() {

		// An open panel takes the back press first, so back closes the panel before it can end or
		// leave the workout.
		if (activePanel != null) {
			hidePanel(activePanel);
		} else if (!handleBackNavigation()) {

			// Reached when the workout is stopped or the session or service is missing; the
			// session is released before the default back handling closes the screen.
			final com.ralrevio.fitness.sensor.management.Session session = getSession2();
			if (session != null) {
				session.release();
			}

			super.onBackPressed();
		}
	}

	/**
	 * Responds to back navigation while workout is live.
	 * 
	 * @return - if workout is stopped, returns false, so processing can continue as per normal back pressed behaviour.
	 */
	private boolean handleBackNavigation() {
		// Returns false when the service or session is null, after reporting the error, so the
		// back press still closes the screen instead of doing nothing.
		boolean handled = false;

		if (getSensorManager() == null) {
			com.ralrevio.fitness.util.ErrorReporter.getInstance(this).report(LOG.getTag(), "handleBackUpNav", "getSensorManager() is null");
		} else {

			final com.ralrevio.fitness.sensor.management.Session session = getSession2();
			if (session == null) {
				com.ralrevio.fitness.util.ErrorReporter.getInstance(this).report(LOG.getTag(), "handleBackUpNav", "session is null");
			} else {

				switch (session.getState()) {
				// An active workout is paused first and then falls into the PAUSED case, so both
				// states end up showing the end-workout dialog.
				case ACTIVE:
					this.pauseWorkout();
					// falls through
				case PAUSED:
					showEndWorkoutDialog(true);
					handled = true;
					break;
				case STOPPED:
					handled = false;
					break;
				default:
					throw new AssertionError("Unexpected enum constant " + session.getState());
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.workout_activity, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		PackageManager packageManager = getPackageManager();
		// If no installed activity handles the music selector intent, the menu item is removed so
		// the user cannot start an intent that resolves to nothing.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(musicIntent, 0);
		if (activities.isEmpty()) {
			menu.removeItem(R.id.wa_music);
		}

		return true;
	}

	@Override
	protected void onSensorManagerConnected(SensorManagerService sensorManager) {
		super.onSensorManagerConnected(sensorManager);

		// Without a session there is nothing to show, so the activity closes.
		final com.ralrevio.fitness.sensor.management.Session session = getSession2();
		if (session == null) {
			LOG.warn("onSensorManagerConnected getSession() returned null");
			// end activity
			finish();
			return;
		}

		final Profile sp = session.getProfile();

		final PageConfiguration profile = sp.getPageConfiguration();

		final List<Object> items = new ArrayList<Object>();
		if (profile != null) {
			try {
				// Reloads the configuration row from the database before building pages; on
				// SQLException the list stays empty and the pager shows no pages.
				com.ralrevio.fitness.util.DatabaseManager.getHelper().getDao(PageConfiguration.class).refresh(profile);
				items.addAll(PageFactory.createPages(profile));

				// Only sets the default page when the session has no index yet, so a page chosen
				// earlier in this session survives a reconnect.
				if (session.getPageIndex() < 0) {
					session.setPageIndex(profile.getDefaultPage());
				}
			} catch (SQLException e) {
				LOG.error(e.toString());
			}
		}

		pagerAdapter = new WorkoutPagerAdapter(getFragmentManager(), items);

		workoutPager.setAdapter(pagerAdapter);

		// Bind the indicator to the adapter
		UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) findViewById(R.id.wa_indicator);
		titleIndicator.setViewPager(workoutPager);
		titleIndicator.setOnPageChangeListener(pageChangeListener);
		refreshControls();
		// Makes the menu be prepared again, re-running the music-app check.
		invalidateOptionsMenu();

		// Bluetooth is checked only when the profile has at least one BTLE sensor.
		if (!sp.getSensors(ConnectionType.BTLE).isEmpty()) {
			checkBluetooth();
		}

	}

	/**
	 * Sets the start button, the pause/resume and lap/stop buttons, the paused popup, the lock
	 * icon and the current page from the session's state; callers run it after every state change.
	 */
	final void refreshControls() {
		final com.ralrevio.fitness.sensor.management.Session session = getSession2();

		final View navStart = findViewById(R.id.wa_button_workout_start);
		final Button navStop = (Button) findViewById(R.id.wa_right_button);
		final Button navLap = (Button) findViewById(R.id.wa_left_button);

		// With no session all three controls are disabled and the rest of the layout is left as it
		// was.
		if (session == null) {
			// Disable everything if null session...
			navStart.setEnabled(false);
			navStop.setEnabled(false);
			navLap.setEnabled(false);
		} else {
			navStart.setEnabled(true);
			navStop.setEnabled(true);
			navLap.setEnabled(true);

			switch (session.getState()) {
			case STOPPED:
				navStart.setVisibility(View.VISIBLE);

				findViewById(R.id.wa_layout_workout_control_active).setVisibility(View.GONE);
				findViewById(R.id.wa_paused_popup).setVisibility(View.INVISIBLE);
				break;
			case ACTIVE:
				navStart.setVisibility(View.GONE);

				findViewById(R.id.wa_layout_workout_control_active).setVisibility(View.VISIBLE);
				findViewById(R.id.wa_paused_popup).setVisibility(View.INVISIBLE);

				navStop.setBackgroundResource(R.drawable.button_stop);
				navStop.setText(R.string.workout_pause);

				navStop.setOnClickListener(new PauseClickListener(this));

				navLap.setBackgroundResource(R.drawable.button_other);
				// The lap button's text shows the session's current lap number, e.g. "Lap 3"
				// during the third lap.
				navLap.setOnClickListener(new LapClickListener(this, session));

				String lapText = getString(R.string.workout_lap);
				navLap.setText(lapText + " " + session.getLapNumber());

				break;

			case PAUSED:
				navStart.setVisibility(View.GONE);

				findViewById(R.id.wa_layout_workout_control_active).setVisibility(View.VISIBLE);
				findViewById(R.id.wa_paused_popup).setVisibility(View.VISIBLE);

				navStop.setBackgroundResource(R.drawable.button_go);
				navStop.setText(R.string.workout_resume);

				navStop.setOnClickListener(new ResumeClickListener(this));

				// While paused the left button becomes Stop and the right button becomes Resume,
				// reusing the two active-state buttons.
				navLap.setBackgroundResource(R.drawable.button_stop);
				navLap.setText(R.string.workout_stop);

				navLap.setOnClickListener(new StopClickListener(this));

				break;
			}

			ImageButton lb = (ImageButton) findViewById(R.id.wa_lock_button);

			// Locking overrides the enabled state set above, so a locked session ignores taps on
			// both control buttons while the start button stays enabled.
			if (session.isLocked()) {
				lb.setImageResource(R.drawable.ic_action_lock_closed);
				navStop.setEnabled(false);
				navLap.setEnabled(false);
				navStop.setTextColor(getResources().getColor(R.color.disabled));
				navLap.setTextColor(getResources().getColor(R.color.disabled));
			} else {
				lb.setImageResource(R.drawable.ic_action_lock_open);
				navStop.setEnabled(true);
				navLap.setEnabled(true);
				navStop.setTextColor(getResources().getColor(R.color.white));
				navLap.setTextColor(getResources().getColor(R.color.white));
			}

			int currIdx = session.getPageIndex();

			// An index of -1 means no page was chosen yet; profiles that start on the second page
			// get 1, the rest get 0.
			if (currIdx == -1) {
				// If index==-1 then set index to 0 or 1 depending on the current profile
				final Profile sp = Profile.getCurrent(this);
				currIdx = (sp.startsOnSecondPage()) ? 1 : 0;
			}

			workoutPager.setCurrentItem(currIdx);
		}
	}

	@Override
	public void showSecondPage() {
		workoutPager.setCurrentItem(1, true);
	}

	/**
	 * stopWorkout is passed only to the cancel listener.
	 */
	private void showEndWorkoutDialog(final boolean stopWorkout) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.workout_end_dialog_title);

		builder.setNeutralButton(R.string.workout_cancel, new CancelEndWorkoutListener(this, stopWorkout));

		int msgResId;
		int opt1ResId;
		int opt2ResId;
		// Workout duration up to now, in milliseconds, picks the dialog variant.
		long normalizedDuration = getSession2().getWorkout().getDuration(TimeInstant.now()).asMs();

		// Under five minutes (e.g. 240000 ms) the dialog offers Save and Discard; at or over
		// 300000 ms it offers only Yes, and opt2ResId of 0 suppresses the negative button.
		if (normalizedDuration < 300000L) { // 5 * 60 * 1000
			msgResId = R.string.workout_end_dialog_message_short;
			opt1ResId = R.string.workout_save;
			opt2ResId = R.string.workout_discard;
		} else {

			msgResId = R.string.workout_end_dialog_message_long;
			opt1ResId = R.string.workout_yes;
			opt2ResId = 0;
		}

		builder.setMessage(msgResId);
		builder.setPositiveButton(opt1ResId, new SaveWorkoutListener(this));

		if (opt2ResId != 0) {
			builder.setNegativeButton(opt2ResId, new DiscardWorkoutListener(this));
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Saving finishes the workout, gets its id and opens the details screen for it; discarding
	 * just finishes it; either way this activity then closes.
	 */
	private void endWorkout(boolean saveWorkout) {
		LOG.debug("endWorkoutAndFinish saveWorkout=", saveWorkout);

		com.ralrevio.fitness.sensor.management.Session session = getSession2();

		if (session != null) {
			if (saveWorkout) {
				long wid = session.finishWorkout(true);
				WorkoutDetailsActivity.start(this, wid, true);
			} else {
				session.finishWorkout(false);
			}
		} else {
			LOG.error("endWorkoutAndFinish getSession() returned null");
		}

		finish();
	}

	/**
	 * Sets the text for the given item in the lap summary view. If the text is null, the view will set to
	 * GONE, otherwise it will be VISIBLE with the requested value.
	 *
	 * @param id
	 *            Resource id of the layout containing the text view to set.
	 * @param text
	 *            - The text to set the text view to, if null, the view will be set to GONE.
	 */
	private void setSummaryText(int id, String text) {

		// Expects the layout's second child (index 1) to be the value TextView; the first child is
		// left untouched.
		LinearLayout ll = (LinearLayout) findViewById(id);
		if (text != null) {
			ll.setVisibility(View.VISIBLE);
			TextView tv = (TextView) ll.getChildAt(1);
			tv.setText(text);
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the lap summary panel from the last completed lap, hides rows with no valid data,
	 * fades the panel in and schedules it to hide after five seconds.
	 */
	final void showLapSummary() {

		com.ralrevio.fitness.sensor.management.Session session = getSession2();
		if (session == null) {
			LOG.error("showLapSummary getSession() returned null");
			return;
		}
		if (!session.getWorkout().isActive()) {
			LOG.error("showLapSummary workout is NOT active");
			return;
		}

		Lap lap = session.getWorkout().getPreviousLap(); // When the lap key is pressed, we are still in the new lap, so grab times from the
									// previous lap instead.

		if (lap == null) {
			LOG.error("showLapSummary lap is null");
			return;
		}
		// Number
		setSummaryText(R.id.ls_lapnumber, (session.getWorkout().getLapCount() - 1) + "");

		// Time, HH:mm:ss if >1 hr and mm:ss is <1 hr
		setSummaryText(R.id.ls_time, lap.getDuration().format("[HH]:[mm]:[ss]", "[mm]:[ss]", "[s] seconds"));

		com.ralrevio.common.datatypes.Rate hr = lap.getHeartRate(StatType.AVG);
		// Rows are hidden rather than showing zeros: heart rate, distance and power need a valid
		// value, cadence must be above zero.
		setSummaryText(R.id.ls_heartrate, (hr.isValid()) ? (int) hr.asPerMinute() + " bpm" : null);

		double cadence = lap.getCadence(StatType.AVG).asPerMinute();
		setSummaryText(R.id.ls_cadence, (cadence > 0) ? (int) cadence + " rpm" : null);

		boolean metricUnits = session.getUserSettings().useMetric;

		String paceStr = null;
		String speedStr = null;
		// Only one of pace or speed gets text, picked by the workout type; if the lap has no speed
		// both rows are hidden.
		if (lap.hasSpeed()) {
			final WorkoutType type = session.getWorkout().getSettings().getWorkoutType();

			final com.ralrevio.common.datatypes.Speed paceSpeed = lap.getSpeed(StatType.AVG);

			if (type.usesPace()) {
				paceStr = UnitFormatter.formatPace(paceSpeed.asPace(), metricUnits);
			} else {
				speedStr = UnitFormatter.formatSpeed(paceSpeed.asMetersPerSecond(), metricUnits);
			}
		}

		setSummaryText(R.id.ls_pace, paceStr);
		setSummaryText(R.id.ls_speed, speedStr);

		com.ralrevio.common.datatypes.Distance dist = lap.getDistance();
		setSummaryText(R.id.ls_distance, (dist.isValid()) ? UnitFormatter.formatDistance(dist.asMeters(), metricUnits) : null);

		com.ralrevio.common.datatypes.Power power = lap.getPower(StatType.AVG);
		setSummaryText(R.id.ls_power, (power.isValid()) ? (int) power.asWatts() + " watts" : null);

		// Animate in lapSummary panel.
		FadeAnimator.fadeIn(new View[] { lapSummary });

		// Automatically hide lapSummary after 5 seconds
		hideHandler.removeCallbacks(hideLapSummaryTask);
		hideHandler.postDelayed(hideLapSummaryTask, 5000);
	}

	public void toggleSensorPanel(MenuItem item) {
		View dspl = findViewById(R.id.wa_device_status);
		togglePanel(dspl);
	}

	public void toggleSettingsDisplay(MenuItem item) {
		togglePanel(settingsPanel);
	}

	/**
	 * No panel open shows the requested one; the same panel closes it; a different panel closes
	 * the open one and shows the new one once the hide animation ends.
	 */
	private void togglePanel(View panelToShow) {

		if (activePanel == null) {
			showPanel(panelToShow);
		} else if (activePanel.equals(panelToShow)) {
			hidePanel(activePanel);
		} else {
			hidePanel(activePanel).withEndAction(new ShowPanelRunnable(this, panelToShow));
		}
	}

	private ViewPropertyAnimator showPanel(final View panelToShow) {
		// Slides the main view down by the panel's height and dims it to 75% opacity to reveal the
		// panel.
		ViewPropertyAnimator pva = findViewById(R.id.wa_main).animate().translationY(panelToShow.getHeight())
				.alpha((float) .75).setListener(new ShowPanelAnimatorListener(this, panelToShow));

		// Set before the animation runs, so a back press or toggle during the animation already
		// sees this panel as open.
		activePanel = panelToShow;
		return pva;
	}

	private ViewPropertyAnimator hidePanel(final View panelToHide) {

		// Returns the animator so togglePanel can chain an end action that shows the next panel.
		ViewPropertyAnimator pva = findViewById(R.id.wa_main).animate().translationY(0).alpha(1)
				.setListener(new HidePanelAnimatorListener(this, panelToHide));

		activePanel = null;
		return pva;
	}

	public void openMusicPlayer(MenuItem item) {
		// The flag is added to the shared intent so the music app starts in its own task.
		musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(musicIntent);
	}

	public void pauseWorkout() {
		this.getSession2().pause();
		refreshControls();
	}

	public void resumeWorkout() {
		this.getSession2().resume();
		refreshControls();
	}

	public void calibrateKICKR(View v) {
		// Any open panel is hidden, and the session's spindown controller reports to the dialog
		// before it is shown.
		final FragmentManager fm = getFragmentManager();
		final SpindownDialogFragment fragment = new SpindownDialogFragment();

		if (activePanel != null)
			hidePanel(activePanel);

		getSession2().getSpindownController().setListener(fragment);
		fragment.show(fm, "fragment_kickr_spindown");
	}

	public void showFirmwareUpgradeDialog(final com.ralrevio.hardware.device.firmware.FirmwareUpdate firmwareBundle) {
		final com.ralrevio.fitness.sensor.management.Session sm = getSession2();
		// Skipped while a workout is in progress or once a firmware dialog has already been shown
		// in this activity.
		if ((sm != null && sm.isWorkoutInProgress()) || firmwareDialogShown)
			return;

		firmwareDialogShown = true;

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String title = getString(R.string.title_dialog_firmware_upgrade);
		builder.setTitle(title + " " + firmwareBundle.getVersion());
		builder.setMessage(R.string.content_dialog_firmware_upgrade);
		// The negative button has no listener, so declining only closes the dialog.
		builder.setPositiveButton(R.string.action_firmware_upgrade_positive, new FirmwareUpgradeClickListener(this, firmwareBundle));
		builder.setNegativeButton(R.string.action_firmware_upgrade_negative, null);

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void launch(final Activity activity) {
		activity.startActivity(new Intent(activity, WorkoutActivity.class));
	}

	@Override
	public void finish() {
		LOG.debug("finish");
		final com.ralrevio.fitness.sensor.management.Session session = getSession2();
		if (session != null) {
			session.release();
		}
		super.finish();
	}

	@Override
	protected com.ralrevio.common.log.Logger getLogger() {
		return WorkoutActivity.LOG;
	}
}
