/*
 * Shows the shared workout list and adds Up-button handling. Up first unwinds fragments pushed on
 * the back stack and finishes the activity only once there is nothing left to pop.
 */
package com.ralrevio.fitness.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.ralrevio.support.history.StdWorkoutListActivity;

public class WFWorkoutListActivity extends StdWorkoutListActivity {

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // UP button: pop the back stack, or close the activity when it is empty
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStackImmediate returns false when the back stack was already empty, which
                // is the only case that finishes the activity.
                if (fragmentManager != null && !fragmentManager.popBackStackImmediate()) {
                    finish();  // Close the activity
                }
                return true;
        }
    }

    /**
     * Starts the list with an explicit intent and no extras.
     */
    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, WFWorkoutListActivity.class));
    }
}
