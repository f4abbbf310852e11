/*
 * Bridges one Android hardware sensor to a TempHelper. init looks up the sensor type named in the
 * TempConnectionParams, registers the helper with BaseDevice and subscribes a listener that passes
 * each event's first value and timestamp to the helper. Connection state is held in an atomic
 * reference, and each real change is reported once through onSensorConnectionStateChanged.
 * disconnect unsubscribes the same listener and returns the device to DISCONNECTED. The class is
 * also the helper's observer and forwards new capabilities to the BaseDevice observer.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Log.LogTag;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.TempHelper;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Feeds readings from the Android temperature sensor into a TempHelper.
 */
public class TempDevice extends BaseDevice implements CharacteristicHelper.Observer {

    /**
     * Combines the class name with the params text, so log lines from several temperature devices
     * can be told apart.
     */
    private final LogTag TAG;

    private final TempHelper mHelper;

    /**
     * Starts DISCONNECTED and is written only through setState, so a change is neither missed nor
     * reported twice.
     */
    private final AtomicReference<SensorConnectionState> mState = new AtomicReference<SensorConnectionState>(
            SensorConnectionState.DISCONNECTED);

    public TempDevice(Context context, TempConnectionParams tempConnectionParams, BaseDevice.Observer observer) {
        super(context, tempConnectionParams, observer);

        TAG = new LogTag(TempDevice.class.getSimpleName(), tempConnectionParams.toString());
        mHelper = new TempHelper(this);
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect");

        // With no sensor manager the method returns before setState, so the reported state stays
        // as it was.
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (sm == null) {
            Log.e(TAG, "disconnect no sensorManager");
            return;
        }

        sm.unregisterListener(mSensorEventListener);

        setState(SensorConnectionState.DISCONNECTED);
    }

    @Override
    public SensorConnectionState getConnectionState() {
        final SensorConnectionState state = mState.get();
        // Callers never see null here; a null value is reported as DISCONNECTED.
        return (state == null) ? SensorConnectionState.DISCONNECTED : state;
    }

    @Override
    public void init() {
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (sm == null) {
            Log.e(TAG, "init no sensorManager");
            return;
        }

        final TempConnectionParams params = (TempConnectionParams) getConnectionParams();
        final int type = params.getTempSensorType();

        final Sensor s = sm.getDefaultSensor(type);

        if (s == null) {
            Log.e(TAG, "init no sensor");
            return;
        }

        // The helper is registered only once a sensor has been found; without one, init returns
        // early and the state stays DISCONNECTED.
        registerHelper(mHelper);

        final int samplePeriodUs = params.getSamplePeriodUs();
        final int maxReportLatencyUs = params.getMaxReportLatencyUs();

        final boolean registerListener = sm.registerListener(mSensorEventListener, s, samplePeriodUs,
                maxReportLatencyUs);
        Log.ve(TAG, registerListener, "init registerListener", ToString.ok(registerListener));

        // A failed registration leaves the device CONNECTING rather than DISCONNECTED, and no
        // retry is made here.
        setState(registerListener ? SensorConnectionState.CONNECTED : SensorConnectionState.CONNECTING);
    }

    // CharacteristicHelper.Observer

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

    // BaseDevice

    @Override
    protected LogTag TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return this;
    }

    private void setState(SensorConnectionState state) {
        // getAndSet reads the old value and writes the new one in a single atomic step, so two
        // threads setting the same state trigger only one notification.
        SensorConnectionState old = mState.getAndSet(state);

        if (old != state) {
            onSensorConnectionStateChanged(state);
        }
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if ((event == null) || (event.values == null)) {
                return;
            }

            // Only the first entry of the event values is taken as the temperature; the event
            // timestamp is passed through unchanged.
            double temp = event.values[0];

            mHelper.onTempChanged(temp, event.timestamp);
        }
    };

}
