/*
 * Bridges a Treadmill capability to the rest of the app and exposes its state and controls.
 * Treadmill callbacks arrive on mTreadmillListener, which turns each one into a local broadcast
 * carrying this processor's sensor id. The nested Listener registers for those actions and
 * dispatches each to an overridable hook. The public methods forward straight to the capability
 * with no state or checks of their own, so their behaviour and results come from the capability.
 * getValue supplies no workout values.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.capabilities.Treadmill;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdTreadmillProcessor extends StdProcessor {

    /**
     * Held for the processor's lifetime; every public call goes through it.
     */
    private final Treadmill mCap;

    public StdTreadmillProcessor(Parent stdProcessorParent, Treadmill cap) {
        super(stdProcessorParent, "StdTreadmillProcessor");
        mCap = cap;
        // Field initializers run before this constructor body, so mTreadmillListener is already
        // assigned when it is registered here.
        cap.addListener(mTreadmillListener);
    }

    /**
     * Each callback only rebroadcasts. The broadcasts carry just the sensor id and no reading, so
     * a receiver that needs the new values calls the getters below.
     */
    private final Treadmill.Listener mTreadmillListener = new Treadmill.Listener() {

        @Override
        public void onValueChanged() {
            // getContext and getSensorId come from StdProcessor; the id lets receivers tell which
            // treadmill sent the event.
            Listener.notifyValueChanged(getContext(), getSensorId());
        }

        @Override
        public void onUserSpeedConfirmationAccepted() {
            Listener.notifyUserSpeedConfirmationAccepted(getContext(), getSensorId());
        }

        @Override
        public void onUserSpeedConfirmationFailed() {
            Listener.notifyUserSpeedConfirmationFailed(getContext(), getSensorId());
        }

        @Override
        public void onUserSpeedConfirmationPending() {
            Listener.notifyUserSpeedConfirmationPending(getContext(), getSensorId());
        }

        @Override
        public void onUserSpeedConfirmationTimeout() {
            Listener.notifyUserSpeedConfirmationTimeout(getContext(), getSensorId());
        }

    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  LISTENER
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {
        /**
         * The prefix namespaces the action strings so they cannot collide with actions of other
         * local broadcasts. The same constants are used for sending and for the filter, which
         * keeps both sides matched.
         */
        private final static String PREFIX = "StdTreadmillProcessor.";

        private final static String VALUE_CHANGED = PREFIX + "VALUE_CHANGED";
        private final static String BUTTON_CHANGED = PREFIX + "BUTTON_CHANGED";

        private final static String USER_SPEED_CONFIRMATION_ACCEPTED = PREFIX + "USER_SPEED_CONFIRMATION_ACCEPTED";
        private final static String USER_SPEED_CONFIRMATION_FAILED = PREFIX + "USER_SPEED_CONFIRMATION_FAILED";
        private final static String USER_SPEED_CONFIRMATION_PENDING = PREFIX + "USER_SPEED_CONFIRMATION_PENDING";
        private final static String USER_SPEED_CONFIRMATION_TIMEOUT = PREFIX + "USER_SPEED_CONFIRMATION_TIMEOUT";

        /**
         * Each notify method builds an intent whose action names the event and whose "sensorId"
         * extra holds the id, then sends it through LocalIntentListener. They are private, so only
         * this processor's treadmill listener emits these actions.
         */
        private static void notifyValueChanged(Context context, int sendorId) {
            Intent intent = new Intent(VALUE_CHANGED);
            intent.putExtra("sensorId", sendorId);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        private static void notifyUserSpeedConfirmationAccepted(Context context, int sendorId) {
            Intent intent = new Intent(USER_SPEED_CONFIRMATION_ACCEPTED);
            intent.putExtra("sensorId", sendorId);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        private static void notifyUserSpeedConfirmationFailed(Context context, int sendorId) {
            Intent intent = new Intent(USER_SPEED_CONFIRMATION_FAILED);
            intent.putExtra("sensorId", sendorId);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        private static void notifyUserSpeedConfirmationPending(Context context, int sendorId) {
            Intent intent = new Intent(USER_SPEED_CONFIRMATION_PENDING);
            intent.putExtra("sensorId", sendorId);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        private static void notifyUserSpeedConfirmationTimeout(Context context, int sendorId) {
            Intent intent = new Intent(USER_SPEED_CONFIRMATION_TIMEOUT);
            intent.putExtra("sensorId", sendorId);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(VALUE_CHANGED);

            filter.addAction(USER_SPEED_CONFIRMATION_ACCEPTED);
            filter.addAction(USER_SPEED_CONFIRMATION_FAILED);
            filter.addAction(USER_SPEED_CONFIRMATION_PENDING);
            filter.addAction(USER_SPEED_CONFIRMATION_TIMEOUT);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // An action with no matching case is dropped silently.
            switch (action) {
                case VALUE_CHANGED:
                    // The default 0 applies only to an intent lacking the extra; every intent
                    // built by the notify methods carries it.
                    onValueChanged(intent.getIntExtra("sensorId", 0));
                    break;

                case USER_SPEED_CONFIRMATION_ACCEPTED:
                    onUserSpeedConfirmationAccepted(intent.getIntExtra("sensorId", 0));
                    break;
                case USER_SPEED_CONFIRMATION_FAILED:
                    onUserSpeedConfirmationFailed(intent.getIntExtra("sensorId", 0));
                    break;
                case USER_SPEED_CONFIRMATION_PENDING:
                    onUserSpeedConfirmationPending(intent.getIntExtra("sensorId", 0));
                    break;
                case USER_SPEED_CONFIRMATION_TIMEOUT:
                    onUserSpeedConfirmationTimeout(intent.getIntExtra("sensorId", 0));
                    break;
            }
        }

        /**
         * Empty defaults let a subclass override only the events it cares about.
         */
        protected void onValueChanged(int sensorId) {}

        protected void onButtonChanged(int button, int eventId, boolean isDown, int sensorId) {}

        protected void onUserSpeedConfirmationAccepted(int sensorId) {}
        protected void onUserSpeedConfirmationFailed(int sensorId) {}
        protected void onUserSpeedConfirmationPending(int sensorId) {}
        protected void onUserSpeedConfirmationTimeout(int sensorId) {}

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  PUBLIC API
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Boolean isCurrentPaceUnitMetric() {
        // Boxed results are returned exactly as the capability gives them.
        return mCap.isCurrentPaceUnitMetric();
    }

    public Boolean isEStopState() {
        return mCap.isEStopState();
    }

    public Boolean isRunFreeMode() {
        return mCap.isRunFreeMode();
    }

    public Boolean isShippingMode() {
        return mCap.isShippingMode();
    }

    public Boolean isTerrainMode() {
        return mCap.isTerrainMode();
    }

    public Float getLateralTiltPercent() {
        return mCap.getLateralTiltPercent();
    }

    public Float getSpeedMps() {
        return mCap.getSpeedMps();
    }

    public Float getTiltPercent() {
        return mCap.getTiltPercent();
    }

    /**
     * increase and wrapAround pass through unchanged; the capability decides the step size and
     * whether the value wraps.
     */
    public Boolean setBumpTargetSpeed(boolean increase, boolean wrapAround) {
        return mCap.setBumpTargetSpeed(increase, wrapAround);
    }

    public Boolean setBumpTilt(boolean increase, boolean wrapAround) {
        return mCap.setBumpTilt(increase, wrapAround);
    }

    public Boolean setCurrentPaceUnitMetric(boolean metric) {
        return mCap.setCurrentPaceUnitMetric(metric);
    }

    public Boolean setCoarseLateralTilt(float tiltPercent) {
        return mCap.setCoarseLateralTilt(tiltPercent);
    }

    public Boolean setTiltPercent(float tiltPercent) {
        return mCap.setTiltPercent(tiltPercent);
    }

    public Boolean setSpeedMps(float speedMps) {
        return mCap.setSpeedMps(speedMps);
    }

    public Boolean setTerrainMode(int mode) {
        return mCap.setTerrainMode(mode);
    }

    /**
     * Only forwards; any link between a queued target speed with its timeout and
     * queueExecuteTargetSpeed is kept by the capability.
     */
    public Boolean queueSetTargetSpeedMps(float speedMps, int timeoutSecs) {
        return mCap.queueSetTargetSpeedMps(speedMps, timeoutSecs);
    }

    public Boolean queueExecuteTargetSpeed() {
        return mCap.queueExecuteTargetSpeed();
    }

    public Boolean unlockShippingMode() {
        return mCap.unlockShippingMode();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  GET VALUE
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Returns null for every definition; treadmill data is reached through the getters above.
        return null;
    }

}
