/*
 * Shows a map screen with a transparent status bar and a toolbar used as the action bar, and
 * passes the launching intent's extras to MapFragment. Callers start it through startMapActivity,
 * which lets StdMapView.populateIntent write every display option into the intent. createFragment
 * hands that same extras bundle to MapFragment.newInstance, so the fragment sees exactly the
 * options set there.
 */
package com.ralrevio.support.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.map.StdMapView;
import com.ralrevio.support.stdworkout.StdWorkoutParams;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

public class UIMapActivity extends BaseActivity {

    private static final String TAG = "UIMapActivity";

    @Override
    protected int getTitleResId() {
        return R.id.tvTitle;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The status bar is made transparent only when a window is present.
        if (window != null) window.setStatusBarColor(Color.TRANSPARENT);

        // The toolbar becomes the support action bar, so getSupportActionBar below returns it and
        // is used without a null check.
        Toolbar toolbar = (Toolbar) findView(R.id.tbToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.A0(getResources().getString(R.string.Ride));
        actionBar.k0(R.drawable.ic_back);
        actionBar.Y(true);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        // The whole extras bundle is passed on, so every option written by startMapActivity
        // reaches the fragment.
        Bundle args = getIntentExtras();
        return MapFragment.newInstance(args);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_map_activity;
    }

    @NonNull
    @Override
    protected String getActivityTag() {
        return TAG;
    }

    public static void startMapActivity(@NonNull Context context,
                                        boolean drawStrava,
                                        boolean drawSegments,
                                        boolean drawMarkers,
                                        boolean useImperial,
                                        boolean leaveMapZoomAlone,
                                        boolean showLocatedTime,
                                        @Nullable StdWorkoutParams stdWorkoutParams,
                                        int elapsedSeconds,
                                        @Nullable CruxRouteId cruxRouteId,
                                        boolean min_max_font,
                                        boolean min_max_value,
                                        boolean ft_hr_metric) {
        Intent intent = new Intent(context, UIMapActivity.class);
        // All flags, the elapsed seconds and the optional workout and route are handed to
        // populateIntent, which decides how they are stored. Null stdWorkoutParams or cruxRouteId
        // are passed on as given.
        StdMapView.populateIntent(
                intent,
                drawStrava,
                drawSegments,
                drawMarkers,
                useImperial,
                leaveMapZoomAlone,
                showLocatedTime,
                stdWorkoutParams,
                elapsedSeconds,
                cruxRouteId,
				min_max_font,
				min_max_value,
				ft_hr_metric
        );
        context.startActivity(intent);
    }
}
