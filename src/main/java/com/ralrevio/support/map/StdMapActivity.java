/*
 * Opens the map screen. launch packs the display flags, workout data and route into an intent
 * through StdMapView.populateIntent and starts this activity. createFragment then passes
 * getLaunchArgs() to MapFragments.create to build the fragment that is shown.
 */
package com.ralrevio.support.map;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.managers.BaseActivity;
import com.ralrevio.support.routes.Route;
import com.ralrevio.support.stdworkout.WorkoutData;

public class StdMapActivity extends BaseActivity {

    public static void launch(@NonNull Context context, boolean canShowSpeedKph, boolean canShowHrBpm, boolean canShowSpdKph, boolean canShowPwrW,
                              boolean canShowCadRpm, @Nullable WorkoutData data, @Nullable Route route) {

        Intent intent = new Intent(context, StdMapActivity.class);
        StdMapView.populateIntent(intent, canShowSpeedKph, canShowHrBpm, canShowSpdKph, canShowPwrW, canShowCadRpm, data, route);
        context.startActivity(intent);
    }

    @Override
    @Nullable
    protected Fragment createFragment() {
        return MapFragments.create(getLaunchArgs());
    }
}
