/*
 * Tracks one power sensor's manual zero calibration through the states READY, IN_PROGRESS, FAILED
 * and COMPLETE, and broadcasts each change as a local intent. startManualZero sends the request to
 * the ManualZeroCalibration capability and stamps the start time. The capability listener,
 * registered in the constructor, later stores the result, and onPoll fails a run that stays
 * IN_PROGRESS too long. The nested Listener sends these broadcasts, packing the sensor id and
 * result fields as integers. It also receives them and unpacks the same integers into overridable
 * hooks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Processor providing power sensor manual zero calibration. A calibration that is still in
 * progress after 60 seconds is reported as failed.
 */
public class StdManualZeroProcessor extends StdProcessor {

    /**
     * Combines the ManualZeroCalibration with the capability state.
     */
    public enum StdManualZeroProcessorState {
        /**
         * READY is the starting state and the state stopManualZero returns to; FAILED and COMPLETE
         * last until the next start or stop.
         */
        READY, IN_PROGRESS, FAILED, COMPLETE,
    }

    /**
     * Our parent must be a StdRateProcessor.Parent
     */
    public interface Parent extends StdRateProcessor.Parent {
        /**
         * isSupportsManualZero reads this, and only BIKE_POWER counts as supported.
         */
        public HardwareConnectorTypes.SensorType getSensorType();
    }

    /**
     * Parent must be a StdManualZeroProcessor.Parent
     * 
     * @param parent
     * @param cap
     *            ManualZeroCalibration belonging to the StdProcessor.Parent
     */
    public StdManualZeroProcessor(Parent parent, ManualZeroCalibration cap) {
        super(parent, "StdManualZeroProcessor");
        mCap = cap;
        // The listener stays registered for the processor's whole life, so a result may arrive in
        // any state, even after a timeout or stopManualZero, and it still overwrites the state and
        // broadcasts.
        cap.addListener(new ManualZeroCalibration.Listener() {
            @Override
            public void onManualZeroCalibrationResult(boolean ok,
                    ManualZeroCalibration.ManualZeroCalibrationResult result) {
                Log.de(TAG, ok, "<< ManualZeroCalibration onManualZeroCalibrationResult", ToString.ok(ok), result);

                // A success flag without a result object counts as failure, so COMPLETE always has
                // a non-null mResult to report.
                if (ok && result != null) {
                    mResult = result;
                    mStdManualZeroProcessorState = StdManualZeroProcessorState.COMPLETE;
                    Listener.notifyManualZeroComplete(getContext(), getSensorId(), result);
                } else {
                    // Clearing the result keeps getManualZeroCalibrationResult from returning data
                    // from an earlier successful run.
                    mResult = null;
                    mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
                    Listener.notifyManualZeroFailed(getContext(), getSensorId());
                }
            }
        });
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    public ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        return mResult;
    }

    public StdManualZeroProcessorState getStdManualZeroProcessorState() {
        return mStdManualZeroProcessorState;
    }

    /**
     * Support is decided only from the parent's sensor type, not by asking the capability.
     */
    public boolean isSupportsManualZero() {
        HardwareConnectorTypes.SensorType sensorType = getParent().getSensorType();
        return sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER;
    }

    @Override
    public void onPoll(long called_ms) {
        super.onPoll(called_ms);

        // The timeout is checked only when polled, so a stuck run fails on the first poll after
        // 60000 ms. A run started at 0 and polled at 60000 ms stays IN_PROGRESS; polled at 60001
        // ms it becomes FAILED.
        if (mStdManualZeroProcessorState == StdManualZeroProcessorState.IN_PROGRESS) {
            long durationMs = mStartTime.getAgeMs();

            if (durationMs > 60000) {
                Log.w(TAG, "onPoll manual zero timeout");
                mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
                Listener.notifyManualZeroFailed(getContext(), getSensorId());
            }
        }
    }

    public boolean startManualZero() {
        // Only an IN_PROGRESS run blocks a new start; from READY, FAILED or COMPLETE the request
        // is sent again.
        if (mStdManualZeroProcessorState == StdManualZeroProcessorState.IN_PROGRESS) {
            Log.v(TAG, "startManualZero already in progress");
            return false;
        } else {
            Log.d(TAG, ">> ManualZeroCalibration sendStartManualZeroCalibration in startManualZero");

            boolean ok = mCap.sendStartManualZeroCalibration();

            if (ok) {
                Log.d(TAG, "startManualZero sendStartManualZeroCalibration OK");
                // The state and start time are set together, so the timeout in onPoll always
                // measures from the last successful send.
                mStdManualZeroProcessorState = StdManualZeroProcessorState.IN_PROGRESS;
                mStartTime = TimeInstant.now();
                Listener.notifyManualZeroStarted(getContext(), getSensorId());
            } else {
                // A failed send is reported as FAILED at once and returns false, without waiting
                // for the capability listener.
                Log.e(TAG, "startManualZero sendStartManualZeroCalibration FAILED");
                mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
                Listener.notifyManualZeroFailed(getContext(), getSensorId());
            }

            return ok;
        }
    }

    /**
     * Only the local state is reset; the capability is not told and nothing is broadcast.
     */
    public void stopManualZero() {
        Log.d(TAG, "stopManualZero");
        mStdManualZeroProcessorState = StdManualZeroProcessorState.READY;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Calibration produces no crux values, so every lookup returns null.
        return null;
    }

    private final ManualZeroCalibration mCap;
    private ManualZeroCalibration.ManualZeroCalibrationResult mResult;
    private StdManualZeroProcessorState mStdManualZeroProcessorState = StdManualZeroProcessorState.READY;
    /**
     * This is set at construction so it is never null; it is read only while IN_PROGRESS, which
     * startManualZero reaches only after setting it.
     */
    private TimeInstant mStartTime = TimeInstant.now();

    // //////////////////////////////////////////////////////////////////////////////////////////
    // STD PROCESSOR LISTENER
    // //////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdManualZeroProcessor.";

        private static final String STARTED = PREFIX + "STARTED";
        private static final String COMPLETE = PREFIX + "COMPLETE";
        private static final String FAILED = PREFIX + "FAILED";

        private static final String PEDAL_CALIB_STATUS = PREFIX + "PEDAL_CALIB_STATUS";

        @Override
        protected void onReceive(String localAction, Intent localIntent) {
            // Each action's integers are read in the order its matching notify method wrote them,
            // with the sensor id first.
            switch (localAction) {
                case STARTED: {
                    int[] vals = extractIntegers(localIntent);
                    onManualZeroStarted(vals[0]);
                    break;
                }
                case COMPLETE: {
                    int[] vals = extractIntegers(localIntent);
                    // The order matches notifyManualZeroComplete: sensor id, strain ticks,
                    // temperature in degrees C, torque offset.
                    onManualZeroComplete(vals[0], vals[1], vals[2], vals[3]);
                    break;
                }
                case FAILED: {
                    int[] vals = extractIntegers(localIntent);
                    onManualZeroFailed(vals[0]);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(STARTED);
            filter.addAction(COMPLETE);
            filter.addAction(FAILED);

            filter.addAction(PEDAL_CALIB_STATUS);
        }

        /**
         * Empty hooks; subclasses override the ones they need.
         */
        protected void onManualZeroStarted(int sensorId) {
        }

        /**
         * These are package-private, so only code in this package sends these actions.
         */
        static void notifyManualZeroStarted(Context context, int sensorId) {
            notifyInteger(context, STARTED, sensorId);
        }

        protected void onManualZeroComplete(int sensorId, int strainTicks, int temperatureDegC, int torqueOffset) {
        }

        static void notifyManualZeroComplete(Context context, int sensorId,
                ManualZeroCalibration.ManualZeroCalibrationResult result) {
            notifyInteger(context, COMPLETE, sensorId, result.getStrainTicks(), result.getTemperatureDegC(),
                    result.getTorqueOffset());
        }

        protected void onManualZeroFailed(int sensorId) {
        }

        static void notifyManualZeroFailed(Context context, int sensorId) {
            notifyInteger(context, FAILED, sensorId);
        }
    }
}
