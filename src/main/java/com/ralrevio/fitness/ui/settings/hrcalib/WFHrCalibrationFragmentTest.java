/*
 * Runs a timed, spoken heart-rate calibration test driven by a poller, where each tick counts as
 * one second of the current phase. Each tick reads the instant heart rate and fails the test if
 * there is no timestamp or the reading is older than 20 s. Otherwise it counts down, and when a
 * phase runs out it records the bpm, then moves through rest, easy, moderate, fast and recovery;
 * home tests stop after rest. Results and failure reach the host activity through
 * CalibrationCallbacks. updateViews redraws the phase text, live bpm, running average and time
 * left, adding a sample to the average on each redraw while running.
 */
package com.ralrevio.fitness.ui.settings.hrcalib;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.time.TimeInstant;
import com.ralrevio.common.time.TimePeriod;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseFragment;
import com.ralrevio.fitness.widget.DisplayCellView;
import com.ralrevio.support.managers.StdValueManager;
import com.ralrevio.support.speech.SpeechManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

public class WFHrCalibrationFragmentTest extends BaseFragment {

    @NonNull
    private static final Logger LOG = new Logger("HrCalibrationFragmentFieldTest");

    @NonNull
    private static final TimePeriod STALE_THRESHOLD = TimePeriod.fromSeconds(20.0);

    /**
     * Implemented by the host activity, which getCallbacks casts to this type. Each method ends a
     * run: showHomeResult after the rest phase of a home test, showFieldResults after recovery,
     * and onTestFailed on a missing or stale reading.
     */
    interface CalibrationCallbacks {
        void showFieldResults(int resting, int moderate, int fast);

        void showHomeResult(int restingBpm);

        void onTestFailed();
    }

    ;

    /**
     * Constructor values are minutes stored as seconds, so EASY's 4 becomes 240 s. The run order
     * RESTING, EASY, MODERATE, FAST, RECOVER comes from the switch in onPoll, not from declaration
     * order, so a field test takes 2+4+3+3+2 = 14 minutes.
     */
    private enum TestState {
        EASY(4), FAST(3), MODERATE(3), RECOVER(2), RESTING(2);

        private final int durationSeconds;

        TestState(int durationMinutes) {
            this.durationSeconds = durationMinutes * 60;
        }

        public int getDurationSeconds() {
            return durationSeconds;
        }
    }

    ;

    @NonNull
    private final Map<TestState, Integer> phaseResults = new HashMap<>();

    /**
     * Running sum behind the displayed average; updateViews adds to it, and phase ends, the button
     * and stopTest zero it together with sampleCount.
     */
    double heartRateSum = 0;

    double sampleCount = 0;

    /**
     * Written by each poll tick; updateViews fetches it itself if no tick has run yet.
     */
    private StdValue heartRateValue;

    private WFHrCalibrationActivity.TestType testType;

    private String naText;

    @NonNull
    private TestState testState = TestState.RESTING;

    /**
     * Relies on testState being declared and initialized above, so this starts at RESTING's 120 s.
     */
    private int phaseSecondsRemaining = testState.getDurationSeconds();

    /*-
     ********************************************************************************
     * Polling
     ******************************************************************************** */

    private final Poller pollTimer = new Poller(1000, "WFHrCalibrationFragmentTest") {

        @Override
        protected void onPoll() {

            heartRateValue = StdValueManager.get(CruxDefn.instant(CruxDataType.HEARTRATE));

            TimeInstant hrTimestamp = heartRateValue.getTime();

            // A positive compare means the reading is older than 20 s; the check runs before the
            // decrement, so a failing tick uses no phase time.
            if ((hrTimestamp == null) || (hrTimestamp.getAge().compare(STALE_THRESHOLD) > 0)) {
                SpeechManager.getInstance().speak(R.string.hr_calib_test_failed_title, false);
                getCallbacks().onTestFailed();
                pollTimer.stop();
                return;
            }

            // One second per tick: a 120 s phase reaches 0 on its 120th tick.
            phaseSecondsRemaining--;

            final Double heartRateBps = heartRateValue.getValue();

            // A phase ends only on a tick that has a value; without one the countdown keeps going
            // below zero until a tick with a value ends it.
            if ((heartRateBps != null) && (phaseSecondsRemaining <= 0)) {
                // Converts beats per second to bpm with truncation, e.g. 1.26 × 60 = 75.6 gives
                // 75; the stored figure is this last reading, not the average.
                final int phaseBpm = (int) (heartRateBps * 60d);
                phaseResults.put(testState, phaseBpm);

                LOG.log("onPoll phase done resetHeartrateData");
                // testType comes from startTest, which must run before the first phase ends
                // because the RESTING case dereferences it.
                assert testType != null;

                sampleCount = 0;
                heartRateSum = 0;

                switch (testState) {
                    case RESTING:
                        if (testType.isHomeTest()) {
                            getCallbacks().showHomeResult(phaseBpm);
                            pollTimer.stop();
                            SpeechManager.getInstance().speak(R.string.hr_calib_home_test_complete, false);
                        } else {
                            testState = TestState.EASY;
                            SpeechManager.getInstance().speak(getSpeechResId(testState), true);
                        }
                        break;
                    case EASY:
                        testState = TestState.MODERATE;
                        SpeechManager.getInstance().speak(getSpeechResId(testState), true);
                        break;
                    case MODERATE:
                        testState = TestState.FAST;
                        SpeechManager.getInstance().speak(getSpeechResId(testState), true);
                        break;
                    case FAST:
                        testState = TestState.RECOVER;
                        SpeechManager.getInstance().speak(getSpeechResId(testState), true);
                        break;
                    case RECOVER:
                        // Leaves the state at RESTING, so the countdown below is reset to
                        // RESTING's 120 s.
                        testState = TestState.RESTING;
                        // Filled by the RESTING, MODERATE and FAST phase ends of this run, all of
                        // which come before RECOVER.
                        Integer restingBpm = phaseResults.get(TestState.RESTING);
                        Integer moderateBpm = phaseResults.get(TestState.MODERATE);
                        Integer fastBpm = phaseResults.get(TestState.FAST);
                        assert restingBpm != null;
                        assert moderateBpm != null;
                        assert fastBpm != null;
                        getCallbacks().showFieldResults(restingBpm, moderateBpm, fastBpm);
                        pollTimer.stop();
                        SpeechManager.getInstance().speak(R.string.hr_calib_field_test_complete, false);
                        break;
                    default:
                        throw new AssertionError();
                }

                // Runs after every transition, including those that stop the poller, so the next
                // redraw shows the new phase's full time.
                phaseSecondsRemaining = testState.getDurationSeconds();

            } else {
                // Every tick that doesn't end a phase redraws; at whole minutes (180, 120, 60 s
                // left) a log line is also written.
                if (phaseSecondsRemaining % 60 == 0) {
                    LOG.log("onPoll on minute resetHeartrateData");
                    refreshView();
                } else {
                    refreshView();
                }
            }

            // Speaks the last three seconds; on a phase-ending tick the countdown was just reset
            // to a full duration, so nothing is said.
            if (phaseSecondsRemaining == 3) {
                SpeechManager.getInstance().speak("three", true);
            } else if (phaseSecondsRemaining == 2) {
                SpeechManager.getInstance().speak("two", true);
            } else if (phaseSecondsRemaining == 1) {
                SpeechManager.getInstance().speak("one", true);
            }

        }
    };

    /*-
     ********************************************************************************
     * Public API
     ******************************************************************************** */

    public void startTest(WFHrCalibrationActivity.TestType testType) {
        this.testType = testType;
        // testState is not reset, so a run that failed mid-phase resumes in that phase; completed
        // runs leave it at RESTING.
        this.phaseSecondsRemaining = testState.getDurationSeconds();
        this.phaseResults.clear();
        refreshView();
    }

    public boolean isRunning() {
        return pollTimer.isStarted();
    }

    /*-
     ********************************************************************************
     * Lifecycle
     ******************************************************************************** */

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_hr_calib_test, container, false);
        assert view != null;

        final ViewHelper viewHelper = new ViewHelper(view);

        // Both starting and stopping restart the current phase's countdown and clear the average,
        // while recorded phase results stay.
        final View startstop = viewHelper.findView(R.id.startstop);
        startstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phaseSecondsRemaining = testState.getDurationSeconds();

                if (pollTimer.isStarted()) {
                    LOG.log("startstop onClick stopping");
                    pollTimer.stop();
                } else {
                    LOG.log("startstop onClick starting");
                    pollTimer.start();
                    SpeechManager.getInstance().speak(getSpeechResId(testState), true);
                }

                LOG.log("startstop onClick resetHeartrateData");
                sampleCount = 0;
                heartRateSum = 0;
                refreshView();
            }
        });

        // Called directly because getView() stays null until this method returns, so refreshView
        // would draw nothing.
        updateViews(view);
        return view;
    }

    public void stopTest() {
        // Leaves testState, the countdown and phase results unchanged.
        pollTimer.stop();
        sampleCount = 0;
        heartRateSum = 0;
    }

    @NonNull
    private CalibrationCallbacks getCallbacks() {
        // A host activity that doesn't implement CalibrationCallbacks makes this throw
        // ClassCastException.
        return (CalibrationCallbacks) getBaseActivity();
    }

    /*-
     ******************************************************************************** 
     * Views
     ******************************************************************************** */

    private void refreshView() {
        final View view = getView();
        // Null before the view is created or after it is destroyed, in which case ticks skip
        // drawing.
        if (view != null) {
            updateViews(view);
        }
    }

    private void updateViews(@NonNull View view) {
        final ViewHelper viewHelper = new ViewHelper(view);

        final TextView title = (TextView) viewHelper.findView(R.id.title);
        final TextView description = (TextView) viewHelper.findView(R.id.description);
        final Button startstop = (Button) viewHelper.findView(R.id.startstop);

        final DisplayCellView timeRemaining = (DisplayCellView) viewHelper.findView(R.id.timeremaining);
        final DisplayCellView heartRate = (DisplayCellView) viewHelper.findView(R.id.heartrate);
        final DisplayCellView heartRateAvg = (DisplayCellView) viewHelper.findView(R.id.heartrate_avg);

        switch (testState) {
            case RESTING:
                title.setText(R.string.hr_calib_rest_title);
                description.setText(R.string.hr_calib_rest_desc);
                break;
            case EASY:
                title.setText(R.string.hr_calib_easy_title);
                description.setText(R.string.hr_calib_easy_desc);
                break;
            case MODERATE:
                title.setText(R.string.hr_calib_moderate_title);
                description.setText(R.string.hr_calib_moderate_desc);
                break;
            case FAST:
                title.setText(R.string.hr_calib_fast_title);
                description.setText(R.string.hr_calib_fast_desc);
                break;
            case RECOVER:
                title.setText(R.string.hr_calib_recovery_title);
                description.setText(R.string.hr_calib_recovery_desc);
                break;
            default:
                throw new AssertionError();
        }

        final boolean started = pollTimer.isStarted();

        if (heartRateValue == null) {
            heartRateValue = StdValueManager.get(CruxDefn.instant(CruxDataType.HEARTRATE));
        }

        // Start/stop is enabled only once a heart-rate value exists; until then it shows a waiting
        // label.
        if (heartRateValue.hasValue()) {
            startstop.setEnabled(true);
            if (started) {
                startstop.setText(R.string.hr_calib_stop);

                Double bps = heartRateValue.getValue();
                assert bps != null;

                final int bpm = (int) (bps * 60d);
                // Every call here adds a sample, so redraws from onRefresh, the button and
                // startTest count as well; e.g. 60 and 63 bpm give 123 / 2 = 61.
                heartRateSum += (bpm * 1.0d);
                sampleCount++;

                int avgBpm = (int) (heartRateSum / sampleCount);

                heartRate.setValue(bpm);
                heartRateAvg.setValue(avgBpm);

                // 150 s left gives 150000 ms, shown as 2:30.
                long timeMs = phaseSecondsRemaining * 1000;
                timeRemaining.setValue(TimePeriod.format(timeMs, "[m]:[ss]"));
            } else {
                startstop.setText(R.string.hr_calib_start);

                // Loaded once and reused for all three cells.
                if (naText == null) {
                    naText = getStringSafe(R.string.hr_calib_na);
                }
                heartRate.setValue(naText);
                heartRateAvg.setValue(naText);
                timeRemaining.setValue(naText);
            }
        } else {
            startstop.setText(R.string.hr_calib_waiting_hr_data);
            startstop.setEnabled(false);

            if (naText == null) {
                naText = getStringSafe(R.string.hr_calib_na);
            }
            heartRate.setValue(naText);
            heartRateAvg.setValue(naText);
            timeRemaining.setValue(naText);
        }
    }

    /*-
     ********************************************************************************
     * Utils
     ******************************************************************************** */

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // While running, this redraw also adds a sample to the average.
        refreshView();
    }

    private static int getSpeechResId(@NonNull TestState testState) {
        // Every constant has a case; the default only logs and falls back to the easy prompt.
        switch (testState) {
            case RESTING:
                return R.string.hr_calib_rest_speech;
            case EASY:
                return R.string.hr_calib_easy_speech;
            case MODERATE:
                return R.string.hr_calib_moderate_speech;
            case FAST:
                return R.string.hr_calib_fast_speech;
            case RECOVER:
                return R.string.hr_calib_recovery_speech;
            default:
                Logger.unexpectedValue(testState);
                return R.string.hr_calib_easy_speech;
        }
    }
}
