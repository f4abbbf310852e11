/*
 * Exposes the device's built-in pressure sensor as a sensor connection. It follows the
 * accelerometer device's lifecycle: init registers a BaromHelper and the sensor listener, state is
 * kept atomically and reported only on change, and disconnect unregisters and sets DISCONNECTED.
 * There is no worker thread here, so callbacks arrive wherever Android delivers them when no
 * handler is given. Each reading's first value, in hPa, goes first to checkLogCsvs and then to
 * onPressureChanged, with the event timestamp.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Log.LogTag;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.BaromHelper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

import java.util.concurrent.atomic.AtomicReference;

public class BaromDevice extends BaseDevice implements CharacteristicHelper.Observer {

    private final Log.LogTag TAG;

    private final BaromHelper mHelper;

    /**
     * Read and written atomically so the check-and-notify in setState cannot report the same
     * transition twice.
     */
    private final AtomicReference<SensorConnectionState> mState = new AtomicReference<>(SensorConnectionState.DISCONNECTED);

    public BaromDevice(Context context, BaromConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        this.TAG = new LogTag("BaromDevice", connectionParams.toString());

        mHelper = new BaromHelper(this);
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect");

        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager, this returns without changing the state.
        if (sensorManager == null) {
            Log.e(TAG, "disconnect no sensorManager");
            return;
        }

        sensorManager.unregisterListener(mSensorEventListener);

        setState(SensorConnectionState.DISCONNECTED);
    }

    @NonNull
    @Override
    public SensorConnectionState getConnectionState() {
        SensorConnectionState state = mState.get();
        // Falls back to DISCONNECTED if the reference is ever null.
        return state == null ? SensorConnectionState.DISCONNECTED : state;
    }

    @Override
    public void init() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Log.e(TAG, "init no sensorManager");
            return;
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // With no pressure sensor, init returns early: the helper is not registered and the state
        // stays DISCONNECTED.
        if (sensor == null) {
            Log.e(TAG, "init no sensor");
            return;
        }

        // The helper is registered before the listener, so the first reading reaches a helper that
        // is already registered.
        registerHelper(mHelper);

        BaromConnectionParams connectionParams = (BaromConnectionParams) getConnectionParams();

        int samplePeriodUs = connectionParams.getSamplePeriodUs();
        int maxReportLatencyUs = connectionParams.getMaxReportLatencyUs();

        // This registration has no handler argument, unlike the accelerometer device's, so no
        // dedicated thread is involved.
        boolean registerListener = sensorManager.registerListener(mSensorEventListener,
                sensor,
                samplePeriodUs,
                maxReportLatencyUs);
        Log.ve(TAG, registerListener, "init registerListener", ToString.ok(registerListener));

        // A failed registration leaves the state at CONNECTING, and nothing here retries it.
        setState(registerListener ? SensorConnectionState.CONNECTED : SensorConnectionState.CONNECTING);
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

    private void setState(@NonNull SensorConnectionState newState) {
        SensorConnectionState oldState = mState.getAndSet(newState);
        // Only a real change is passed on, so repeated disconnects notify once.
        if (oldState != newState) {
            onSensorConnectionStateChanged(newState);
        }
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Drops null events and empty value arrays before reading index 0.
            if ((event == null) || (event.values == null) || (event.values.length == 0)) return;
            float pressureHPA = event.values[0];

            // Both helper calls get the same value and timestamp, in this order.
            mHelper.checkLogCsvs(event.timestamp, pressureHPA);
            mHelper.onPressureChanged(pressureHPA, event.timestamp);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
