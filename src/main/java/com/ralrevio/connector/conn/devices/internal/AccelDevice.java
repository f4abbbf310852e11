/*
 * Exposes the device's built-in accelerometer as a sensor connection. init registers an
 * AccelHelper, starts a worker thread, and registers a sensor listener that delivers events on
 * that thread at the rates in AccelConnectionParams. Each event is split into a low-pass gravity
 * estimate and the remainder, and both vectors go to the helper. Connection state is held
 * atomically and reported to the base class only when it changes. disconnect unregisters the
 * listener, stops the worker and sets DISCONNECTED.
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
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.AccelHelper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

import java.util.concurrent.atomic.AtomicReference;

public class AccelDevice extends BaseDevice implements CharacteristicHelper.Observer {
    
    private final Log.LogTag TAG;

    private final AccelHelper mHelper;

    private final HandlerThreadPoster mWorkerThread;

    /**
     * getAndSet in setState makes reading the old state and storing the new one a single step, so
     * two concurrent callers cannot both report the same transition.
     */
    private final AtomicReference<SensorConnectionState> mState = new AtomicReference<>(SensorConnectionState.DISCONNECTED);

    public AccelDevice(Context context, AccelConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        this.TAG = new LogTag("AccelDevice", connectionParams.toString());

        // The helper gets this device as its observer and the primary flag from the connection
        // params.
        mHelper = new AccelHelper(this, connectionParams.isPrimary());

        // The worker thread is named after the log tag. Sensor events are handled on it, not on
        // the caller's thread.
        mWorkerThread = new HandlerThreadPoster(TAG.tag);
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect");

        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager, this returns before stopping the worker or changing the state.
        if (sensorManager == null) {
            Log.e(TAG, "disconnect no sensorManager");
            return;
        }

        sensorManager.unregisterListener(mSensorEventListener);

        mWorkerThread.stop();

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

        Sensor acceleromterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer, init returns early: the helper is not registered, the
        // worker is not started, and the state stays DISCONNECTED.
        if (acceleromterSensor == null) {
            Log.e(TAG, "init no sensor");
            return;
        }

        // The helper is registered and the worker started before the listener is registered,
        // because the listener is given the worker's handler and events may arrive at once.
        registerHelper(mHelper);
        mWorkerThread.start();

        AccelConnectionParams connectionParams = (AccelConnectionParams) getConnectionParams();

        int samplePeriodUs = connectionParams.getSamplePeriodUs();
        int maxReportLatencyUs = connectionParams.getMaxReportLatencyUs();

        // The maxReportLatencyUs argument allows Android to batch events for up to that many
        // microseconds. The handler argument makes callbacks arrive on the worker thread.
        boolean registerListener = sensorManager.registerListener(mSensorEventListener,
                acceleromterSensor,
                samplePeriodUs,
                maxReportLatencyUs,
                mWorkerThread.getHandler());

        Log.ve(TAG, registerListener, "init registerListener", ToString.ok(registerListener));

        // A failed registration gives CONNECTING, not DISCONNECTED. Nothing in this class tries
        // the registration again.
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

    /**
     * Reports only real changes. For example, calling disconnect twice sends one DISCONNECTED
     * notification.
     */
    private void setState(@NonNull SensorConnectionState newState) {
        SensorConnectionState oldState = mState.getAndSet(newState);
        if (oldState != newState) {
            onSensorConnectionStateChanged(newState);
        }
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        // The arrays belong to the single listener instance and are reused for every event.
        // gravity starts at zero and keeps its last estimate across disconnect and a later init.
        private final float[] gravity = new float[3];
        private final float[] accelWithGravity = new float[3];
        private final float[] accelNoGravity = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null) return;
            if (event.values == null) return;

            // This is a low-pass filter with weight 0.8. For a first z sample of 9.81, gravity z =
            // 0.2 × 9.81 = 1.962, so accelNoGravity z = 7.848. A second 9.81 moves gravity z to
            // 3.5316, and the estimate approaches the steady reading over later samples.
            gravity[0] = 0.8f * gravity[0] + (1 - 0.8f) * event.values[0];
            gravity[1] = 0.8f * gravity[1] + (1 - 0.8f) * event.values[1];
            gravity[2] = 0.8f * gravity[2] + (1 - 0.8f) * event.values[2];

            // The raw sample is copied into a reused array. Any reference the helper keeps to
            // these arrays will see later events overwrite them.
            accelWithGravity[0] = event.values[0];
            accelWithGravity[1] = event.values[1];
            accelWithGravity[2] = event.values[2];

            accelNoGravity[0] = event.values[0] - gravity[0];
            accelNoGravity[1] = event.values[1] - gravity[1];
            accelNoGravity[2] = event.values[2] - gravity[2];

            // The event timestamp, in nanoseconds, is passed through unchanged.
            long timestampNanos = event.timestamp;

            mHelper.onAccelerometerChanged(accelWithGravity, accelNoGravity, timestampNanos);
        }

        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
