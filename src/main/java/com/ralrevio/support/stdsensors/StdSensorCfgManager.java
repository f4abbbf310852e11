/*
 * Decides which built-in sensors (accelerometer, barometer, GPS and temperature) may be used right
 * now and builds their connection params. It also gives a newly requested tyre pressure sensor a
 * starting wheel location. Each public getXxxCpSet method first asks its protected isXxxAllowed
 * gate and then the overridable getXxxCp factory, and returns null if either refuses. A sensor
 * listener runs between onStart and onStop and calls checkInitSensorCfg whenever a sensor becomes
 * requested. Other code reaches the single manager through get(), which caches the instance that
 * StdApp supplies.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.devices.internal.GPSMotionDetectorSM;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdSessionManager;

import java.util.Collections;
import java.util.Comparator;

/**
 * Provides the connection params for the built-in sensors and the initial configuration of newly requested sensors
 */
public class StdSensorCfgManager extends StdManager {
    
    private static final String TAG = "StdSensorCfgManager";
    
    /**
     * Runs only between onStart and onStop, so sensors requested while the manager is stopped get
     * no initial configuration.
     */
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        @Override
        protected void onRequestedStateChanged(int sensorId, boolean stateIsDesired) {
            // Only the change to desired triggers setup; un-requesting a sensor leaves its stored
            // configuration as it is.
            if (stateIsDesired) {
                checkInitSensorCfg(sensorId);
            }
        }
    };
    
    public StdSensorCfgManager(@NonNull Context context) {
        super(context);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // Allowed CPs
    //

    /**
     * Returns true if accelerometer data is allowed
     */
    protected boolean isAccelAllowed() {
        // TODO accelerometer
        return false;
    }

    /**
     * Barometer data needs both a live or imminent workout and an outdoor workout type in the
     * profile.
     */
    protected boolean isBaromAllowed() {
        return isOutdoorWorkoutLive();
    }
    
    /**
     * GPS depends only on the profile setting, not on whether a workout is running.
     */
    protected boolean isGpsAllowed() {
        return StdCfgProfile.isGpsEnabled(null, null);
    }

    protected boolean isTempAllowed() {
        return isAnyWorkoutLive();
    }

    @Override
    protected void onStart() {
        mStdSensorListener.start(getContext());
    }

    @Override
    protected void onStop() {
        mStdSensorListener.stop();
    }
    
    //
    // ConnectionParams
    //

    public final ConnectionParamsSet getAccelCpSet() {
        if (!isAccelAllowed()) {
            return null;
        }
        AccelConnectionParams cp = getAccelCp();
        if (cp != null) {
            return new ConnectionParamsSet("accel", cp);
        } else {
            Log.w(TAG, "getAccelCpSet accel not supported");
            return null;
        }
    }

    protected AccelConnectionParams getAccelCp() {
        // TODO accelerometer
        return AccelConnectionParams.create(getContext());
    }

    /**
     * Follows the same pattern as the other CpSet getters: null when the gate refuses, null plus a
     * warning when the factory returns null, otherwise the params wrapped under a fixed key. Being
     * final, it can only be customised through isBaromAllowed and getBaromCp.
     */
    public final ConnectionParamsSet getBaromCpSet() {
        if (!isBaromAllowed()) {
            return null;
        }
        BaromConnectionParams cp = getBaromCp();
        if (cp != null) {
            return new ConnectionParamsSet("barom", cp);
        } else {
            Log.w(TAG, "getBaromCpSet barom not supported");
            return null;
        }
    }
    
    protected BaromConnectionParams getBaromCp() {
        return BaromConnectionParams.create(getContext(), 1000000);
    }
    
    public final ConnectionParamsSet getGpsCpSet() {
        if (!isGpsAllowed()) {
            return null;
        }
        GPSConnectionParams cp = getGpsCp();
        if (cp != null) {
            return new ConnectionParamsSet("gps", cp);
        } else {
            Log.w(TAG, "getGpsCpSet gps not supported");
            return null;
        }
    }

    protected GPSConnectionParams getGpsCp() {
        GPSMotionDetectorSM.GPSMotionDetectorCfg motionDetectorCfg;

        // Run and walk workouts get a stricter motion detector: below 0.28 m/s (1000 m / 3600 s ≈
        // 0.278) with 8 m accuracy, checked every 1 s. All other types use 0.56 m/s, 4 m and 2 s.
        if (CruxWorkoutType_.is_run_or_walk(StdCfgProfile.getWorkoutType(null, null))) {
            double maxVelocityMps = 0.28; // 1kph
            double maxHorizontalAccuracyM = 8.0;
            double intervalS = 1.0;
            // The constructor takes accuracy first and velocity second, which is the reverse of
            // the order the locals are declared in.
            motionDetectorCfg = new GPSMotionDetectorSM.GPSMotionDetectorCfg(maxHorizontalAccuracyM, maxVelocityMps, intervalS);
        } else {
            double maxVelocityMps = 0.56; // 2kph
            double maxHorizontalAccuracyM = 4.0;
            double intervalS = 2.0;
            motionDetectorCfg = new GPSMotionDetectorSM.GPSMotionDetectorCfg(maxHorizontalAccuracyM, maxVelocityMps, intervalS);
        }
        
        // These platform location request values are the same for every workout type: a 1000 ms
        // period, no minimum distance, fixes up to 20 m accuracy, and a timeout value of 0.
        long cycranusUpdatePeriodMs = 1000;
        float cycranusMinDistanceM = 0.0f;
        float cycranusMaxHorizontalAccuracyM = 20.0f;
        int cycranusTimeoutS = 0;
        
        return GPSConnectionParams.create(getContext(), cycranusUpdatePeriodMs, cycranusMinDistanceM, cycranusMaxHorizontalAccuracyM, cycranusTimeoutS, motionDetectorCfg);
    }
    
    public final ConnectionParamsSet getTempCpSet() {
        if (!isTempAllowed()) {
            return null;
        }
        TempConnectionParams cp = getTempCp();
        if (cp != null) {
            return new ConnectionParamsSet("temp", cp);
        } else {
            Log.w(TAG, "getTempCpSet temp not supported");
            return null;
        }
    }

    protected TempConnectionParams getTempCp() {
        return TempConnectionParams.create(getContext());
    }

    //
    // INTERNAL
    //
    
    private void checkInitSensorCfg(int sensorId) {
        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor newStdSensor = sensorManager.getSensor(sensorId);
        
        if (newStdSensor == null) {
            Log.e(TAG, "checkInitSensorCfg no sensor", sensorId);
            return;
        }
        
        // Locations: 255 = not yet set, 4 = front wheel, 12 = rear wheel
        if (newStdSensor.getSensorType() == HardwareConnectorTypes.SensorType.TYRE_PRESSURE
                && StdCfgSensor.getLocation(null, sensorId) == 255) {
            // Only a tyre sensor with no stored location gets here, so a location the user has
            // already chosen is never overwritten.
            Array<StdSensor> paired = sensorManager.getSensors(new StdSensorQuery()
            .onlyPaired()
            .allow(HardwareConnectorTypes.SensorType.TYRE_PRESSURE));

            // The new sensor can already count as paired, so it is removed here to avoid copying
            // its own unset location.
            paired.remove(newStdSensor);
            
            Log.v(TAG, "checkInitSensorCfg", paired.size(), "previously paired tyrePressureSensors");
            
            // Sorts by ascending sensor id, so getLast picks the sensor with the highest id. For
            // example, with ids 3 and 7, sensor 7 decides the location.
            Collections.sort(paired, new Comparator<StdSensor>() {
                @Override
                public int compare(StdSensor stdSensor, StdSensor stdSensor2) {
                    return stdSensor.getSensorId() - stdSensor2.getSensorId();
                }
            });

            StdSensor mostRecentPairedTyrePressureSensor = paired.getLast();
            
            Log.v(TAG, "checkInitSensorCfg mostRecentPairedTyrePressureSensor=" + mostRecentPairedTyrePressureSensor);
            
            // The null branch covers the case where getLast finds no other paired tyre sensor. The
            // first sensor then defaults to the front wheel.
            if (mostRecentPairedTyrePressureSensor != null) {
                int prevLocation = StdCfgSensor.getLocation(null, mostRecentPairedTyrePressureSensor.getSensorId());
                
                // Locations alternate. If the reference sensor is on the front wheel (4), the new
                // one goes to the rear (12). Any other stored value, including 12 or the unset
                // 255, sends the new one to the front.
                if (prevLocation == 4) {
                    Log.v(TAG, "checkInitSensorCfg REAR_WHEEL", newStdSensor);
                    StdCfgSensor.setLocation(null, sensorId, 12);
                } else {
                    Log.v(TAG, "checkInitSensorCfg FRONT_WHEEL", newStdSensor);
                    StdCfgSensor.setLocation(null, sensorId, 4);
                }
            } else {
                Log.v(TAG, "checkInitSensorCfg FRONT_WHEEL", newStdSensor);
                StdCfgSensor.setLocation(null, sensorId, 4);
            }
        }
    }
    
    /**
     * Synchronized so that concurrent first calls fetch and cache the manager from StdApp only
     * once.
     */
    public static synchronized StdSensorCfgManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorCfgManager.class);
        }
        return sInstance;
    }
    
    /**
     * An imminent session counts as live, so sensors can be set up before the workout actually
     * starts.
     */
    protected static boolean isAnyWorkoutLive() {
        StdSessionManager sessionManager = StdSessionManager.get();
        return sessionManager.isLive() || sessionManager.isImminent();
    }
    
    protected static boolean isOutdoorWorkoutLive() {
        return isAnyWorkoutLive() && isOutdoorWorkoutSelected();
    }

    protected static boolean isOutdoorWorkoutSelected() {
        return CruxWorkoutType_.is_outdoor(StdCfgProfile.getWorkoutType(null, null));    
    }
    
    /**
     * 5 × 60 × 2 = 600 seconds.
     */
    public int getLeftAtHomeTimeoutSec() {
        return 5 * 60 * 2; // 10 minutes
    }
    
    private static StdSensorCfgManager sInstance = null;
}
