/*
 * Turns Android GPS location updates into Gps.Data snapshots for registered listeners. request()
 * registers this object as the LocationListener, adds an NMEA listener and a GNSS status callback,
 * then sets the state to CONNECTED; release() removes them and sets DISCONNECTED. Each fix goes to
 * onLocationChanged. Fixes with too few satellites or poor accuracy are rejected. Otherwise speed
 * is derived from the previous accepted fix, a speed source is chosen by getBestSpeed or
 * getBestSpeedGen2, and a motion detector decides whether distance accumulates. Mutable tracking
 * state lives in ML and is accessed under synchronized (ML). Connection state changes reach the
 * subclass through onSensorConnectionStateChanged.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.Manifest;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;

import androidx.core.location.GnssStatusCompat;
import androidx.core.location.LocationManagerCompat;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.packets.Packet;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides GPS data from the mobile phone (requires ACCESS_FINE_LOCATION permission).
 */
public abstract class GPSHelper extends CharacteristicHelper implements Gps, LocationListener {

    /**
     * Process-wide switch: when true, onLocationChanged picks speed with getBestSpeedGen2 instead
     * of getBestSpeed; it is set through setSupportsSonyGps and affects every instance.
     */
    private static boolean sSupportsSonyGps = false;
    /**
     * When true, fixes without a Doppler speed are only passed to GPSStatus and then dropped, so
     * lastLocation keeps the previous fix.
     */
    private static boolean sIgnoreLocationWithUnknownDopplerSpeed = false;

    /**
     * Holds all per-instance tracking state; the code here reads and writes its fields only inside
     * synchronized (ML).
     */
    static class MustLock {
        final GPSMotionDetectorSM motionDetector;
        /**
         * Smoothed location-derived speed; a speed picker returns this value when it prefers
         * location speed over Doppler speed.
         */
        final Exp locationSpeedExpFilter = new Exp(0.75d);
        /**
         * Moving average of location-derived speed over a 20000 ms window, fed by both speed
         * pickers with millisecond timestamps.
         */
        final MovAvgSonyGpsLocationBasedSpeed locationSpeedMAFilter20s = new MovAvgSonyGpsLocationBasedSpeed(20000);
        final MovAvg gpsSpeedMAFilter20s = new MovAvg(20000L);
        /**
         * Records which speed source was chosen last; it is copied into each GpsData and decides
         * the result while the averages are still too short.
         */
        final AtomicBoolean useGpsSpeed = new AtomicBoolean(true);

        /**
         * Grows only by samples the motion detector marks as moving, while accumPeriodSec grows
         * for every accepted pair of fixes.
         */
        double accumDistanceM; // From us
        double accumPeriodSec; // From us
        /**
         * Becomes true once a GpsData is published and false on a rejected fix, so
         * notifyGpsAccuracyLost fires once per loss rather than once per rejected fix.
         */
        boolean gpsAccurate = false; // Have reported gpsDataOK previously

        /**
         * When set, fixLocation receives each incoming Location before any of its values are read.
         */
        GpsLocationFixer gpsLocationFixer; // User supplied
        /**
         * The previous fix that passed the satellite and accuracy filters; it is replaced even
         * after a jump or a non-positive time step.
         */
        android.location.Location lastLocation; // Used to derive speed, etc...
        /**
         * Null until the second accepted fix produces data; getGpsData returns it as is.
         */
        GpsData gpsData; // Current
        HardwareConnectorEnums.SensorConnectionState state;

        MustLock(GPSConnectionParams gpsConnectionParams) {
            state = HardwareConnectorEnums.SensorConnectionState.CONNECTING;
            motionDetector = new GPSMotionDetectorSM(gpsConnectionParams.getMotionDetectorCfg());
        }
    }

    /**
     * A copy-on-write set lets notify loops run while listeners are added or removed, and adding
     * the same listener twice keeps one entry.
     */
    private final Set<Gps.Listener> mGpsListeners = new CopyOnWriteArraySet<>();

    /**
     * Forwards time-to-first-fix and satellite status to GPSStatus; it is registered in
     * requestLocationUpdates and unregistered in releaseLocationUpdates.
     */
    @SuppressWarnings("deprecation")
    private final GnssStatusCompat.Callback mGnssStatusCallback = new GnssStatusCompat.Callback() {
        @Override
        public void onFirstFix(int ttffMillis) {
            Log.v(TAG, "<< GPS onFirstFix", ttffMillis);
            GPSStatus.onFirstFix(ttffMillis);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatusCompat status) {
            GPSStatus.onGnssStatus(status);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }
    };


    private final LocationManager mLocationManager;

    private final GPSConnectionParams mGPSConnectionParams;

    /**
     * DecimalFormat is not thread-safe, so fmt2 and fmt6 synchronize on their formatter.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");
    private static final DecimalFormat DF6 = new DecimalFormat("0.000000");

    /**
     * Forwards non-null NMEA sentences with their timestamp to GPSStatus; it is added and removed
     * together with location updates.
     */
    private final OnNmeaMessageListener mNmeaMessageListener;
    private final Context mContext;

    /**
     * Called by setState only when the state actually changes, after the ML lock has been
     * released.
     */
    protected abstract void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state);

    final MustLock ML;

    /**
     * Builds state only and registers nothing; location updates begin with request().
     */
    GPSHelper(Context context, GPSConnectionParams gpsConnectionParams, Observer observer) {
        super(observer, "GPSHelper");

        ML = new MustLock(gpsConnectionParams);

        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mGPSConnectionParams = gpsConnectionParams;

        mNmeaMessageListener = new OnNmeaMessageListener() {
            @Override
            public void onNmeaMessage(String message, long timestamp) {
                if (message != null) {
                    GPSStatus.onNmeaMessage(timestamp, message);
                }
            }
        };
    }

    // ///////////////////////////////////////////////////////////////////////
    // CharacteristicHelper
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void processPacket(Packet packet) {
        // Location Manager updates directly
    }

    @Override
    public void addListener(Gps.Listener listener) {
        mGpsListeners.add(listener);
    }

    @Override
    public Gps.Data getGpsData() {
        synchronized (ML) {
            return ML.gpsData;
        }
    }

    public GpsStatus getGpsStatus() {
        synchronized (ML) {
            return mLocationManager.getGpsStatus(null);
        }
    }

    /**
     * Restarts location delivery by unregistering everything and re-registering after 100 ms;
     * isConnected is checked again in the delayed task because the state can change during that
     * gap.
     */
    public void interrupt(String reason) {
        Log.v(TAG, "interrupt [" + reason + "]");

        if (!isConnected()) {
            Log.w(TAG, "interrupt not connected");
            return;
        }

        Log.v(TAG, "interrupt releaseLocationUpdates");
        releaseLocationUpdates();

        new Handler(TAG.tag).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    Log.w(TAG, "interrupt not connected");
                    return;
                }

                Log.v(TAG, "interrupt requestLocationUpdates");
                requestLocationUpdates();
            }
        }, 100);
    }

    /**
     * Filters the fix, derives speed from the time and distance since the previous accepted fix,
     * publishes a GpsData and reports every fix to GPSStatus, all while holding ML.
     */
    @Override
    public void onLocationChanged(final Location location) {
        synchronized (ML) {
            if (ML.gpsLocationFixer != null) {
                ML.gpsLocationFixer.fixLocation(location);
            }

            // Stays 0 when the location has no extras, so any positive minimum satellite count
            // rejects such fixes.
            int numSats = 0;

            Bundle bundle = location.getExtras();
            final long gpsFixTimeMs = location.getTime();

            if (bundle != null) {
                numSats = bundle.getInt("satellites", 0);
            }


            final double latDeg = location.getLatitude();
            final double lonDeg = location.getLongitude();
            // Double.MAX_VALUE marks an unknown value; GpsData getters swap it for the caller's
            // default and fmt2 prints it as "?".
            final double altitudeM = location.hasAltitude() ? location.getAltitude() : Double.MAX_VALUE;
            final double horAccM = location.hasAccuracy() ? location.getAccuracy() : Double.MAX_VALUE;
            final double headingDeg = location.hasBearing() ? location.getBearing() : Double.MAX_VALUE;
            // Location.getSpeed returns 0 when the fix has no speed, which the 0.1 m/s stop checks
            // in the speed pickers then treat as standing still.
            final float gpsDopplerSpeedMps = location.getSpeed();

            if (sIgnoreLocationWithUnknownDopplerSpeed) {
                if (!location.hasSpeed()) {
                    Log.v(TAG, "onLocationChanged unknown doppler speed skipping");
                    GPSStatus.onLocation(location, 0, ML.gpsData);
                    return;
                }
            }

            // A negative minimum disables this check; with minimum 4, a fix with 3 satellites is
            // rejected.
            final int minNumberOfSats = mGPSConnectionParams.getMinNumberOfSats();

            if (minNumberOfSats >= 0 && numSats < minNumberOfSats) {
                Log.w(TAG, "onLocationChanged insufficient numSats=", Integer.valueOf(numSats), "min=", minNumberOfSats);

                if (ML.gpsAccurate) {
                    ML.gpsAccurate = false;
                    notifyGpsAccuracyLost();
                }

                // Rejected fixes still reach GPSStatus, with speed 0 and the last published data.
                GPSStatus.onLocation(location, 0, ML.gpsData);

                return;
            }

            // A value of 0 or below disables this check; with minimum 20 m, a fix with 35 m
            // accuracy, or with unknown accuracy stored as Double.MAX_VALUE, is rejected.
            final float minAccuracyM = mGPSConnectionParams.getMinAccuracyM();

            if (minAccuracyM > 0 && horAccM > minAccuracyM) {
                Log.w(TAG, "onLocationChanged insufficient horAcc=", fmt2(horAccM), "min=", minAccuracyM);

                if (ML.gpsAccurate) {
                    ML.gpsAccurate = false;
                    notifyGpsAccuracyLost();
                }

                GPSStatus.onLocation(location, 0, ML.gpsData);

                return;
            }

            double locationSpeedMps = 0.0d;

            final Location lastLocation = ML.lastLocation;

            // Reported speed stays 0 unless the motion detector says we are moving
            double currentLocationSpeed = 0.0d;

            // The first accepted fix only seeds lastLocation; no GpsData is built until a second
            // one arrives.
            if (lastLocation != null) {

                long lastNs = lastLocation.getElapsedRealtimeNanos();
                long newNs = location.getElapsedRealtimeNanos();
                // Elapsed-realtime nanoseconds are used rather than fix times; a 1,000,000,000 ns
                // gap gives 1.0 s, and 5 m over it gives 5 m/s.
                final double elapsedSec = (newNs - lastNs) / 1000000000d;

                if (elapsedSec > 0d) {
                    final double distanceM = lastLocation.distanceTo(location);
                    locationSpeedMps = distanceM / elapsedSec;

                    // Fixes implying 55 m/s or more count as position jumps; 120 m in 2 s gives 60
                    // m/s and is logged and skipped.
                    if (locationSpeedMps < 55.0) {

                        final double speedMps;

                        long newTimestampMs = newNs / 1000000L;
                        if (sSupportsSonyGps) {
                            speedMps = getBestSpeedGen2(gpsDopplerSpeedMps, ML.gpsSpeedMAFilter20s, locationSpeedMps, ML.locationSpeedMAFilter20s, ML.locationSpeedExpFilter, ML.useGpsSpeed, horAccM, newTimestampMs);

                        } else {
                            speedMps = getBestSpeed(gpsDopplerSpeedMps, locationSpeedMps, horAccM, newTimestampMs, mGPSConnectionParams.getHorAccThresholdM());
                        }

                        // The bearing between the two fixes, not the reported bearing, is given to
                        // the motion detector together with the Doppler speed and the accuracy.
                        final float bearingDeg = lastLocation.bearingTo(location);

                        final boolean moving = ML.motionDetector.add(gpsDopplerSpeedMps, bearingDeg, horAccM);

                        if (moving) {
                            ML.accumDistanceM += distanceM;
                            currentLocationSpeed = speedMps;
                        }

                        // The snapshot is stamped with TimeInstant.nowMs(), and the fix time is
                        // carried separately.
                        final long now = TimeInstant.nowMs();
                        ML.accumPeriodSec += elapsedSec;

                        ML.gpsData = new GpsData(now, gpsFixTimeMs, currentLocationSpeed, ML.accumDistanceM, ML.accumPeriodSec, latDeg, lonDeg, altitudeM, horAccM, headingDeg, numSats, moving, ML.useGpsSpeed.get());

                        // Listener callbacks run on this thread while ML is still held.
                        notifyGpsData(ML.gpsData);
                        ML.gpsAccurate = true;
                    } else {
                        Log.w(TAG, "onLocationChanged location jump", location, lastLocation);
                    }
                } else {
                    // A zero gap means the same sample was delivered twice, a negative one means
                    // out-of-order delivery; either way the code falls through and replaces
                    // lastLocation.
                    if (elapsedSec < 0)
                        Log.e(TAG, "onLocationChanged out-of-order samples", location, lastLocation);
                    else
                        Log.e(TAG, "onLocationChanged duplicate samples", location, lastLocation);
                }
            }

            // GPSStatus gets the raw location-derived speed, which stays 0 for the first fix and
            // for non-positive time gaps.
            GPSStatus.onLocation(location, (float) locationSpeedMps, ML.gpsData);
            ML.lastLocation = location;
        }
    }

    /**
     * Only the GPS provider matters; disabling it returns the state to CONNECTING rather than
     * DISCONNECTED.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {
            Log.e(TAG, "<< GPS onProviderDisabled");
            setState(HardwareConnectorEnums.SensorConnectionState.CONNECTING);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {
            Log.d(TAG, "<< GPS onProviderEnabled");
            setState(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
        }
    }

    /**
     * AVAILABLE maps to CONNECTED; both unavailable states map to CONNECTING; other codes are only
     * logged.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {

            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.v(TAG, "<< GPS onStatusChanged AVAILABLE");
                    setState(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.v(TAG, "<< GPS onStatusChanged TEMPORARILY_UNAVAILABLE");
                    setState(HardwareConnectorEnums.SensorConnectionState.CONNECTING);
                    break;

                case LocationProvider.OUT_OF_SERVICE:
                    Log.v(TAG, "<< GPS onStatusChanged OUT_OF_SERVICE");
                    setState(HardwareConnectorEnums.SensorConnectionState.CONNECTING);
                    break;

                default:
                    Log.v(TAG, "<< GPS onStatusChanged unknown status=" + status);
                    break;
            }
        }
    }

    /**
     * Unregisters updates and reports DISCONNECTED; listeners stay registered.
     */
    public void release() {
        Log.v(TAG, "release");
        releaseLocationUpdates();
        setState(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED);
    }

    @Override
    public void removeListener(Gps.Listener listener) {
        mGpsListeners.remove(listener);
    }

    /**
     * Returns false when the provider is disabled, permission is missing or registration throws;
     * in that case the state is CONNECTING and no capability is registered.
     */
    public boolean request() {
        Log.v(TAG, "request");

        boolean success = requestLocationUpdates();

        if (success) {
            registerCapability();
            setState(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
        } else {
            setState(HardwareConnectorEnums.SensorConnectionState.CONNECTING);
        }

        return success;
    }

    @Override
    public void setGpsLocationFixer(GpsLocationFixer fixer) {
        Log.v(TAG, "setGpsLocationFixer", fixer);

        // Swapping under ML keeps a fixer change from landing in the middle of onLocationChanged.
        synchronized (ML) {
            ML.gpsLocationFixer = fixer;
        }
    }

    @Override
    protected void clearListeners() {
        mGpsListeners.clear();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Impl
    // ///////////////////////////////////////////////////////////////////////

    HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        // Reads the state under ML so it matches the most recent setState.
        synchronized (ML) {
            return ML.state;
        }
    }

    void notifyGpsAccuracyLost() {
        Log.v(TAG, "notifyGpsAccuracyLost");
        for (Gps.Listener listener : mGpsListeners) {
            listener.onGpsAccuracyLost();
        }
    }

    void notifyGpsData(Gps.Data data) {
        for (Gps.Listener listener : mGpsListeners) {
            listener.onGpsData(data);
        }
    }

    void registerCapability() {
        registerCapability(Capability.CapabilityType.Gps);
    }

    /**
     * Compares and stores the state under ML, then calls the subclass hook outside the lock;
     * setting the same state twice produces one callback.
     */
    void setState(HardwareConnectorEnums.SensorConnectionState state) {
        Log.d(TAG, "setState", state);

        boolean changed;

        synchronized (ML) {
            changed = ML.state != state;
            ML.state = state;
        }

        if (changed) {
            onSensorConnectionStateChanged(state);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Impl
    // ///////////////////////////////////////////////////////////////////////

    private double getBestSpeed(double gpsDopplerSpeedMps, double locationSpeedMps, double horAccM, long timeMs, int horAccThresholdM) {
        // Chooses between the instantaneous Doppler speed and the smoothed location speed by
        // comparing their 20 s averages, and stores the choice in useGpsSpeed.
        synchronized (ML) {

            // Always update location speed data (need to clear always)
            ML.locationSpeedExpFilter.add(locationSpeedMps);
            // All three filters are fed before any early return, so the averages cover every
            // sample, including those the checks below discard.
            ML.locationSpeedMAFilter20s.add(timeMs, locationSpeedMps);
            ML.gpsSpeedMAFilter20s.add(timeMs, gpsDopplerSpeedMps);

            // Ignore values when accuracy low
            if (horAccM > horAccThresholdM) {
                // With threshold 10 m and accuracy 15 m, both averages are cleared and the Doppler
                // speed is returned, so the comparison restarts once accuracy improves.
                ML.locationSpeedMAFilter20s.reset();
                ML.gpsSpeedMAFilter20s.reset();
                return gpsDopplerSpeedMps;
            }

            // Doppler speed below 0.1 m/s counts as stopped and also restarts the averaging.
            if (gpsDopplerSpeedMps < 0.1) {
                ML.locationSpeedMAFilter20s.reset();
                ML.gpsSpeedMAFilter20s.reset();
                return gpsDopplerSpeedMps;
            }

            // Wait until enough data to calculate moving averages
            if (ML.gpsSpeedMAFilter20s.timeRangeMs() < 15000) {
                if (ML.useGpsSpeed.get()) {
                    Log.v(TAG, "getBestSpeed MAs too small, use last gps speed");
                    return gpsDopplerSpeedMps;
                } else {
                    Log.v(TAG, "getBestSpeed MAs too small, use last location speed");
                    return ML.locationSpeedExpFilter.get();
                }
            }

            double gpsDopplerMA20s = ML.gpsSpeedMAFilter20s.avg(1.0);
            double locationSpeedMA20s = ML.locationSpeedMAFilter20s.avg(1.0);

            // Guards the percentage below against division by zero.
            if (locationSpeedMA20s == 0) {
                Log.v(TAG, "getBestSpeed 0 location speed, use gps speed");
                ML.useGpsSpeed.set(true);
                return gpsDopplerSpeedMps;
            }

            // Doppler average 4.5 and location average 5.0 give -10%, so location speed wins; 4.75
            // against 5.0 gives exactly -5% and keeps Doppler.
            final double locationDelta = 100.0 * (gpsDopplerMA20s - locationSpeedMA20s) / locationSpeedMA20s;

            // Consider slower locationSpeed potentialy legitimate
            if (locationDelta < -5) {
                Log.v(TAG, "getBestSpeed big speedErr=" + fmt2(locationDelta) + ", use location speed");
                ML.useGpsSpeed.set(false);
                return ML.locationSpeedExpFilter.get();
            }

            Log.v(TAG, "getBestSpeed small speedErr=" + fmt2(locationDelta) + ", use gps speed");
            ML.useGpsSpeed.set(true);
            return gpsDopplerSpeedMps;
        }
    }

    @SuppressWarnings("MissingPermission")
    private void releaseLocationUpdates() {
        // Without the permission nothing is unregistered.
        if (!PermissionChecker.has(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(TAG, "releaseLocationUpdates missing permission");
            return;
        }

        Log.v(TAG, "releaseLocationUpdates removeUpdates");
        mLocationManager.removeUpdates(this);

        if (mNmeaMessageListener != null) {
            Log.v(TAG, "releaseLocationUpdates removeNmeaListener");
            mLocationManager.removeNmeaListener(mNmeaMessageListener);
        }

        Log.v(TAG, "releaseLocationUpdates unregisterGnssStatusCallback");
        LocationManagerCompat.unregisterGnssStatusCallback(mLocationManager, mGnssStatusCallback);
    }

    @SuppressWarnings("MissingPermission")
    private boolean requestLocationUpdates() {

        // The provider check comes first, so a disabled GPS returns false even when permission is
        // granted.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e(TAG, "requestLocationUpdates gps disabled");
            return false;
        }

        if (!PermissionChecker.has(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(TAG, "requestLocationUpdates gps not permitted");
            return false;
        }

        try {
            final long minTimeMs = mGPSConnectionParams.getMinTimeMs();
            final float minDistanceM = mGPSConnectionParams.getMinDistanceM();

            Log.v(TAG, "requestLocationUpdates minTimeMs=" + minTimeMs, "minDistanceM=" + minDistanceM);

            // Fixes arrive at most every minTimeMs and only after moving minDistanceM, both taken
            // from the connection params.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, this);

            if (mNmeaMessageListener != null) {
                Log.v(TAG, "requestLocationUpdates addNmeaListener");
                mLocationManager.addNmeaListener(mNmeaMessageListener);
            }

            Log.v(TAG, "requestLocationUpdates registerGnssStatusCallback");
            // GNSS status callbacks are delivered on the main-thread handler.
            LocationManagerCompat.registerGnssStatusCallback(mLocationManager, mGnssStatusCallback, Handler.main(TAG.tag));

            return true;
        } catch (Exception e) {
            Log.e(TAG, "requestLocationUpdates Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    private static String fmt2(double value) {
        // Double.MAX_VALUE, the unknown-value marker, prints as "?".
        if (value == Double.MAX_VALUE) return "?";

        synchronized (DF2) {
            return DF2.format(value);
        }
    }

    private static String fmt6(double value) {
        synchronized (DF6) {
            return DF6.format(value);
        }
    }

    /**
     * Static and synchronized on the class, so the change applies to all instances.
     */
    public static synchronized void setIgnoreLocationWithUnknownDopplerSpeed(boolean flag) {
        sIgnoreLocationWithUnknownDopplerSpeed = flag;
    }

    public static synchronized void setSupportsSonyGps(boolean flag) {
        sSupportsSonyGps = flag;
    }

    /**
     * Used when the Gen2 flag is set; it locks the GPSHelper class, while its caller already holds
     * ML, and it works only on the filters and flag passed in.
     */
    static synchronized double getBestSpeedGen2(
            double gpsDopplerSpeedMps, MovAvg gpsSpeedMADopplerSpeedFilter20s,
            double locationSpeedMps,
            MovAvgSonyGpsLocationBasedSpeed locationSpeedMAFilter20s,
            Exp locationSpeedExpFilter,
            AtomicBoolean useGpsSpeed,
            double horAccM,
            long timeMs) {

        // The value returned by addSpeedMps, not the raw location speed, is what the Exp filter
        // receives.
        final double filteredLocationSpeedMs = locationSpeedMAFilter20s.addSpeedMps(timeMs, locationSpeedMps);
        gpsSpeedMADopplerSpeedFilter20s.add(timeMs, gpsDopplerSpeedMps);

        final double maFilteredLocationSpeed = locationSpeedMAFilter20s.avg(1.0);
        final double maFilteredDopplerSpeed = gpsSpeedMADopplerSpeedFilter20s.avg(1.0);
        final double maFilteredSpeedStd = locationSpeedMAFilter20s.std(1.0);

        final double C_JUMP_STD_DEFUALT = 0.15;
        final double k = 8.0;
        // Relative spread std/avg sets the smoothing: ratio 0.2 gives (0.2-0.15)*8 = 0.4 and
        // factor 0.6; ratio 0.1 is raised to 0.15 and gives factor 0.85; a zero average uses ratio
        // 1.0, which is capped at 0.75 and gives factor 0.25.
        final double jumpStdCorrectios = Math.min(Math.max((((maFilteredLocationSpeed != 0.0) ? (maFilteredSpeedStd / maFilteredLocationSpeed) : 1.0) - C_JUMP_STD_DEFUALT) * k, C_JUMP_STD_DEFUALT), 0.75);

        locationSpeedExpFilter.setFactor(1.0 - jumpStdCorrectios);
        locationSpeedExpFilter.add(filteredLocationSpeedMs);

        final double locationFilterdSpeed = locationSpeedExpFilter.get();

        double locationDeltaPercentageBased;
        // With a zero location average, the delta is 100 times the Doppler average, so Doppler
        // 0.05 m/s gives 5%.
        if (maFilteredLocationSpeed != 0.0) {
            locationDeltaPercentageBased = 100.0 * (maFilteredDopplerSpeed - maFilteredLocationSpeed) / maFilteredLocationSpeed;
        } else {
            locationDeltaPercentageBased = 100.0 * maFilteredDopplerSpeed;
        }

        // The stop check runs after the filters are fed; unlike getBestSpeed, it also switches
        // useGpsSpeed back to true.
        if (gpsDopplerSpeedMps < 0.1d) {
            // Reset filters
            locationSpeedMAFilter20s.reset();
            gpsSpeedMADopplerSpeedFilter20s.reset();
            useGpsSpeed.set(true);
            return gpsDopplerSpeedMps;
        }

        // With fewer than 15 location samples, the previously chosen source is kept.
        if (locationSpeedMAFilter20s.count() < 15) {
            return (useGpsSpeed.get() ? gpsDopplerSpeedMps : locationFilterdSpeed);
        }

        if (maFilteredLocationSpeed == 0.0) {
            useGpsSpeed.set(true);
            return gpsDopplerSpeedMps;
        }

        // Averages within 4% of each other, e.g. 5.1 against 5.0 (2%), keep the Doppler speed.
        if (Math.abs(locationDeltaPercentageBased) < 4) {
            useGpsSpeed.set(true);
            return gpsDopplerSpeedMps;
        }

        // Below 5 m/s prefer the filtered location speed when it is higher
        if (gpsDopplerSpeedMps < 5) {
            if (locationFilterdSpeed > gpsDopplerSpeedMps) {
                useGpsSpeed.set(false);
                return locationFilterdSpeed;
            } else {
                useGpsSpeed.set(true);
                return gpsDopplerSpeedMps;
            }
        }

        // At Doppler 6 m/s and delta -20%, an accuracy of 4 m or 25 m selects location speed,
        // while 10 m keeps Doppler.
        if (locationDeltaPercentageBased < -15 && (horAccM < 6 || horAccM > 20)) {
            useGpsSpeed.set(false);
            return locationFilterdSpeed;
        }

        useGpsSpeed.set(true);
        return gpsDopplerSpeedMps;
    }


    /**
     * Immutable snapshot published to listeners; unknown altitude, accuracy and heading are stored
     * as Double.MAX_VALUE.
     */
    static class GpsData extends CapabilityData implements Gps.Data {

        final long mFixTimeMs;
        final double mSpeedMps;
        final double mAccumDistanceM;
        final double mAccumPeriodSec;
        final double mLatDeg;
        final double mLonDeg;
        final double mAltitudeM;
        final double mHorAccM;
        final double mHeadingDeg;
        final int mNumSats;
        final boolean mMoving;
        final boolean mSpeedIsFromGpsSpeed;

        GpsData(long timestampMs, long fixTimeMs, double speedMps, double accumDistanceM, double accumPeriodSec, double latDeg, double lonDeg, double altitude, double horAccM, double headingDeg, int numSats, boolean moving, boolean speedIsFromGpsSpeed) {
            super(timestampMs);

            mFixTimeMs = fixTimeMs;
            mSpeedMps = speedMps;
            mSpeedIsFromGpsSpeed = speedIsFromGpsSpeed;
            mAccumDistanceM = accumDistanceM;
            mAccumPeriodSec = accumPeriodSec;
            mLatDeg = latDeg;
            mLonDeg = lonDeg;
            mHorAccM = horAccM;
            mAltitudeM = altitude;
            mHeadingDeg = headingDeg;
            mNumSats = numSats;
            mMoving = moving;
        }

        @Override
        public double getAccumulatedDistanceM() {
            return mAccumDistanceM;
        }

        @Override
        public double getAccumulatedDurationSec() {
            return mAccumPeriodSec;
        }

        @Override
        public double getAltitudeM(double defaultValue) {
            // Returns defaultValue when altitude was unknown; the heading and accuracy getters
            // work the same way.
            return (mAltitudeM != Double.MAX_VALUE) ? mAltitudeM : defaultValue;
        }

        @Override
        public long getFixTimeMs() {
            return mFixTimeMs;
        }

        @Override
        public double getHeadingDeg(double defaultValue) {
            return (mHeadingDeg != Double.MAX_VALUE) ? mHeadingDeg : defaultValue;
        }

        @Override
        public double getHorizontalAccuracyM(double defaultValue) {
            return (mHorAccM != Double.MAX_VALUE) ? mHorAccM : defaultValue;
        }

        @Override
        public double getLatitudeDeg() {
            return mLatDeg;
        }

        @Override
        public double getLongitudeDeg() {
            return mLonDeg;
        }

        @Override
        public int getNumSats() {
            return mNumSats;
        }

        @Override
        public double getSpeedMps() {
            return mSpeedMps;
        }

        /**
         * Writes stored values unchanged, so unknown altitude, accuracy and heading appear as
         * Double.MAX_VALUE rather than a default.
         */
        @Override
        public void toJson(JsonWriter json, boolean verbose) throws IOException {
            json.put("fixTimeMs", mFixTimeMs);
            json.put("speedMps", mSpeedMps);
            json.put("speedIsFromGpsSpeed", mSpeedIsFromGpsSpeed);
            json.put("accumDistanceM", mAccumDistanceM);
            json.put("accumPeriodSec", mAccumPeriodSec);
            json.put("latDeg", mLatDeg);
            json.put("lonDeg", mLonDeg);
            json.put("horAccM", mHorAccM);
            json.put("altitudeM", mAltitudeM);
            json.put("headingDeg", mHeadingDeg);
            json.put("numSats", mNumSats);
            json.put("moving", mMoving);
        }


        /**
         * Numbers are rounded through fmt6 and fmt2, so unknown values show as "?"; fix time and
         * accumulated period are left out.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("GpsData [ ");
            sb.append("loc=");
            sb.append(fmt6(mLatDeg)).append(',').append(fmt6(mLonDeg));
            sb.append(" alt=").append(fmt2(mAltitudeM));
            sb.append(" moving=").append(mMoving);
            sb.append(" spd=").append(fmt2(mSpeedMps));
            sb.append(" spdIsGps=").append(mSpeedIsFromGpsSpeed);
            sb.append(" horAcc=").append(fmt2(mHorAccM));
            sb.append(" dist=").append(fmt2(mAccumDistanceM));
            sb.append(" head=").append(fmt2(mHeadingDeg));
            sb.append(" sats=").append(mNumSats);
            sb.append(']');
            return sb.toString();
        }

    }
}
