/*
 * Presents the device's GPS as a sensor connection by wrapping a GPSHelper, which owns the
 * connection state. The helper's state changes are sent back into the base-class notification.
 * init registers the helper and calls connect, which asks the helper for location updates. If that
 * request fails, connect tries again every 2000 ms. connect does nothing while the helper reports
 * disconnected or disconnecting.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Log.LogTag;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

public class GPSDevice extends BaseDevice implements CharacteristicHelper.Observer {

    private final Log.LogTag TAG;

    protected final GPSHelper mGpsHelper;

    public GPSDevice(Context context, GPSConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        this.TAG = new LogTag("GPSDevice", connectionParams.toString());

        // The anonymous subclass sends the helper's state changes to the device's own
        // notification, because this class keeps no state of its own.
        mGpsHelper = new GPSHelper(context, connectionParams, this) {
            @Override
            protected void onSensorConnectionStateChanged(SensorConnectionState newState) {
                GPSDevice.this.onSensorConnectionStateChanged(newState);
            }
        };
    }

    public void connect() {
        SensorConnectionState oldState = getConnectionState();
        // This check also ends the retry loop: a scheduled retry that finds the helper
        // disconnected or disconnecting logs and stops.
        if (oldState.isDisconnected() || oldState.isDisconnecting()) {
            Log.e(TAG, "connect cannot connect while", oldState);
            return;
        }

        boolean request = mGpsHelper.request();
        Log.ve(TAG, request, "connect request", ToString.ok(request));
        if (!request) {
            Log.v(TAG, ">> HANDLER postDelayed in connect");
            // Each retry calls connect again after 2000 ms, checks the state again and asks the
            // helper again. This repeats until a request succeeds or the state check stops it.
            Handler.main("GPSHelper").postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< HANDLER run in connect");
                    connect();
                }
            }, 2000);
        }
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect");
        // Only releases the helper; any state change comes from the helper through the override
        // above.
        mGpsHelper.release();
    }

    @NonNull
    @Override
    public SensorConnectionState getConnectionState() {
        // The state is read from the helper each time and not cached here.
        return mGpsHelper.getConnectionState();
    }

    @NonNull
    public GPSHelper getGpsHelper() {
        return mGpsHelper;
    }

    @Override
    public void init() {
        Log.v(TAG, "init");
        registerHelper(mGpsHelper);
        // The helper is registered before the first connect so that the base class knows about it
        // when updates start.
        connect();
    }

    @Override
    public void interrupt(String why) {
        Log.v(TAG, "interrupt [" + why + "]");
        // The reason string is passed on to the helper unchanged.
        mGpsHelper.interrupt(why);
    }

    @Override
    protected LogTag TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return this;
    }

    @Override
    public String getLogPrefix() {
        return getConnectionParams().toString();
    }

    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

    @Override
    public void onNewCapabilityDetected(CapabilityType capabilityType) {
        getObserver().onNewCapabilityDetected(this, capabilityType);
    }
}
