/*
 * Holds process-wide GNSS state and distributes it: package code pushes the first-fix time,
 * satellite status reports, location fixes and NMEA sentences through onFirstFix, onGnssStatus,
 * onLocation and onNmeaMessage. Those calls update static fields and notify every registered
 * GPSStatusListener. Callers read snapshots back through the getters or the JSON writer.
 * Satellites live in a concurrent map, and each GPSSatelliteStatus locks on its own monitor. The
 * two optional CSV loggers are replaced and written only under the GPSStatus.class monitor, so
 * switching logging on or off never interleaves with a half-written row.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.location.GnssStatus;
import android.location.Location;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.location.GnssStatusCompat;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GPSStatus {
    private static final String TAG = "GPSStatus";

    /**
     * Receives one row per location in onLocation. It is null while fix logging is off or after
     * opening failed, and it is only read or replaced while holding the GPSStatus.class monitor.
     */
    private static CsvLogger sFixCsv;

    /**
     * Receives one row per satellite whose update reported a change. It follows the same null and
     * locking rules as sFixCsv.
     */
    private static CsvLogger sSatCsv;

    /**
     * A copy-on-write set lets listeners add or remove themselves during a callback without
     * breaking the loops, which iterate a snapshot; adding the same listener twice keeps one
     * entry.
     */
    private static final Set<GPSStatusListener> sGPSStatusListeners = new CopyOnWriteArraySet<>();

    /**
     * Keyed by constellationType * 1000 + svId. Entries are never removed, so satellites that drop
     * out stay here with fresh set to false.
     */
    private static final Map<Integer, GPSSatelliteStatus> sGPSSatellites = new ConcurrentHashMap<>();

    /**
     * Holds the timestamp of the latest NMEA sentence, and 0 before the first one or after
     * resetNmeaSentenceTimeMs.
     */
    private static final AtomicLong sNmeaSentenceTimeMs = new AtomicLong();

    /**
     * Stays at -1 until onFirstFix stores a real value.
     */
    private static final AtomicInteger sTimeToFirstFixMs = new AtomicInteger(-1);

    /**
     * DecimalFormat instances are not thread-safe, so fmt2 and fmt6 lock on them while formatting.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    private static final DecimalFormat DF6 = new DecimalFormat("0.000000");

    //**********************************************************************************************
    // JSON
    //**********************************************************************************************

    @NonNull
    public static JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {

        @Override
        public void toJson(@NonNull JsonWriter w, boolean includeTypeNames) throws IOException {
            // Writes every satellite ever seen, stale ones included; callers can tell them apart
            // by the "fresh" flag each entry writes.
            w.putArrayOfObjects("satellites", sGPSSatellites.values(), includeTypeNames);
        }

    };

    //**********************************************************************************************
    // STATIC API
    //**********************************************************************************************

    public static void addListener(@NonNull GPSStatusListener listener) {
        sGPSStatusListeners.add(listener);
    }

    /**
     * Map a constellation type to a human-friendly string.
     *
     * @param constellationType a value from {@link GnssStatus}.CONSTELLATION_...
     * @return the human readable string
     */
    @NonNull
    public static String constellationTypeToString(int constellationType) {
        switch (constellationType) {
            case GnssStatus.CONSTELLATION_BEIDOU:
                return "BEIDOU";
            case GnssStatus.CONSTELLATION_GALILEO:
                return "GALILEO";
            case GnssStatus.CONSTELLATION_GLONASS:
                return "GLONASS";
            case GnssStatus.CONSTELLATION_GPS:
                return "GPS";
            case GnssStatus.CONSTELLATION_IRNSS:
                return "IRNSS";
            case GnssStatus.CONSTELLATION_QZSS:
                return "QZSS";
            case GnssStatus.CONSTELLATION_SBAS:
                return "SBAS";
            case GnssStatus.CONSTELLATION_UNKNOWN:
                return "UNKNOWN";
            default:
                // Values outside the listed constants fall back to their decimal text, so 42
                // becomes "42".
                return Integer.toString(constellationType);
        }
    }

    /**
     * Always closes the current logger first, so passing null simply turns fix logging off. If
     * build throws, sFixCsv stays null and onLocation writes nothing.
     */
    public static synchronized void enableFixCsvLogging(@Nullable String logFile) {
        if (sFixCsv != null) {
            Log.v(TAG, "enableFixCsvLogging closing", sFixCsv);
            sFixCsv.close();
            sFixCsv = null;
        }

        if (logFile == null) {
            return;
        }

        Log.v(TAG, "enableFixCsvLogging opening", logFile);

        CsvLogger.Builder builder = new CsvLogger.Builder(new File(logFile), false);

        // These column names must match the setCell keys used in onLocation.
        builder.addColumn("time");
        builder.addColumn("lat");
        builder.addColumn("lon");
        builder.addColumn("alt");
        builder.addColumn("acc");
        builder.addColumn("bearing");
        builder.addColumn("spdGps");
        builder.addColumn("spdLoc");
        builder.addColumn("spdSrc");
        builder.addColumn("sats");
        builder.addColumn("dist");
        builder.addColumn("moving");

        try {
            sFixCsv = builder.build();
        } catch (IOException e) {
            Log.e(TAG, "enableFixCsvLogging IOException", e);
            e.printStackTrace();
        }
    }

    /**
     * Works like enableFixCsvLogging but for the per-satellite log.
     */
    public static synchronized void enableSatCsvLogging(@Nullable String logFile) {
        if (sSatCsv != null) {
            Log.v(TAG, "enableSatCsvLogging closing", sSatCsv);
            sSatCsv.close();
            sSatCsv = null;
        }

        if (logFile == null) {
            return;
        }

        Log.v(TAG, "enableSatCsvLogging opening", logFile);

        CsvLogger.Builder builder = new CsvLogger.Builder(new File(logFile), false);

        // These column names must match the setCell keys used in writeCsv.
        builder.addColumn("fixTimeMs");
        builder.addColumn("constellationType");
        builder.addColumn("svId");
        builder.addColumn("usedInFix");
        builder.addColumn("azimuthDeg");
        builder.addColumn("elevationDeg");
        builder.addColumn("basebandCn0DbHz");
        builder.addColumn("carrierFrequencyHz");
        builder.addColumn("cn0DbHz");
        builder.addColumn("hasAlmanac");
        builder.addColumn("hasEphemeris");

        try {
            sSatCsv = builder.build();
        } catch (IOException e) {
            Log.e(TAG, "enableSatCsvLogging IOException", e);
            e.printStackTrace();
        }
    }

    public static long getNmeaSentenceTimeMs() {
        return sNmeaSentenceTimeMs.get();
    }

    public static void resetNmeaSentenceTimeMs() {
        sNmeaSentenceTimeMs.set(0L);
    }

    @NonNull
    public static List<GPSSatelliteStatus> getSatellites() {
        // The list is a new copy, but its elements are the live status objects that later reports
        // keep updating.
        return new ArrayList<>(sGPSSatellites.values());
    }

    public static int getTimeToFirstFixMs() {
        return sTimeToFirstFixMs.get();
    }

    /**
     * Only gates verbose Log.v output in the callbacks below; CSV logging is controlled
     * separately.
     */
    private static boolean sIsNmeaLoggingEnabled = false;

    public static boolean isNmeaLoggingEnabled() {
        return sIsNmeaLoggingEnabled;
    }

    public static void setNmeaLoggingEnabled(boolean enable) {
        Log.v(TAG, "setNmeaLoggingEnabled", enable);
        sIsNmeaLoggingEnabled = enable;
    }

    public static void removeListener(@NonNull GPSStatusListener listener) {
        sGPSStatusListeners.remove(listener);
    }

    //**********************************************************************************************
    // GPSStatus.Listener
    //**********************************************************************************************

    public interface GPSStatusListener {

        /**
         * Called by the manager when the first fix is obtained.
         *
         * @param ttffMs time to first fix in milliseconds
         */
        @AnyThread
        default void onFirstFix(int ttffMs) {
        }

        /**
         * Called by the manager when a new location is obtained.
         *
         * @param location the location
         */
        @AnyThread
        default void onLocation(@NonNull Location location) {
        }


        /**
         * Every method has an empty default, so implementers override only what they need; each is
         * called on whichever thread invoked the matching GPSStatus passthrough.
         */
        @AnyThread
        default void onNmeaMessage(long timestamp, @NonNull String nmea) {
        }

    }

    //**********************************************************************************************
    // PACKAGE-ONLY PASSTHROUGH
    //**********************************************************************************************

    static void onFirstFix(int ttffMs) {

        Log.v(TAG, "<< GPS onFirstFix ttffMs=" + ttffMs);
        // The tracked event carries a coarse bucket from getDurationStr rather than the exact
        // milliseconds.
        Log.trackEvent("ElemntGpsPosAssist", "TimeToFirstFix", getDurationStr(ttffMs));

        // The value is stored before notifying, so a listener calling getTimeToFirstFixMs inside
        // onFirstFix already sees it.
        sTimeToFirstFixMs.set(ttffMs);

        for (GPSStatusListener listener : sGPSStatusListeners) {
            listener.onFirstFix(ttffMs);
        }
    }

    static void onGnssStatus(@NonNull GnssStatusCompat status) {
        if (sIsNmeaLoggingEnabled) {
            Log.v(TAG, "<< GPS onGnssStatus sats="
                    + status.getSatelliteCount());
        }

        // All CSV rows from this one report share this timestamp.
        final long timeMs = TimeInstant.nowMs();

        // Marks every known satellite stale first; update sets fresh again for each satellite in
        // this report, so afterwards fresh means present in the latest report.
        for (GPSSatelliteStatus gpsSatelliteStatus : sGPSSatellites.values()) {
            gpsSatelliteStatus.setFresh(false);
        }

        final int satCount = status.getSatelliteCount();
        for (int i = 0; i < satCount; i++) {
            final int svId = status.getSvid(i);
            final int constellationType = status.getConstellationType(i);

            // Prefixing the constellation keeps equal svids from different systems apart, e.g.
            // constellation 3 with svid 5 gives key 3005.
            final int key = (constellationType * 1000) + svId;

            GPSSatelliteStatus gpsSatelliteStatus = sGPSSatellites.get(key);
            if (gpsSatelliteStatus == null) {
                gpsSatelliteStatus = new GPSSatelliteStatus(svId);
                sGPSSatellites.put(key, gpsSatelliteStatus);
            }

            // update reports whether any field differs from the stored values; only then is a CSV
            // row written, so unchanged satellites produce no rows.
            boolean isDiff = gpsSatelliteStatus.update(status, i);

            // Holding the class monitor stops enableSatCsvLogging from closing or replacing
            // sSatCsv while the row is written.
            synchronized (GPSStatus.class) {
                if (sSatCsv != null && isDiff) {
                    gpsSatelliteStatus.writeCsv(timeMs, sSatCsv);
                }
            }
        }
    }

    static void onLocation(@NonNull Location location, float locSpeed,
            @Nullable GPSHelper.GpsData gpsData) {

        // Listeners are notified before any formatting and whether or not logging is on.
        for (GPSStatusListener listener : sGPSStatusListeners) {
            listener.onLocation(location);
        }

        final long time = location.getTime();

        final double lat = location.getLatitude();
        final double lng = location.getLongitude();

        // Optional fields the Location lacks become empty strings in both the log line and the
        // CSV.
        final String alt = location.hasAltitude() ? fmt2(location.getAltitude()) : "";

        final String acc = location.hasAccuracy() ? fmt2(location.getAccuracy()) : "";

        final String bearing = location.hasBearing() ? fmt2(location.getBearing()) : "";

        final String spdGps = location.hasSpeed() ? fmt2(location.getSpeed()) : "";

        // Without gpsData the defaults are distance 0, moving "N", speed source GPS and 0
        // satellites.
        double dist = (gpsData != null) ? gpsData.getAccumulatedDistanceM() : 0.0;
        final String distStr = fmt2(dist);

        String moving = (gpsData != null && gpsData.mMoving) ? "Y" : "N";

        // The log line labels this source "gps" or "loc", while the CSV column writes "raw" or
        // "loc".
        boolean usingGpsSpeed = (gpsData != null) ? gpsData.mSpeedIsFromGpsSpeed : true;

        int numSats = (gpsData != null) ? gpsData.mNumSats : 0;

        if (sIsNmeaLoggingEnabled) {
            Log.v(TAG, "<< GPS onLocation "
                    + time
                    + " loc=" + fmt6(lat) + "," + fmt6(lng)
                    + " alt=" + alt
                    + " acc=" + acc
                    + " bearing=" + bearing
                    + " spdSrc=" + (usingGpsSpeed ? "gps" : "loc")
                    + " spdGps=" + spdGps
                    + " spdLoc=" + locSpeed
                    + " sats=" + numSats
                    + " dist=" + distStr
                    + " moving=" + moving
            );
        }

        // Returns inside the lock when fix logging is off; otherwise every cell is set and newLine
        // emits the row as one unit.
        synchronized (GPSStatus.class) {
            if (sFixCsv == null) {
                return;
            }

            sFixCsv.setCell("time", time);
            sFixCsv.setCell("lat", lat);
            sFixCsv.setCell("lon", lng);
            sFixCsv.setCell("alt", alt);
            sFixCsv.setCell("acc", acc);
            sFixCsv.setCell("bearing", bearing);
            sFixCsv.setCell("spdGps", spdGps);
            // locSpeed goes in as the raw float, unlike the other speed column, which is formatted
            // by fmt2.
            sFixCsv.setCell("spdLoc", locSpeed);
            sFixCsv.setCell("spdSrc", usingGpsSpeed ? "raw" : "loc");
            sFixCsv.setCell("sats", numSats);
            sFixCsv.setCell("dist", distStr);
            sFixCsv.setCell("moving", moving);
            sFixCsv.newLine();
        }
    }

    static void onNmeaMessage(long timestamp, @NonNull String nmea) {

        if (sIsNmeaLoggingEnabled) {
            Log.v(TAG, "<< GPS onNmeaMessage", timestamp, nmea);
        }

        // The timestamp is stored before listeners run, so they can read it through
        // getNmeaSentenceTimeMs.
        sNmeaSentenceTimeMs.set(timestamp);

        for (GPSStatusListener listener : sGPSStatusListeners) {
            listener.onNmeaMessage(timestamp, nmea);
        }
    }

    //**********************************************************************************************
    // HELPERS
    //**********************************************************************************************

    @NonNull
    private static String fmt2(double d) {
        // Double.MAX_VALUE is printed as "?" instead of a huge number; other values keep two
        // decimals, e.g. 3.14159 becomes "3.14".
        if (d == Double.MAX_VALUE) {
            return "?";
        }
        synchronized (DF2) {
            return DF2.format(d);
        }
    }

    @NonNull
    private static String fmt6(double d) {
        // Six decimals are used for latitude and longitude, e.g. 51.5 becomes "51.500000".
        synchronized (DF6) {
            return DF6.format(d);
        }
    }

    //**********************************************************************************************
    // GPSSatelliteStatus
    //**********************************************************************************************

    public static class GPSSatelliteStatus implements JsonWriter.IJsonWriter {

        /**
         * Starts as CONSTELLATION_UNKNOWN (0); update treats 0 as not yet set, so the first real
         * type is not counted as a change.
         */
        private int constellationType = GnssStatus.CONSTELLATION_UNKNOWN;

        private final int svId;

        private boolean hasAlmanacData;

        private boolean hasEphemerisData;

        private boolean usedInFix;

        private float azimuthDeg;

        /**
         * Boxed so that null means the platform never reported this value; toJson then omits the
         * field, and writeCsv passes the null to the logger.
         */
        private Float basebandCn0DbHz;

        private Float carrierFrequencyHz;

        private float cn0DbHz;

        private float elevationDeg;

        /**
         * True only if this satellite appeared in the most recent onGnssStatus report.
         */
        private boolean fresh;

        /**
         * Set on every update, even when nothing changed; toJson derives the "age" field from it.
         */
        private long lastUpdateTimeMs;

        private GPSSatelliteStatus(int svId) {
            this.svId = svId;
        }

        public synchronized float getAzimuthDeg() {
            return azimuthDeg;
        }

        @Nullable
        public synchronized Float getBasebandCn0DbHz() {
            return basebandCn0DbHz;
        }

        @Nullable
        public synchronized Float getCarrierFrequencyHz() {
            return carrierFrequencyHz;
        }

        public synchronized float getCn0DbHz() {
            return cn0DbHz;
        }

        public synchronized int getConstellationType() {
            return constellationType;
        }

        public synchronized float getElevationDeg() {
            return elevationDeg;
        }

        public synchronized long getLastUpdateTimeMs() {
            return lastUpdateTimeMs;
        }

        public synchronized int getSvId() {
            return svId;
        }

        public synchronized boolean hasAlmanacData() {
            return hasAlmanacData;
        }

        public synchronized boolean hasEphemerisData() {
            return hasEphemerisData;
        }

        public synchronized boolean isFresh() {
            return fresh;
        }

        private synchronized void setFresh(boolean fresh) {
            this.fresh = fresh;
        }

        public synchronized boolean isUsedInFix() {
            return usedInFix;
        }

        @Override
        public synchronized void toJson(@NonNull JsonWriter w, boolean includeTypeNames)
                throws IOException {
            w.put("svId", svId);
            w.put("used", usedInFix);
            w.put("fresh", fresh);
            w.put("age", TimePeriod.fromMs(TimeInstant.nowMs() - lastUpdateTimeMs).toString());

            w.put("type", constellationTypeToString(constellationType));
            w.put("hasAlm", hasAlmanacData);
            w.put("hasEph", hasEphemerisData);

            // Angles are truncated to whole degrees, e.g. 123.9 is written as 123.
            w.put("azDeg", (int) azimuthDeg);
            w.put("elDeg", (int) elevationDeg);

            if (basebandCn0DbHz != null) {
                w.put("bbcn0DbHz", basebandCn0DbHz);
            }
            w.put("cn0DbHz", cn0DbHz);

            if (carrierFrequencyHz != null) {
                w.put("freqHz", carrierFrequencyHz);
            }
        }

        /**
         * Each field is read in its own try block, so a throwing accessor keeps the old value
         * without blocking the other fields. Values are compared exactly, so any float difference
         * counts as a change. Returns true if at least one field differs.
         */
        @SuppressWarnings("WeakerAccess")
        private synchronized boolean /* hasChanged */ update(
                @NonNull GnssStatusCompat status,
                int satIndex) {
            boolean hasChanged = false;

            try {
                boolean almStatus = status.hasAlmanacData(satIndex);
                hasChanged |= this.hasAlmanacData != almStatus;
                this.hasAlmanacData = almStatus;
            } catch (Exception ex) {
                // noop
            }

            try {
                boolean ephStatus = status.hasEphemerisData(satIndex);
                hasChanged |= this.hasEphemerisData != ephStatus;
                this.hasEphemerisData = ephStatus;
            } catch (Exception ex) {
                // noop
            }

            try {
                boolean usedInFix = status.usedInFix(satIndex);
                hasChanged |= this.usedInFix != usedInFix;
                this.usedInFix = usedInFix;
            } catch (Exception ex) {
                // noop
            }

            try {
                float azimuthDeg = status.getAzimuthDegrees(satIndex);
                hasChanged |= this.azimuthDeg != azimuthDeg;
                this.azimuthDeg = azimuthDeg;
            } catch (Exception ex) {
                // noop
            }

            try {
                // Optional values are overwritten only when reported; once set, they keep their
                // last value if later reports omit them. The first report counts as a change
                // because the stored value was null.
                if (status.hasBasebandCn0DbHz(satIndex)) {
                    float basebandCn0DbHz = status.getBasebandCn0DbHz(satIndex);
                    hasChanged |= this.basebandCn0DbHz == null
                            || this.basebandCn0DbHz != basebandCn0DbHz;
                    this.basebandCn0DbHz = basebandCn0DbHz;
                }
            } catch (Exception ex) {
                // noop
            }

            try {
                if (status.hasCarrierFrequencyHz(satIndex)) {
                    float carrierFrequencyHz = status.getCarrierFrequencyHz(satIndex);
                    hasChanged |= this.carrierFrequencyHz == null
                            || this.carrierFrequencyHz != carrierFrequencyHz;
                    this.carrierFrequencyHz = carrierFrequencyHz;
                }
            } catch (Exception ex) {
                // noop
            }

            try {
                float cn0DbHz = status.getCn0DbHz(satIndex);
                hasChanged |= this.cn0DbHz != cn0DbHz;
                this.cn0DbHz = cn0DbHz;
            } catch (Exception ex) {
                // noop
            }

            try {
                float elevationDeg = status.getElevationDegrees(satIndex);
                hasChanged |= this.elevationDeg != elevationDeg;
                this.elevationDeg = elevationDeg;
            } catch (Exception ex) {
                // noop
            }

            try {
                int constellationType = status.getConstellationType(satIndex);
                // A different non-zero type is logged as an error and counted as a change;
                // replacing the initial 0 is neither.
                if (this.constellationType != 0 && this.constellationType != constellationType) {
                    Log.e(TAG, "update constellationType changed svId=" + svId,
                            this.constellationType, constellationType);
                    hasChanged |= true;
                }
                this.constellationType = constellationType;
            } catch (Exception ex) {
                // noop
            }

            // These are set even if every accessor above threw.
            fresh = true;
            lastUpdateTimeMs = TimeInstant.nowMs();

            return hasChanged;
        }

        /**
         * onGnssStatus calls this while holding GPSStatus.class, and the method then takes this
         * satellite's monitor, so locks are taken class first, then satellite.
         */
        private synchronized void writeCsv(long timeMs, @NonNull CsvLogger logger) {
            logger.setCell("fixTimeMs", timeMs);
            logger.setCell("constellationType", constellationTypeToString(constellationType));
            logger.setCell("svId", svId);
            logger.setCell("usedInFix", usedInFix);
            logger.setCell("azimuthDeg", azimuthDeg);
            logger.setCell("elevationDeg", elevationDeg);
            logger.setCell("basebandCn0DbHz", basebandCn0DbHz);
            logger.setCell("carrierFrequencyHz", carrierFrequencyHz);
            logger.setCell("cn0DbHz", cn0DbHz);
            logger.setCell("hasAlmanac", hasAlmanacData);
            logger.setCell("hasEphemeris", hasEphemerisData);
            logger.newLine();
        }
    }

    /**
     * Convert a duration in milliseconds into a human readable duration string.
     */
    @NonNull
    private static String getDurationStr(int duration) {

        // Boundaries are in milliseconds: 4999 gives "0-5Secs", 5000 and 10000 give "6-10Secs",
        // and 10001 gives "11-20Secs"; anything above 300000 gives "5min+".
        if (duration < TimeUnit.SECONDS.toMillis(5)) {
            return "0-5Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(10)) {
            return "6-10Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(20)) {
            return "11-20Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(30)) {
            return "21-30Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(40)) {
            return "31-40Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(50)) {
            return "41-50Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(60)) {
            return "51-60Secs";
        }

        if (duration <= TimeUnit.SECONDS.toMillis(90)) {
            return "61-90Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(120)) {
            return "91-120Secs";
        }
        if (duration <= TimeUnit.SECONDS.toMillis(180)) {
            return "121-180ecs";
        }
        if (duration <= TimeUnit.MINUTES.toMillis(5)) {
            return "3-5min";
        }

        return "5min+";
    }

}
