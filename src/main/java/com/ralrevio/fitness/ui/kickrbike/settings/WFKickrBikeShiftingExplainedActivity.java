/*
 * Hosts the screen that explains shifting. start opens it from another activity with a plain
 * explicit intent carrying no extras, and the overrides supply the fragment and screen name the
 * host base class asks for.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.fitness.ui.FragmentHostActivity;

public class WFKickrBikeShiftingExplainedActivity extends FragmentHostActivity {
    @NonNull
    private static final String TAG = "WFKickrBikeShiftingExplainedActivity";

    public static void start(@NonNull Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, WFKickrBikeShiftingExplainedActivity.class);
        sourceActivity.startActivity(intent);
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    @Nullable
    protected Fragment createFragment() {
        // A new fragment is built each time this is called.
        return new WFKickrBikeShiftingExplainedFragment();
    }

}
