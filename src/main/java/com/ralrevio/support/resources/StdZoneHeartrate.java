/*
 * Maps five heart-rate zones to color and name resources, and turns zone definitions into
 * StdZoneHeartrate instances. STRINGS, STRINGS_NEWUI and COLORS are parallel arrays indexed by
 * zone position 0..4, so fromZoneDefs pairs the i-th definition with the i-th color and name.
 * Static lookups turn a zone index into a resource id, or into a resolved color or string.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

@AnyThread
public class StdZoneHeartrate extends StdZone {

    public static final int STRINGS[] = new int[]{
            R.string.hr_zone_EASY,
            R.string.hr_zone_FAT_BURN,
            R.string.hr_zone_CARDIO,
            R.string.hr_zone_HARD,
            R.string.hr_zone_PEAK
    };

    public static final int STRINGS_NEWUI[] = new int[]{
            R.string.Easy,
            R.string.Fat_burn,
            R.string.Cardio,
            R.string.Hard,
            R.string.Peak
    };

    public static final int COLORS[] = new int[]{
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red
    };

    /**
     * zoneIndex must be in 0..4, because getColorId indexes COLORS with no bounds check.
     */
    public static int getColor(@NonNull Context context, int zoneIndex) {
        return ContextCompat.getColor(context, getColorId(zoneIndex));
    }

    public static int getColorId(int zoneIndex) {
        return COLORS[zoneIndex];
    }

    @NonNull
    public static StdZoneHeartrate[] fromZoneDefs(@NonNull ZoneDefn[] zoneDefns) {
        int zoneCount = zoneDefns.length;

        // Only exactly five definitions match the five-entry arrays. Any other count logs an
        // assertion and returns an empty array, not null.
        if (zoneCount != 5) {
            Log.assert_("Invalid zoneCount " + zoneCount);
            return new StdZoneHeartrate[]{};
        }

        StdZoneHeartrate[] rv = new StdZoneHeartrate[zoneDefns.length];

        for (int i = 0; i < zoneDefns.length; i++) {
            // The int casts truncate the bounds, e.g. a floor of 120.9 becomes 120.
            rv[i] = new StdZoneHeartrate(COLORS[i], STRINGS[i], (int) zoneDefns[i].getFloor(), (int) zoneDefns[i].getCeil(), i);

        }
        return rv;
    }

    public static String getString(@NonNull Context context, int zoneIndex) {
        return context.getString(getStringId(zoneIndex));
    }

    public static int getStringId(int zoneIndex) {
        // An out-of-range index logs and falls back to the first zone's name, so the caller still
        // gets a usable resource id.
        if (zoneIndex < 0 || zoneIndex >= STRINGS.length) {
            Log.assert_("Invalid index" + zoneIndex);
            return STRINGS[0];
        }
        return STRINGS[zoneIndex];
    }

    /**
     * Private, so instances are created only by fromZoneDefs.
     */
    private StdZoneHeartrate(int colorId, int nameId, int min, int max, int index) {
        super(colorId, nameId, min, max, index);
    }
}
