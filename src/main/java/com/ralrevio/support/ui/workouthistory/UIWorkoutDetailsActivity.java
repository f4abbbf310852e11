/*
 * Hosts the workout details screen and switches between its fragments. launch packs the workout
 * params, a session count and an animation flag into the intent. createFragment reads them back to
 * build the details fragment and stores the params in stdWorkoutId, which the upload paths need.
 * Fragments call back through the Parent methods to close the activity or to show the upload and
 * card-order fragments. onActivityResult handles login and details results by showing the upload
 * fragment, closing the activity or rebuilding the details fragment.
 */
package com.ralrevio.support.ui.workouthistory;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.stdworkout.StdWorkoutParams;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

/**
 * Activity that presents the details of a standard workout.
 */
public class UIWorkoutDetailsActivity extends BaseActivity implements UIWorkoutDetailsFragment.Parent {

    @NonNull
    private static final String TAG = "UIWorkoutDetailsActivity";
    
    /**
     * Request codes matched in onActivityResult; any other request code goes to the base class.
     */
    public static final int REQUEST_CLOUD_LOGIN = 52521;
    public static final int REQUEST_WORKOUT_DETAILS = 52522;
    
    /**
     * Set only in createFragment; it is null before that or when the intent held no readable
     * params, and then the upload paths log and return.
     */
    @Nullable
    private StdWorkoutParams stdWorkoutId;

    public static void launch(@NonNull Activity activity, @NonNull StdWorkoutParams stdWorkoutId, int sessionCount, boolean animate) {
        Logger.d(TAG, "launch", stdWorkoutId);

        Intent intent = new Intent(activity, UIWorkoutDetailsActivity.class);

        // The extra keys written here must match the ones read in createFragment, finish and
        // onActivityResult.
        stdWorkoutId.putToIntent(intent, "stdWorkoutId");
        intent.putExtra("sessionCount", sessionCount);
        intent.putExtra("animateUD", animate);

        activity.startActivity(intent);

        // overridePendingTransition is called right after startActivity so that it applies to this
        // opening transition.
        if (animate) {
            activity.overridePendingTransition(R.anim.workout_details_open_enter, R.anim.workout_details_open_exit);
        }
    }

    //
    // BaseActivity
    //

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean isChildActivity() {
        // Marks this screen as a child activity for the base class.
        return true;
    }

    // Passed to fragments 
    @Override
    public void closeUIWorkoutDetailsFragment() {
        Logger.i(TAG, "closeUIWorkoutDetailsFragment");
        finish();
    }

    @Override
    public void showUIWorkoutDetailsUploadFragment() {
        Logger.i(TAG, "showUIWorkoutDetailsUploadFragment");
        if (stdWorkoutId == null) {
            Logger.e(TAG, "showUIWorkoutDetailsUploadFragment mStdWorkoutId is null");
            return;
        }
        final String tag = "UIWorkoutDetailsUploadFragment";
        final Fragment fragment = UIWorkoutDetailsUploadFragment.newInstance(stdWorkoutId);
        showFragment(fragment, tag, true);
    }

    @Override
    public void closeUIWorkoutDetailsUploadFragment() {
        Logger.i(TAG, "closeUIWorkoutDetailsUploadFragment");
        finish();
    }

    @Override
    public void showUIWorkoutDetailsCardOrderFragment(int ecoverScaleIndex) {
        Logger.i(TAG, "showUIWorkoutDetailsCardOrderFragment");
        final String tag = "UIWorkoutDetailsCardOrderFragment";
        final Fragment fragment = UIWorkoutDetailsCardOrderFragment.newInstance(ecoverScaleIndex);
        showFragment(fragment, tag, true);
    }

    @Override
    public void finish() {
        // The close animation runs only when launch was called with animate true, matching the
        // open animation, and it is applied after super.finish.
        super.finish();
        if (getIntentNonNull().getBooleanExtra("animateUD", false)) {
            overridePendingTransition(R.anim.workout_details_close_enter, R.anim.workout_details_close_exit);
        }
    }

    @Override
    @Nullable
    protected Fragment createFragment() {
        // Stores the params here so the later upload paths can use them.
        stdWorkoutId = StdWorkoutParams.fromIntent(getIntentNonNull(), "stdWorkoutId");
        if (stdWorkoutId == null) {
            Logger.e(TAG, "createFragment invalid args");
            return null;
        }

        // A missing sessionCount extra gives 0.
        int numSessions = getIntentNonNull().getIntExtra("sessionCount", 0);
        return UIWorkoutDetailsFragment.newInstance(stdWorkoutId, numSessions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CLOUD_LOGIN: {
                switch (resultCode) {
                    // Result 99 after login opens the upload fragment in the same way as
                    // showUIWorkoutDetailsUploadFragment.
                    case 99: {
                        Logger.i(TAG, "onActivityResult CLOUD_LOGIN_SIGNUP_SUCCESS");
                        if (stdWorkoutId == null) {
                            Logger.e(TAG, "onActivityResult mStdWorkoutId is null");
                            return;
                        }

                        final String tag = "UIWorkoutDetailsUploadFragment";
                        final Fragment fragment = UIWorkoutDetailsUploadFragment.newInstance(stdWorkoutId);
                        showFragment(fragment, tag, true);
                        break;
                    }

                }
                // Other result codes for this request are ignored.
                break;
            }

            case REQUEST_WORKOUT_DETAILS: {
                switch (resultCode) {
                    case 99: {
                        // Going through the callback reaches finish, so the close animation rule
                        // still applies.
                        closeUIWorkoutDetailsFragment();
                        break;
                    }

                    case 98: {
                        // Result 98 builds a fresh details fragment from the stored params and the
                        // original session count, passing it to replaceFragment instead of
                        // showFragment.
                        int sessionCount = getIntentNonNull().getIntExtra("sessionCount", 0);
                        replaceFragment(UIWorkoutDetailsFragment.newInstance(stdWorkoutId, sessionCount));
                        break;
                    }
                }
                break;
            }

            // Request codes other than the two above go to the base activity unchanged.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
