/*
 * Runs the live workout screen: a swipeable pager of data pages, start, pause, lap, resume and
 * stop controls, a press-and-hold screen lock, slide-down fan and sensor panels, and a lap summary
 * that shows briefly after each lap. StdSessionManager owns the session, and its null, true or
 * false active state drives updateControls, which rebuilds the buttons every time the session
 * changes, the lock flips or the screen is created. Session events arrive through sessionListener,
 * which is registered in onStart and unregistered in onStop. Ending a workout pauses it, asks
 * whether to save or discard, stops the session and finishes the activity.
 */
package com.ralrevio.fitness.ui.workout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.units.Distance;
import com.ralrevio.common.units.Power;
import com.ralrevio.common.units.Rate;
import com.ralrevio.common.units.Speed;
import com.ralrevio.common.units.TimeUtil;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.pages.PageConfiguration;
import com.ralrevio.fitness.db.pages.WFWorkoutPage;
import com.ralrevio.fitness.db.tables.WFProfile;
import com.ralrevio.fitness.db.tables.WorkoutType;
import com.ralrevio.fitness.managers.ProfileManager;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.workout.kickr.KickrFragment;
import com.ralrevio.fitness.util.UnitFormatter;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.headwind.HeadwindManager;
import com.ralrevio.support.history.StdWorkoutDetailsActivity;
import com.ralrevio.support.managers.ValueManager;
import com.ralrevio.support.sensors.SensorFilter;
import com.ralrevio.support.sensors.SensorRegistry;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.WorkoutData;
import com.ralrevio.support.stdworkout.WorkoutSession;
import com.ralrevio.support.view.AnimationHelper;
import com.ralrevio.support.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WFWorkoutActivity extends BaseActivity implements MapFragment.OnExitMapListener {

    /**
     * Shared by every instance; log tags in this class use the activity name.
     */
    @NonNull
    private static final Logger2 log = new Logger2("WFWorkoutActivity");

    /**
     * Active time below this, five minutes, counts as a short workout, and the end dialog then
     * offers discard as well as save.
     */
    public static final long shortWorkoutMillis = 300000L;

    /**
     * Selector intent for any app in the music category. onPrepareOptionsMenu drops the music menu
     * item when nothing resolves it, and openMusicPlayer launches it.
     */
    @Nullable
    private static final Intent musicIntent =
            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);

    /**
     * Delay between lock progress updates while the lock button is held, giving about forty
     * updates over the one-second hold.
     */
    private static final int lockUpdateIntervalMs = 25;

    @NonNull
    private WFWorkoutActivityViewPager viewPager;

    /**
     * Index of the page to show. -1 means not chosen yet: onCreate fills it from the page
     * configuration, and updateControls falls back to 0. pageChangeListener keeps it in step with
     * swipes, so updateControls does not jump the pager back to an older page.
     */
    private int currentPage = -1;
    /**
     * The panel that is shown, or being shown, above the main layout; null when no panel is open.
     * onBackPressed and togglePanel read it to decide whether to hide first.
     */
    @Nullable
    private View animatingPanel = null;
    private View lockOverlay;
    private ProgressBar lockProgress;
    /**
     * Set once the headwind sensor query has run, so onServiceBound queries only once.
     */
    private boolean headwindChecked = false;

    /**
     * Carries the pending auto-hide of the lap summary, so it can be cancelled when the summary is
     * dismissed or shown again.
     */
    private final Handler hideLapHandler = new Handler();
    /**
     * Drives lockTicker while the lock button is held.
     */
    private final Handler lockHandler = new Handler();

    /**
     * When true the pause, lap, resume and stop buttons are disabled and back presses are
     * swallowed; a one-second hold on the lock button flips it.
     */
    private boolean locked = false;
    /**
     * Wall-clock time of the ACTION_DOWN that started the current hold; lockTicker measures
     * elapsed time from here.
     */
    private long lockPressStart = 0L;

    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, WFWorkoutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onServiceBound() {
        // Once bound, looks up registered headwind sensors. If there are none,
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, and it then removes the fan
        // item.
        super.onServiceBound();
        if (!headwindChecked) {
            SensorRegistry sensorManager = SensorRegistry.get();

            SensorFilter request =
                    new SensorFilter()
                            .setSensorTypes(new HardwareConnectorTypes.SensorType[]{HardwareConnectorTypes.SensorType.HEADWIND})
                            .build();

            List<?> headwindSensorRegistrations = sensorManager.query(request);
            if (headwindSensorRegistrations.size() < 1) {
                invalidateOptionsMenu();
            }
            headwindChecked = true;
        }
    }

    @Override
    public void onExitMapLeftClicked() {
        log.info("onExitMapLeftClicked");
        int curItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(curItem - 1, true);
    }

    @Override
    public void onExitMapRightClicked() {
        log.info("onExitMapRightClicked");
        int curItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(curItem + 1, true);
    }

    // Used by XML Menu
    @SuppressWarnings("unused")
    public void toggleFanPanel(@NonNull MenuItem menuItem) {
        View fanPanel = findViewById(R.id.wa_fan_control);
        if (fanPanel != null) {
            togglePanel(fanPanel);
        }
    }

    // Used by XML
    @SuppressWarnings("unused")
    public void toggleSensorPanel(@NonNull MenuItem menuItem) {
        View sensorPanel = findViewById(R.id.wa_device_status);
        if (sensorPanel != null) {
            togglePanel(sensorPanel);
        }
    }

    /**
     * Progress runs from 0 to 10000; lockTicker maps each millisecond of the one-second hold to 10
     * units.
     */
    private void setLockProgress(int progress) {
        if (lockProgress == null) {
            log.debug("setLockProgress called before onCreate");
        } else {
            lockProgress.setProgress(progress);
            lockProgress.setMax(10000);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the overlay takes no layout space while the lock button is
     * not held.
     */
    private void setLockVisibility(boolean visible) {
        if (lockOverlay == null) {
            log.debug("setLockVisibility called before onCreate");
        } else {
            if (visible) {
                lockOverlay.setVisibility(View.VISIBLE);
            } else {
                lockOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back closes an open panel first. Otherwise it ends the workout when a session exists, and
     * only with no session does the activity close normally.
     */
    @Override
    public void onBackPressed() {
        if (animatingPanel != null) {
            animatePanelHide(animatingPanel);
            return;
        }

        boolean didEndWorkout = tryEndWorkout();

        if (!didEndWorkout) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate");

        // A window feature must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.workout_activity);

        ViewHelper vh = new ViewHelper(this);

        WFProfile profile = ProfileManager.get().getCurrentProfile();
        // A profile must exist here; its workout type, name and page configuration are read below.
        assert profile != null;

        WorkoutType workoutType = profile.getWorkoutType();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.f(false);
            actionBar.c(false);
            actionBar.a(false);
            actionBar.a(workoutType.tintIcon(this, -1));
            actionBar.a(profile.getName());
        } else {
            log.error("onCreate", "actionBar is null");
        }

        // Press-and-hold lock: ACTION_DOWN shows the progress overlay and starts lockTicker.
        // Lifting or cancelling before the hold completes stops the ticker, resets progress and
        // hides the overlay. Returning true consumes the whole gesture, so the later up and cancel
        // events arrive here.
        vh.getView(R.id.wa_lock_button).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setLockVisibility(true);
                    lockPressStart = System.currentTimeMillis();
                    lockHandler.post(lockTicker);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lockHandler.removeCallbacks(lockTicker);
                    setLockProgress(0);

                    setLockVisibility(false);
                    break;
                }
                return true;
            }
        });

        lockOverlay = vh.getView(R.id.wa_lock_overlay);
        lockProgress = (ProgressBar) vh.getView(R.id.wa_lock_progress);

        // The panels start INVISIBLE rather than GONE, so they stay laid out and animatePanelShow
        // can read their height.
        vh.getView(R.id.wa_fan_control).setVisibility(View.INVISIBLE);
        vh.getView(R.id.wa_device_status).setVisibility(View.INVISIBLE);
        vh.getView(R.id.wa_lap_summary).setVisibility(View.GONE);

        viewPager = (WFWorkoutActivityViewPager) getViewById(R.id.wa_viewpager_workout_pager);

        // Dismissing the lap summary early also cancels its pending auto-hide, so a stale hide
        // cannot run later.
        vh.getView(R.id.ls_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLapHandler.removeCallbacksAndMessages(null);
                AnimationHelper.hide(new View[]{
                        findViewById(R.id.wa_lap_summary)
                });
            }
        });

        // Starting a session switches the controls from the start button to the pause and lap
        // pair.
        vh.getView(R.id.wa_button_workout_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StdSessionManager.get().startSession();
                updateControls();
            }
        });

        // Lets the hardware volume keys adjust the music stream while this screen is shown; a
        // failure is logged and ignored.
        try {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            log.error("onCreate Exception", e.getMessage());
            e.getMessage();
        }

        PageConfiguration pageConfiguration = profile.getPageConfiguration();
        // Pages come only from the profile's configuration. With none, the pager gets an empty
        // list and currentPage stays -1 until updateControls sets it to 0.
        List<Object> pageFragments = new ArrayList<>();
        if (pageConfiguration != null) {
            pageFragments.addAll(WFWorkoutPage.getPagesForConfiguration(pageConfiguration));
            // Keeps a page index already chosen and only applies the configured default when none
            // is set.
            if (currentPage < 0) {
                currentPage = pageConfiguration.getDefaultPageIndex();
            }
        }

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            viewPager.setAdapter(new WorkoutPagerAdapter(fm, pageFragments));
        } else {
            log.error("onServiceBound", "fragment manager is null");
        }

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.wa_indicator);
        if (indicator != null) {
            indicator.setViewPager(viewPager);
            // Page changes are observed through the indicator so currentPage follows the page the
            // user swipes to.
            indicator.setOnPageChangeListener(pageChangeListener);
        } else {
            log.error("onServiceBound", "UnderlinePageIndicator is null");
        }

        updateControls();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workout_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Removes menu items that cannot work: music when no music app resolves the selector, and
        // fan when no headwind sensor is registered.
        super.onPrepareOptionsMenu(menu);

        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> activities = packageManager.queryIntentActivities(musicIntent, 0);
            if (activities != null && activities.isEmpty()) {
                menu.removeItem(R.id.wa_music);
            }
        }

        SensorRegistry sensorManager = SensorRegistry.get();

        SensorFilter request =
                new SensorFilter()
                        .setSensorTypes(new HardwareConnectorTypes.SensorType[]{HardwareConnectorTypes.SensorType.HEADWIND})
                        .build();

        List<?> headwindSensorRegistrations = sensorManager.query(request);
        if (headwindSensorRegistrations.size() < 1) {
            menu.removeItem(R.id.wa_fan);
        } else {
            // A registered headwind sensor found here also marks the check as done, so
            // onServiceBound skips its own query.
            headwindChecked = true;
        }

        return true;
    }

    @Override
    protected void onStart() {
        log.debug("onStart");

        super.onStart();

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            log.error("onStart window is null");
        }

        HeadwindManager.get().start();
        StdSessionManager.get().setForeground(true);
        sessionListener.register(this);
    }

    @Override
    protected void onStop() {
        log.debug("onStop");

        super.onStop();

        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            log.error("onStop window is null");
        }

        HeadwindManager.get().stop();
        StdSessionManager.get().setForeground(false);
        sessionListener.unregister();
    }

    // Used by XML Menu
    @SuppressWarnings("unused")
    public void openMusicPlayer(@NonNull MenuItem menuItem) {
        if (musicIntent == null) {
            log.error("openMusicPlayer no MUSIC_INTENT");
            return;
        }
        // NEW_TASK makes the music app open in its own task rather than on top of the workout.
        musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(musicIntent);
        } catch (Exception e) {
            log.error("openMusicPlayer Exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Each session state change is followed by updateControls so the buttons match the new state.
     */
    public void pauseWorkout() {
        StdSessionManager.get().pauseSession();
        updateControls();
    }

    public void resumeWorkout() {
        StdSessionManager.get().resumeSession();
        updateControls();
    }

    /**
     * Refreshes the workout controls, the lock state and the current page.
     */
    @SuppressLint("SetTextI18n")
    private void updateControls() {
        // Three states come from isActive: null means no session, so only the start button shows;
        // true means running, giving pause on the right and lap on the left; false means paused,
        // showing the paused popup with resume on the right and stop on the left. Click listeners
        // are replaced on every call so they match the current state.
        ViewHelper vh = new ViewHelper(this);

        View startButton = vh.getView(R.id.wa_button_workout_start);
        Button rightButton = (Button) vh.getView(R.id.wa_right_button);
        Button leftButton = (Button) vh.getView(R.id.wa_left_button);

        startButton.setEnabled(true);
        rightButton.setEnabled(true);
        leftButton.setEnabled(true);

        Boolean workoutActive = StdSessionManager.get().isActive();
        // A null active flag means no session exists, so only the start button is shown.
        if (workoutActive == null) {
            startButton.setVisibility(View.VISIBLE);
            vh.getView(R.id.wa_layout_workout_control_active).setVisibility(View.GONE);
            vh.getView(R.id.wa_paused_popup).setVisibility(View.INVISIBLE);
        } else if (workoutActive) {
            startButton.setVisibility(View.GONE);
            vh.getView(R.id.wa_layout_workout_control_active).setVisibility(View.VISIBLE);
            vh.getView(R.id.wa_paused_popup).setVisibility(View.INVISIBLE);

            rightButton.setBackgroundResource(R.drawable.button_stop);
            rightButton.setText(R.string.workout_pause);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseWorkout();
                }
            });

            leftButton.setBackgroundResource(R.drawable.button_other);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StdSessionManager.get().lap();
                }
            });

            StdSessionWorkout workout = StdSessionManager.get().getSessionWorkout();
            // A running session must have a workout; its current lap number labels the lap button,
            // for example Lap 3.
            assert workout != null;

            leftButton.setText(getString(R.string.workout_lap) + " " + workout.getCurrentLapNumber());
        } else {
            startButton.setVisibility(View.GONE);
            vh.getView(R.id.wa_layout_workout_control_active).setVisibility(View.VISIBLE);
            vh.getView(R.id.wa_paused_popup).setVisibility(View.VISIBLE);

            rightButton.setBackgroundResource(R.drawable.button_go);
            rightButton.setText(R.string.workout_resume);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeWorkout();
                }
            });

            leftButton.setBackgroundResource(R.drawable.button_stop);
            leftButton.setText(R.string.workout_stop);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEndWorkoutDialog(false);
                }
            });
        }

        ImageButton lockButton = (ImageButton) vh.getView(R.id.wa_lock_button);

        Resources resources = getResources();
        // The lock runs after the state branches, so a locked screen always ends with both action
        // buttons disabled and greyed, whichever state set them up.
        if (locked) {
            lockButton.setImageResource(R.drawable.ic_action_lock_closed);
            rightButton.setEnabled(false);
            leftButton.setEnabled(false);
            if (resources != null) {
                rightButton.setTextColor(resources.getColor(R.color.disabled));
                leftButton.setTextColor(resources.getColor(R.color.disabled));
            }
        } else {
            lockButton.setImageResource(R.drawable.ic_action_lock_open);
            rightButton.setEnabled(true);
            leftButton.setEnabled(true);
            if (resources != null) {
                rightButton.setTextColor(resources.getColor(R.color.white));
                leftButton.setTextColor(resources.getColor(R.color.white));
            }
        }

        // Falls back to the first page when no index was chosen, for example when the profile had
        // no page configuration.
        if (currentPage == -1) {
            log.error("updateView invalid screen index");
            currentPage = 0;
        }

        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Every session event refreshes the controls, and a lap event also shows the lap summary
     * first.
     */
    private final StdSessionManager.SessionListener sessionListener = new StdSessionManager.SessionListener() {
        @Override
        protected void onSessionEvent(
                @NonNull WorkoutData workoutData, @NonNull StdSessionManager.Event event, @Nullable String label) {
            log.verbose("<< StdSessionManager onSessionEvent", workoutData, event);
            if (event == StdSessionManager.Event.LAP) {
                showLapSummary();
            }
            updateControls();
        }
    };

    /**
     * Feeds the pager from a mixed list: WFWorkoutPage entries become new fragments by page type,
     * and ExternalPageFragment entries are returned as they are.
     */
    private static class WorkoutPagerAdapter extends android.support.v13.app.c {
        @NonNull
        final List<Object> items;

        WorkoutPagerAdapter(@NonNull FragmentManager fm, @NonNull List<Object> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            Object item = items.get(position);
            if (item instanceof WFWorkoutPage) {
                return createPageFragment((WFWorkoutPage) item, position);
            } else if (item instanceof ExternalPageFragment) {
                return (Fragment) item;
            } else {
                // Items of any other type give no fragment.
                return null;
            }
        }

        Fragment createPageFragment(@NonNull WFWorkoutPage page, int position){
            WFWorkoutPage.WFWorkoutPageType type = page.getPageType();
            switch (type) {
            case SIMPLE:
                return new SimplePageFragment();
            case MEDIUM:
                return new MediumPageFragment();
            case DETAILED:
                return new DetailedPageFragment();
            case MAP:
                // The map page gets flags for whether a page exists to its left (position above 0)
                // and to its right (position below the last index), which decide its exit buttons.
                return MapFragment.newInstance(position > 0, position < items.size() - 1);
            case HEART_RATE:
                return new HeartRateFragment();
            case BIKE_POWER:
                return new BikePowerFragment();
            case SIMPLE_POWER:
                return new SimplePowerFragment();
            case KICKR:
                return new KickrFragment();
            case RUNNING_SMOOTHNESS:
                return new RunningSmoothnessFragment();
            case RUNNING_SMOOTHNESS_DETAIL:
                return new RunningSmoothnessDetailFragment();
            case BURN_BURST:
                return new BurnBurstFragment();
            case ELEVATION:
                return new ElevationFragment();
            case NIKE_FUEL:
                return new NikeFuelFragment();
            default:
                // Any page type not handled above fails fast with the type's name.
                throw new AssertionError(type.name());
            }
        }
    }

    /**
     * Fills each lap summary row from last-lap values and shows the summary for five seconds. A
     * value that is missing or invalid passes null, which hides its row.
     */
    private void showLapSummary() {
        StdSessionWorkout workout = StdSessionManager.get().getSessionWorkout();
        if (workout == null) {
            log.error("showLapSummary workout is null");
            return;
        }

        // Shows the number one below the current lap number. With current lap 3 the label reads 2,
        // and the duration comes from getLap(1).
        int lapNumber = workout.getCurrentLapNumber() - 1;
        populateLapItem(R.id.ls_lapnumber, "" + lapNumber);

        // TimeUtil chooses among the hour, minute and seconds-only patterns to format the lap
        // duration.
        populateLapItem(
                R.id.ls_time,
                TimeUtil.from(workout.getLap(lapNumber - 1).getDuration())
                        .format(null, null,
                                "[HH]:[mm]:[ss]",
                                "[mm]:[ss]",
                                "[s] seconds"));

        //
        // HR
        //

        StdValue hr = ValueManager.getValue(CruxDefn.overPeriod(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP));
        // Heart beats accumulated over time for the last lap, turned into a per-minute Rate and
        // truncated to whole bpm.
        if (hr.hasValue()) {
            Double hrBpms = hr.getValue();
            assert hrBpms != null;
            int beatsPerMinute = (int) Rate.fromValue(hrBpms).getPerMinute();
            populateLapItem(R.id.ls_heartrate, beatsPerMinute + " bpm");
        } else {
            populateLapItem(R.id.ls_heartrate, null);
        }

        //
        // RPM
        //

        StdValue rpm = ValueManager.getValue(CruxDefn.overPeriod(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP));
        // Revolutions accumulated over time for the last lap, truncated toward zero, for example
        // 87.9 becomes 87 rpm.
        if (rpm.hasValue()) {
            Double rpmValue = rpm.getValue();
            assert rpmValue != null;
            populateLapItem(R.id.ls_cadence, (int) (double) rpmValue + " rpm");
        } else {
            populateLapItem(R.id.ls_cadence, null);
        }

        //
        // Pace / Speed
        //

        String pace = null;
        String speed = null;
        // Pace, speed and distance below are all formatted in metric or imperial units according
        // to this one setting.
        boolean metric = StdCfgManager.get().isMetric();

        StdValue distanceLastLap =
                ValueManager.getValue(
                        CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP));

        // The last-lap distance accumulated over time is wrapped as a Speed. Run workouts fill
        // only the pace row and others fill only the speed row, so the unused one is passed null
        // and hidden.
        if (distanceLastLap.hasValue()) {
            Double metres = distanceLastLap.getValue();
            assert metres != null;
            Speed lapSpeed = Speed.fromValue(metres);
            if (CruxWorkoutType.isRun(StdCfgManager.get().getWorkoutType(null, null))) {
                pace = UnitFormatter.formatPace(lapSpeed.getPace(), metric);
            } else {
                speed = UnitFormatter.formatSpeed(lapSpeed.getValue(), metric);
            }
        }

        populateLapItem(R.id.ls_pace, pace);
        populateLapItem(R.id.ls_speed, speed);

        //
        // Distance
        //

        String distanceStr = null;

        // Plain accumulated distance for the last lap; it is shown only when the Distance wraps a
        // valid value.
        StdValue distance = ValueManager.getValue(CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP));
        if (distance.hasValue()) {
            Double distanceM = distance.getValue();
            assert distanceM != null;
            Distance working = Distance.fromValue(distanceM);
            if (working.isValid()) {
                distanceStr = UnitFormatter.formatDistance(working.getValue(), metric);
            }
        }

        populateLapItem(R.id.ls_distance, distanceStr);

        //
        // Power
        //

        String powerStr = null;

        // Average power over the last lap, truncated to whole watts, for example 212.6 becomes 212
        // watts.
        StdValue power = ValueManager.getValue(CruxDefn.overPeriod(CruxDataType.POWER, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP));
        if (power.hasValue()) {
            Double powerWatts = power.getValue();
            assert powerWatts != null;
            Power working = Power.fromValue(powerWatts);
            if (working.isValid()) {
                powerStr = (int) (double) working.getValue() + " watts";
            }
        }

        populateLapItem(R.id.ls_power, powerStr);

        AnimationHelper.show(new View[]{
                findViewById(R.id.wa_lap_summary) });
        // Clears any earlier pending hide so each lap restarts the five-second timer instead of
        // being hidden early by the previous lap's timer.
        hideLapHandler.removeCallbacksAndMessages(null);
        hideLapHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationHelper.hide(new View[]{
                        findViewById(R.id.wa_lap_summary) });
            }
        }, 5000);
    }

    /**
     * Each lap row is a LinearLayout whose second child, index 1, holds the value text. A null
     * value hides the whole row.
     */
    private void populateLapItem(int layoutResId, @Nullable String value) {
        LinearLayout ll = (LinearLayout) findViewById(layoutResId);
        if (ll != null) {
            if (value != null) {
                ll.setVisibility(View.VISIBLE);
                TextView valueTextView = (TextView) ll.getChildAt(1);
                if (valueTextView != null) {
                    valueTextView.setText(value);
                }
            } else {
                ll.setVisibility(View.GONE);
            }
        } else {
            log.error("populateLapItem", "linearLayout with id: ",
                    layoutResId, "is null");
        }
    }

    /**
     * resumeOnCancel is true on the back-press path, which pauses a running workout first, so
     * cancelling resumes it. From the stop button the workout was already paused and stays paused.
     */
    private void showEndWorkoutDialog(final boolean resumeOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.workout_end_dialog_title);
        builder.setNeutralButton(R.string.workout_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (resumeOnCancel) {
                    resumeWorkout();
                }
            }
        });

        // Active workout time in milliseconds picks the dialog form. For example, 240000 is below
        // 300000, so discard and save are offered; at or above 300000 only a yes button is
        // offered.
        Double elapsedTimeMs = ValueManager.getValue(CruxDefn.activeTimeWorkout()).getValue();

        assert elapsedTimeMs != null;

        if (elapsedTimeMs.longValue() < shortWorkoutMillis) {
            builder.setMessage(R.string.workout_end_dialog_message_short);
            builder.setNegativeButton(R.string.workout_discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endWorkout(false);
                }
            });
            builder.setPositiveButton(R.string.workout_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endWorkout(true);
                }
            });
        } else {
            builder.setMessage(R.string.workout_end_dialog_message_long);
            builder.setPositiveButton(R.string.workout_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endWorkout(true);
                }
            });
        }

        AlertDialog endDialog = builder.create();
        if (endDialog != null) {
            endDialog.show();
        }
    }

    /**
     * Returns true whenever a session exists, so back never closes the screen mid-workout. When
     * locked, the press is consumed and nothing else happens. When unlocked, a running workout is
     * paused before the end dialog opens.
     */
    private boolean tryEndWorkout() {
        Boolean isActive = StdSessionManager.get().isActive();
        if (isActive != null) {
            if (!locked) {
                if (isActive) {
                    pauseWorkout();
                }
                showEndWorkoutDialog(true);
            }
            return true;
        }
        return false;
    }

    /**
     * The session is stopped in both branches, and the workout data is read beforehand. Saving
     * opens the details screen with that data. Discarding marks the matching stored session as
     * discarded. The activity finishes in every case, even with no workout.
     */
    private void endWorkout(boolean saveWorkout) {
        log.debug("endWorkoutAndFinish saveWorkout=", saveWorkout);
        StdSessionManager sm = StdSessionManager.get();
        StdSessionWorkout workout = sm.getSessionWorkout();
        if (workout != null) {
            WorkoutData workoutData = workout.getWorkoutData();
            if (saveWorkout) {
                sm.stopSession();
                StdWorkoutDetailsActivity.launch(this, workoutData);
            } else {
                sm.stopSession();
                WorkoutSession workoutSession = WorkoutSession.find(workoutData);
                if (workoutSession != null) {
                    workoutSession.setDiscarded(true);
                }
            }
        }
        finish();
    }

    /**
     * Slides the main layout back to its resting position and hides the panel when the slide ends.
     * animatingPanel is cleared at once, so a toggle during the slide treats the panel as closed.
     */
    private ViewPropertyAnimator animatePanelHide(@NonNull final View view) {
        ViewPropertyAnimator animator =
                new ViewHelper(this).getView(R.id.wa_main)
                        .animate()
                        .translationY(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(@NonNull Animator animation) {
                                super.onAnimationEnd(animation);
                                view.setVisibility(View.INVISIBLE);
                            }
                        });

        animatingPanel = null;
        return animator;
    }

    /**
     * Slides the main layout down by the panel's height to uncover the panel, which becomes
     * visible as the slide starts.
     */
    private ViewPropertyAnimator animatePanelShow(@NonNull final View view) {
        ViewPropertyAnimator animator =
                new ViewHelper(this).getView(R.id.wa_main)
                        .animate()
                        .translationY((float) view.getHeight())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(@NonNull Animator animation) {
                                super.onAnimationStart(animation);
                                view.setVisibility(View.VISIBLE);
                            }
                        });
        animatingPanel = view;
        return animator;
    }

    /**
     * Nothing open: show this panel. Same panel open: hide it. A different panel open: hide that
     * one and show this one once the hide slide ends, so the two slides do not overlap.
     */
    private void togglePanel(@NonNull final View view) {
        if (animatingPanel == null) {
            animatePanelShow(view);
        } else if (animatingPanel.equals(view)) {
            animatePanelHide(animatingPanel);
        } else {
            ViewPropertyAnimator animator = animatePanelHide(animatingPanel);
            if (animator != null) {
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animatePanelShow(view);
                    }
                });
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    /**
     * While the hold is under one second, sets progress to elapsed times 10 and reposts itself; at
     * 500 ms the bar reads 5000 of 10000. Once a full second has passed it fills the bar, flips
     * locked, shows a centred toast, refreshes the controls and stops reposting, so one hold flips
     * the lock only once.
     */
    private final Runnable lockTicker = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - lockPressStart;
            int progress;
            if (elapsed < 1000) {
                progress = (int) elapsed * 10;
                lockHandler.postDelayed(this, lockUpdateIntervalMs);
            } else {
                progress = 10000;
                locked = !locked;
                int resId = locked ? R.string.workout_locked : R.string.workout_unlocked;

                Toast toast = Toast.makeText(WFWorkoutActivity.this, getString(resId), Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    log.error("UpdateLockStatusText", "somehow Toast was null");
                }

                updateControls();
            }
            setLockProgress(progress);
        }
    };
}
