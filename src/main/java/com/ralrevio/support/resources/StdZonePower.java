/*
 * Describes power zones in sets of five, six, seven or eight, mapping each zone index to a name
 * string resource and a color resource. getStringIds picks the name table by zone count.
 * fromZoneDefs pairs each zone definition with the color and name at the same index to build
 * StdZonePower instances. Colors always come from the start of COLORS, whatever the count, while
 * names depend on the count.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

@AnyThread
public class StdZonePower extends StdZone {

    /**
     * Each name table is indexed by zone position, and its length equals the zone count that
     * selects it in getStringIds.
     */
    public static final int STRINGS_6[] = new int[]{
            R.string.power_zones_active_recovery,
            R.string.power_zones_aerobic_threshold,
            R.string.power_zones_tempo,
            R.string.power_zones_lactate_threshold,
            R.string.power_zones_aerobic_capacity,
            R.string.power_zones_anaerobic_capacity,
    };

    public static final int STRINGS_6_NEWUI[] = new int[]{
            R.string.Active_recovery,
            R.string.Aerobic_threshold,
            R.string.Tempo,
            R.string.Lactate_threshold,
            R.string.Aerobic_capacity,
            R.string.Anaerobic_capacity,
    };

    public static final int STRINGS_8[] = new int[]{
            R.string.power_zones_endurance_ride,
            R.string.power_zones_active_recovery,
            R.string.power_zones_tempo,
            R.string.power_zones_steady_state,
            R.string.power_zones_threshold_intervals,
            R.string.power_zones_maximal_efforts,
            R.string.power_zones_micro,
            R.string.power_zones_supra_threshold
    };

    public static final int STRINGS_8_NEWUI[] = new int[]{
            R.string.Endurance_ride,
            R.string.Active_recovery,
            R.string.Tempo,
            R.string.Steady_state,
            R.string.Threshold_intervals,
            R.string.Maximal_efforts,
            R.string.Micro,
            R.string.Supra_Threshold
    };

    public static final int STRINGS_7[] = new int[]{
            R.string.power_zones_recovery_miles,
            R.string.power_zones_foundation_miles,
            R.string.power_zones_endurance_miles,
            R.string.power_zones_tempo,
            R.string.power_zones_steady_state,
            R.string.power_zones_climbing_repeats,
            R.string.power_zones_power_intervals
    };

    public static final int STRINGS_7_NEWUI[] = new int[]{
            R.string.Recovery_miles,
            R.string.Foundation_miles,
            R.string.Endurance_miles,
            R.string.Tempo,
            R.string.Steady_state,
            R.string.Climbing_repeats,
            R.string.Power_intervals
    };

    /**
     * Selected by getStringIds for a count of five.
     */
    public static final int STRINGS_RUN[] = new int[]{
            R.string.rnnr_Stryd_Critical_Power_Zone_1,
            R.string.rnnr_Stryd_Critical_Power_Zone_2,
            R.string.rnnr_Stryd_Critical_Power_Zone_3,
            R.string.rnnr_Stryd_Critical_Power_Zone_4,
            R.string.rnnr_Stryd_Critical_Power_Zone_5
    };


    /**
     * Read from index 0 upward. Six zones use gray through orange, seven reach red, and eight
     * reach pink.
     */
    public static final int[] COLORS = new int[]{
            R.color.std_zone_gray,
            R.color.std_zone_dkblue,
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red,
            R.color.std_zone_pink

    };

    /**
     * zoneIndex must be in 0..7, because getColorId indexes COLORS directly.
     */
    public static int getColor(@NonNull Context context, int zoneIndex) {
        return ContextCompat.getColor(context, getColorId(zoneIndex));
    }

    public static final int[] RUN_COLORS = new int[]{
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red
    };


    /**
     * Five is not accepted here, although getStringIds accepts five for the running table.
     */
    public static boolean isValidPwrZoneCount(int zoneCount) {
        return zoneCount == 6 || zoneCount == 7 || zoneCount == 8;
    }

    @ColorRes
    private static int getColorId(int zoneIndex) {
        return COLORS[zoneIndex];
    }

    @NonNull
    public static StdZonePower[] fromZoneDefs(@NonNull ZoneDefn[] zoneDefns) {
        // A supported count returns a table whose length equals the count. Any other count returns
        // an empty table.
        int[] stringIds = getStringIds(zoneDefns.length);

        // Because of the table lengths above, this is either the full definition count or 0. For
        // example, nine definitions get an empty table, so an empty array is returned after the
        // assertion.
        int zoneCount = Math.min(zoneDefns.length, stringIds.length);

        StdZonePower[] rv = new StdZonePower[zoneCount];

        for (int i = 0; i < zoneCount; i++) {
            // Floor and ceiling are truncated to int, and the index records the zone's position.
            rv[i] = new StdZonePower(
                    COLORS[i],
                    stringIds[i],
                    (int) zoneDefns[i].getFloor(),
                    (int) zoneDefns[i].getCeil(),
                    i);
        }

        return rv;
    }

    public static String getString(@NonNull Context context, int zoneIndex, int zoneCount) {
        return context.getString(getStringId(zoneIndex, zoneCount));
    }

    @StringRes
    public static int getStringId(int zoneIndex, int zoneCount) {
        int[] stringIds = getStringIds(zoneCount);
        // An out-of-range index falls back to the first name of the chosen table. If the count is
        // unsupported the table is empty, so it falls back to the first running-zone name instead.
        if (zoneIndex < 0 || zoneIndex >= stringIds.length) {
            Log.assert_("Invalid index" + zoneIndex);
            return stringIds.length > 0 ? stringIds[0] : STRINGS_RUN[0];
        }
        return stringIds[zoneIndex];
    }

    @NonNull
    public static int[] getStringIds(int zoneCount) {
        // Every count other than 5 to 8 leaves the switch and reaches the assertion.
        switch (zoneCount) {
            case 5:
                return STRINGS_RUN;
            case 6:
                return STRINGS_6;
            case 7:
                return STRINGS_7;
            case 8:
                return STRINGS_8;
        }
        Log.assert_("Invalid power zone count " + zoneCount);
        // Returns an empty array rather than null, so callers can read length safely.
        return new int[]{};
    }

    public StdZonePower(int colorId, int nameId, int min, int max, int index) {
        super(colorId, nameId, min, max, index);
    }
}
