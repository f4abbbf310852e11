/*
 * Opens the workout list screen. BaseActivity hosts the StdWorkoutListFragment that createFragment
 * returns, showHomeAsUp returns true, and start launches this activity from another activity
 * through an explicit intent.
 */
package com.ralrevio.support.history;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.managers.BaseActivity;

public class StdWorkoutListActivity extends BaseActivity {

    @Override
    @Nullable
    protected Fragment createFragment() {
        return new StdWorkoutListFragment();
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, StdWorkoutListActivity.class));
    }
}
