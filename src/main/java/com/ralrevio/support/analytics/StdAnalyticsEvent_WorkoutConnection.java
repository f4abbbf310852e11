/*
 * Builds a connection-quality event for a workout sensor from seconds connected, seconds spent
 * connecting and a drop count. The event name embeds the sensor type, and the single property is
 * keyed by the product type name. Its value is "No drops", "Never connected", or a
 * connected-percent bucket followed by a drop-interval bucket. Whether the event is sent is
 * decided once in the constructor and returned by onPreTrack. It needs some connected time, a
 * sensor type that isSupported accepts, and either a debug build or a session longer than 30
 * minutes.
 */
package com.ralrevio.support.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_WorkoutConnection extends StdAnalyticsEvent {

    private static final String TAG = StdAnalyticsEvent_WorkoutConnection.class.getSimpleName();

    /**
     * Fixed at construction; onPreTrack only returns it.
     */
    private final boolean mTrack;

    public StdAnalyticsEvent_WorkoutConnection(@NonNull Context context,
                                               @NonNull ProductType productType,
                                               int connectedSec,
                                               int connectingSec,
                                               int dropCount) {
        super("WorkoutConnection-" + productType.getSensorType());
        // Total time the connection was wanted: time spent connected plus time spent trying to
        // connect.
        final int requestedSec = connectedSec + connectingSec;

        final boolean isActivelyConnected = connectedSec > 0;
        final boolean isSupported = isSupported(productType);

        // Strictly more than 1800 seconds, so a session of exactly 30 minutes does not count as
        // long.
        final boolean isLongSession = requestedSec > TimeUnit.MINUTES.toSeconds(30);
        final boolean isDebugOrLong = AppEnv.isDebug(context) || isLongSession;

        // Send events only in debug or for sessions longer than 30 min
        mTrack = isActivelyConnected && isSupported && isDebugOrLong;

        final int connectedPercent;
        // The guard avoids dividing by zero when both inputs are zero. Integer division truncates:
        // 1700 connected out of 1800 requested gives 94.
        if (requestedSec > 0) {
            connectedPercent = connectedSec * 100 / requestedSec;
        } else {
            connectedPercent = 0;
        }

        String mesg;
        if (isActivelyConnected) {
            if (dropCount == 0) {
                mesg = "No drops";
            } else {
                mesg = getConnectedPercentBucket(connectedPercent);
                // For example, connectedSec 1700, connectingSec 100 and dropCount 2 give 94%,
                // which is "90-100%". The interval is 900 s, or 15 minutes, giving " dropping
                // every 5-15min", so the value is "90-100% dropping every 5-15min".
                mesg += getDropIntervalBucket(requestedSec, dropCount);
            }
        } else {
            mesg = "Never connected";
        }

        putProperty(productType.name(), mesg);

        final String TagN = getName();
        Log.v(TAG, TagN, "track="+mTrack);
        Log.v(TAG, TagN, "connectedSec="+connectedSec);
        Log.v(TAG, TagN, "connectingSec="+connectingSec);
        Log.v(TAG, TagN, "requestedSec="+requestedSec);
        Log.v(TAG, TagN, "dropCount="+dropCount);
        Log.v(TAG, TagN, "mesg="+mesg);
    }

    @Override
    public boolean onPreTrack() {
        return mTrack;
    }

    @NonNull
    public static String getConnectedPercentBucket(int connectedPercent) {
        if (connectedPercent >= 100)
            return "100%";

        if (connectedPercent >= 90)
            return "90-100%";

        if (connectedPercent >= 50)
            return "50-90%";

        return "0-50%";
    }

    @NonNull
    private static String getDropIntervalBucket(int requestedSec,
                                     int dropCount) {

        // The constructor never passes zero here, but the check keeps a direct call from dividing
        // by zero.
        if (dropCount == 0) {
            return " with no drops";
        }

        final int dropInterval = requestedSec / dropCount;
        // Converts to whole minutes, truncated, so 359 s counts as 5 minutes and falls in 0-5min.
        // Each upper bound (5, 15, 30 and 60 minutes) is inclusive.
        final long mins = TimeUnit.SECONDS.toMinutes(dropInterval);

        if (mins <= 5) {
            return " dropping every 0-5min";
        }

        if (mins <= 15) {
            return " dropping every 5-15min";
        }

        if (mins <= 30) {
            return " dropping every 15-30min";
        }

        if (mins <= 60) {
            return " dropping every 30-60min";
        }

        return " dropping every 60min+";
    }

    /**
     * The listed sensor types return false and stop the event from being tracked. Any type not
     * listed falls to default and counts as supported.
     */
    private static boolean isSupported(@NonNull ProductType it) {
        switch (it.getSensorType()) {
            case GPS:
            case BAROM:
            case TEMP:
            case ACCEL:
            case ANCS:
            case DFU:
            case ENERGY_ESTIMATOR:
            case SLEEP_PHILLIPS_PROPRIETARY:
            case RHR:
            case HRV:
            case COMPASS:
            case GYROSCOPE:
            case UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
