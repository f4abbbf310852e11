/*
 * Wraps a SpinDownAdvanced capability and relays its events as local broadcasts. The constructor
 * attaches a callback object to the capability, and each callback is re-sent as an Intent tagged
 * with this processor's sensor id. The public methods pass commands and queries straight to the
 * capability, so this processor keeps no spin down state of its own. The nested Listener is the
 * receiving side: it registers for the five action strings, turns each Intent's extras back into
 * an enum value, a result object or a number, and calls a hook that subclasses override.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Processor for the advanced spin down flow; it exposes spin down control and results but
 * contributes no workout values.
 */
public class StdSpinDownAdvancedProcessor extends StdProcessor {

    /**
     * Capability that every command, query and callback in this class goes through.
     */
    private final SpinDownAdvanced mCap;

    public StdSpinDownAdvancedProcessor(@NonNull Parent parent, @NonNull SpinDownAdvanced cap) {
        super(parent, "StdSpinDownAdvancedProcessor");
        mCap = cap;
        
        // Field initializers run before the constructor body, so mSpinDownListener is already
        // built when it is registered here.
        mCap.addListener(mSpinDownListener);
    }
    
    @NonNull
    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        // Every definition is answered as not sourced, because spin down produces no standard
        // workout values.
        return StdValue.NotSourced(defn);
    }

    /**
     * Passes straight to the capability; any resulting state change arrives later through
     * onSpinDownStateChanged.
     */
    public void abortSpindown() {
        mCap.abortSpindown();
    }
    
    @Nullable
    public Speed getCurrentBikeSpeed() {
        return mCap.getCurrentBikeSpeed();
    }

    @Nullable
    public SpinDownAdvanced.State getState() {
        return mCap.getSpindownState();
    }

    @Nullable
    public TimePeriod getWarmupTimeRemaining() {
        return mCap.getWarmupTimeRemaining();
    }

    /**
     * A new spin down may start only when the capability reports no state or READY; in every other
     * state this returns false without touching the capability. A rejected start from the
     * capability is broadcast as a failure with ABORTED, so receivers handle it on the same path
     * as failures the capability reports itself.
     */
    public boolean startSpinDown(boolean brakeOn) {
        if ((getState() == null) || (getState() == SpinDownAdvanced.State.READY)) {
            // Go ahead and start a new spin down
            boolean success = mCap.startSpindown(brakeOn);
            
            if (success) {
                Log.d(TAG, "startSpinDown OK");
            } else {
                Log.e(TAG, "startSpinDown FAILED");
                Listener.notifySpinDownFailed(getContext(), getSensorId(), SpinDownAdvanced.ErrorCode.ABORTED);
            }
            
            return success;
        } 
        
        Log.e(TAG, "startSpinDown already in progress");
        return false;
    }

    @Nullable
    public SpinDownAdvanced.SpinDownResult getLastBrakeOnSpinDownResult() {
        return mCap.getLastBrakeOnSpinDownResult();
    }

    @Nullable
    public SpinDownAdvanced.SpinDownResult getLastBrakeOffSpinDownResult() {
        return mCap.getLastBrakeOffSpinDownResult();
    }

    //******************************* CALLBACKS *******************************

    private final SpinDownAdvanced.Listener mSpinDownListener = new SpinDownAdvanced.Listener() {
        // Each callback logs the event and re-broadcasts it with the sensor id, so any registered
        // Listener can react without holding a reference to this processor.
        @Override
        public void onSpinDownStateChanged(@NonNull SpinDownAdvanced.State spindownState) {
            Log.v(TAG, "<< SpinDownAdvanced onSpinDownStateChanged", spindownState);
            
            Listener.notifySpinDownStateChanged(getContext(), getSensorId(), spindownState);
        }
        
        @Override
        public void onSpindownFailed(@NonNull SpinDownAdvanced.ErrorCode errorCode) {
            Log.v(TAG, "<< SpinDownAdvanced onSpindownFailed", errorCode);
            
            Listener.notifySpinDownFailed(getContext(), getSensorId(), errorCode);
        }
        
        @Override
        public void onBrakeOffSpindownComplete(@NonNull SpinDownAdvanced.SpinDownResult result) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeOffSpindownComplete", result);
            // The brake-off result is broadcast with a fixed 0 in the brake-on percent extra.
            Listener.notifyBrakeOffSpinDownComplete(getContext(), getSensorId(), result, 0);
        }
        
        @Override
        public void onBrakeOnSpindownComplete(@NonNull SpinDownAdvanced.SpinDownResult result) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeOnSpindownComplete", result);
            // The brake-on result is broadcast with a fixed 30.0 in the brake-on percent extra.
            Listener.notifyBrakeOnSpinDownComplete(getContext(), getSensorId(), result, 30.0);
        }
        
        @Override
        public void onBrakeFactorCalculated(double brakeFactorThreshold) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeFactorCalculated", brakeFactorThreshold);
            Listener.notifyBrakeFactorCalculated(getContext(), getSensorId(), brakeFactorThreshold);
        }
    };

    //******************************* LISTENER *******************************

    public static class Listener extends LocalIntentListener {
        /**
         * Actions are prefixed with the class name, so this FAILED action never matches the FAILED
         * action of StdSpinDownProcessor, which uses its own prefix.
         */
        private final static String PREFIX = "StdSpinDownAdvancedProcessor.";
        private final static String STATE_CHANGED = PREFIX+"STATE_CHANGED";
        private final static String FAILED = PREFIX+"FAILED";
        private final static String BRAKE_OFF_SPIN_DOWN_COMPLETE = PREFIX+"BRAKE_OFF_SPIN_DOWN_COMPLETE";
        private final static String BRAKE_ON_SPIN_DOWN_COMPLETE = PREFIX+"BRAKE_ON_SPIN_DOWN_COMPLETE";
        private final static String BRAKE_FACTOR_CALCULATED = PREFIX+"BRAKE_FACTOR_CALCULATED";

        // spin down state changed
        private static void notifySpinDownStateChanged(@NonNull Context context, int sensorId, @NonNull SpinDownAdvanced.State spindownState) {
            Intent intent = new Intent(STATE_CHANGED);
            intent.putExtra("sensorId", sensorId);
            // The enum travels as its ordinal and is rebuilt with values()[ordinal] in onReceive,
            // so sender and receiver depend on the same declaration order of State.
            intent.putExtra("state", spindownState.ordinal());
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
        
        /**
         * Empty default hooks; a subclass overrides only the events it cares about, and onReceive
         * calls them after decoding the Intent.
         */
        protected void onSpinDownStateChanged(int sensorId, @NonNull SpinDownAdvanced.State spindownState) {
        }
        
        
        //****************** spin down failed
        private static void notifySpinDownFailed(@NonNull Context context, int sensorId, @NonNull SpinDownAdvanced.ErrorCode errorCode) {
            Intent intent = new Intent(FAILED);
            intent.putExtra("sensorId", sensorId);
            // Sent as an ordinal and rebuilt from ErrorCode.values() on receipt, with the same
            // ordering rule as the state broadcast.
            intent.putExtra("error", errorCode.ordinal());
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
        
        protected void onSpinDownFailed(int sensorId, @NonNull SpinDownAdvanced.ErrorCode errorCode) {
        }
        
        
        //****************** brake off complete
        private static void notifyBrakeOffSpinDownComplete(@NonNull Context context, int sensorId, 
                                                           @NonNull SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnSensitivityPercent) {
            Intent intent = new Intent(BRAKE_OFF_SPIN_DOWN_COMPLETE);
            intent.putExtra("sensorId", sensorId);
            
            // The result is flattened into extras because an Intent cannot carry the interface
            // itself; these keys must match the ones the anonymous result in onReceive reads back.
            intent.putExtra("version", spinDownResult.getFirmwareVersion());
            intent.putExtra("offset", spinDownResult.getResultOffset());
            intent.putExtra("temp", spinDownResult.getResultTemp());
            intent.putExtra("time", spinDownResult.getResultTime());
            intent.putExtra("serial", spinDownResult.getSerialNumber());
            intent.putExtra("brakeOnPercent", brakeOnSensitivityPercent);
            
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
        
        protected void onBrakeOffSpinDownComplete(int sensorId, @NonNull SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnSensitivityPercent) {
        }
        
        
        //****************** brake on complete
        private static void notifyBrakeOnSpinDownComplete(@NonNull Context context, int sensorId, 
                                                           @NonNull SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnSensitivityPercent) {
            // Same extras as the brake-off broadcast; only the action string tells the two results
            // apart.
            Intent intent = new Intent(BRAKE_ON_SPIN_DOWN_COMPLETE);
            intent.putExtra("sensorId", sensorId);
            
            intent.putExtra("version", spinDownResult.getFirmwareVersion());
            intent.putExtra("offset", spinDownResult.getResultOffset());
            intent.putExtra("temp", spinDownResult.getResultTemp());
            intent.putExtra("time", spinDownResult.getResultTime());
            intent.putExtra("serial", spinDownResult.getSerialNumber());
            intent.putExtra("brakeOnPercent", brakeOnSensitivityPercent);
            
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
        
        protected void onBrakeOnSpinDownComplete(int sensorId, @NonNull SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnSensitivityPercent) {
        }
        
        
        //****************** brake factor calculated
        private static void notifyBrakeFactorCalculated(@NonNull Context context, int sensorId, double brakeFactor) {
            Intent intent = new Intent(BRAKE_FACTOR_CALCULATED);
            intent.putExtra("sensorId", sensorId);
            // The factor is sent as a double and read back with getDoubleExtra, defaulting to 0 if
            // absent.
            intent.putExtra("brakeFactor", brakeFactor);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
        
        protected void onBrakeFactorCalculated(int sensorId, double brakeFactor) {
        }

        //******************************* Provided *******************************

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            // Registers all five actions that the notify methods send, so every broadcast from
            // this class reaches onReceive.
            filter.addAction(BRAKE_ON_SPIN_DOWN_COMPLETE);
            filter.addAction(BRAKE_OFF_SPIN_DOWN_COMPLETE);
            filter.addAction(BRAKE_FACTOR_CALCULATED);
            filter.addAction(STATE_CHANGED);
            filter.addAction(FAILED);
            
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Actions not listed are ignored because the switch has no default branch.
            switch (action) {
                case STATE_CHANGED: {
                    onSpinDownStateChanged(intent.getIntExtra("sensorId", 0), 
                                           SpinDownAdvanced.State.values()[intent.getIntExtra("state", 0)]);
                    break;
                }
                case FAILED: {
                    onSpinDownFailed(intent.getIntExtra("sensorId", 0), 
                                     SpinDownAdvanced.ErrorCode.values()[intent.getIntExtra("error", 0)]);
                    break;
                }
                case BRAKE_OFF_SPIN_DOWN_COMPLETE: {
                    // The result object reads each value from the Intent when its getter is called
                    // rather than copying it on receipt. Numeric values default to 0 when absent.
                    onBrakeOffSpinDownComplete(intent.getIntExtra("sensorId", 0), new SpinDownAdvanced.SpinDownResult() {
                        @NonNull
                        @Override
                        public String getFirmwareVersion() {
                            return intent.getStringExtra("version");
                        }

                        @Override
                        public int getResultOffset() {
                            return intent.getIntExtra("offset",0);
                        }

                        @Override
                        public float getResultTemp() {
                            return intent.getFloatExtra("temp",0);
                        }

                        @Override
                        public float getResultTime() {
                            return intent.getFloatExtra("time",0);
                        }

                        @Override
                        public @NonNull String getSerialNumber() {
                            return intent.getStringExtra("serial");
                        }
                    }, intent.getDoubleExtra("brakeOnPercent",0));
                    break;
                } 
                // Decoded exactly like the brake-off case; the only difference is which hook
                // receives it.
                case BRAKE_ON_SPIN_DOWN_COMPLETE: {
                    onBrakeOnSpinDownComplete(intent.getIntExtra("sensorId", 0), new SpinDownAdvanced.SpinDownResult() {
                        @NonNull
                        @Override
                        public String getFirmwareVersion() {
                            return intent.getStringExtra("version");
                        }

                        @Override
                        public int getResultOffset() {
                            return intent.getIntExtra("offset",0);
                        }

                        @Override
                        public float getResultTemp() {
                            return intent.getFloatExtra("temp",0);
                        }

                        @Override
                        public float getResultTime() {
                            return intent.getFloatExtra("time",0);
                        }

                        @Override
                        public @NonNull String getSerialNumber() {
                            return intent.getStringExtra("serial");
                        }
                    }, intent.getDoubleExtra("brakeOnPercent",0));
                    break;
                }
                case BRAKE_FACTOR_CALCULATED: {
                    // A missing sensor id or factor arrives as 0.
                    onBrakeFactorCalculated(intent.getIntExtra("sensorId", 0), 
                                   intent.getDoubleExtra("brakeFactor", 0));
                    break;
                }
            }
        }
    }
}
