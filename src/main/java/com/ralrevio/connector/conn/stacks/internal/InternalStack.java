/*
 * Exposes the phone's built-in pressure, temperature, ambient-temperature and accelerometer
 * sensors as connection params. refreshDiscoveryState drives it: when INTERNAL is requested,
 * startDiscovery rebuilds mConnectionParams from the SensorManager's default sensors, hands each
 * one to the observer through mHandler, and sets mIsDiscovering. When INTERNAL is not requested,
 * stopDiscovery clears both. The hardware state and the params offered to callers are both read
 * from that one set. As a result the stack reports NOT_SUPPORTED until a discovery run has found
 * at least one sensor, and again after discovery stops.
 */
package com.ralrevio.connector.conn.stacks.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InternalStack extends Stack {

    private static final String TAG = "InternalStack";

    /**
     * Filled only by startDiscovery and emptied by stopDiscovery; the hardware state and the
     * discovered params both come from it.
     */
    private final Set<ConnectionParams> mConnectionParams = new HashSet<>();

    /**
     * Observer callbacks are posted through this handler rather than made inline from
     * startDiscovery.
     */
    private final Handler mHandler;

    /**
     * Set only when a discovery run found at least one sensor, so a run that found nothing is
     * retried on the next refresh.
     */
    private boolean mIsDiscovering;

    public InternalStack(Context context, Observer observer) {
        super(context, observer);

        mHandler = Handler.main(TAG);
    }

    @Override
    public boolean isEnabled() {
        return getHardwareState().ready();
    }

    @NonNull
    @Override
    public HardwareConnectorState getHardwareState() {
        // Readiness depends on the last discovery result rather than on asking SensorManager
        // again, so it stays NOT_SUPPORTED before the first INTERNAL refresh.
        if (mConnectionParams.isEmpty())
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;

        return HardwareConnectorState.HARDWARE_READY;
    }

    @NonNull
    @Override
    public NetworkType getNetworkType() {
        return NetworkType.INTERNAL;
    }

    @Override
    public void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> availableConns) {
        // Adds the current snapshot, which is empty unless discovery is running.
        availableConns.addAll(mConnectionParams);
    }

    @Override
    public boolean isDiscovering() {
        return mIsDiscovering;
    }

    @Override
    public void refreshDiscoveryState(@NonNull Set<NetworkType> discoveryTypes, @NonNull Map<NetworkType, DiscoveryResultCode> results) {
        // Only the INTERNAL entry of results is written; when INTERNAL is absent, discovery stops
        // and results is left unchanged.
        if (discoveryTypes.contains(NetworkType.INTERNAL)) {
            DiscoveryResultCode discoveryResultCode = startDiscovery();

            results.put(NetworkType.INTERNAL, discoveryResultCode);
        } else {
            stopDiscovery();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    // PRIVATE

    @NonNull
    private DiscoveryResultCode startDiscovery() {
        // A repeated start returns DISCOVERY_ALREADY_IN_PROGRESS without rescanning, so the sensor
        // list stays fixed until a stop.
        if (!mIsDiscovering) {
            mConnectionParams.clear();

            SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                // getDefaultSensor returns null when the device lacks that sensor type, so each
                // missing sensor is simply skipped.
                Sensor barom = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

                if (barom != null) {
                    Log.d(TAG, "startDiscovery BAROM name=", barom.getName());
                    Log.d(TAG, "startDiscovery BAROM vendor=", barom.getVendor());
                    Log.d(TAG, "startDiscovery BAROM version=", barom.getVersion());
                    Log.d(TAG, "startDiscovery BAROM reporting=", getReportingModeString(barom));

                    BaromConnectionParams baromParams = new BaromConnectionParams(SensorManager.SENSOR_DELAY_NORMAL);
                    mConnectionParams.add(baromParams);
                } else {
                    Log.d(TAG, "startDiscovery BAROM not found");
                }

                Sensor temp = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);

                if (temp != null) {
                    Log.d(TAG, "startDiscovery TEMP name=", temp.getName());
                    Log.d(TAG, "startDiscovery TEMP vendor=", temp.getVendor());
                    Log.d(TAG, "startDiscovery TEMP version=", temp.getVersion());
                    Log.d(TAG, "startDiscovery TEMP reporting=", getReportingModeString(temp));

                    // Both temperature sensor types become TempConnectionParams and differ only in
                    // the sensor type passed in, so a device with both yields two temperature
                    // entries.
                    TempConnectionParams tempParams = new TempConnectionParams(Sensor.TYPE_TEMPERATURE, SensorManager.SENSOR_DELAY_NORMAL);
                    mConnectionParams.add(tempParams);
                } else {
                    Log.d(TAG, "startDiscovery TEMP not found");
                }

                Sensor ambTemp = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

                if (ambTemp != null) {
                    Log.d(TAG, "startDiscovery AMB-TEMP name=", ambTemp.getName());
                    Log.d(TAG, "startDiscovery AMB-TEMP vendor=", ambTemp.getVendor());
                    Log.d(TAG, "startDiscovery AMB-TEMP version=", ambTemp.getVersion());
                    Log.d(TAG, "startDiscovery AMB-TEMP reporting=", getReportingModeString(ambTemp));

                    TempConnectionParams tempParams = new TempConnectionParams(Sensor.TYPE_AMBIENT_TEMPERATURE, SensorManager.SENSOR_DELAY_NORMAL);
                    mConnectionParams.add(tempParams);
                } else {
                    Log.d(TAG, "startDiscovery AMB-TEMP not found");
                }

                Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (accel != null) {
                    Log.d(TAG, "startDiscovery ACCEL name=", accel.getName());
                    Log.d(TAG, "startDiscovery ACCEL vendor=", accel.getVendor());
                    Log.d(TAG, "startDiscovery ACCEL version=", accel.getVersion());
                    Log.d(TAG, "startDiscovery ACCEL reporting=", getReportingModeString(accel));

                    AccelConnectionParams accelParams = new AccelConnectionParams(SensorManager.SENSOR_DELAY_NORMAL, 0, false);
                    mConnectionParams.add(accelParams);
                } else {
                    Log.d(TAG, "startDiscovery ACCEL not found");
                }
            } else {
                // Without a SensorManager the set stays empty, which leads to
                // HARDWARE_NOT_SUPPORTED below.
                Log.w(TAG, "startDiscovery SENSOR_SERVICE not found");
            }

            // Example: a device with only a pressure sensor and an accelerometer gives two params,
            // posts them, and returns SUCCESS. A device with none returns HARDWARE_NOT_SUPPORTED
            // and leaves mIsDiscovering false.
            if (!mConnectionParams.isEmpty()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when the runnable runs, not a copy taken when it was
                        // posted.
                        for (ConnectionParams connectionParams : mConnectionParams) {
                            mObserver.onDeviceDiscovered(connectionParams);
                        }
                    }
                });
                mIsDiscovering = true;
                return DiscoveryResultCode.SUCCESS;
            } else {
                Log.e(TAG, "startDiscovery no sensors found");
                return DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
            }
        } else {
            Log.w(TAG, "startDiscovery DISCOVERY_ALREADY_IN_PROGRESS");
            return DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
        }
    }

    /**
     * Runs on every refresh without INTERNAL, even when idle; clearing the set also drops the
     * hardware state back to NOT_SUPPORTED.
     */
    private void stopDiscovery() {
        Log.d(TAG, "stopDiscovery");

        mIsDiscovering = false;
        mConnectionParams.clear();
    }

    /**
     * Used only for logging; an unrecognised mode is shown as the word UNKOWN_ followed by its
     * numeric value.
     */
    private static String getReportingModeString(Sensor sensor) {
        switch (sensor.getReportingMode()) {
            case Sensor.REPORTING_MODE_CONTINUOUS:
                return "CONTINUOUS";
            case Sensor.REPORTING_MODE_ON_CHANGE:
                return "ON_CHANGE";
            case Sensor.REPORTING_MODE_ONE_SHOT:
                return "ONE_SHOT";
            case Sensor.REPORTING_MODE_SPECIAL_TRIGGER:
                return "SPECIAL_TRIGGER";
            default:
                return "UNKOWN_" + sensor.getReportingMode();
        }
    }
}
