/*
 * Publishes mock locations to the Android LocationManager through a named test provider. start
 * registers and enables the provider, turns off the barometric elevation processor and pauses NMEA
 * monitoring. stop removes the provider and restores those two only if start had succeeded.
 * setMockLocation builds a Location, derives bearing and speed from the previous published fix
 * when they are not given, and pushes it. The started flag and the previous fix share the ML lock,
 * and failures of the test-provider calls are logged rather than thrown.
 */
package com.ralrevio.support.location.mock;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdprocessors.StdElevationProcessorBarom;
import com.ralrevio.support.stdprocessors.StdLocationProcessorGps;

public class StdGpsMockLocationProvider {

    private static final String TAG = "StdGpsMockLocationProvider";

    /**
     * State shared across caller threads; it is read or written only while holding ML.
     */
    private static class MustLock {
        boolean isStarted;
        Location lastLocation;
    }

    private final MustLock ML = new MustLock();

    @NonNull
    private final String mProviderName;

    @NonNull
    private final LocationManager mLocationManager;

    public StdGpsMockLocationProvider(@NonNull Context context, @NonNull String providerName) {
        mProviderName = providerName;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isStarted() {
        synchronized (ML) {
            return ML.isStarted;
        }
    }

    /**
     * Passes null bearing and speed, so both are derived from the previous fix.
     */
    public long setMockLocation(long timeMs, double latDeg, double lonDeg, @Nullable Double altitudeM) {
        return setMockLocation(timeMs, latDeg, lonDeg, altitudeM, null, null);
    }

    public long setMockLocation(long timeMs, double latDeg, double lonDeg, @Nullable Double altitudeM, Float bearingDeg,
            Float speedMps) {

        Location location = new Location(mProviderName);
        location.setLatitude(latDeg);
        location.setLongitude(lonDeg);
        location.setTime(timeMs);
        if (altitudeM != null) {
            location.setAltitude(altitudeM);
        }

        synchronized (ML) {

            // The first fix gets bearing 0 and speed 0; each later fix takes its bearing from the
            // previous fix to this one.
            if (bearingDeg == null) {
                if (ML.lastLocation == null) {
                    bearingDeg = 0f;
                } else {
                    bearingDeg = ML.lastLocation.bearingTo(location);
                }
            }

            if (speedMps == null) {
                if (ML.lastLocation == null) {
                    speedMps = 0f;
                } else {
                    float deltaMeters = ML.lastLocation.distanceTo(location);
                    // Example: a fix 10 m from one published 2000 ms earlier gives 5 m/s, and an
                    // equal timestamp gives 0 instead of dividing by zero.
                    float deltaSecs = (timeMs - ML.lastLocation.getTime()) / 1000f;
                    speedMps = deltaSecs != 0f ? deltaMeters / deltaSecs : 0f;
                }
            }

            location.setBearing(bearingDeg);
            location.setSpeed(speedMps);
            // Android rejects a test location that lacks an elapsed-realtime time or an accuracy,
            // so both are always set; accuracy is fixed at 5 m.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setAccuracy(5);

            try {
                mLocationManager.setTestProviderLocation(mProviderName, location);
                // The previous fix advances only when the push succeeds, so after a failed push
                // bearing and speed are still measured from the last published fix.
                ML.lastLocation = location;
            } catch (Exception e) {
                Log.e(TAG, "setMockLocation Exception", e);
            }
        }

        // Returns the given time unchanged, which lets the route player chain it as its last fix
        // time.
        return timeMs;
    }

    public void start() {
        Log.v(TAG, "start");

        try {
            int powerUse = 0;
            int accuracy = 5;
            // The ProviderProperties constants are used only on Android S and later; older
            // versions get the initial values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                powerUse = ProviderProperties.POWER_USAGE_HIGH;
                accuracy = ProviderProperties.ACCURACY_FINE;
            }

            // Arguments in order: no network, satellite or cell requirement and no monetary cost;
            // altitude, speed and bearing supported; then the power and accuracy values.
            mLocationManager.addTestProvider(mProviderName, false, false,
                    false, false, true, true, true, powerUse, accuracy);

            mLocationManager.setTestProviderEnabled(mProviderName, true);

            // Both changes are undone in stop, but only if isStarted was set below.
            StdElevationProcessorBarom.setEnabled(false);
            StdLocationProcessorGps.pauseNmeaMonitoring(0);

            // Set last, so a failure in any earlier step leaves the provider counted as not
            // started.
            synchronized (ML) {
                ML.isStarted = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "start Exception", e);
        }
    }

    public void stop() {
        Log.v(TAG, "stop");

        try {
            // The steps run in order and the rest are skipped once one throws, but the finally
            // block still resets the started flag.
            mLocationManager.clearTestProviderLocation(mProviderName);
            mLocationManager.setTestProviderEnabled(mProviderName, false);
            mLocationManager.clearTestProviderEnabled(mProviderName);
            mLocationManager.clearTestProviderStatus(mProviderName);
            mLocationManager.removeTestProvider(mProviderName);

            Log.w(TAG, "Real GPS on Gen2 devices don't return after stopping mock locations, you may have to restart your device.");

        } catch (Exception e) {
            Log.e(TAG, "stop Exception", e);
        } finally {
            boolean wasStarted;
            synchronized (ML) {
                wasStarted = ML.isStarted;
                ML.isStarted = false;
            }
            // Restores the barometer and NMEA monitoring only after a successful start, so a
            // second stop, or a stop without start, leaves them alone.
            if (wasStarted) {
                StdElevationProcessorBarom.setEnabled(true);
                StdLocationProcessorGps.resumeNmeaMonitoring();
            }
        }
    }

}
