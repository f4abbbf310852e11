/*
 * Reads the latest fix from a Gps capability and republishes latitude, longitude, horizontal
 * accuracy and heading as instant data, under the generic types, the GPS-specific types, or both,
 * depending on isPreferred. checkNewData runs once in the constructor and then on every poll, and
 * it skips any sample that checkTime rejects against the last sample it notified. getValue does
 * not use that cached sample; it reads the capability again on each call. From poll 240 onward,
 * every fifth poll compares the global NMEA sentence time with the value seen at the previous
 * check and broadcasts one local NMEA_LOST intent when it has stopped moving. Static methods
 * enable, pause or resume that monitoring for every instance through shared atomics.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.conn.devices.internal.GPSStatus;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class StdLocationProcessorGps extends StdLocationProcessor {

    /**
     * A single check that finds the NMEA time unchanged is enough to report, and after that the
     * counter stays at or above this limit, so no further reports are sent until something resets
     * it.
     */
    private static final int MAX_NMEA_STALE_COUNT = 1;

    private final Gps mCap;

    private static final String sTAG = "StdLocationProcessorGps";

    /**
     * The last sample passed to the notify calls, which checkTime compares new data against; it is
     * null until the first notification.
     */
    private Gps.Data mData;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Live Values
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private static final CruxDefn HEADING_GPS = CruxDefn.instant(CruxDataType.HEADING_GPS);
    /**
     * These definitions tag every StdValue that getValue returns, so a generic request such as LAT
     * still comes back labelled LAT_GPS.
     */
    private static final CruxDefn HOR_ACC_GPS = CruxDefn.instant(CruxDataType.HOR_ACC_GPS);
    private static final CruxDefn LAT_GPS = CruxDefn.instant(CruxDataType.LAT_GPS);
    private static final CruxDefn LON_GPS = CruxDefn.instant(CruxDataType.LON_GPS);

    public StdLocationProcessorGps(Parent parent, Gps cap) {
        super(parent, sTAG);

        mCap = cap;

        // Publishes any fix the capability already holds, so listeners do not have to wait for the
        // first poll.
        checkNewData();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // StdLocationProcessor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Generic and GPS-specific types share one getter each, and any other type yields null
        // rather than a Waiting value.
        switch (defn.getCruxDataType()) {
            case LAT:
            case LAT_GPS:
                return getLatitudeDeg();
            case LON:
            case LON_GPS:
                return getLongitudeDeg();
            case HEADING:
            case HEADING_GPS:
                return getHeadingDeg();
            case HOR_ACC:
            case HOR_ACC_GPS:
                return getHorizontalAccuracyM();
            default:
                return null;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // StdProcessor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        checkNewData();

        // Example: the checks run on polls 240, 245, 250 and so on. Staleness needs two readings,
        // so the check at 240 records a baseline, and an unchanged time at 245 triggers the
        // report.
        if (pollCount >= 240 && pollCount % 5 == 0) {
            checkSendNmeaLostEvent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears this instance's baseline and the global sentence time, so a new run starts from
        // "no sentence seen", which the monitor treats as nothing to compare.
        mLastNmeaTimeMs = 0L;
        mNmeaStaleCount = 0;

        GPSStatus.resetNmeaSentenceTimeMs();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mLastNmeaTimeMs = 0L;
        mNmeaStaleCount = 0;

        GPSStatus.resetNmeaSentenceTimeMs();
    }

    @Override
    public void onSessionEvent(StdWorkoutId sessionId, StdSessionManager.Event event) {
        switch (event) {
            case START: {
                // CSV logging is turned on only when StdFileManager reports this named config file
                // as present.
                if (StdFileManager.isSdCfgFileExists("cfg_StdLocationProcessorGps_LogToCsv")) {
                    // For development only
                    StdFileManager fileManager = StdFileManager.get();
                    File fixFile = fileManager.getLogFile("GPSDevice-fix.csv", true);
                    File satFile = fileManager.getLogFile("GPSDevice-sats.csv", true);

                    // A missing log file becomes a null path, the same value that STOP passes.
                    String fixPath = (fixFile != null) ? fixFile.getAbsolutePath() : null;
                    String satPath = (satFile != null) ? satFile.getAbsolutePath() : null;

                    GPSStatus.enableFixCsvLogging(fixPath);
                    GPSStatus.enableSatCsvLogging(satPath);
                }
                break;
            }
            case STOP: {
                GPSStatus.enableFixCsvLogging(null);
                GPSStatus.enableSatCsvLogging(null);
                break;
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean extras) throws IOException {
        super.toJson(writer, extras);
        // Serialises the capability's current data, not the cached mData.
        writer.put("gpsData", mCap.getGpsData(), extras);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // For Processor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void checkNewData() {
        Gps.Data data = mCap.getGpsData();

        if (data == null) {
            return;
        }

        // When checkTime refuses the sample, nothing is notified and mData keeps the older sample
        // as the reference.
        if (!checkTime(data, mData)) {
            return;
        }

        long timeMs = data.getTimeMs();

        double latitudeDeg = data.getLatitudeDeg();
        double longitudeDeg = data.getLongitudeDeg();
        // Double.MAX_VALUE is the default that marks a value as absent; latitude and longitude are
        // always sent, while accuracy and heading are sent only when present.
        double accuracyM = data.getHorizontalAccuracyM(Double.MAX_VALUE);
        double headingDeg = data.getHeadingDeg(Double.MAX_VALUE);

        // The two groups are independent, so the same sample is notified twice when both type
        // families are preferred.
        if (isPreferred(CruxDataType.LAT)) {
            notifyInstantData(CruxDataType.LAT, timeMs, latitudeDeg);
            notifyInstantData(CruxDataType.LON, timeMs, longitudeDeg);
            if (accuracyM != Double.MAX_VALUE) {
                notifyInstantData(CruxDataType.HOR_ACC, timeMs, accuracyM);
            }
            if (headingDeg != Double.MAX_VALUE) {
                notifyInstantData(CruxDataType.HEADING, timeMs, headingDeg);
            }
        }

        if (isPreferred(CruxDataType.LAT_GPS)) {
            notifyInstantData(CruxDataType.LAT_GPS, timeMs, latitudeDeg);
            notifyInstantData(CruxDataType.LON_GPS, timeMs, longitudeDeg);
            if (accuracyM != Double.MAX_VALUE) {
                notifyInstantData(CruxDataType.HOR_ACC_GPS, timeMs, accuracyM);
            }
            if (headingDeg != Double.MAX_VALUE) {
                notifyInstantData(CruxDataType.HEADING_GPS, timeMs, headingDeg);
            }
        }

        // Remember the last notified data so it is not notified again
        mData = data;
    }

    // //////////////////// NMEA Monitoring

    private static final AtomicBoolean sNmeaMonitoringEnabled = new AtomicBoolean(false);
    /**
     * Zero means monitoring is not paused; any other value is the uptime before which checks are
     * skipped. The value is static and shared by every instance.
     */
    private static final AtomicLong sNmeaMonitoringActiveAfterUpTimeMs = new AtomicLong(0L);

    /**
     * Zero means no baseline sentence time has been recorded yet.
     */
    private long mLastNmeaTimeMs;
    private int mNmeaStaleCount = 0;

    private void checkSendNmeaLostEvent() {
        // Resetting while monitoring is disabled means that re-enabling it starts from a fresh
        // baseline, not an old one.
        if (sNmeaMonitoringEnabled.get() == false) {
            mNmeaStaleCount = 0;
            mLastNmeaTimeMs = 0L;
            return;
        }

        long nmeaMonitoringActiveAfterUpTimeMs = sNmeaMonitoringActiveAfterUpTimeMs.get();

        // Example: pauseNmeaMonitoring(30000) at uptime 100000 sets 130000; checks before then
        // reset and return, and the first check at or after 130000 clears the deadline and carries
        // on.
        if (nmeaMonitoringActiveAfterUpTimeMs != 0L
                && TimePeriod.upTimeMs() < nmeaMonitoringActiveAfterUpTimeMs) {
            mNmeaStaleCount = 0;
            mLastNmeaTimeMs = 0L;
            return;
        } else {
            sNmeaMonitoringActiveAfterUpTimeMs.set(0L); // reset time
        }

        // A disconnect resets the state, so a stale time carried over from before the disconnect
        // cannot be reported after a reconnect.
        if (mCap.isConnected() == false) {
            mNmeaStaleCount = 0;
            mLastNmeaTimeMs = 0L;
            return;
        }

        // Once a loss is reported, every later check returns here until a disable, a pause, a
        // disconnect, onStart or onStop resets the counter.
        if (mNmeaStaleCount >= MAX_NMEA_STALE_COUNT) {
            // Already reported
            return;
        }

        long nmeaTimeMs = GPSStatus.getNmeaSentenceTimeMs();

        if (nmeaTimeMs == 0L) {
            // Not sent any NMEA sentences yet
            return;
        }

        if (mLastNmeaTimeMs == 0L) {
            // First NMEA sentence time
            mLastNmeaTimeMs = nmeaTimeMs;
            return;
        }

        // An unchanged time since the previous check counts as stale; any change clears the count.
        if (mLastNmeaTimeMs == nmeaTimeMs) {
            mNmeaStaleCount++;
            if (mNmeaStaleCount >= MAX_NMEA_STALE_COUNT) {

                Log.e(TAG, "checkSendNmeaLostEvent NMEA lost");

                // Sends the sensor id in a local broadcast, then records an analytics error.
                Listener.notifyNmeaLost(getContext(), getSensorId());

                StdAnalyticsManager.trackError("NmeaLost", null);
            }
        } else {
            mNmeaStaleCount = 0;
        }

        // Each check that gets this far replaces the baseline with the current time.
        mLastNmeaTimeMs = nmeaTimeMs;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // HEADING_GPS
    // ///////////////////////////////////////////////////////////////////////////

    private StdValue getHeadingDeg() {
        // Returns Waiting both when there is no data and when heading holds the absent sentinel.
        Gps.Data data = mCap.getGpsData();

        if (data != null) {
            double vHeadingDeg = data.getHeadingDeg(Double.MAX_VALUE);
            if (vHeadingDeg != Double.MAX_VALUE) {
                return StdValue.Known(HEADING_GPS, data.getTimeMs(), vHeadingDeg);
            } else { // HEADING not available
                return StdValue.Waiting(HEADING_GPS);
            }
        } else { // no GPS data
            return StdValue.Waiting(HEADING_GPS);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // HOR_ACC_GPS
    // ///////////////////////////////////////////////////////////////////////////

    private StdValue getHorizontalAccuracyM() {
        // Same pattern as heading: Waiting when there is no data or the accuracy holds the absent
        // sentinel.
        Gps.Data data = mCap.getGpsData();

        if (data != null) {
            double vHorizontalAccuracyM = data.getHorizontalAccuracyM(Double.MAX_VALUE);
            if (vHorizontalAccuracyM != Double.MAX_VALUE) {
                return StdValue.Known(HOR_ACC_GPS, data.getTimeMs(), vHorizontalAccuracyM);
            } else { // HOR_ACC not available
                return StdValue.Waiting(HOR_ACC_GPS);
            }
        } else { // no GPS data
            return StdValue.Waiting(HOR_ACC_GPS);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // LAT_GPS
    // ///////////////////////////////////////////////////////////////////////////

    private StdValue getLatitudeDeg() {
        // Latitude has no absent sentinel, so any data present gives a Known value.
        Gps.Data data = mCap.getGpsData();

        if (data != null) {
            return StdValue.Known(LAT_GPS, data.getTimeMs(), data.getLatitudeDeg());
        } else {
            return StdValue.Waiting(LAT_GPS);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // LON_GPS
    // ///////////////////////////////////////////////////////////////////////////

    private StdValue getLongitudeDeg() {
        Gps.Data data = mCap.getGpsData();

        if (data != null) {
            return StdValue.Known(LON_GPS, data.getTimeMs(), data.getLongitudeDeg());
        } else {
            return StdValue.Waiting(LON_GPS);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // NMEA MONITORING CONTROL
    // ///////////////////////////////////////////////////////////////////////////

    public static void enableNmeaMonitoring(boolean enable) {
        Log.v(sTAG, "enableNmeaMonitoring", Boolean.valueOf(enable));
        // Applies to all instances at once, because the flag is static.
        sNmeaMonitoringEnabled.set(enable);
    }

    public static void pauseNmeaMonitoring(int autoResumeTimeoutMs) {
        Log.v(sTAG, "pauseNmeaMonitoring autoResumeTimeoutMs=" + autoResumeTimeoutMs);
        if (autoResumeTimeoutMs <= 0) {
            // A timeout of 0 or less pauses until uptime reaches Long.MAX_VALUE ms
            // (in practice never) or resume is called.
            sNmeaMonitoringActiveAfterUpTimeMs.set(Long.MAX_VALUE);
        } else {
            // Example: a timeout of 5000 at uptime 60000 pauses checks until uptime 65000.
            sNmeaMonitoringActiveAfterUpTimeMs.set(TimePeriod.upTimeMs() + autoResumeTimeoutMs);
        }
    }

    public static void resumeNmeaMonitoring() {
        Log.v(sTAG, "resumeNmeaMonitoring");
        // Clearing the deadline lets the next check proceed at once.
        sNmeaMonitoringActiveAfterUpTimeMs.set(0L);
    }

    /**
     * Receives the local broadcast sent by notifyNmeaLost; subclasses override onNmeaLost to
     * react.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdLocationProcessorGps.";

        private static final String NMEA_LOST = "StdLocationProcessorGps.NMEA_LOST";

        private static void notifyNmeaLost(Context context, int sensorId) {
            Intent intent = new Intent(NMEA_LOST);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(NMEA_LOST);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case NMEA_LOST:
                    // Falls back to -1 when the intent carries no sensorId extra.
                    onNmeaLost(intent.getIntExtra("sensorId", -1));
                    break;
            }
        }

        /**
         * Does nothing by default.
         */
        protected void onNmeaLost(int sensorId) {

        }
    }
}
