/*
 * Hosts the standard-workout values screen: the base activity shows the fragment from
 * createFragment, start opens it from another activity, and a back press also tells the shared
 * session manager that the screen closed.
 */
package com.ralrevio.support.stdworkout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.managers.BaseActivity;

public class StdWorkoutValuesActivity extends BaseActivity {

    @Override
    protected @Nullable Fragment createFragment() {
        return new StdWorkoutValuesFragment();
    }

    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, StdWorkoutValuesActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handling, so the manager is told on each back press; closing
        // by other means, such as finish(), does not reach this call.
        StdSessionManager.get().onWorkoutValuesClosed();
    }
}
