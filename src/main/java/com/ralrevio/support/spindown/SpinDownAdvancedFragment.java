/*
 * Runs a multi-phase spin-down for the host's sensor and shows its progress: a warm-up, a
 * brake-off spin-up and coast-down, a brake-on spin-up and coast-down, a finalizing step, then
 * either a results screen or an error screen. The processor comes from the host activity's sensor
 * and owns the run and its State. A listener copies the processor's error, the two spin-down
 * results and the brake factor into fields. A poller and every listener callback call refreshView,
 * which redraws the screen from the processor state and those fields on the main thread.
 * refreshView also starts the run itself the first time it sees READY with nothing recorded.
 * startSpinDown clears the fields before each start, and onPause stops polling and aborts the run.
 */
package com.ralrevio.support.spindown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.ErrorCode;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.SpinDownResult;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.State;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdFragment;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor.Listener;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.view.AnimationHelper;
import com.ralrevio.support.view.ViewHelper;
import com.ralrevio.support.view.Widget;

import java.text.DecimalFormat;

public class SpinDownAdvancedFragment extends StdFragment {
    private static final String TAG = "SpinDownAdvancedFragment";

    /**
     * DecimalFormat is not thread-safe, so these shared static instances are only used through
     * formatDF1 and formatDF2, which synchronize on them.
     */
    private final static DecimalFormat DF1 = new DecimalFormat("0.0");
    private final static DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * The spin-up target in mph sets the scale of both spin bars. The int casts used with it
     * truncate, so a target of 24.9 mph would give the bars a maximum of 24.
     */
    private static final double SPINUP_TARGET_SPEED_MPH = SpinDownAdvanced.SPINUP_TARGET_SPEED.asMph();

    private ViewHelper mViewHelper;

    /**
     * Set by the failure callback and read by refreshView's READY branch. While it is non-null,
     * refreshView shows the error screen instead of starting a new run.
     */
    private SpinDownAdvanced.ErrorCode mFailedError = null;
    /**
     * The two spin-down results. refreshView selects the results screen only when both are set,
     * and startSpinDown clears both before each attempt.
     */
    private SpinDownAdvanced.SpinDownResult mBrakeOffResult;
    private SpinDownAdvanced.SpinDownResult mBrakeOnResult;
    /**
     * Set by the brake factor callback and shown with two decimals on the results screen.
     * startSpinDown does not clear it.
     */
    private double mBrakeFactor;

    /**
     * Redraws the view on each poll. It is started in onResume and by Try Again, and stopped in
     * onPause and when the error screen is drawn. On the results screen it keeps running and
     * redraws the same results.
     */
    private final Poller mPoller = new Poller(1000, TAG) {

        @Override
        protected void onPoll() {
            refreshView();
        }
    };

    /**
     * Decides whether Try Again repeats the warm-up. The error switch in refreshView sets it from
     * the error code. The automatic first start ignores it and always warms up.
     */
    private boolean mWarmingup = true; // Assume a warm up will be required

    private View.OnClickListener mTryAgainListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drawing the error screen stopped the poller, so it must be restarted here, or the
            // new run's progress would only be redrawn when a listener callback arrives.
            mPoller.start();

            startSpinDown(mWarmingup);
        }
    };

    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivityNonNull().finish();
        }
    };

    private View.OnClickListener mGotItListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the explanation panel with a fade. Nothing in this class shows it again.
            AnimationHelper.fadeOutGone(mViewHelper.findNonNull(R.id.sf_whatsthis));
        }
    };

    /**
     * Each callback stores its value and then calls refreshView. refreshView reposts itself to the
     * main thread when needed, so these callbacks do not have to run on it.
     */
    private final StdSpinDownAdvancedProcessor.Listener mSpinDownAdvancedListener = new StdSpinDownAdvancedProcessor.Listener() {

        @Override
        protected void onSpinDownFailed(int protocol, ErrorCode errorCode) {
            Log.e(TAG, "<< StdSpinDownAdvancedProcessor onSpindownFailed", errorCode);

            // The error screen appears once the processor reports READY, because refreshView only
            // reads this field in its READY branch.
            mFailedError = errorCode;

            refreshView();
        }

        @Override
        protected void onBrakeOffSpinDownComplete(int protocol, SpinDownResult result, double unused) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOffSpinDownComplete", result);

            // Kept until the next startSpinDown. Together with the brake-on result it selects the
            // results screen in READY.
            mBrakeOffResult = result;

            refreshView();
        }

        @Override
        protected void onBrakeOnSpinDownComplete(int protocol, SpinDownResult result, double unused) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor" + "onBrakeOnSpinDownComplete", result);

            mBrakeOnResult = result;

            refreshView();
        }

        @Override
        protected void onBrakeFactorCalculated(int protocol, double brakeFactor) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onBrakeFactorCalculated", brakeFactor);

            // Stored before the checks below, so the value is kept even when the completion time
            // cannot be recorded. On those early-return paths refreshView is not called.
            mBrakeFactor = brakeFactor;

            StdSensor sensor = getParent().getSensor();
            if (sensor == null) {
                Log.e(TAG, "onBrakeFactorCalculated StdSensor is null");
                return;
            }

            SensorConnection sensorConnection = sensor.getSensorConnection();
            if (sensorConnection == null) {
                Log.e(TAG, "onBrakeFactorCalculated SensorConnection is null");
                return;
            }

            // The completion time is recorded only after both spin-downs have produced results.
            // Otherwise the method logs and returns.
            if (mBrakeOnResult == null || mBrakeOffResult == null) {
                Log.e(TAG, "onBrakeFactorCalculated spindown result(s) are null", mBrakeOffResult, mBrakeOnResult);
                return;
            }

            // Record timestamp you completed the spindown

            final Prefs prefsA = getSpinDownAdvancedPrefs(getActivityNonNull());
            // Both stores are keyed by the connection's id, so each device keeps its own last
            // completion time, written as the current time in milliseconds.
            final String deviceName = sensorConnection.getConnectionParams().getId();
            prefsA.putLong(deviceName, TimeInstant.nowMs());

            // The same key and timestamp are also written to a second, separately named store.
            final Prefs prefsB = getSpinDownPrefs(getActivityNonNull());
            prefsB.putLong(deviceName, TimeInstant.nowMs());

            refreshView();
        }

        @Override
        protected void onSpinDownStateChanged(int protocol, State state) {
            Log.d(TAG, "<< StdSpinDownAdvancedProcessor onSpinDownStateChanged");

            refreshView();
        }
    };

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    // //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.spindown_advanced_fragment, container, false);
        mViewHelper = new ViewHelper(view);

        final Widget speed = mViewHelper.findNonNull(R.id.sf_speed);
        // Sets the initial unit label. refreshView sets it again on every redraw, so a change in
        // the host's unit setting shows up on the next poll.
        speed.setUnits(getParent().isMetric() ? "kph" : "mph");

        final ProgressBar spinUpBar = mViewHelper.findNonNull(R.id.sf_spinup_bar);
        // Both spin bars run from 0 to the target in mph. The spin-up bar fills as speed rises,
        // and the spin-down bar fills as speed falls.
        spinUpBar.setMax((int) SPINUP_TARGET_SPEED_MPH);
        final ProgressBar spinDownBar = mViewHelper.findNonNull(R.id.sf_spindown_bar);
        spinDownBar.setMax((int) SPINUP_TARGET_SPEED_MPH);

        mViewHelper.setText(R.id.sf_spinup_text, "");
        mViewHelper.setText(R.id.sf_spindown_text, "");

        final ProgressBar warmupBar = mViewHelper.findNonNull(R.id.sf_warmup_bar);
        // The warm-up bar counts elapsed whole seconds up to the full warm-up duration.
        warmupBar.setMax((int) SpinDownAdvanced.WARM_UP_DURATION.asSeconds());

        // These views start hidden, and refreshView shows them according to the state.
        mViewHelper.setVisibility(View.GONE, R.id.sf_stop_pedalling, R.id.sf_success_layout, R.id.sf_spindnup_layout);

        mViewHelper.setOnClickListener(R.id.sf_failed_tryagain, mTryAgainListener);
        mViewHelper.setOnClickListener(R.id.sf_success_close, mCloseListener);
        mViewHelper.setOnClickListener(R.id.sf_gotit, mGotItListener);

        return view;
    }

    /**
     * Clears the previous error and both results before asking the processor to start, so the next
     * READY screen reflects only this attempt. If there is no processor, or its start call returns
     * false, the host activity is finished.
     */
    private void startSpinDown(boolean warmUp) {
        StdSpinDownAdvancedProcessor spinDownAdvancedProcessor = getStdSpinDownAdvancedProcessor();
        if (spinDownAdvancedProcessor != null) {
            mFailedError = null;
            mBrakeOffResult = null;
            mBrakeOnResult = null;

            if (spinDownAdvancedProcessor.startSpinDown(warmUp)) {
                Log.d(TAG, "startSpindown startSpindown OK");
            } else {
                Log.e(TAG, "startSpindown startSpindown FAILED");
                getActivityNonNull().finish();
            }

        } else {
            Log.e(TAG, "startSpindown spinDownAdvancedProcessor() returned null");
            getActivityNonNull().finish();
        }

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Stopping the poller and aborting the run means the spin-down does not continue while the
        // fragment is paused. On resume, the poller restarts and refreshView redraws from whatever
        // state the processor then reports.
        mPoller.stop();

        StdSpinDownAdvancedProcessor spinDownAdvancedProcessor = getStdSpinDownAdvancedProcessor();
        if (spinDownAdvancedProcessor != null) {
            spinDownAdvancedProcessor.abortSpindown();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mPoller.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener receives processor callbacks only between onStart and onStop. Outside that
        // window, the screen changes only through the poller.
        mSpinDownAdvancedListener.start(getActivityNonNull());
    }

    @Override
    public void onStop() {
        super.onStop();
        mSpinDownAdvancedListener.stop();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL
    // //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The host activity must implement ISpinDownAdvancedActivity, or this cast throws
     * ClassCastException.
     */
    private ISpinDownAdvancedActivity getParent() {
        return (ISpinDownAdvancedActivity) getActivityNonNull();
    }

    /**
     * The host supplies the unit preference and the sensor. A null sensor is treated as having no
     * processor, so there is no run or redraw.
     */
    public interface ISpinDownAdvancedActivity {
        boolean isMetric();

        StdSensor getSensor();
    }

    /**
     * Must end on the main thread before touching views. It returns early, with a log, when there
     * is no activity, view or processor. The order of its checks matters: the automatic start is
     * tested before any view work.
     */
    public void refreshView() {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "refreshView getActivity() returned null");
            return;
        }

        // A call from a thread with no Looper is dropped with an error log rather than posted to
        // the UI thread.
        final Looper looper = Looper.myLooper();
        if (looper == null) {
            Log.e(TAG, "refreshView Looper.myLooper() returned null");
            return;
        }

        // Called from any other thread, it reposts the whole method to the UI thread and returns,
        // so all view work below runs on the main thread.
        if (!looper.equals(Looper.getMainLooper())) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshView();
                }
            });
            return;
        }

        final View view = getView();
        if (view == null) {
            Log.e(TAG, "refreshView getView() returned null");
            return;
        }

        StdSpinDownAdvancedProcessor spinDownAdvancedProcessor = getStdSpinDownAdvancedProcessor();
        if (spinDownAdvancedProcessor == null) {
            Log.e(TAG, "refreshView stdSpinDownAdvancedProcessor is null");
            return;
        }

        final State state = spinDownAdvancedProcessor.getState();

        // Automatic start with warm-up. READY with no error and no result means no attempt has
        // finished since the last clear. After a success or a failure one of these fields is set,
        // so the final screen stays instead of a new run starting.
        if (state == State.READY && mBrakeOffResult == null && mBrakeOnResult == null && mFailedError == null) {
            Log.d(TAG, "refreshView starting spindown");
            startSpinDown(true);
            return;
        }

        final Resources resources = activity.getResources();

        // A missing speed is shown and used as zero, so the bars drop to zero rather than the
        // method returning.
        Speed speed = spinDownAdvancedProcessor.getCurrentBikeSpeed();
        if (speed == null) {
            Log.w(TAG, "refreshView getCurrentBikeSpeed() returned null");
            speed = Speed.ZERO;
        }

        final boolean isMetric = getParent().isMetric();

        final Widget speedWidget = mViewHelper.findNonNull(R.id.sf_speed);
        speedWidget.setUnits(isMetric ? "kph" : "mph");
        speedWidget.setValue(speed.format(isMetric ? "[KPH1]" : "[MPH1]"));

        // The bars always work in mph, whatever units the speed widget shows.
        final double mph = speed.asMph();

        final TextView phase = mViewHelper.findNonNull(R.id.sf_phase);
        final TextView spindownDescription = mViewHelper.findNonNull(R.id.sf_spindown_description);
        final LinearLayout warmUpLayout = mViewHelper.findNonNull(R.id.sf_warmup_layout);
        final ProgressBar warmUpBar = mViewHelper.findNonNull(R.id.sf_warmup_bar);
        final TextView warmUpText = mViewHelper.findNonNull(R.id.sf_warmup_text);
        final LinearLayout spindown = mViewHelper.findNonNull(R.id.sf_spindnup_layout);
        final Button failedTryAgain = mViewHelper.findNonNull(R.id.sf_failed_tryagain);
        final ProgressBar spinUpBar = mViewHelper.findNonNull(R.id.sf_spinup_bar);
        final ProgressBar spindownBar = mViewHelper.findNonNull(R.id.sf_spindown_bar);
        final TextView spinUpText = mViewHelper.findNonNull(R.id.sf_spinup_text);
        final TextView spindownText = mViewHelper.findNonNull(R.id.sf_spindown_text);
        final TextView stopPedalling = mViewHelper.findNonNull(R.id.sf_stop_pedalling);
        final View success = mViewHelper.findNonNull(R.id.sf_success_layout);
        final View workingView = mViewHelper.findNonNull(R.id.sf_working);

        final TextView resultsSummary = mViewHelper.findNonNull(R.id.sf_spindown_results_summary);
        final TextView resultsError = mViewHelper.findNonNull(R.id.sf_spindown_results_error);

        final TextView resultsDetailsSD1 = mViewHelper.findNonNull(R.id.sf_spindown_results_details_sd1);
        final TextView resultsDetailsSD2 = mViewHelper.findNonNull(R.id.sf_spindown_results_details_sd2);
        final TextView resultsDetailsBF = mViewHelper.findNonNull(R.id.sf_spindown_results_details_bf);

        // A null state leaves every view as it was drawn last.
        if (state != null) {
            switch (state) {
            // While finalizing, only the phase title, the description and the working indicator
            // are shown.
            case FINALIZING:
                speedWidget.setVisibility(View.GONE);
                workingView.setVisibility(View.VISIBLE);

                warmUpLayout.setVisibility(View.GONE);
                spindown.setVisibility(View.GONE);
                success.setVisibility(View.GONE);

                phase.setVisibility(View.VISIBLE);
                spindownDescription.setVisibility(View.VISIBLE);

                stopPedalling.setText(R.string.str_spindown_popup_stop_pedalling);
                phase.setText(getString(R.string.str_spindown_advanced_phase_finalizing));
                spindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_finalizing));

                speedWidget.setVisibility(View.GONE);
                stopPedalling.setVisibility(View.GONE);
                failedTryAgain.setVisibility(View.GONE);
                break;

            case WARMING_UP:
                speedWidget.setVisibility(View.VISIBLE);
                workingView.setVisibility(View.VISIBLE);

                warmUpLayout.setVisibility(View.VISIBLE);
                spindown.setVisibility(View.GONE);
                failedTryAgain.setVisibility(View.GONE);
                success.setVisibility(View.GONE);

                phase.setVisibility(View.VISIBLE);
                spindownDescription.setVisibility(View.VISIBLE);

                phase.setText(getString(R.string.str_spindown_advanced_phase_warmup));
                spindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_warmup));

                stopPedalling.setText(R.string.str_spindown_popup_stop_pedalling);
                stopPedalling.setBackgroundColor(resources.getColor(R.color.color_red1));

                // A null remaining time counts as zero, which fills the warm-up bar completely.
                TimePeriod warmupTimeRemaining = spinDownAdvancedProcessor.getWarmupTimeRemaining();
                if (warmupTimeRemaining == null) {
                    warmupTimeRemaining = TimePeriod.ZERO;
                }

                // Elapsed seconds equal the duration minus the time remaining. With a 300 s
                // duration and 120 s remaining, the bar shows 180 of 300, and the text shows the
                // remaining time as minutes and seconds.
                long secs = (long) (SpinDownAdvanced.WARM_UP_DURATION.asSeconds() - warmupTimeRemaining
                        .asSeconds());
                warmUpBar.setProgress((int) secs);
                warmUpText.setText(warmupTimeRemaining.format("[m]:[ss]"));

                break;

            case BRAKE_ON_SPINUP:
            case BRAKE_OFF_SPINUP:
                speedWidget.setVisibility(View.VISIBLE);
                workingView.setVisibility(View.VISIBLE);

                warmUpLayout.setVisibility(View.GONE);
                spindown.setVisibility(View.VISIBLE);
                failedTryAgain.setVisibility(View.GONE);
                success.setVisibility(View.GONE);

                phase.setVisibility(View.VISIBLE);
                spindownDescription.setVisibility(View.VISIBLE);

                // Both spin-up states share one layout. Brake-off is labelled phase one and
                // brake-on phase two, and the spin-down states below use the same labels.
                phase.setText(getString((state == State.BRAKE_OFF_SPINUP)
                        ? R.string.str_spindown_advanced_phase_spindown_one
                        : R.string.str_spindown_advanced_phase_spindown_two));
                spindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spinup));

                stopPedalling.setVisibility(View.GONE);

                // The spin-up bar follows the current speed rounded to whole mph, while the
                // spin-down bar is reset to empty.
                spinUpBar.setProgress((int) Math.round(mph));
                spinUpText.setText(getString(R.string.str_spindown_waiting_for_speed));
                spindownBar.setProgress(0);
                spindownText.setText(getString(R.string.str_spindown_waiting_for_speed));

                stopPedalling.setText(R.string.str_spindown_popup_stop_pedalling);
                stopPedalling.setBackgroundColor(resources.getColor(R.color.color_red1));
                break;

            case BRAKE_ON_SPINDOWN:
            case BRAKE_OFF_SPINDOWN:
                // The bounce plays only when the banner becomes visible. This check runs before
                // the setVisibility call below, so later polls in the same phase skip the
                // animation.
                if (stopPedalling.getVisibility() != View.VISIBLE) {
                    stopPedalling.setScaleX(0f);
                    stopPedalling.setScaleY(0f);
                    AnimationHelper.scaleInBounce(true, stopPedalling);
                }

                speedWidget.setVisibility(View.GONE);
                workingView.setVisibility(View.VISIBLE);

                warmUpLayout.setVisibility(View.GONE);
                spindown.setVisibility(View.VISIBLE);
                failedTryAgain.setVisibility(View.GONE);
                success.setVisibility(View.GONE);

                phase.setVisibility(View.VISIBLE);
                spindownDescription.setVisibility(View.VISIBLE);

                phase.setText(getString((state == State.BRAKE_OFF_SPINDOWN)
                        ? R.string.str_spindown_advanced_phase_spindown_one
                        : R.string.str_spindown_advanced_phase_spindown_two));
                spindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spindown));

                stopPedalling.setVisibility(View.VISIBLE);

                spinUpBar.setProgress((int) SPINUP_TARGET_SPEED_MPH);
                spinUpText.setText(getString(R.string.str_spindown_done));
                // The spin-down bar fills as the bike slows. With a 25 mph target and 18.4 mph
                // now, it shows round(6.6) = 7 of 25.
                spindownBar.setProgress((int) Math.round(SPINUP_TARGET_SPEED_MPH - mph));
                spindownText.setText(getString(R.string.str_spindown_coasting_down));

                stopPedalling.setText(R.string.str_spindown_popup_stop_pedalling);
                stopPedalling.setBackgroundColor(resources.getColor(R.color.color_red1));
                break;

            case READY:
                // The error screen reuses the success layout with the failure summary. The
                // per-phase details are hidden and both bars are shown as complete.
                if (mFailedError != null) {
                    workingView.setVisibility(View.INVISIBLE);
                    speedWidget.setVisibility(View.GONE);

                    phase.setVisibility(View.GONE);
                    spindownDescription.setVisibility(View.GONE);

                    spindown.setVisibility(View.GONE);

                    spinUpBar.setProgress((int) SPINUP_TARGET_SPEED_MPH);
                    spinUpText.setText(getString(R.string.str_spindown_done));
                    spindownBar.setProgress((int) SPINUP_TARGET_SPEED_MPH);
                    spindownText.setText(getString(R.string.str_spindown_done));

                    success.setVisibility(View.VISIBLE);
                    resultsSummary.setText(R.string.str_spindown_summary_desc_fail);
                    resultsDetailsSD1.setVisibility(View.GONE);
                    resultsDetailsSD2.setVisibility(View.GONE);
                    resultsDetailsBF.setVisibility(View.GONE);

                    stopPedalling.setText(R.string.str_spindown_popup_fail);
                    stopPedalling.setBackgroundColor(resources.getColor(R.color.color_red1));

                    // Stops polling, so the error screen stays as it is until Try Again restarts
                    // the poller.
                    mPoller.stop();

                    // This decides whether a retry repeats the warm-up. Warm-up and no-data errors
                    // keep it on. Errors after warm-up turn it off, so Try Again goes straight to
                    // the spin-downs. The request/response-failed cases show the unexpected-failure
                    // text.
                    switch (mFailedError) {
                    case ABORTED:
                        mWarmingup = false;
                        resultsError.setText(R.string.str_spindown_summary_desc_fail_aborted);
                        break;

                    case BRAKE_OFF_SPINUP_TIMEOUT:
                    case BRAKE_ON_SPINUP_TIMEOUT:
                    case BRAKE_OFF_SPINDOWN_TIMEOUT:
                    case BRAKE_ON_SPINDOWN_TIMEOUT:
                    case START_BRAKE_OFF_RSP_TIMEOUT:
                    case START_BRAKE_ON_RSP_TIMEOUT:
                    case SET_BRAKE_STRENGTH_RSP_TIMEOUT:
                        mWarmingup = false;
                        resultsError.setText(R.string.str_spindown_summary_desc_fail_timeout);
                        break;

                    case CONTINUED_SPEEDUP_DURING_SPINDOWN:
                        mWarmingup = false;
                        resultsError.setText(R.string.str_spindown_summary_desc_fail_spindown);
                        break;

                    case START_BRAKE_OFF_REQUEST_FAILED:
                    case START_BRAKE_ON_REQUEST_FAILED:
                    case SET_BRAKE_STRENGTH_REQUEST_FAILED:
                    case START_BRAKE_OFF_RSP_FAILED:
                    case START_BRAKE_ON_RSP_FAILED:
                    case SET_BRAKE_STRENGTH_RSP_FAILED:
                    case READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED:
                    case READ_BRAKE_MODEL_STRENGTH_RSP_FAILED:
                        mWarmingup = false;
                        resultsError.setText(R.string.str_spindown_summary_desc_fail_unexpected);
                        break;

                    case KICKR_NOT_PROVIDING_DATA:
                    case START_WARMUP_REQUEST_FAILED:
                    case START_WARMUP_RSP_TIMEOUT:
                    case START_WARMUP_RSP_FAILED:
                        mWarmingup = true;
                        resultsError.setText(R.string.str_spindown_summary_desc_fail_unexpected);
                        break;

                    // Any other code leaves both mWarmingup and the error text as they were
                    // before.
                    default:
                        break;
                    }

                    // Try Again is shown only on the error screen. Every other branch hides it.
                    failedTryAgain.setVisibility(View.VISIBLE);

                } else if (mBrakeOffResult != null && mBrakeOnResult != null) {
                    warmUpLayout.setVisibility(View.GONE);
                    spindown.setVisibility(View.GONE);

                    phase.setVisibility(View.GONE);
                    spindownDescription.setVisibility(View.GONE);

                    workingView.setVisibility(View.INVISIBLE);

                    speedWidget.setVisibility(View.GONE);

                    spinUpBar.setProgress((int) SPINUP_TARGET_SPEED_MPH);
                    spinUpText.setText(getString(R.string.str_spindown_done));
                    spindownBar.setProgress((int) SPINUP_TARGET_SPEED_MPH);
                    spindownText.setText(getString(R.string.str_spindown_done));

                    success.setVisibility(View.VISIBLE);

                    stopPedalling.setText(R.string.str_spindown_popup_ok);
                    // The stop-pedalling banner doubles as the OK banner here, in blue instead of
                    // red.
                    stopPedalling.setBackgroundColor(resources.getColor(R.color.wahoo_blue));

                    // Each block gives the phase name and then the time and temperature with one
                    // decimal, for example "12.3" for 12.345, each followed by its unit string.
                    String spindown1 = resources.getString(R.string.str_spindown_advanced_phase_spindown_one) +
                            "\n" +
                            resources.getString(R.string.str_spindown_result_time) +
                            ": " +
                            formatDF1(mBrakeOffResult.getResultTime()) +
                            " " +
                            resources.getString(R.string.str_spindown_result_time_units) +
                            "\n" +
                            resources.getString(R.string.str_spindown_result_temp) +
                            ": " +
                            formatDF1(mBrakeOffResult.getResultTemp()) +
                            " " +
                            resources.getString(R.string.str_spindown_result_temp_units);
                    String spindown2 = resources.getString(R.string.str_spindown_advanced_phase_spindown_two) +
                            "\n" +
                            resources.getString(R.string.str_spindown_result_time) +
                            ": " +
                            formatDF1(mBrakeOnResult.getResultTime()) +
                            " " +
                            resources.getString(R.string.str_spindown_result_time_units) +
                            "\n" +
                            resources.getString(R.string.str_spindown_result_temp) +
                            ": " +
                            formatDF1(mBrakeOnResult.getResultTemp()) +
                            " " +
                            resources.getString(R.string.str_spindown_result_temp_units);
                    // The brake factor is shown with two decimals, so 0.456 becomes "0.46".
                    String spindownBF = getString(R.string.str_spindown_advanced_bf) + ": "
                            + formatDF2(mBrakeFactor);

                    resultsSummary.setText(R.string.str_spindown_summary_desc_ok);
                    resultsDetailsSD1.setText(spindown1);
                    resultsDetailsSD2.setText(spindown2);
                    resultsDetailsBF.setText(spindownBF);

                    resultsDetailsSD1.setVisibility(View.VISIBLE);
                    resultsDetailsSD2.setVisibility(View.VISIBLE);
                    resultsDetailsBF.setVisibility(View.VISIBLE);
                    failedTryAgain.setVisibility(View.GONE);

                } else {
                    // Reached in READY when exactly one result is set. Nothing is redrawn, because
                    // the all-null case was already taken by the automatic start.
                    Log.e(TAG, "refreshView unexpected missing results in READY");
                }
                break;
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Static Cals
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private StdSpinDownAdvancedProcessor getStdSpinDownAdvancedProcessor() {
        // Returns null when the host has no sensor. Otherwise it returns whatever the sensor gives
        // for the processor class, cast to that class.
        StdSensor sensor = getParent().getSensor();
        if (sensor != null) {
            return (StdSpinDownAdvancedProcessor) sensor.getProcessor(StdSpinDownAdvancedProcessor.class);
        }

        return null;
    }

    /**
     * Shows a yes/cancel dialog and runs runIfConfirmed only when yes is pressed. It can be called
     * without a fragment instance, given any Context that can host an AlertDialog.
     */
    public static void confirmSpindownExit(Context context, final Runnable runIfConfirmed) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        final Resources resources = context.getResources();
        // The builder already exists at this point, but without resources no dialog is shown and
        // the runnable is never run.
        if (resources == null) {
            Log.e(TAG, "confirmSpindownExit Resources are null");
            return;
        }

        final String title = resources.getString(R.string.dlg_spindown_confirm_exit_title);
        final String message = resources.getString(R.string.dlg_spindown_confirm_exit_desc);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(resources.getString(R.string.str_spindown_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the runnable runs, so the runnable can
                        // finish the activity without the dialog still attached.
                        dialog.dismiss();

                        runIfConfirmed.run();
                    }
                });

        // Because the dialog is cancelable, the back key closes it the same way as Cancel, without
        // running runIfConfirmed.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.str_spindown_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A new Prefs wrapper is built on every call. This store's name is derived from TAG, while the
     * store below uses a fixed name.
     */
    private static Prefs getSpinDownAdvancedPrefs(Context context) {
        return new Prefs(context, TAG + "-SpinDownAdvancedDataStore");
    }

    private static Prefs getSpinDownPrefs(Context context) {
        return new Prefs(context, "SpinDownFragment-SpinDownDataStore");
    }

    /**
     * Locks the shared formatter for the duration of one format call, so concurrent callers cannot
     * corrupt its internal state.
     */
    private static String formatDF1(double value) {
        synchronized (DF1) {
            return DF1.format(value);
        }
    }

    /**
     * Same locking as formatDF1, applied to the two-decimal formatter.
     */
    private static String formatDF2(double value) {
        synchronized (DF2) {
            return DF2.format(value);
        }
    }

}
