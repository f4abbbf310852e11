/*
 * Converts GPS altitude from the WGS84 ellipsoid to mean sea level and supplies the current or
 * last known GPS position. Altitude requests go from fixLocation to getAltitudeM_MeanSeaLevel and
 * then to a StdGpsAltitudeConverter. That converter exists only when
 * isAltitudeFromPlatformWrtWgs84 returns true at construction; onStart starts it off the calling
 * thread and onStop stops it. Until that start finishes, or while fixing is disabled, altitudes
 * pass through unchanged. Current positions are read from app-wide values held by StdApp, and last
 * known positions come from GpsConnector with this manager passed in as the fixer.
 */
package com.ralrevio.support.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.conn.devices.internal.GPSStatus;
import com.ralrevio.connector.util.location.GpsConnector;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;

public class StdLocationManager extends StdManager implements Gps.GpsLocationFixer {

    private static final String TAG = "StdLocationManager";

    /**
     * Definitions of the current GPS values that getGpsLocation reads back from StdApp.
     */
    private static final CruxDefn HEADING_GPS = CruxDefn.current(CruxDataType.HEADING_GPS);
    private static final CruxDefn LAT_GPS = CruxDefn.current(CruxDataType.LAT_GPS);
    private static final CruxDefn LON_GPS = CruxDefn.current(CruxDataType.LON_GPS);
    private static final CruxDefn ELEVATION_GPS = CruxDefn.current(CruxDataType.ELEVATION_GPS);
    private static final CruxDefn HOR_ACC_GPS = CruxDefn.current(CruxDataType.HOR_ACC_GPS);
    /**
     * Filled lazily by get() and then kept for the life of the process.
     */
    private static StdLocationManager sInstance;
    /**
     * Null when platform altitude is not taken as WGS84; every conversion then returns its input
     * altitude unchanged.
     */
    private final StdGpsAltitudeConverter mStdGpsAltitudeConverter;
    /**
     * Starts true; while false, getAltitudeM_MeanSeaLevel returns its input, so fixLocation writes
     * back the same altitude.
     */
    private boolean mFixingEnabled = true;

    public StdLocationManager(@NonNull Context context) {
        super(context);

        // This overridable method is called during construction, so a subclass override runs
        // before that subclass's own fields are assigned.
        if (isAltitudeFromPlatformWrtWgs84()) {
            mStdGpsAltitudeConverter = new StdGpsAltitudeConverter();
        } else {
            mStdGpsAltitudeConverter = null;
        }
    }

    /**
     * @see #fixLocation(Location)
     * @see #getAltitudeM_MeanSeaLevel(double, double, double)
     */
    public void enableFixing(boolean enabled) {
        Log.v(TAG, "enableFixing", enabled);
        mFixingEnabled = enabled;
    }

    /**
     * Converts the altitude of the given Location, if it has one, from the WGS84 ellipsoid to mean sea level.
     *
     * @see Gps.GpsLocationFixer
     * @see #getAltitudeM_MeanSeaLevel(double, double, double)
     * @see #enableFixing(boolean)
     */
    @Override
    public void fixLocation(@NonNull Location gpsLocation) {
        // A Location without altitude is left untouched; otherwise its altitude is replaced in
        // place, so the caller sees the change in the object it passed.
        if (gpsLocation.hasAltitude()) {
            final double ellipsoidalAltitudeM = gpsLocation.getAltitude();
            final double meanSeaLevelM = getAltitudeM_MeanSeaLevel(gpsLocation.getLatitude(), gpsLocation.getLongitude(),
                    ellipsoidalAltitudeM);
            gpsLocation.setAltitude(meanSeaLevelM);
        }
    }

    /**
     * Converts altitude above the WGS84 ellipsoid to altitude above mean sea level. If fixing is disabled, or the
     * converter is missing or not started, the altitude is returned unchanged.
     *
     * @param latitudeDegWgs84  - Latitude in WGS84
     * @param longitudeDegWgs84 - Longitude in WGS84
     * @param altitudeMWgs84    - Altitude above ellipsoid in WGS84
     * @return Altitude above mean sea level
     */
    public double getAltitudeM_MeanSeaLevel(double latitudeDegWgs84, double longitudeDegWgs84, double altitudeMWgs84) {

        if (!mFixingEnabled) {
            return altitudeMWgs84;
        }

        if (mStdGpsAltitudeConverter == null) {
            return altitudeMWgs84;
        }

        // onStart starts the converter on a background thread, so calls that arrive before that
        // start completes take this branch and log an error each time.
        if (!mStdGpsAltitudeConverter.isStarted()) {
            Log.e(TAG, "getAltitudeM_MeanSeaLevel not started");
            return altitudeMWgs84;
        }

        return mStdGpsAltitudeConverter.getAltitudeM_MeanSeaLevel(latitudeDegWgs84, longitudeDegWgs84, altitudeMWgs84);
    }

    @Nullable
    public StdLocation getGpsLocation(boolean includeHeading, boolean includeElevation, boolean includeAccuracy) {

        // A result needs both latitude and longitude to be known; if either is not, null is
        // returned and the optional values are never read.
        StdValue.Known latStd = StdApp.getValue(LAT_GPS).asKnown(false);
        StdValue.Known lonStd = StdApp.getValue(LON_GPS).asKnown(false);

        if (latStd != null && lonStd != null) {
            // The returned time comes from the latitude value only, and the other values are not
            // checked against it.
            final long timeMs = latStd.getTimeMs();
            final double lat = latStd.getValue();
            final double lon = lonStd.getValue();

            // Each optional value stays null when it was not requested or is not currently known.
            Float headingDeg = null;
            if (includeHeading) {
                final StdValue.Known headingStd = StdApp.getValue(HEADING_GPS).asKnown(false);
                if (headingStd != null) {
                    headingDeg = headingStd.getValue().floatValue();
                }
            }

            Double altitudeM = null;
            if (includeElevation) {
                final StdValue.Known elevationM = StdApp.getValue(ELEVATION_GPS).asKnown(false);
                if (elevationM != null) {
                    altitudeM = elevationM.getValue();
                }
            }

            Float horAccM = null;
            if (includeAccuracy) {
                final StdValue.Known horAcc = StdApp.getValue(HOR_ACC_GPS).asKnown(false);
                if (horAcc != null) {
                    horAccM = horAcc.getValue().floatValue();
                }
            }

            // Vertical accuracy is not among the values read here, so it is always null in this
            // result.
            return new StdLocation(timeMs, lat, lon, headingDeg, altitudeM, horAccM, null);
        }

        return null;
    }

    /**
     * Note, this does not rely on being started.
     */
    @Nullable
    public Location getLastKnownLocation() {
        // This manager is handed to the connector as its GpsLocationFixer, which gives the
        // connector the same altitude conversion.
        return GpsConnector.getLastKnownLocation(getContext(), this);
    }


    /**
     * Note, this does not rely on being started.
     */
    @Nullable
    public StdLocation getLastKnownStdLocation() {

        Location location = getLastKnownLocation();

        if (location == null)
            return null;

        long timeMs = location.getTime();
        double latDeg = location.getLatitude();
        double lonDeg = location.getLongitude();
        // Each optional Location field maps to null when the Location reports it absent, which
        // keeps a real zero bearing or accuracy apart from no value.
        Float headingDeg = location.hasBearing() ?
                location.getBearing() : null;
        Double altitudeM = location.hasAltitude() ?
                location.getAltitude() : null;
        Float horAccM = location.hasAccuracy() ?
                location.getAccuracy() : null;
        Float vertAccM = location.hasVerticalAccuracy() ?
                location.getVerticalAccuracyMeters() : null;

        return new StdLocation(timeMs, latDeg, lonDeg, headingDeg, altitudeM, horAccM, vertAccM);
    }

    ///////////////////////////////////////////////////////////////////
    /////// StdManager
    ///////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        // Without a converter there is nothing to start, and every altitude passes through
        // unchanged.
        if (mStdGpsAltitudeConverter != null) {
            // Start the converter on a background thread
            new AsyncTaskV2<Void, Void, Void>(TAG, "startConverter") {
                @Override
                public Void onBackground(Void[] exec) {
                    // Until this returns and isStarted() reports true, getAltitudeM_MeanSeaLevel
                    // returns its input altitude.
                    mStdGpsAltitudeConverter.start(StdLocationManager.this.getContext());
                    return null;
                }
            }.start();
        }
    }

    @Override
    protected void onStop() {
        if (mStdGpsAltitudeConverter != null) {
            mStdGpsAltitudeConverter.stop();
        }
    }

    ///////////////////////////////////////////////////////////////////
    /////// JsonWriter
    ///////////////////////////////////////////////////////////////////

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
        super.toJson(writer, verbose);

        // Adds the GPS status snapshot under the key "gps", after the fields that StdManager
        // writes.
        writer.put("gps", GPSStatus.JSON, false);
    }

    ///////////////////////////////////////////////////////////////////
    /////// Object
    ///////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "StdLocationManager []";
    }

    ///////////////////////////////////////////////////////////////////
    /////// protected
    ///////////////////////////////////////////////////////////////////

    protected boolean isAltitudeFromPlatformWrtWgs84() {
        // A subclass that returns false gets no converter, which turns every altitude conversion
        // into a pass-through.
        return true;
    }

    ///////////////////////////////////////////////////////////////////
    /////// Static
    ///////////////////////////////////////////////////////////////////

    /**
     * Get app level location manager instance.
     */
    public static synchronized StdLocationManager get() {
        // Synchronized lazy lookup: the first call fetches and casts the manager registered with
        // StdApp for this class, and later calls return the cached reference.
        if (sInstance == null) {
            sInstance = (StdLocationManager) StdApp.getManager(StdLocationManager.class);
        }
        return sInstance;
    }


    /**
     * Returns this manager as a {@link Gps.GpsLocationFixer} which converts GPS altitude values from the WGS84
     * ellipsoid to mean sea level.
     */
    @NonNull
    public Gps.GpsLocationFixer getGpsAltitudeConverter() {
        // Returns the manager itself, so enableFixing also governs altitudes converted through
        // this fixer.
        return this;
    }
}
