/*
 * Tracks the progress of a basic SpinDown capability in its own State machine and broadcasts each
 * transition. startSpinDown sends the start command and moves to REQUESTED. Capability callbacks
 * then move the state to SPINUP, SPINDN and finally COMPLETE, which stores the result, or FAILED,
 * which stores the error code; stopSpinDown sets the state back to READY. State, result and error
 * code live together in one MustLock object and are read and written only while synchronized on
 * it, and toJson writes a snapshot of them. The nested Listener turns the broadcasts back into
 * calls on overridable hooks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;

public class StdSpinDownProcessor extends StdProcessor {

    /**
     * Capability that receives the start and abort commands and reports progress through
     * mSpinDownListener.
     */
    private final SpinDown mCap;

    public StdSpinDownProcessor(@NonNull Parent parent, @NonNull SpinDown cap) {
        super(parent, "StdSpinDownProcessor");
        mCap = cap;
        
        // mSpinDownListener is a field initializer, so it is already built when the constructor
        // body registers it.
        mCap.addListener(mSpinDownListener);
    }
    
    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        return null;  // SpinDown has no std CruxInfo's
    }

    public void abortSpindown() {
        // Only forwards to the capability; the local state changes when the capability reports
        // back, or when stopSpinDown is called.
        mCap.abortSpindown();
    }

    @Nullable
    public SpinDown.ErrorCode getErrorCode() {
        // Reads under the ML lock, the same lock every writer holds.
        synchronized (ML) {
            return ML.errorCode;
        }
    }

    @Nullable
    public SpinDown.SpinDownResult getResult() {
        synchronized (ML) {
            return ML.result;
        }
    }

    @Nullable
    public State getState() {
        synchronized (ML) {
            return ML.state;
        }
    }

    @Nullable
    public Speed getTargetSpeed() {
        return mCap.getSpindownTargetSpeed();
    }

    /**
     * True for REQUESTED, SPINUP and SPINDN; see State.inProgress.
     */
    public boolean isSpindownInProgress() {
        synchronized (ML) {
            return ML.state.inProgress();
        }
    }

    /**
     * The in-progress check and the send run under one lock, so two concurrent callers cannot both
     * start a spin down. Success moves to REQUESTED, which counts as in progress, so a second call
     * returns false. Failure moves to FAILED, which does not, so a retry is allowed; ML.errorCode
     * is left unchanged on this path.
     */
    public boolean startSpinDown() {
        synchronized (ML) {
            if (ML.state.inProgress()) {
                Log.e(TAG, "startSpindown already in progress");
                return false;
            }

            // Go ahead and start a new spin down
            boolean success = mCap.sendStartSpinDown();
            if (success) {
                Log.v(TAG, "startSpindown sendStartSpinDown OK");
                setState(State.REQUESTED);
            } else {
                Log.e(TAG, "startSpindown sendStartSpindown FAILED");
                setState(State.FAILED);
                Listener.notifySpinDownFailed(getContext(), getSensorId());
            }
            return success;
        }
    }

    /**
     * Resets only the local state to READY and sends nothing to the capability; the stored result
     * and error code are kept.
     */
    public void stopSpinDown() {
        Log.v(TAG, "stopSpinDown");
        setState(State.READY);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean isClean) throws IOException {
        super.toJson(writer, isClean);
        synchronized (ML) {
            // Written under the lock so state, error code and result come from one consistent
            // moment.
            writer.put("state", ML.state);
            writer.put("errorCode", ML.errorCode);
            // The nested result object is written only once a spin down has completed; nothing in
            // this class clears the stored result.
            if (ML.result != null) {
                writer.beginObject("result");
                writer.put("offset", ML.result.getResultOffset());
                writer.put("temp", ML.result.getResultTemp());
                writer.put("time", ML.result.getResultTime());
                writer.put("fw", ML.result.getFirmwareVersion());
                writer.put("sn", ML.result.getSerialNumber());
                writer.endObject();
            }
        }
    }

    /**
     * REQUESTED, SPINUP and SPINDN are the in-progress states. COMPLETE, FAILED and READY are
     * idle, and startSpinDown may begin from any of them.
     */
    public enum State {

        COMPLETE,
        FAILED,
        READY,
        REQUESTED,
        SPINDN,  // sensor in spindown
        SPINUP;  // bike spinning up to the spindown speed

        public boolean inProgress() {
            return (this == SPINDN) || (this == SPINUP) || (this == REQUESTED);
        }
    }

    /**
     * Groups every piece of mutable spin down state behind one monitor. All reads and writes in
     * this class happen inside synchronized (ML).
     */
    private static class MustLock {
        @NonNull State state = State.READY;
        @Nullable SpinDown.SpinDownResult result;
        @Nullable SpinDown.ErrorCode errorCode;
    }

    @NonNull
    private final MustLock ML = new MustLock();

    @NonNull
    private final SpinDown.Listener mSpinDownListener = new SpinDown.Listener() {

        // Moves to SPINDN whatever the current state is, unlike the failure and completion
        // callbacks, which first check that a spin down is in progress.
        @Override
        public void onSpindownStateChanged() {
            Log.v(TAG, "<< SpinDown onSpindownStateChanged");
            synchronized (ML) {
                setState(State.SPINDN);
                Listener.notifySpinDownSpeedReached(getContext(), getSensorId());
            }
        }

        @Override
        public void onSpindownStarted() {
            synchronized (ML) {
                Log.v(TAG, "<< SpinDown onSpindownStarted");
                setState(State.SPINUP);
                Listener.notifySpinDownStarted(getContext(), getSensorId());
            }
        }

        // A failure that arrives while nothing is in progress is only logged. State and error code
        // stay as they were, and no broadcast goes out.
        @Override
        public void onSpindownFailed(@NonNull SpinDown.ErrorCode errorCode) {
            synchronized (ML) {
                if (ML.state.inProgress()) {
                    Log.w(TAG, "<< SpinDown onSpindownFailed", errorCode);
                    setState(State.FAILED);
                    ML.errorCode = errorCode;
                    Listener.notifySpinDownFailed(getContext(), getSensorId());
                } else {
                    Log.w(TAG, "<< SpinDown onSpindownFailed", errorCode, "unexpected");
                }
            }
        }
        
        @Override
        public void onSpindownComplete(@NonNull SpinDown.SpinDownResult result) {
            synchronized (ML) {
                if (ML.state.inProgress()) {
                    Log.v(TAG, "<< SpinDown onSpindownComplete", result);
                    ML.result = result;
                    setState(State.COMPLETE);
                    Listener.notifySpinDownComplete(getContext(), getSensorId(), result);
                } else {
                    Log.w(TAG, "<< SpinDown onSpindownComplete", result, "unexpected");
                }
            }
        }
    };

    /**
     * Java monitors are reentrant, so callers that already hold ML can call this freely. The log
     * tag's second prefix is set to the new state name, so later log lines show the current state.
     */
    private void setState(@NonNull State state) {
        synchronized (ML) {
            TAG.setPrefix2(state.toString());
            Log.v(TAG, "setState", ML.state, ">>", state);
            ML.state = state;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // LISTENER
    // //////////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        /**
         * The class-name prefix keeps these actions apart from those of
         * StdSpinDownAdvancedProcessor.
         */
        private final static String PREFIX = "StdSpinDownProcessor.";
        private final static String STARTED = PREFIX+"STARTED";
        private final static String COMPLETE = PREFIX+"COMPLETE";
        private final static String FAILED = PREFIX+"FAILED";
        private final static String SPEED_REACHED = PREFIX+"SPEED_REACHED";

        // started
        private static void notifySpinDownStarted(@NonNull Context context, int sensorId) {
            // The sensor id is packed with the notifyInteger helper, and onReceive unpacks it with
            // extractIntegers, taking element 0.
            notifyInteger(context, STARTED, sensorId);
        }

        protected void onSpinDownStarted(int sensorId) {
        }

        // complete
        private static void notifySpinDownComplete(@NonNull Context context, int sensorId, @NonNull SpinDown.SpinDownResult result) {
            // Completion needs more than an integer, so it builds its own Intent with the result
            // fields under keys that onReceive reads back.
            Intent intent = new Intent(COMPLETE);
            intent.putExtra("sensorId", sensorId);

            intent.putExtra("version", result.getFirmwareVersion());
            intent.putExtra("offset", result.getResultOffset());
            intent.putExtra("temp", result.getResultTemp());
            intent.putExtra("time", result.getResultTime());
            intent.putExtra("serial", result.getSerialNumber());

            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        protected void onSpinDownComplete(int sensorId, @NonNull SpinDown.SpinDownResult result) {
        }

        // failed
        private static void notifySpinDownFailed(@NonNull Context context, int sensorId) {
            notifyInteger(context, FAILED, sensorId);
        }

        protected void onSpinDownFailed(int sensorId) {
        }

        // speed reached
        private static void notifySpinDownSpeedReached(@NonNull Context context, int sensorId) {
            notifyInteger(context, SPEED_REACHED, sensorId);
        }

        protected void onSpinDownSpeedReached(int sensorId) {
        }

        // //////////////////////////////////////////////////////////////////////////////
        // Provided
        // //////////////////////////////////////////////////////////////////////////////

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            // Registers every action the notify methods send, so each one reaches onReceive.
            filter.addAction(STARTED);
            filter.addAction(COMPLETE);
            filter.addAction(FAILED);
            filter.addAction(SPEED_REACHED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Actions not listed are ignored because the switch has no default branch.
            switch (action) {

                case STARTED: {
                    final int[] ids = extractIntegers(intent);
                    // Element 0 is the sensor id packed by notifyInteger.
                    onSpinDownStarted(ids[0]);
                    break;
                }
                case COMPLETE: {
                    // Completion uses a plain "sensorId" extra rather than the integer helper, so
                    // the id is read directly and is 0 if missing.
                    int sensorId = intent.getIntExtra("sensorId", 0);

                    // Each getter reads its value from the Intent when called; numeric values are
                    // 0 if the extra is absent.
                    onSpinDownComplete(sensorId, new SpinDown.SpinDownResult() {

                        @NonNull
                        @Override
                        public String getFirmwareVersion() {
                            return intent.getStringExtra("version");
                        }

                        @Override
                        public int getResultOffset() {
                            return intent.getIntExtra("offset", 0);
                        }

                        @Override
                        public float getResultTemp() {
                            return intent.getFloatExtra("temp", 0);
                        }

                        @Override
                        public float getResultTime() {
                            return intent.getFloatExtra("time", 0);
                        }

                        @Override
                        public @NonNull String getSerialNumber() {
                            return intent.getStringExtra("serial");
                        }
                    });
                    break;
                }
                case FAILED: {
                    final int[] ids = extractIntegers(intent);
                    // Failure carries only the sensor id; receivers that need the error code must
                    // ask the processor through getErrorCode.
                    onSpinDownFailed(ids[0]);
                    break;
                }
                case SPEED_REACHED: {
                    final int[] ids = extractIntegers(intent);
                    // Fired when the capability reports the change that moves the state to SPINDN.
                    onSpinDownSpeedReached(ids[0]);
                    break;
                }
            }
        }

    }

}
