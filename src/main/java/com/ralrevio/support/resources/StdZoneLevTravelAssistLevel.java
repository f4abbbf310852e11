/*
 * Supplies eight zone colors for travel assist levels and a zone type that carries them.
 * getColorId looks up a color resource by zone index. For any index it cannot serve it logs an
 * error and falls back to gray. getColor resolves that id to a color int through the Context.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.util.Arrays;
import java.util.List;

/**
 * Zone colors for travel assist levels; each zone maps to one level.
 */

@AnyThread
public class StdZoneLevTravelAssistLevel extends StdZone {

    private static final String TAG = "StdZoneLevTravelAssistLevel";
    /**
     * The list is public and not final, so it can be reassigned. getColorId therefore checks for a
     * null list and for null entries. Arrays.asList gives a fixed-size list.
     */
    public static List<Integer> COLORS = Arrays.asList(
            R.color.std_zone_gray,
            R.color.std_zone_dkblue,
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red,
            R.color.std_zone_pink);

    public static int getColor(@NonNull Context context, int zoneIndex) {
        return ContextCompat.getColor(context, getColorId(zoneIndex));
    }

    @ColorRes
    public static int getColorId(int zoneIndex) {
        if (COLORS == null) {
            Log.e(TAG, "getColorId COLORS is null");
            return R.color.std_zone_gray;
        }
        // Valid indexes are 0..7. For example, -1 and 8 both return gray.
        if (zoneIndex < 0 || zoneIndex >= COLORS.size()) {
            Log.e(TAG, "getColorId index is out of bounds");
            return R.color.std_zone_gray;
        }
        Integer colorId = COLORS.get(zoneIndex);
        if (colorId == null) {
            Log.e(TAG, "getColorId no colorId found for index", zoneIndex);
            return R.color.std_zone_gray;
        }
        return colorId;
    }

    public StdZoneLevTravelAssistLevel(int colorId, int nameId, int min, int max, int index) {
        super(colorId, nameId, min, max, index);
    }

}
