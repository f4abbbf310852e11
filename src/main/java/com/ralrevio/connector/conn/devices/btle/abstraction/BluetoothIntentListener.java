/*
 * Listens for Bluetooth adapter state broadcasts, both the platform's own and a private action
 * sent by notifyBluetoothAdapterStateChanged. Each accepted change is reported together with the
 * previous state to the onBluetoothAdapterStateChanged hook. start must run first, since it
 * records the adapter type used to filter events and the initial state. Both broadcast kinds are
 * read through the same EXTRA_STATE key and adapter type extra.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;

public class BluetoothIntentListener extends GlobalIntentListener {
    private static final String TAG = "BluetoothIntentListener";

    private static final String ADAPTER_STATE_CHANGED =
            "com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener.ADAPTER_STATE_CHANGED";

    /**
     * Only events carrying this adapter type are handled; the others are logged and skipped.
     */
    private int mBluetoothAdapterType;

    /**
     * Initial value until start() reads the adapter state.
     */
    private int mPrevBtleState = 255;

    @Override
    public void start(final Context context) {
        super.start(context);

        BluetoothAdapter bta = BluetoothAdapterFactory.getDefaultAdapter();
        mPrevBtleState = bta.getBluetoothAdapterState();
        mBluetoothAdapterType = bta.getBluetoothAdapterType();
    }

    @Override
    protected final void onReceive(String action, Intent intent) {
        switch (action) {
            case android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED:
            case ADAPTER_STATE_CHANGED:
                // An intent without this extra reads as 0, so it is accepted only when the
                // recorded adapter type is also 0.
                int btAdapterType = intent.getIntExtra("bluetoothAdapterType", 0);

                if (btAdapterType != mBluetoothAdapterType) {
                    Log.v(TAG, "onReceive ignoring event from adapter type", btAdapterType, "expect", mBluetoothAdapterType);
                    break;
                }

                // A missing state extra yields Integer.MIN_VALUE, which is passed unchanged to
                // fromRawState.
                int rawState =
                        intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE,
                                Integer.MIN_VALUE);

                int newState = BluetoothAdapterState.fromRawState(rawState);

                // The hook runs before the stored state is updated, so it sees the old value as
                // prevState; the first event after start gets the state read there.
                onBluetoothAdapterStateChanged(newState, mPrevBtleState);

                mPrevBtleState = newState;

                break;

            default:
                Log.e(TAG, "onReceive action", action, "FAILED");
                break;
        }
    }

    /**
     * Empty by default; subclasses override this, since onReceive is final.
     */
    protected void onBluetoothAdapterStateChanged(int newState, int prevState) {
    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ADAPTER_STATE_CHANGED);
    }

    public static void notifyBluetoothAdapterStateChanged(Context context, int bluetoothAdapterType, int newState) {
        Intent intent = new Intent(ADAPTER_STATE_CHANGED);
        // Converted to the raw form so that fromRawState in the receiving onReceive maps it back.
        int rawState = BluetoothAdapterState.toRawState(newState);
        intent.putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, rawState);
        intent.putExtra("bluetoothAdapterType", bluetoothAdapterType);
        sendGlobalBroadcast(context, intent);
    }

}
