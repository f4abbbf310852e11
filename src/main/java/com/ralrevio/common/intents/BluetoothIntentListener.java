/*
 * Tracks the Bluetooth adapter's power state by listening for adapter state-change broadcasts and
 * mapping their integer codes to BtleState. populateFilter hands the base listener the single
 * action to watch, and matching intents reach onReceive. onReceive reports each transition to the
 * overridable onStateChanged hook and then stores the new state. refreshState instead reads the
 * current state directly from BluetoothLeAdapter and does not call the hook.
 */
package com.ralrevio.common.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.bluetooth.BluetoothLeAdapter;
import com.ralrevio.common.log.Logger;

public class BluetoothIntentListener extends GlobalIntentListener {
    /**
     * Because this constant is true, every assertion check guarded by it below is dead code.
     */
    private static final boolean assertionsOff = true;
    private static final Logger LOG = new Logger("BluetoothIntentListener");
    @NonNull
    private BtleState btleState = BtleState.UNKNOWN;

    public enum BtleState {
        DISABLED(10),
        DISABLING(13),
        ENABLED(12),
        ENABLING(11),
        UNKNOWN(-1);

        @NonNull
        public static final BtleState[] ALL_STATES = values();
        /**
         * Stored as a byte; every declared code from -1 to 13 fits without loss.
         */
        private final byte code;

        private BtleState(int code) {
            this.code = (byte) code;
        }

        public boolean isEnabled() {
            return this == ENABLED;
        }

        public byte getCode() {
            return this.code;
        }

        @Nullable
        public static BtleState fromCode(int code) {
            for (BtleState state : ALL_STATES) {
                if (state.code == code) {
                    return state;
                }
            }
            return null;
        }
    }

    @Override
    public void refreshState(@NonNull Context context) {
        super.refreshState(context);
        BluetoothLeAdapter btl = BluetoothLeAdapter.getInstance();
        // If no adapter instance exists, the previous state is kept unchanged.
        if (btl != null) {
            // Adapter state codes as reported by android.bluetooth.BluetoothAdapter
            switch (btl.getState()) {
                case 10:
                    this.btleState = BtleState.DISABLED;
                    return;
                case 11:
                    this.btleState = BtleState.ENABLING;
                    return;
                case 12:
                    this.btleState = BtleState.ENABLED;
                    return;
                case 13:
                    this.btleState = BtleState.DISABLING;
                    return;
                default:
                    this.btleState = BtleState.UNKNOWN;
                    return;
            }
        }
    }

    @Override
    protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
        if (!assertionsOff && action == null) {
            throw new AssertionError();
        }
        if (!assertionsOff && intent == null) {
            throw new AssertionError();
        }
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            // A missing extra defaults to UNKNOWN's code, -1, which fromCode maps back to UNKNOWN.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BtleState.UNKNOWN.getCode());
            BtleState newStateInd = BtleState.fromCode(state);
            // Unrecognized codes are logged and treated as UNKNOWN, so the hook always receives a
            // non-null state.
            if (newStateInd == null) {
                LOG.e("onReceive ACTION_STATE_CHANGED invalid stateCode", Integer.valueOf(state));
                newStateInd = BtleState.UNKNOWN;
            }
            // The hook runs before the field is updated, so inside it btleState still equals
            // oldState.
            onStateChanged(newStateInd, this.btleState);
            this.btleState = newStateInd;
        }
    }

    @Override
    protected final void populateFilter(@NonNull IntentFilter intentFilter) {
        if (!(assertionsOff || intentFilter != null)) {
            throw new AssertionError();
        }
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
    }

    /**
     * Empty by default; subclasses override it to react to transitions.
     */
    protected void onStateChanged(@NonNull BtleState newState, @NonNull BtleState oldState) {
    }
}
