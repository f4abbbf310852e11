/*
 * Shows the details for one workout. launch stores the WorkoutData in the Intent under
 * "stdWorkoutId", and createFragment reads it back through getArgs to build the details fragment.
 * The fragment's callbacks either finish the activity or push the card-order fragment.
 */
package com.ralrevio.support.history;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.support.managers.BaseActivity;
import com.ralrevio.support.stdworkout.WorkoutData;

/**
 * Hosts a StdWorkoutDetailsFragment2 for the workout passed in the launch Intent
 * and can show a StdWorkoutDetailsCardOrderFragment.
 */
public class StdWorkoutDetailsActivity extends BaseActivity implements StdWorkoutDetailsFragment2.Listener {

    @NonNull
    private static final Logger2 log = new Logger2("StdWorkoutDetailsActivity");

    private WorkoutData stdWorkout;

    //
    // StdWorkoutDetailsFragment2.Listener
    //

    @Override
    public void onCloseFragment() {
        log.d("closeStdWorkoutDetailsFragment2");
        finish();
    }

    @Override
    public void showCardOrderFragment() {
        log.d("showStdWorkoutDetailsCardOrderFragment");
        showFragment(new StdWorkoutDetailsCardOrderFragment(), "StdWorkoutDetailsCardOrderFragment", true);
    }

    //
    // Overrides
    //

    @Override
    @Nullable
    protected Fragment createFragment() {
        // The key has to match the one launch writes. When the arguments can't be read, null is
        // returned and no details fragment is built.
        stdWorkout = WorkoutData.fromArgs(getArgs(), "stdWorkoutId");
        if (stdWorkout == null) {
            log.e("createFragment invalid args");
            return null;
        }
        return StdWorkoutDetailsFragment2.create(stdWorkout);
    }

    @Override
    protected boolean usesHomeUp() {
        return true;
    }

    public static void launch(@NonNull Activity activity, @NonNull WorkoutData workoutData) {
        log.d("launch", workoutData);
        final Intent intent = new Intent(activity, StdWorkoutDetailsActivity.class);
        workoutData.putExtra(intent, "stdWorkoutId");
        activity.startActivity(intent);
    }

}
