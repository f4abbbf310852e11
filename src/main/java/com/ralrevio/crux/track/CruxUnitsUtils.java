/*
 * Turns a numeric unit id into a localized label. getStringId maps the id to an Android string
 * resource, and getString loads that resource through the given Context and can force its case.
 * Ids with no case fall back to the blank unit resource after Log.assert_ reports them.
 */
package com.ralrevio.crux.track;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.util.Locale;

public class CruxUnitsUtils {

    public static String getString(Context context, int cruxUnitId) {
        // Passing null for forceUpper keeps the resource text exactly as localized.
        return getString(context, cruxUnitId, null);
    }

    public static String getString(Context context, int cruxUnitId, Boolean forceUpper) {
        // Every branch of getStringId returns a string resource, so this lookup gets a resource id
        // even for unknown unit ids.
        final String str = context.getString(getStringId(cruxUnitId));

        // forceUpper is a three-way switch: null leaves the case alone, true uppercases and false
        // lowercases.
        if (forceUpper == null) return str;

        // Locale.US keeps the case mapping the same whatever the device locale. Under a Turkish
        // default, for example, a lowercase i would uppercase to a dotted capital.
        if (forceUpper) return str.toUpperCase(Locale.US);
        else return str.toLowerCase(Locale.US);
    }

    public static int getStringId(int cruxUnitId) {
        switch (cruxUnitId) {
            // Several ids share one resource. Ids 7 and 37 both give the blank label, as do ids
            // with no case, so a blank label alone cannot tell them apart.
            case 7:
                return R.string.unit_blank;
            case 37:
                return R.string.unit_blank;
            case 0:
                return R.string.unit_calories;
            case 1:
                return R.string.unit_joules;
            case 2:
                return R.string.unit_kjoules;
            // Id 28 reuses the kilojoule label of id 2.
            case 28:
                return R.string.unit_kjoules;
            case 3:
                return R.string.unit_kcal_per_hour;
            case 4:
                return R.string.unit_pwr_watts;
            case 5:
                return R.string.unit_kj_per_hour;
            case 10:
                return R.string.unit_percent;
            case 17:
                return R.string.unit_degrees;
            case 16:
                return R.string.unit_rpm;
            case 19:
                return R.string.unit_temperature_f;
            case 18:
                return R.string.unit_temperature_c;
            case 9:
                return R.string.unit_accel_m_s_s;
            case 8:
                return R.string.unit_pressure_n_m2;
            case 21:
                return R.string.unit_distance_feet;
            case 20:
                return R.string.unit_distance_meters;
            case 12:
                return R.string.unit_distance_miles;
            case 11:
                return R.string.unit_distance_kilometers;
            case 46:
                return R.string.unit_distance_yards;
            case 23:
                return R.string.unit_speed_feet_per_minute;
            case 22:
                return R.string.unit_speed_meters_per_minute;
            case 14:
                return R.string.unit_speed_mph;
            case 13:
                return R.string.unit_speed_kph;
            case 36:
                return R.string.unit_speed_meters_per_second;
            case 32:
                return R.string.unit_min_per_mi;
            case 31:
                return R.string.unit_min_per_km;
            case 30:
                return R.string.unit_speed_meters_per_hr;
            case 33:
                return R.string.unit_cm;
            case 34:
                return R.string.unit_kg;
            case 35:
                return R.string.unit_lbs;
            // Id 40 reuses the pound label of id 35.
            case 40:
                return R.string.unit_lbs;
            case 25:
                return R.string.unit_fuel;
            case 26:
                return R.string.unit_fuel_per_min;
            case 27:
                return R.string.unit_newton_meters;
            case 29:
                return R.string.unit_grams_per_deciliter;
            case 42:
                return R.string.unit_milliseconds;
            case 43:
                return R.string.unit_mg_per_dl;
            case 49:
                return R.string.unit_mg_per_dl_per_min;
            case 38:
                return R.string.unit_strides;
            case 24:
                return R.string.unit_strides_per_min;
            case 39:
                return R.string.unit_steps;
            case 41:
                return R.string.unit_steps_per_min;
            case 48:
                return R.string.unit_swim_strokes;
            case 47:
                return R.string.unit_swim_strokes_per_min;
            case 44:
                return R.string.unit_per_100_m;
            case 45:
                return R.string.unit_per_100_yds;
            case 50:
                return R.string.unit_kilonewton_per_meter;
            case 51:
                return R.string.unit_kilograms_per_newton;
            case 52:
                return R.string.unit_bar;
            // Unknown ids are reported through Log.assert_ with the id, then mapped to the blank
            // label so callers still get a showable string.
            default:
                Log.assert_(cruxUnitId);
                return R.string.unit_blank;
        }
    }
}
