/*
 * Bridges a RunCalibration capability to app-local broadcasts. The constructor registers an inner
 * listener whose callbacks log and then call the nested Listener's static notify helpers, which
 * pack the sensor id and details into intents and send them locally. Receivers subclass Listener;
 * its onReceive decodes those intents back into typed values and calls empty hook methods. Start,
 * stop and status requests go straight to the capability, and the processor sources no workout
 * values. onReleased detaches the capability listener that the constructor attached.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Abstracts a RunCalibration.
 */
public class StdRunCalibrationProcessor extends StdProcessor {

    private final RunCalibration mCap;

    /**
     * Turns each capability callback into a local broadcast tagged with this processor's sensor
     * id, so any receiver can follow calibration without holding the capability.
     */
    private final RunCalibration.Listener mRunCalibrationListener = new RunCalibration.Listener() {

        @Override
        public void onCalibrationStarted() {
            Log.d(TAG, "onCalibrationStarted(" + getSensorId() + ")");
            Listener.notifyCalibrationStarted(getContext(), getSensorId());
        }

        @Override
        public void onCalibrationProgress(int progress, Speed referenceSpeed, Speed currentSpeed,
                        Speed calibratedSpeed) {
            Log.d(TAG, "onCalibrationProgress(" + getSensorId() + ")", progress, referenceSpeed, currentSpeed,
                            calibratedSpeed);
            Listener.notifyCalibrationProgress(getContext(), getSensorId(), progress, referenceSpeed, currentSpeed,
                            calibratedSpeed);
        }

        @Override
        public void onCalibrationStopped(RunCalibration.Result result) {
            Log.d(TAG, "onCalibrationStopped(" + getSensorId() + ")", result);
            Listener.notifyCalibrationStopped(getContext(), getSensorId(), result);
        }

        @Override
        public void onCalibrationSent(ActivityControl.CalibrationData calibrationData) {
            Log.d(TAG, "onCalibrationSent(" + getSensorId() + ")", calibrationData);
            Listener.notifyCalibrationSent(getContext(), getSensorId());
        }

        // Get and reset results are only logged; no intent exists for them, so Listener subclasses
        // never see these two events.
        @Override
        public void onGetCalibration(boolean success, ActivityControl.CalibrationData calibrationData) {
            Log.d(TAG, "onGetCalibration(" + getSensorId() + ")", calibrationData);
        }

        @Override
        public void onResetCalibration(boolean success) {
            Log.d(TAG, "onResetCalibration(" + getSensorId() + ")", success);
        }

    };

    /**
     * The listener is attached here and stays attached until onReleased, so every calibration
     * event from cap is broadcast for this sensor in the meantime.
     */
    public StdRunCalibrationProcessor(Parent parent, RunCalibration cap) {
        super(parent, "StdRunCalibrationProcessor");

        mCap = cap;

        mCap.addListener(mRunCalibrationListener);
    }

    /**
     * Calibration produces no workout data, so every requested type is reported as not sourced
     * rather than waiting.
     */
    @Override
    public StdValue getValue(CruxDefn cruxDataType) {
        return StdValue.NotSourced(cruxDataType);
    }

    /**
     * Removing the listener stops further broadcasts for this sensor once the processor is
     * released.
     */
    @Override
    public void onReleased() {
        super.onReleased();

        // Release any subscriptions here

        mCap.removeListener(mRunCalibrationListener);
    }

    /**
     * @return true if calibrating.
     */
    public boolean isCalibrating() {
        return mCap.isCalibrating();
    }

    /**
     * Attempt to start auto calibration.
     * 
     * @param speedProvider may be null
     * @return true on success
     */
    public boolean startAutoCalibration(SpeedProvider speedProvider) {
        // A null provider selects the capability's own no-argument start; otherwise the supplied
        // provider is passed on as the speed source.
        RunCalibration.Result result = speedProvider == null ? //
                        mCap.startAutoCalibration() : //
                        mCap.startAutoCalibration(speedProvider);
        // Only SUCCESS counts; every other Result value reports false.
        if (result == RunCalibration.Result.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempt to stop auto calibration.
     */
    public void stopAutoCalibration() {
        mCap.stopAutoCalibration();
    }

    /**
     * Topic/Intent receiver for the RunCalibration capability.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Every action string shares this prefix, which keeps these intents apart from other local
         * actions and is used as the log tag for bad input.
         */
        private static final String PREFIX = "StdRunCalibrationProcessor.";

        private static final String STARTED = PREFIX + "STARTED";

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Actions not listed in populateFilter never arrive here, so the switch covers only
            // the four actions that this class sends.
            switch (action) {
                case PROGRESS: {
                    // Absent extras fall back to -1, which marks an intent whose sensor id or
                    // progress is missing as bad and keeps it from reaching the hook.
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    int progress = intent.getIntExtra("progress", -1);

                    // The sender omits any null speed, so a missing speed reads back as -1 and is
                    // turned into null again below.
                    double referenceSpeedMps = intent.getDoubleExtra("referenceSpeedMps", -1);
                    double currentSpeedMps = intent.getDoubleExtra("currentSpeedMps", -1);
                    double calibratedSpeedMps = intent.getDoubleExtra("calibratedSpeedMps", -1);

                    if ((sensorId != -1) && (progress != -1)) {
                        // For example, a progress intent with only referenceSpeedMps 2.5 yields a
                        // reference speed of 2.5 m/s and null current and calibrated speeds.
                        Speed referenceSpeed = referenceSpeedMps == -1 ? null : Speed.fromMps(referenceSpeedMps);
                        Speed currentSpeed = currentSpeedMps == -1 ? null : Speed.fromMps(currentSpeedMps);
                        Speed calibratedSpeed = calibratedSpeedMps == -1 ? null : Speed.fromMps(calibratedSpeedMps);
                        onCalibrationProgress(sensorId, progress, referenceSpeed, currentSpeed, calibratedSpeed);
                    } else {
                        Log.e(PREFIX, "onReceive bad args " + sensorId, progress, referenceSpeedMps, currentSpeedMps,
                                        calibratedSpeedMps);
                    }
                    break;
                }
                case STARTED: {
                    // STARTED and SENT carry only the sensor id, written by notifyInteger, so the
                    // first extracted integer is that id.
                    int[] sensorIds = extractIntegers(intent);
                    onCalibrationStarted(sensorIds[0]);
                    break;
                }
                case SENT: {
                    int[] sensorIds = extractIntegers(intent);
                    onCalibrationSent(sensorIds[0]);
                    break;
                }
                case STOPPED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    // The Result enum travels as a Serializable extra; the hook runs only when
                    // both it and the sensor id are present.
                    RunCalibration.Result result = (RunCalibration.Result) intent.getSerializableExtra("result");
                    if ((sensorId != -1) && (result != null)) {
                        onCalibrationStopped(sensorId, result);
                    } else {
                        Log.e(PREFIX, "onReceive bad args", sensorId, result);
                    }
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            // Registers exactly the four actions that the notify helpers send, which is what
            // routes them into onReceive.
            filter.addAction(STARTED);
            filter.addAction(PROGRESS);
            filter.addAction(SENT);
            filter.addAction(STOPPED);
        }

        /**
         * Hook methods are empty; a subclass overrides only the events it needs.
         */
        public void onCalibrationStarted(int sensorId) {

        }

        public void onCalibrationProgress(int sensorId, int pct, Speed referenceSpeed, Speed currentSpeed,
                        Speed calibratedSpeed) {

        }

        public void onCalibrationSent(int sensorId) {

        }

        public void onCalibrationStopped(int sensorId, RunCalibration.Result result) {

        }

        private static final String PROGRESS = PREFIX + "PROGRESS";

        /**
         * notifyInteger is used because this event carries nothing but the sensor id.
         */
        private static void notifyCalibrationStarted(Context context, int sensorId) {
            notifyInteger(context, STARTED, sensorId);
        }

        private static void notifyCalibrationProgress(Context context, int sensorId, int pct, Speed referenceSpeed,
                        Speed currentSpeed, Speed calibratedSpeed) {
            Intent intent = new Intent(PROGRESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("progress", pct);
            // Each speed is put as a double in m/s only when non-null, matching the -1 default the
            // receiver uses for a missing value.
            if (referenceSpeed != null) {
                intent.putExtra("referenceSpeedMps", referenceSpeed.asMps());
            }
            if (currentSpeed != null) {
                intent.putExtra("currentSpeedMps", currentSpeed.asMps());
            }
            if (calibratedSpeed != null) {
                intent.putExtra("calibratedSpeedMps", calibratedSpeed.asMps());
            }
            sendLocalBroadcast(context, intent);
        }

        private static final String SENT = PREFIX + "SENT";

        private static void notifyCalibrationSent(Context context, int sensorId) {
            notifyInteger(context, SENT, sensorId);
        }

        private static final String STOPPED = PREFIX + "STOPPED";

        /**
         * The stop intent always carries both the sensor id and the result, which the receiver
         * requires before calling its hook.
         */
        private static void notifyCalibrationStopped(Context context, int sensorId, RunCalibration.Result result) {
            Intent intent = new Intent(STOPPED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

    }

}
