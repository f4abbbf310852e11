/*
 * Builds a StdRoute from an MTB Project trail JSON object. fromJson requires "id" and "name" and
 * gets a KCloudRoute keyed by the MTB_PROJECT provider and that id. It then copies the optional
 * length, ascent and condition date onto the KCloudRoute before wrapping it in a StdRoute.
 * dateFromString parses the date with one shared formatter.
 */
package com.ralrevio.support.routes.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MTBProjectFactory {

    private static final String TAG = "MTBProjectFactory";

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a
     * synchronized block; it parses in the device's default time zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Returns null when id or name is missing, or when conditionDate is present but cannot be
     * parsed; every other field is optional.
     */
    @Nullable
    public static StdRoute fromJson(@NonNull JSONObject jsonObject) {
        long upTime = TimePeriod.upTimeMs();

        StdRoute route;

        Long id = JsonHelper.queryLong(jsonObject, "id");
        if (id == null) {
            Log.e(TAG, "fromJson missing id");
            return null;
        }

        String name = JsonHelper.queryString(jsonObject, "name");
        if (name == null) {
            Log.e(TAG, "fromJson missing name");
            return null;
        }

        // The id is appended to an empty string, so id 1234 becomes the route id part "1234".
        // BIKING is then set again on whatever KCloudRoute queryOrCreate returned.
        KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(CruxBoltRouteProviderType.MTB_PROJECT, "" + id), name, KCruxWorkoutTypeGroup.BIKING);
        kCloudRoute.setWorkoutTypeGroup(KCruxWorkoutTypeGroup.BIKING);

        JsonHelper.queryString(jsonObject, "summary");

        Double summaryDistanceKm = JsonHelper.queryDouble(jsonObject, "length");
        if (summaryDistanceKm != null) {
            Log.v(TAG, "fromJson summaryDistanceKm=" + summaryDistanceKm);
            // "length" is treated as kilometres and converted with Distance.km_to_m before it is
            // stored as metres.
            kCloudRoute.setDistanceM(Distance.km_to_m(summaryDistanceKm));
        }

        Double summaryElevationM = JsonHelper.queryDouble(jsonObject, "ascent");
        if (summaryElevationM != null) {
            Log.v(TAG, "fromJson summaryElevationM=" + summaryElevationM);
            kCloudRoute.setAscentM(summaryElevationM);
        }

        Date updatedAt = null;

        String updatedAtStr = JsonHelper.queryString(jsonObject, "conditionDate");
        if (updatedAtStr != null) {

            // A string that fails to parse makes fromJson return null rather than just skipping
            // the date.
            updatedAt = dateFromString(updatedAtStr);
            if (updatedAt == null) {
                Log.e(TAG, "fromJson bad updatedAtStr", updatedAtStr);
                return null;
            }

            Calendar updatedAtC = Calendar.getInstance();
            updatedAtC.setTime(updatedAt);
            int year = updatedAtC.get(Calendar.YEAR);
            // A parsed year of 1970 or earlier is replaced with the current time, so such a value
            // never reaches the stored provider update time.
            if (year <= 1970) {
                Log.v(TAG, "fromJson got a bad date, use today instead.");
                updatedAt = new Date();
            }
            Log.v(TAG, "fromJson updatedAt=" + updatedAt);

            kCloudRoute.setProviderUpdateTimeMs(updatedAt.getTime());
        }

        Log.v(TAG, "fromJson took", TimePeriod.upTimeElapsedMs(upTime), "ms");

        route = new StdRoute(kCloudRoute);
        route.setName(name);

        return route;
    }

    /**
     * Returns null for null input or on ParseException, and parse failures also go through
     * Log.assert_. DateFormat.parse(String) may accept trailing text after a valid date.
     */
    @Nullable
    private static Date dateFromString(String dateString) {
        Date date = null;
        if (dateString == null) {
            Log.d(TAG, "dateFromString dateString is null");
        } else {
            try {
                synchronized (DATE_FORMAT) {
                    date = DATE_FORMAT.parse(dateString);
                }
            } catch (ParseException e) {
                Log.assert_("dateFromString failed to parse date", e);
            }
        }
        return date;
    }
}
